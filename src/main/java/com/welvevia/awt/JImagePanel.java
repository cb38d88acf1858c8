package com.welvevia.awt;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * Panel that paints an image resource behind its children.
 */
public class JImagePanel extends JPanel {
  private Image image;

  /**
   * @param imageName the resource path of the image, as AwtUtil.loadImage takes it
   */
  public JImagePanel(String imageName) {
    try {
      image = AwtUtil.loadImage(imageName);
    } catch (Exception e) {
      System.err.println("Got error loading image: " + e);
    }
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (image != null) {
      g.drawImage(image, 0, 0, this);
    }
  }
}
