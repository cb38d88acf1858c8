package com.welvevia.awt;

/**
 * ImagePanel for an image resource path as AwtUtil.loadImage takes it, with a leading "/".
 */
public class JImagePanel extends ImagePanel {
  public JImagePanel(String imageName) {
    // Only one leading "/" is removed; other names pass unchanged.
    super(imageName.startsWith("/") ? imageName.substring(1) : imageName);
  }
}
