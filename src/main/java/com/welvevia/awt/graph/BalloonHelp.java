/*
 * Tooltip-style balloon tied to a polygon on a canvas: when handleMouseInside finds the point
 * inside that area, drawBalloon outlines the area in XOR mode and paints a rounded box of text
 * lines near the mouse, kept within the canvas size. Rectangle constructors convert to a
 * four-corner polygon first.
 */
package com.welvevia.awt.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

/**
	* Renders a "Balloon" Help that appears when
	* the mouse hovers over a particular geometric
	* element on a canvas.
	*/
public class BalloonHelp {

  static public final int SQUARED = 0;
  static public final int ROUNDED = 1;

  String[] helpText = {"No Info"};
  Color dataSetColor = Color.black;
  Color bgColor = Color.yellow;
  Color fgColor = Color.black;
  boolean shadow = false;
  /**
   * A null area makes isMouseInside always false, so handleMouseInside never draws.
   */
  Polygon targetArea = null;
  Dimension canvasSize = null;

  static private Polygon rectangleToPolygon(Rectangle r) {
    int[] xPoints = new int[4];
    int[] yPoints = new int[4];
    xPoints[0] = r.x;
    yPoints[0] = r.y;
    xPoints[1] = r.x + r.width;
    yPoints[1] = r.y;
    xPoints[2] = r.x + r.width;
    yPoints[2] = r.y + r.height;
    xPoints[3] = r.x;
    yPoints[3] = r.y + r.height;
    return new Polygon(xPoints, yPoints, xPoints.length);
  }

  public Dimension getBallonSize(Graphics g) {
    FontMetrics fm;
    int textWidth = 10;

    fm = g.getFontMetrics();

    for (int index = 0; index < helpText.length; index++) {
      int sw = fm.stringWidth(helpText[index]);
      textWidth = Math.max(sw, textWidth);
    }

    return new Dimension(textWidth + 10, (fm.getMaxAscent() + fm.getMaxDescent() + 5) * helpText.length);
  }


  public boolean isMouseInside(Point mousePoint) {
    return isMouseInside(mousePoint.x, mousePoint.y);
  }

  public boolean isMouseInside(int x, int y) {
    if (targetArea != null) {
      return targetArea.contains(x, y);
    }
    return false;
  }

  public void handleMouseInside(Graphics g, int x, int y) {
    if (isMouseInside(x, y))
      drawBalloon(g, x, y);
  }

  public void drawBalloon(Graphics g, int mx, int my) {
    int textHeight, x = mx + 10, y = my + 10;
    g.setColor(Color.green);
    // In XOR mode, drawing the same outline again reverts those pixels; paint mode is restored
    // before the box is drawn.
    g.setXORMode(Color.gray);
    g.drawPolygon(targetArea);
    g.setPaintMode();
    Dimension tooltipSize = getBallonSize(g);
    // Shifts the box left or up when it would pass the canvas edge: canvas width 300, mouse x 250
    // and width 90 give x 260, then 210.
    if (x + tooltipSize.width > canvasSize.width)
      x = canvasSize.width - tooltipSize.width;
    if (y + tooltipSize.height > canvasSize.height)
      y = canvasSize.height - tooltipSize.height;

    if (shadow) {
      g.setColor(Color.black);
      // Drawn first, 10 pixels down and right, so the box covers all but its offset edge.
      g.fillRoundRect(x + 10, y + 10, tooltipSize.width, tooltipSize.height, 10, 10);
    }

    g.setColor(bgColor);
    g.fillRoundRect(x, y, tooltipSize.width, tooltipSize.height, 10, 10);
    g.setColor(Color.black);
    g.drawRoundRect(x, y, tooltipSize.width, tooltipSize.height, 10, 10);
    g.setColor(fgColor);
    // Each line gets an equal slice; with height 40 and two lines, baselines fall at y + 15 and y
    // + 35.
    textHeight = (int) ((float) tooltipSize.height / (float) helpText.length);
    for (int index = 0; index < helpText.length; index++) {
      g.drawString(helpText[index], x + 5, y + textHeight * index + textHeight - 5);
    }
  }


  /**
   * The help array is copied, and null keeps the single default line; canvasSize must be non-null
   * before drawBalloon runs.
   */
  public BalloonHelp(String[] help, boolean cast_shadow, Polygon area, Dimension canvasSize, Color dataSetColor) {
    //If we were given helptext use it otherwise go with the default
    if (help != null) {
      helpText = new String[help.length];
      System.arraycopy(help, 0, helpText, 0, help.length);
    }
    this.dataSetColor = dataSetColor;
    this.targetArea = area;
    this.canvasSize = canvasSize;
    shadow = cast_shadow;
  }

  public BalloonHelp(String[] help, Polygon area, Dimension canvasSize, Color dataSetColor) {
    this(help, true, area, canvasSize, dataSetColor);
  }

  public BalloonHelp(String[] help, Rectangle area, Dimension canvasSize, Color dataSetColor) {
    this(help, true, area, canvasSize, dataSetColor);
  }

  public BalloonHelp(String[] help, boolean cast_shadow, Rectangle area, Dimension canvasSize, Color dataSetColor) {
    this(help, cast_shadow, BalloonHelp.rectangleToPolygon(area), canvasSize, dataSetColor);
  }
}
