package com.welvevia.apps.moneydance.controller;

/**
 * Receives progress reports from long operations such as reading and writing data files.
 */
public interface StatusMonitor {
  public void setStatus(String status);
  public void setPercentComplete(float percent);
}
