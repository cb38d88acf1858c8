package com.welvevia.awt;

import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * Shows a read-only text, wrapped at word boundaries over as many lines as it needs.
 */
public class JTextPanel extends JTextArea {
  public JTextPanel(String text) {
    super(text);
    // wraps at about this many characters when its width is not set by its container
    setColumns(30);
    setEditable(false);
    setLineWrap(true);
    setWrapStyleWord(true);
    setOpaque(false);
    setFocusable(false);
    // A JLabel's font, so the text looks like a label rather than an editable field.
    setFont(new JLabel().getFont());
  }
}
