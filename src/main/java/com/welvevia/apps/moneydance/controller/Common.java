package com.welvevia.apps.moneydance.controller;

import java.io.File;

public class Common {

  public static File dataRootDir = null;

  public static File getDataRootDirectory() {
    return dataRootDir;
  }

  /**
   *
   * @return true if it looks like this is the first run w/ this install.
   */
  public static boolean initializeGlobals() throws Exception {
    dataRootDir = new File(
        System.getProperty("user.home", "")
        + File.separator
        + ".moneydance"
        + File.separator
    );
    // Existence is tested before mkdirs, so a missing directory is what marks the first run; the
    // mkdirs result is ignored, so a failure here shows up only on later file access.
    boolean firstTime = !dataRootDir.exists();
    dataRootDir.mkdirs();
    return firstTime;
  }

}
