/*
 * Draws every data set held by the GraphPanel base as bars on an AWT Graphics, either as flat
 * side-by-side groups or as 3D slabs stacked in depth. drawGraph does all the work in one pass. It
 * clears the area, scans all sets for x and y extremes, asks DataSet for y ticks and x bucket
 * ticks, sizes margins and scales, and draws the grid and axes. It then draws each set's bars and,
 * unless printing, registers one balloon help polygon per set. The margin and depth fields are
 * shared state that drawGraph rewrites on each call and shifts while drawing, and setInterval only
 * affects the next drawGraph.
 */
package com.welvevia.awt.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Polygon;

/**
 * This class draws a bar graph with optional 3D effects for multiple data sets.
 */
public class BarGraphPanel extends GraphPanel {

    /**
     * Defaults only: drawGraph assigns every margin before using it and leaves them shifted
     * afterwards.
     */
    protected int leftMargin = 80;    // margins around graph area
    protected int rightMargin = 10;
    protected int topMargin = 10;
    protected int bottomMargin = 30;

    /**
     * Each depth unit moves a point threeDXOffset pixels right and threeDYOffset pixels up;
     * drawGraph overwrites all three on each call (1, 0 and 0 when flat).
     */
    protected int graphDepth = 100;
    protected int threeDXOffset = 3;
    protected int threeDYOffset = 2;
    /**
     * Passed unchanged to DataSet.getNumIntervals and getBarTicks to choose the x buckets.
     */
    protected int intervalType = -3;


    /**
     * Nothing is redrawn here; the new type is read by the next drawGraph.
     */
    public void setInterval (int intervalType) {
        this.intervalType = intervalType;
    }


    /**
     * Synchronized because it rewrites the margin and depth fields as it goes. When
     * inPrintingThread is true, balloon help areas are neither cleared nor added. Returns after
     * only the white fill when there are no sets or the panel is too small for the margins.
     */
    public synchronized void drawGraph (Graphics g, int width, int height, boolean inPrintingThread) {
        if (g == null) return;

        int numSets = getNumDataSets();

        Color c = Color.white;
        g.setColor (c);
        g.fillRect (0, 0, width, height);
        if (numSets <= 0) return;

        // the y range always includes zero
        Number xmin = null, xmax = null, ymin = new Long (0L), ymax = null;

        //   Establish axis
        for (int curSet = 0; curSet < getNumDataSets (); curSet++) {
            DataSet dataSet = getDataSet (curSet);
            // Sets with no x values are skipped, so if all are empty xmin stays null and the
            // no-data message is drawn instead.
            if (dataSet.xvalues.length > 0) {
                Number val = dataSet.getMinXValue ();
                if (xmin == null || xmin.doubleValue () > val.doubleValue ()) xmin = val;
                val = dataSet.getMaxXValue ();
                if (xmax == null || xmax.doubleValue () < val.doubleValue ()) xmax = val;
                val = dataSet.getMinYValue ();
                // ymin starts at 0 and can only move down, so the y scale starts at or below zero
                // even when every y is positive.
                if (ymin == null || ymin.doubleValue () > val.doubleValue ()) ymin = val;
                val = dataSet.getMaxYValue ();
                if (ymax == null || ymax.doubleValue () < val.doubleValue ()) ymax = val;
            }
        }

        FontMetrics fontMetrics = g.getFontMetrics ();

        if (ymax == null || ymin == null || xmax == null || xmin == null) {
            String msg = "No Data to Graph";
            g.setColor (Color.black);
            g.drawString (msg, width / 2 - fontMetrics.stringWidth (msg),
                          (height + fontMetrics.getMaxAscent () + fontMetrics.getMaxDescent ()) / 2);
            return;
        }

        int numIntervals = DataSet.getNumIntervals (intervalType, xmin, xmax);

        int threeDFactorX = 0;
        int threeDFactorY = 0;
        int depthIncrement = 1;
        int depthOffset = 0;

        if (threeD) {
            // Depth grows 9 units per set up to 45: 3 sets give graphDepth 27 and depthOffset 9,
            // while 7 sets give 45 and 6.
            graphDepth = Math.min (45, 9 * numSets);
            threeDFactorX = (int) ((float) numSets / graphDepth) * 3;
            threeDFactorY = (int) ((float) numSets / graphDepth) * 2;
            // depthOffset is both each bar's thickness and the step between sets; with integer
            // division graphDepth can exceed numSets * depthOffset (45 against 42 for 7 sets).
            depthOffset = graphDepth / numSets;
            depthIncrement = graphDepth / numSets;
            threeDYOffset = 2;
            threeDXOffset = 3;
        }
        else {
            // Flat mode: zero pixel offsets make every depth term vanish, so all the 3D lines
            // collapse onto the front plane.
            graphDepth = 1;
            depthOffset = 1;
            depthIncrement = 1;
            threeDXOffset = 0;
            threeDYOffset = 0;
        }

        leftMargin = 40;
        // Right and top margins make room for the back wall: with graphDepth 27 they are 27*3+10 =
        // 91 and 27*2+10 = 64, while flat mode gives the floors 20 and 40.
        rightMargin = Math.max (graphDepth * threeDXOffset + 10, 20);
        bottomMargin = 20;
        topMargin = Math.max (graphDepth * threeDYOffset + 10, 40);

        // if there is no room, don't draw
        if (height - bottomMargin <= topMargin ||
                width - rightMargin <= leftMargin) return;

        //   draw x and y axis
        //draw y axis

        Number[] ticks = DataSet.getTicks (ymin, ymax, height - bottomMargin - topMargin,
                                           ((DataSet) getDataSet (0)).getYType(),
                                           fontMetrics.getMaxAscent () + fontMetrics.getMaxDescent ());

        Number[] barTicks = DataSet.getBarTicks (xmin, numIntervals, intervalType);

        // Widen the left margin to fit the wider formatted ymax or ymin label plus 3 pixels, never
        // below 40; the first set's y type formats every label.
        leftMargin = Math.max (fontMetrics.stringWidth (DataSet.formatValue (ymax, ((DataSet) getDataSet (0)).getYType())) + 3,
                               Math.max (fontMetrics.stringWidth (DataSet.formatValue (ymin, ((DataSet) getDataSet (0)).getYType())) + 3, leftMargin));

        double maxBarTickValue = barTicks[barTicks.length - 1].doubleValue ();
        double minBarTickValue = barTicks[0].doubleValue ();
        double maxTickValue = ticks[ticks.length - 1].doubleValue ();
        double minTickValue = ticks[0].doubleValue ();

        double xRange = maxBarTickValue - minBarTickValue;
        double yRange = maxTickValue - minTickValue;
        // Scale the values to fit
        double xScale;
        // Pixels per x unit across the front width, e.g. 400 pixels over a tick span of 100 gives
        // 4.0. Both scales are fixed before the 3D margin shifts, so every depth layer uses the
        // same size.
        xScale = (width - rightMargin - leftMargin) / xRange;
        double yScale = (height - bottomMargin - topMargin) / yRange;

        if (!inPrintingThread) {
            // Old help areas are dropped here before each set adds one below, so repeated redraws
            // don't pile them up.
            removeAllBalloonHelpItems ();
        }

        DataSet firstDataSet = (DataSet) getDataSet (0);

        for (int i = 0; i < ticks.length; i++) {
            String lineValue = DataSet.formatValue (ticks[i], firstDataSet.getYType());
            int lineWidth = fontMetrics.stringWidth (lineValue);
            // Ticks are spaced evenly by index, not by value: tick 0 sits on the bottom edge and
            // the last on the top, e.g. 5 ticks over 200 pixels are 50 apart.
            int y = height - bottomMargin - (height - bottomMargin - topMargin) * i / (ticks.length - 1);

            g.setColor (Color.black);
            g.drawString (lineValue, leftMargin - lineWidth, y);
            c = Color.lightGray;
            g.setColor (c);
            // Each grid line runs from the label area to the axis, diagonally back across the
            // depth, then along the back wall; in flat mode the diagonal is a single point.
            g.drawLine (2, y, leftMargin, y);
            g.drawLine (leftMargin, y, leftMargin + graphDepth * threeDXOffset, y - graphDepth * threeDYOffset);
            g.drawLine (leftMargin + threeDXOffset * graphDepth, y - threeDYOffset * graphDepth, width - rightMargin + threeDXOffset * graphDepth, y - threeDYOffset * graphDepth);
        }

        // draw the vertical grid lines at each tick
        int nextAvailableTimeLabelStart = -1;
        int nextAvailableDotLineStart = -1;
        // Ends as the pixel width between the final two ticks and becomes each bar's default
        // width; with a single tick it keeps this starting value.
        int lastTickSpacing = rightMargin - leftMargin;
        int lineHeight = fontMetrics.getMaxDescent () + fontMetrics.getMaxAscent ();
        for (int i = 0; i < barTicks.length; i++) {
            // Relative to leftMargin.
            int x = (int) ((barTicks[i].doubleValue () - minBarTickValue) * xScale);

            if (i < barTicks.length - 1) {
                lastTickSpacing = (int) ((barTicks[i + 1].doubleValue () - minBarTickValue) * xScale) - x;
            }

            c = Color.lightGray;

            int tickWidth = x;
            g.setColor (c);

            // Vertical grid: from the front floor edge diagonally back, then up the back wall.
            g.drawLine (leftMargin + x, height - bottomMargin, leftMargin + x + graphDepth * threeDXOffset,
                        height - bottomMargin - graphDepth * threeDYOffset);
            g.drawLine (leftMargin + x + graphDepth * threeDXOffset, height - bottomMargin - graphDepth * threeDYOffset,
                        leftMargin + x + graphDepth * threeDXOffset, topMargin - graphDepth * threeDYOffset);

        }

        int lastTickLabelEnd = -1;
        for (int i = 0; i < barTicks.length; i++) {
            String tickLabel = DataSet.formatValue (barTicks[i], firstDataSet.getXType());

            // One line height, used to drop the label below the axis.
            int w = fontMetrics.getMaxDescent () + fontMetrics.getMaxAscent ();
            int x = (int) ((barTicks[i].doubleValue () - minBarTickValue) * xScale);
            // A label is drawn only if it starts past the previous drawn label's end plus 4
            // pixels, so crowded labels are skipped rather than overlapped; a 30-pixel label at x
            // 0 hides any tick before x 35.
            if (x > lastTickLabelEnd) {
                g.setColor (Color.black);
                g.drawString (tickLabel, leftMargin + x + 2, height - bottomMargin + w);
                g.setColor (Color.lightGray);
                g.drawLine (leftMargin + x, height - bottomMargin, leftMargin + x, height - bottomMargin + w + 2);
                lastTickLabelEnd = x + fontMetrics.stringWidth (tickLabel) + 4;
            }
        }

        g.setColor (Color.black);
        g.drawLine (leftMargin, topMargin, leftMargin, height - bottomMargin);
        g.drawLine (leftMargin, height - bottomMargin, width - rightMargin, height - bottomMargin);

        // Outlines the back wall, the floor's side and back edges and the right edge of the box.
        if (threeD) {
            // draw the axis
            g.drawLine (leftMargin, topMargin, leftMargin + threeDXOffset * graphDepth, topMargin - threeDYOffset * graphDepth);
            g.drawLine (leftMargin + threeDXOffset * graphDepth, topMargin - threeDYOffset * graphDepth, width - rightMargin + threeDXOffset * graphDepth, topMargin - threeDYOffset * graphDepth);
            // draw the bottom axis
            g.drawLine (leftMargin, height - bottomMargin, leftMargin + threeDXOffset * graphDepth, height - bottomMargin - threeDYOffset * graphDepth);
            g.drawLine (leftMargin + threeDXOffset * graphDepth, topMargin - threeDYOffset * graphDepth, leftMargin + threeDXOffset * graphDepth, height - bottomMargin - threeDYOffset * graphDepth);
            g.drawLine (leftMargin + threeDXOffset * graphDepth, height - bottomMargin - threeDYOffset * graphDepth, width - rightMargin + threeDXOffset * graphDepth, height - bottomMargin - threeDYOffset * graphDepth);
            g.drawLine (width - rightMargin + threeDXOffset * graphDepth, topMargin - threeDYOffset * graphDepth, width - rightMargin + threeDXOffset * graphDepth, height - bottomMargin - threeDYOffset * graphDepth);
            g.drawLine (width - rightMargin + threeDXOffset * graphDepth, height - bottomMargin - threeDYOffset * graphDepth, width - rightMargin, height - bottomMargin);

        }

        // adjust the margins to make room for the bars
        if (threeD) {
            // Move the plot rectangle to the back plane; the set loop then steps it forward by
            // depthOffset per set. Set 0 is therefore farthest and later sets paint over it, e.g.
            // 3 sets of depth 27 sit at depths 18, 9 and 0.
            rightMargin -= graphDepth * threeDXOffset;
            leftMargin += graphDepth * threeDXOffset;
            topMargin -= graphDepth * threeDYOffset;
            bottomMargin += graphDepth * threeDYOffset;
        }


        //   draw each data set

        for (int curSet = 0; curSet < numSets; curSet++) {
            // Adds nothing in flat mode, where both pixel offsets are 0.
            rightMargin += depthOffset * threeDXOffset;
            leftMargin -= depthOffset * threeDXOffset;
            bottomMargin -= depthOffset * threeDYOffset;
            topMargin += depthOffset * threeDYOffset;
            DataSet dataSet = getDataSet (curSet);
            Color color = getColor (curSet);
            String[] tooltip = dataSet.getDescription ();
            //   draw each point
            g.setColor (color);

            int numValues = dataSet.getNumValues ();

            int labelLength = 60;

            // Four corners per value, collected as each front face is drawn and joined into one
            // help polygon for the whole set.
            int[] xpoints = new int[numValues * 4];
            int[] ypoints = new int[numValues * 4];
            int[] xbars = new int[4];
            int[] ybars = new int[4];
            double val = 0;

            for (int curPoint = 0; curPoint < numValues; curPoint++) {

                // Redraws this layer's axes at its own depth once per set, before its first bar.
                if (curPoint == 0) {
                    // redraw the axes
                    c = Color.black;
                    g.setColor (c);

                    g.drawLine (leftMargin, topMargin, leftMargin, height - bottomMargin);
                    g.drawLine (leftMargin, height - bottomMargin, width - rightMargin, height - bottomMargin);
                }
                // Starts from the value's own position; replaced by the bucket start when a bucket
                // holds the value.
                int x = (int) (leftMargin + (dataSet.xvalues[curPoint].doubleValue () - minBarTickValue) * xScale);
                int xAxisDataPointWidth = lastTickSpacing;


                boolean found = false;
                // find the tick interval the value falls in
                for (int tickIndex = 0; tickIndex < barTicks.length - 1; tickIndex++) {
                    // Compared as longs, so fractional x values are truncated, and a value equal
                    // to a tick belongs to the bucket starting there. With ticks 0, 10, 20 and
                    // xScale 4, value 13 starts at leftMargin + 40 with width 40.
                    if (dataSet.xvalues[curPoint].longValue () >= barTicks[tickIndex].longValue () &&
                            dataSet.xvalues[curPoint].longValue () < barTicks[tickIndex + 1].longValue ()) {
                        x = (int) (leftMargin + (barTicks[tickIndex].doubleValue () - minBarTickValue) * xScale);
                        if (tickIndex < barTicks.length - 1) {
                            xAxisDataPointWidth = (int) ((barTicks[tickIndex + 1].doubleValue () - barTicks[tickIndex].doubleValue ()) * xScale);
                            found = true;
                        }
                    }
                }

                // With no containing bucket (before the first tick or at or after the last), the
                // bar keeps its own x and takes the last bucket's width.
                if (!found && barTicks.length > 1) {
                    // if we get here then the date must be after the second to last time
                    // point so how do we know how many hours wide the bars are?
                    // take the diff in time of the last period
                    xAxisDataPointWidth = (int) ((barTicks[barTicks.length - 1].doubleValue () - barTicks[barTicks.length - 2].doubleValue ()) * xScale);
                }

                // y is the bar's top and y + h its baseline at minTickValue, the bottom edge of
                // this layer's plot.
                int y = (int) (height - bottomMargin - (dataSet.yvalues[curPoint].doubleValue () - minTickValue) * yScale);


                int h = (int) ((dataSet.yvalues[curPoint].doubleValue () - minTickValue) * yScale);

                if (threeD) {

                    // draw the bottom of the bar in a lighter shade than it is
                    // set at

                    xbars[0] = x;
                    // Faces are painted floor, left, top and right, with the front face last
                    // below, so later faces cover earlier overlaps. Each face reaches back by one
                    // depthOffset.
                    xbars[1] = x + depthOffset * threeDXOffset;
                    xbars[2] = xbars[1] + xAxisDataPointWidth;
                    xbars[3] = xbars[0] + xAxisDataPointWidth;
                    ybars[0] = y + h;
                    ybars[1] = y - depthOffset * threeDYOffset + h;
                    ybars[2] = ybars[1];
                    ybars[3] = ybars[0];
                    g.setColor (color.brighter ());
                    g.fillPolygon (xbars, ybars, 4);
                    g.setColor (Color.black);
                    g.drawPolygon (xbars, ybars, 4);

                    // draw the side pels in slightly darker colors based on the base color
                    // draw the left side of the graph in a darker shade than it is
                    // set at

                    xbars[0] = x;
                    xbars[1] = x + depthOffset * threeDXOffset;
                    xbars[2] = xbars[1];
                    xbars[3] = xbars[0];
                    ybars[0] = y;
                    ybars[1] = y - depthOffset * threeDYOffset;
                    ybars[2] = ybars[1] + h;
                    ybars[3] = ybars[0] + h;
                    g.setColor (color.darker ());
                    g.fillPolygon (xbars, ybars, 4);
                    g.setColor (Color.black);
                    g.drawPolygon (xbars, ybars, 4);

                    // draw the top of the graph in a lighter shade than it is
                    // set at

                    xbars[0] = x;
                    xbars[1] = x + depthOffset * threeDXOffset;
                    xbars[2] = xbars[1] + xAxisDataPointWidth;
                    xbars[3] = xbars[0] + xAxisDataPointWidth;
                    ybars[0] = y;
                    ybars[1] = y - depthOffset * threeDYOffset;
                    ybars[2] = ybars[1];
                    ybars[3] = ybars[0];
                    g.setColor (color.brighter ());
                    g.fillPolygon (xbars, ybars, 4);
                    g.setColor (Color.black);
                    g.drawPolygon (xbars, ybars, 4);

                    // draw the right side of the graph in a darker shade than it is
                    // set at

                    xbars[0] = x + xAxisDataPointWidth;
                    xbars[1] = x + xAxisDataPointWidth + depthOffset * threeDXOffset;
                    xbars[2] = xbars[1];
                    xbars[3] = xbars[0];
                    ybars[0] = y;
                    ybars[1] = y - depthOffset * threeDYOffset;
                    ybars[2] = ybars[1] + h;
                    ybars[3] = ybars[0] + h;
                    g.setColor (color.darker ());
                    g.fillPolygon (xbars, ybars, 4);
                    g.setColor (Color.black);
                    g.drawPolygon (xbars, ybars, 4);

                }
                else {
                    // displays multiple sets along the same x points:
                    xAxisDataPointWidth = xAxisDataPointWidth / numSets;
                    // Flat mode splits each bucket into numSets slots and shifts this set into its
                    // own slot: a 60-pixel bucket with 3 sets gives 20-pixel bars, with set 2
                    // starting 40 pixels in.
                    x += xAxisDataPointWidth * curSet;
                }

                g.setColor (color);

                // fill the front face of the bar
                g.fillRect (x, y, xAxisDataPointWidth, h);
                // AWT fills nothing for a negative height, so only one of these two calls paints:
                // the first when h is positive, the second when it is negative.
                g.fillRect (x, y + h, xAxisDataPointWidth, -h);
                // Bars 3 pixels wide or narrower get no outline, which would otherwise cover their
                // color.
                if (xAxisDataPointWidth > 3) {
                    g.setColor (Color.black);
                    g.drawRect (x, y, xAxisDataPointWidth, h);
                }

                // Corners in order bottom-left, top-left, top-right, bottom-right.
                xpoints[curPoint * 4] = x;
                xpoints[curPoint * 4 + 1] = x;
                xpoints[curPoint * 4 + 2] = x + xAxisDataPointWidth;
                xpoints[curPoint * 4 + 3] = x + xAxisDataPointWidth;

                ypoints[curPoint * 4] = y + h;
                ypoints[curPoint * 4 + 1] = y;
                ypoints[curPoint * 4 + 2] = y;
                ypoints[curPoint * 4 + 3] = y + h;
            }

            if (!inPrintingThread) {
                try {
                    // One help area per set covers all its bar fronts, sized to the panel and
                    // tinted with the set's color; a failure is printed and the remaining sets are
                    // still drawn.
                    BalloonHelp helpArea = new BalloonHelp (tooltip, new Polygon (xpoints, ypoints, xpoints.length), new Dimension (width, height), color);
                    addBalloonHelpArea (helpArea);
                }
                catch (Exception e) {
                    System.err.println ("Got exception creating ballon help area: " + e);
                }
            }
        }
    }

}
