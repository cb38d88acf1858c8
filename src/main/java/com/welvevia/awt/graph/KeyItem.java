package com.welvevia.awt.graph;

import java.awt.Color;

/**
 *  This class is used to hold a key item, or what is to be drawn
 *  in it.  A KeyItem is added to a KeyPanel, which draws it in the key.
 */
public class KeyItem
{
  /** The label string to be displayed */
  private String label;

  /** The data set */
  private DataSet dataSet;

  /** The color to put in the key item. */
  private Color color;

  /**
   * The label may contain newline characters, which KeyPanel splits into separate lines.
   */
  public String getLabel()
  {
    return label;
  }
  
  public DataSet getDataSet()
  {
    return dataSet;
  }
      
  public Color getColor()
  {
    return color;
  }

  /**
   * The values are stored exactly as given, with no check for null.
   */
  public KeyItem(String setLabel, DataSet set, Color setColor)
  {
    label= setLabel;
    dataSet= set;
    color= setColor;
  }
}
