package com.welvevia.awt.graph;

import java.awt.Color;

/**
 * A class to store a data set and a color used to graph it.
 */

class DataSetInfo {
  /**
   * Fields are public and mutable; both values are stored as passed in.
   */
  public DataSet dataSet;
  public Color color;
  public DataSetInfo(DataSet dataSet, Color color) {
    this.dataSet = dataSet;
    this.color = color;
  }
}
