package com.welvevia.apps.moneydance.view.gui;

import javax.swing.SwingUtilities;

/**
 * Un-obtrusive, quick calculator.
 */
public class Calculator extends javax.swing.JComponent {
    /** Buffer in which image will be stored. */
    private java.awt.Image bufferImg = null;
    /** Index of button pressed. */
    private int pressedBtn = -1;
    /** Button locations. */
    private java.awt.Rectangle[] buttons = null;
    /** The bottom of the field. */
    private int fieldBottom = 0;
    /** Current value displayed on calculator. */
    private String currentVal = "0";
  
    /** Number of columns. */
    private int numCols = 4;
    /** Labels to go on each button. */
    private String[] buttonLabels = {
        "M+", "MR",      null, "C",
          "7",    "8",   "9",   "X",
          "4",    "5",   "6",   "/",
          "1",    "2",   "3",   "+",
          ".",    "0", "=",   "-",
    };
    
    /** First value in the last calculation. */
    private java.math.BigDecimal lastVal = null;
    /** Holds memory items. */
    private java.math.BigDecimal memoryVal = null;
    /** Current operation. */
    private String currentOperation = null;
    /** True if we just starting a new operation (in other words, the next number we receive will be a second operand). */ 
    private boolean startingNewOperation = false;

    /** Is this traversable. */
    public boolean isFocusTraversable() { return true; }

    /** Determines which button was clicked, if any. */
    private int getClickedButton (java.awt.Point p) {
        if (buttons == null) return -1;
        for (int i=0; i < buttons.length; i++)
            if (buttons[i].contains(p)) return i;
        return -1;
    }
    
    /** Determines which button was typed, if any. */
    private int getTypedButton(char key) {
        if (buttons == null) return -1;
        // Keyboard '*' maps to the "X" label; other keys are matched by their upper-cased
        // character against the button labels.
        if (key == '*') key = 'X';
        String b = String.valueOf(key).toUpperCase();
        for (int i=0; i < buttons.length; i++)
            if (buttonLabels[i] != null && buttonLabels[i].equals(b))
                return i;
        return -1;
    }
    
    /** Response to user clicking a button. */
    private void buttonClicked(int index) {
        String thisButton = buttonLabels[index];
        if (thisButton == null) return;
        thisButton = thisButton.toUpperCase();
        switch (thisButton.charAt(0)) {
            // Clear resets the display and pending operation but keeps memory.
            case 'C':
                currentVal = "0";
                currentOperation = null;
                break;
                
            case 'M':
                if (thisButton.equals("M+")) {
                    memoryVal = new java.math.BigDecimal(currentVal);
                } else if (thisButton.equals("MR")) {
                    // MR after an operator acts like a typed operand: the shown value becomes the
                    // first operand before the recalled memory replaces it.
                    if (startingNewOperation) {
                        lastVal = new java.math.BigDecimal(currentVal);
                        currentVal = "";
                        startingNewOperation = false;
                    }
                    if (memoryVal == null) {
                        currentVal = "0";
                    } else {
                        currentVal = memoryVal.toString();
                    }
                }
                break;
                
            // With no pending operation, "=" leaves the displayed value unchanged.
            case '=':
                if (currentOperation != null && !startingNewOperation)
                    currentVal = compute(lastVal, new java.math.BigDecimal(currentVal), currentOperation);
                currentOperation = null;
                startingNewOperation = true;
                break;
                
            // operations:
            default:
                // Chained operators evaluate the pending operation first, so 2 + 3 X shows 5 and
                // then uses 5 as the first operand of the multiplication.
                if (currentOperation != null && !startingNewOperation)
                    currentVal = compute(lastVal, new java.math.BigDecimal(currentVal), currentOperation);
                startingNewOperation = true;
                currentOperation = thisButton;
                break;
                
            case '0': case '1': case '2': case '3': case '4':
            case '5': case '6': case '7': case '8': case '9':
                // The first digit after an operator moves the displayed value into lastVal and
                // starts an empty entry, so the next number becomes the second operand.
                if (startingNewOperation) {
                    lastVal = new java.math.BigDecimal(currentVal);
                    currentVal = "";
                    startingNewOperation = false;
                }
                // Drops one leading zero so typing after "0" gives "7", not "07"; "0." also loses
                // its zero here, so "0.5" typed after clear shows ".5".
                if (currentVal.startsWith("0")) currentVal = currentVal.substring(1);
                currentVal += thisButton;
                break;
                
            case '.':
                if (startingNewOperation) {
                    lastVal = new java.math.BigDecimal(currentVal);
                    currentVal = "";
                    startingNewOperation = false;
                }
                // Only one decimal point is accepted per number.
                if (currentVal.indexOf('.') < 0) currentVal += '.';                
                break;
        }
    }

    /** Computes an operation. */
    private String compute(java.math.BigDecimal val1, java.math.BigDecimal val2, String operation) {
        if (operation.equals("X"))
            return val1.multiply(val2).toString();
            
        // Division by zero has no value; it gives "0", as an unknown operation does below.
        if (operation.equals("/"))
            return val2.signum() == 0 ? "0" : val1.divide(val2, 10, java.math.BigDecimal.ROUND_HALF_UP).toString();
            
        if (operation.equals("+"))
            return val1.add(val2).toString();

        if (operation.equals("-"))
            return val1.subtract(val2).toString();
            
        // shouldn't get here
        System.err.println("unknown operation: " + operation);
        return "0";
    }
    
    /** Calculates the button locations. */
    private void calcButtons(java.awt.Dimension size) {
        java.awt.FontMetrics fm = getFontMetrics(getFont());
        java.awt.Rectangle[] buttonlist = new java.awt.Rectangle[buttonLabels.length];
        // Rows are rounded up so a partial last row still gets space: 20 labels over 4 columns
        // give 5 rows, 21 would give 6.
        int numRows = buttonlist.length / numCols;
        if (buttonlist.length % numCols != 0) numRows++;
        int btnCol = 0;
        int btnRow = 0;
        
        // Field is full width and based on font size
        fieldBottom = 5 + fm.getAscent() + fm.getDescent();

        // Divide remaining space into rows/columns
        int btnHeight = java.lang.Math.max(10, (size.height-fieldBottom) / numRows);
        // Each cell is at least 10 pixels on a side even when the component is too small to fit
        // them.
        int btnWidth = java.lang.Math.max(10, size.width / numCols);

        // Assign button locations
        for (int i=0; i < buttonlist.length; i++) {
            // The 2 pixel offset and 3 pixel shrink leave a gap between neighbouring buttons.
            buttonlist[i] = new java.awt.Rectangle(
                btnCol * btnWidth + 2,    // X
                fieldBottom + (btnRow * btnHeight) + 2,    // Y
                btnWidth-3,   // width
                btnHeight-3   // height
            );

            // Move to the next column/row 
            if (++btnCol == numCols) {
                btnRow++;
                btnCol = 0;
            }
        }

        // set them.
        buttons = buttonlist;
    }
    
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x,y, width, height);
        
        // reset image buffer
        bufferImg=null;

        // recompute button locations
        calcButtons(getSize());

        // repaint, which re-renders the buffer.
        repaint();
    }
    
    /** Paints buffered image. */
    public void paint(java.awt.Graphics g) {
        // create buffered image
        if (bufferImg == null) {
            // The buffer is created lazily at the current size and is dropped in setBounds, so a
            // resize always re-renders at the new size.
            java.awt.Dimension size = getSize();
            bufferImg = createImage(size.width, size.height);
            render();
        }

        // and draw
        if (bufferImg != null) g.drawImage(bufferImg, 0, 0, null);
    }

    /** Renders the image used for display. */
    private void render() {
        // get buffered image
        if (bufferImg == null) return;
        // Rendering goes to the off-screen image; paint only copies it to the screen.
        java.awt.Graphics g = bufferImg.getGraphics();

        // render components
        java.awt.Dimension size = getSize();
        g.setColor(java.awt.Color.darkGray);
        g.fillRect(0, 0, size.width, size.height);

        // field
        g.setColor(java.awt.Color.black);
        g.fillRect(0,0, size.width, fieldBottom);
        java.awt.FontMetrics fm = g.getFontMetrics();

        // text in field
        g.setColor(java.awt.Color.green);
        // The value is right-aligned in the field and sits on the field's bottom edge less the
        // font descent.
        g.drawString(
            currentVal,
            size.width - fm.stringWidth(currentVal),
            fieldBottom - fm.getDescent()
        );
        
        // now the buttons        
        for (int i=0; i < buttons.length; i++) {
            if (pressedBtn == i)
                g.setColor(java.awt.Color.blue.darker());
            else
                g.setColor(java.awt.Color.blue);
            g.fillRect(buttons[i].x, buttons[i].y, buttons[i].width, buttons[i].height);
        }

        // Some text color for the buttons
        g.setColor(java.awt.Color.white);
        for (int i=0; i < buttons.length; i++) {
            // The blank cell still gets a button background but no label.
            if (buttonLabels[i] == null) continue;
            g.drawString(
                String.valueOf(buttonLabels[i]),
                buttons[i].x + (buttons[i].width/2) - (fm.stringWidth(buttonLabels[i])/2),
                buttons[i].y + buttons[i].height - ((buttons[i].height/2) - (fm.getAscent() + fm.getDescent())/2)
            );
        }
    }

    /** Preferred size of the calculator. */
    public java.awt.Dimension getPreferredSize() { return new java.awt.Dimension(100,180); }
    /** Minimum size of the calculator. */
    public java.awt.Dimension getMinimumSize() { return new java.awt.Dimension(100,200); }

    /** Listen to mouse clicks. */
    static class CalcMouseListener extends java.awt.event.MouseAdapter {
        private final Calculator calculator;

        public void mousePressed(java.awt.event.MouseEvent e) {
            // Only re-renders when the pressed button actually changes, so a press outside any
            // button after another outside press costs nothing.
            int preBtn = calculator.pressedBtn;
            calculator.pressedBtn = calculator.getClickedButton(e.getPoint());
            if (calculator.pressedBtn != preBtn) {
                calculator.render();
                calculator.repaint();
            }
        }

        public void mouseReleased(java.awt.event.MouseEvent e) {
            int btn = calculator.getClickedButton(e.getPoint());
            // A click counts only when the release lands on the same button the press started on;
            // dragging off cancels it.
            if (btn >= 0 && btn == calculator.pressedBtn)
                calculator.buttonClicked(calculator.pressedBtn);
            calculator.pressedBtn = -1;
            calculator.render();
            calculator.repaint();
        }
        
        /**
         * Leaving the component clears the highlight so a button is not left looking pressed.
         */
        public void mouseExited(java.awt.event.MouseEvent e) {
            calculator.pressedBtn = -1;
            calculator.render();
            calculator.repaint();
        }

        CalcMouseListener(Calculator calculator) { this.calculator = calculator; }
    }
    
    /** Listen to key typed. */
    class CalcKeyListener implements java.awt.event.KeyListener {
        public void keyPressed(java.awt.event.KeyEvent e) { }
        public void keyReleased(java.awt.event.KeyEvent e) { }
        public void keyTyped(java.awt.event.KeyEvent e) {
            // which button?
            int btn = getTypedButton(e.getKeyChar());
            if (btn<0) return;
            
            // paint it
            pressedBtn = btn;
            render();
            repaint();
            buttonClicked(btn);
            
            // sleep a moment and then unpaint it (must be done on swing thread)
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    pressedBtn = -1;
                    // The sleep runs on the event thread, blocking other UI work for 100 ms.
                    try { Thread.sleep(100); } catch (Exception e) {}
                    render();
                    repaint();
                }
            });
        }
    }
    

    /** Constructor. */
    public Calculator() {
        addMouseListener(new CalcMouseListener(this));
        addKeyListener(new CalcKeyListener());
    }

  
}
