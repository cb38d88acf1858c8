/*
 * Swing label that, after normal label painting, draws a one-pixel line across its bottom row in
 * the foreground color, sized from the bounds cached in setBounds.
 */
package com.welvevia.awt;

import java.awt.Graphics;

import javax.swing.JLabel;

/**
	* Label that draws an underline in the label's foreground color.
	*/
public class JUnderlineLabel extends JLabel {
  private int width = 0;
  private int height = 0;

  public JUnderlineLabel(String label, int alignment) {
    super(label, alignment);
  }

  public JUnderlineLabel(String label) {
    super(label);
  }

  public void setBounds(int x, int y, int width, int height) {
    super.setBounds(x, y, width, height);
    this.width = width;
    this.height = height;
  }

  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    if ((width > 0) && (height > 0)) {
      g.setColor(getForeground());
      // Row height - 1 is the last visible one: height 20 draws at y 19.
      g.drawLine(0, height - 1, width, height - 1);
    }
  }
}
