package com.welvevia.awt.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;

/**
 *  Displays a list of KeyItem objects.  If the vector isn't empty it
 * display the descriptive information about the KeyItems, and the colors
 * if needed.
 */
public class KeyPanel extends JComponent
{
  /**
   * The image where the graph is rendered
   */
  protected Image graphImage = null;

  /**
   * The dimensions that the graph panel will be rendered at.
   */
  protected Dimension graphSize = null;

  /**
   * A list of KeyItem objects
   */
  protected Vector keyItems;

  /**
   * The buffer graphics object. can be used to render graphics onto the
   * graph prior to it being displayed onto the control.
   */
  protected Graphics bufferG= null;

  /**
   * Used to resize the font back to what is was before we needed the drawKey
   * to shrink it.
   */
  private Font origFont= null;
  
  /**
   * Set the bounding box of this component and re-render the key
   * at the new size.
   * @param x The start of the bounding box.
   * @param y The top of the bounding box.
   * @param w The width of the bounding box.
   * @param h The height of the bounding box.
   */
  public void setBounds(int x, int y, int w, int h)
  {
        super.setBounds(x, y, w, h);

        graphSize = getSize();
        renderKey();
  }

  /**
   * Add a KeyItem to the panel.
   * @param keyItem The KeyItem that contains the information.
   */
  public void addKeyItem(KeyItem keyItem)
  {
    keyItems.addElement(keyItem);
    renderKey(); 
  }

  /**
   * This method will create a key and draw it onto the graph
   */
  final synchronized public void renderKey()
  {
      if (graphSize.width <= 0 || graphSize.height <= 0)
        return;

      graphImage = createImage(graphSize.width, graphSize.height);
      if (null == graphImage)
        return;
      bufferG = graphImage.getGraphics();

      // Unlike GraphPanel, there is no separate buffer image. The key is drawn straight into
      // graphImage.
      drawKey(bufferG, graphSize.width, graphSize.height);
  }
  
  /**
   * This method will draw the key to this object's graphics, based on the key
   * items that have been added to it.
   * @param gr The graphics onto which the key  will be drawn
   * @param formatWidth The width of the bounding box.
   * @param formatHeight The height of the bounding box.
   */
  public void drawKey(Graphics gr, int formatWidth, int formatHeight)
  {
      gr.setColor(getBackground());
      gr.fillRect(0, 0, formatWidth, formatHeight);

      Font font= getFont();
      // The font in place when this drawing starts is kept so that any shrinking done while
      // fitting can be undone at the end.
      if(origFont==null)
        origFont= font;

      gr.setFont(font);
      FontMetrics fontMetrics= gr.getFontMetrics();
      
      int keyWidth=0;  // This is the width of the current key
      int colX= 5;   // The left side of the current column
      int ascHeight= fontMetrics.getMaxAscent();
      int descHeight= fontMetrics.getMaxDescent();

      // One row is a full line height plus one pixel. The same value is used as the row step and
      // as the height of the color swatch.
      int rowY= ascHeight+descHeight+1;  // The start of the current row
      int curY=rowY;  // The current vertical drawing position

      int begSub;    // Start of substring inside strings

      for(Enumeration enumeration= keyItems.elements();enumeration.hasMoreElements();)
      {
        KeyItem keyItem= (KeyItem)enumeration.nextElement();
        String text= keyItem.getLabel();
        // begSub is the index of the previous newline, or -1 before the first line. Each substring
        // starts at begSub+1.
        begSub= -1;

          // This outer loop allows the text to be wrapped based on "\n" characters
        do
        {
          // Draw the label for the key item
          gr.setColor(keyItem.getColor());
          // The swatch is drawn on every line of a wrapped label, so it forms one continuous bar.
          gr.fillRect(colX,curY-rowY+2,5,rowY);

          // Only the first line of a label is black and indented by 7. Continuation lines are dark
          // gray and indented by 12.
          if(begSub<0)
            gr.setColor(Color.black);
          else
            gr.setColor(Color.darkGray);
          
          int endSub= text.indexOf('\n',begSub+1);
          
          String sub;  // The sub string
          if(endSub>=0)
            sub= text.substring(begSub+1,endSub);
          else
            sub= text.substring(begSub+1,text.length());

          int indent= begSub<0 ? 7: 12;
          gr.drawString(sub,colX+indent,curY);
          keyWidth= Math.max(keyWidth,indent+fontMetrics.stringWidth(sub));
          curY+= rowY;
          begSub= endSub;

          // The next row would not fit, so drawing moves on to a new column.
          if(curY>formatHeight-rowY)
          {
            // shift the next column over
            colX+=keyWidth+5;
            curY=rowY; // Reset the top of the next column
            // If a column of the same width would pass the right edge, the font is reduced by one
            // point and the whole key is redrawn over the top. At size 2 or below the key is drawn
            // clipped instead.
            if(colX+keyWidth> formatWidth)
            {
              // The font is too big for the panel, so resize it and recall the this
              // method.
              if(font.getSize()>2) // Dont make it less than two.
              {
                // setFont on the component lets the recursive drawKey pick up the smaller font
                // through getFont.
                setFont(new Font(font.getName(),font.getStyle(),font.getSize()-1));
                // The recursive call restores origFont when it finishes, so this call returns
                // straight away.
                drawKey(gr, formatWidth, formatHeight);
                return;
              }
            }
            keyWidth=0;  // Reset the width for the next column
          }                  
          else
          {
            // An extra 3 pixels separate items, but only when the column did not wrap.
            if(endSub<0)  // If we don't have anymore left, 
              curY+=3;  // Add three for margin
          }
        } while(begSub>=0); // While we have more text
      }
      // reset the font back to original
      setFont(origFont);
      origFont= null;
      // The font set back here is the one in place before the first shrink.
      repaint();
  }

  /**
   * Remove all key items and re-render the key.
   */
  public void removeAllKeyItems()
  {
    keyItems.removeAllElements();
    renderKey();
  }

  /**
   * Paint makes sure the image exists, then copies it to controls graphics
   * area.
   * @param g The graphics object that we will paint to.
   */
  public void paint(Graphics g)
  {
      update(g);
  }

  /**
   * This method will copy the graph onto the graphics context
   * passed to it.
   * @param g The graphics context to be drawn the graph onto
   */
  synchronized public void update(Graphics g)
  {
     // Bail if the graph isn't possible.
    if (graphImage==null)
    {
      // This only sets graphImage. The key appears only once graphSize is positive, after
      // setBounds has run.
      renderKey();
      if (graphImage==null)
        return;
    }
        
    // update it
    g.drawImage(graphImage, 0, 0, null);
  }

  /**
   * Constructor for the object.
   */
  public KeyPanel()
  {
    super();
    setBackground(Color.white);
    graphSize = new Dimension(0, 0);
    setOpaque(true);
    // keyItems must exist before addKeyItem or drawKey are called.
    keyItems= new Vector();
    repaint();
  }
}
