/*
 * A small focusable component that shows a one-character status and steps through its values. It
 * draws a reconciling icon for 'x' or '*', a cleared icon for 'X', and nothing for a space. A
 * mouse click, or typing space, 'm' or 'M', advances the status through incrementStatus, which
 * repaints. Gaining or losing focus also repaints, so the dark focus rectangle is drawn or erased.
 * The constructor registers the component as its own mouse, key and focus listener.
 */
package com.welvevia.apps.moneydance.view.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

public class StatusButton extends JComponent implements MouseListener, KeyListener, FocusListener {

  private char status = ' ';

  /**
   * Does not repaint, unlike incrementStatus, so the new status appears only at the next paint.
   */
  public void setStatus(char status) { this.status = status; }
  public char getStatus() { return status; }
  public boolean isFocusTraversable() { return true; }

  public void paintComponent(Graphics g) {

    // A status character not listed here draws no icon.
    switch (status) {
      case 'x':
      case '*': g.drawImage(TransactionRenderer.reconcilingIcon,4,0,null); break;
      case 'X': g.drawImage(TransactionRenderer.clearedIcon,4,0,null); break;
      case ' ': break;
    }

    // The rectangle is inset by 2 pixels on each side. At the preferred 22x22 size it is drawn at
    // (2,2) with a width and height of 17, so its far edges fall at pixel 19.
    if (this.hasFocus()) {
      g.setColor(Color.darkGray);
      g.drawRect(2,2,this.getWidth() - 5, this.getHeight()-5);
    }
  } 

  /**
   * The cycle is space to 'x', 'x' to 'X', and 'X' back to space. '*' jumps straight to 'X', and
   * any other character restarts at 'x'.
   */
  private void incrementStatus() {
    switch (status) {
      case 'x': 
      case '*': 
          status = 'X'; 
          break;
      case 'X': 
          status = ' '; 
          break;
      default: 
          status = 'x'; 
          break;
    }

    this.repaint();
  }

  public void mouseClicked(MouseEvent event) {
    incrementStatus();
  }

  public void mouseEntered(MouseEvent event) { }
  public void mouseExited(MouseEvent event) { }
  public void mousePressed(MouseEvent event) { }
  public void mouseReleased(MouseEvent event) { }

  public void keyPressed(KeyEvent event) { }
  public void keyReleased(KeyEvent event) { }

  public void keyTyped(KeyEvent event) {
    if (event.getKeyChar() == ' ' || event.getKeyChar() == 'm' || event.getKeyChar() == 'M')
      incrementStatus();
  }

  public void focusGained(FocusEvent event) {
    this.repaint();
  }
  public void focusLost(FocusEvent event) {
    this.repaint();
  }

  public Dimension getPreferredSize() { return new Dimension(22,22); }
  public Dimension getMinimumSize() { return getPreferredSize(); }
  public Dimension getMaximumSize() { return new Dimension(30,30); }

  /**
   * Opens a window with a text field next to a StatusButton, so focus can move between the two.
   */
  public static void main(String[] args) {

    JFrame frame = new JFrame("test");
    JPanel panel = new JPanel();
    frame.getContentPane().add(panel);
    panel.add(new JTextField("asdfdsaf"));
    panel.add(new StatusButton());
    
    frame.pack();
    frame.setSize(frame.getPreferredSize());
    frame.setVisible(true);
  }
  public StatusButton() {
    this.addMouseListener(this);
    this.addKeyListener(this);
    this.addFocusListener(this);
    this.setBorder(new BevelBorder(BevelBorder.LOWERED));
  }
}
