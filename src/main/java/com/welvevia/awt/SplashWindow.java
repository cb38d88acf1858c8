package com.welvevia.awt;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.JWindow;

public class SplashWindow extends JWindow {
  // Splash Window is a little window container for a panel showing
  // an image.
  private JProgressBar progressBar = null;
  /**
   * Always created by the constructor, so setStatusText never sees null.
   */
  private JTextField statusField = null;

  public void setVisible(boolean visible) {
    super.setVisible(visible);
  }

  public void setStatusText(String statusText) {
    statusField.setText(statusText);
  }

  /**
   * Does nothing when the window was built with a negative iteration count.
   */
  public void setProgressValue(int newValue) {
    if (progressBar != null) {
      progressBar.setValue(newValue);
      progressBar.repaint();
    }
  }

  public SplashWindow(JFrame parent, String imagePath, int iterations) {
    super(parent);

    Toolkit toolkit = getToolkit();
    Container content = new JPanel();
    content.setLayout(new BorderLayout());
    getContentPane().add(content);
    ImagePanel imagePanel = new ImagePanel(imagePath);
    content.add(imagePanel, BorderLayout.CENTER);
    // A negative iteration count leaves out the progress bar. Otherwise the bar is created and
    // added to the content panel.
    if (iterations >= 0) {
      progressBar = new JProgressBar();
      progressBar.setMinimum(0);
      progressBar.setMaximum(iterations);
      progressBar.setValue(0);
      content.add(progressBar, BorderLayout.NORTH);
    }
    statusField = new JTextField("");
    content.add(statusField, BorderLayout.SOUTH);
    setSize(getPreferredSize());
    // The window is sized before validation, so the size comes from the preferred sizes of the
    // children.
    invalidate();
    validate();
    // place window in the bottom right corner of the screen
    try {
      Dimension screenSize = toolkit.getScreenSize();
      Dimension labelSize = getSize();
      // The right and bottom edges line up with the screen's edges; taskbars are ignored.
      setLocation(screenSize.width - labelSize.width,
              screenSize.height - labelSize.height);
    } catch (Exception exception) {
      // ignore errors positioning window...the default location will work just fine
    }
  }
}
