package com.welvevia.awt;

/**
 * Told when a JLinkLabel is clicked.
 */
public interface JLinkListener {
  /**
   * Gets the linkID the label was built with, which may be null.
   */
  public void linkActivated(Object linkID);
}
