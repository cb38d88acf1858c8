/*
 * Draws one or more DataSets as line series on a white AWT canvas, either flat or with a 3D depth
 * effect, and registers a balloon-help area around each series. drawGraph clears the panel and
 * works out depth and margins. It then scans every non-empty set for the overall X and Y extremes,
 * widens them to tick boundaries from DataSet.getTicks, and draws the grid, the axes and each
 * series in turn. The min/max fields are scratch state reset on every call, and changing the
 * shadow flag calls renderGraph so the next drawing reflects it.
 */
package com.welvevia.awt.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Polygon;

public class LineGraphPanel extends GraphPanel {
    /**
     * Margins, depth, line width and 3D offsets are recomputed at the start of every drawGraph
     * call, so these initial values matter only before the first draw.
     */
    protected int leftMargin = 80;
    protected int rightMargin = 40;
    protected int topMargin = 10;
    protected int bottomMargin = 30;
    protected int graphDepth = 10;
    protected int lineWidth = 1;
    protected int threeDXOffset = 3;
    protected int threeDYOffset = 2;
    /**
     * Extremes are kept as Number so they can be passed back to DataSet for tick and label
     * formatting; each drawGraph nulls them before rescanning.
     */
    private Number maxXn;	// Only for calculations during drawGraph()
    private Number minXn;
    private Number maxYn;
    private Number minYn;
    private boolean showShadow = true;
    /**
     * Sets a flag that determines whether or not a shadow is drawn
     * beneath 3D graphs.
     *
     * @param show Whether or not shadows should be drawn
     */
    public void setShowShadow(boolean show)
    {
	// Only an actual change re-renders, so repeated calls with the same value do nothing.
	if (showShadow != show) {
	    showShadow = show;
	    renderGraph();
	}
    }
    /**
     * Returns true if a shadow will be drawn under a three dimensional
     * graph.
     *
     * @return <code>true</code> if a shadow will be drawn.
     */
    public boolean getShowsShadow()
    {
	return showShadow;
    }
    /**
     * Synchronized because the extreme fields and margins are instance state rewritten throughout
     * drawing; keepBalloonHelp true keeps the existing help areas instead of rebuilding one per
     * data set.
     */
    public synchronized void drawGraph(Graphics g, int w, int h, boolean keepBalloonHelp) {
	int index;
	int numberOfHeaders;
	int labelHeight;
	
	if (g == null)
	    return;
	int colorIndex = 0;
	int numDataSets = getNumDataSets();
	
	// Clear these so that minimums and maximums are recalculated
	maxYn = null;
	minYn = null;
	maxXn = null;
	minXn = null;
	
	// Fill panel with white
	g.setColor(Color.white);
	g.fillRect(0,0,w, h);
	
	
	if (numDataSets <= 0)
	    return;
	DataSet ds = getDataSet(0);
	
	// Depth grows by 9 px per set up to 45, and each set gets an equal slice of it: with 3 sets
	// graphDepth is 27 and lineWidth 9, with 7 sets it is 45 and 6.
	if (threeD) {
	    graphDepth = Math.min(45, 9 * numDataSets);
	    threeDXOffset = (int)((float)numDataSets / graphDepth) * 3;
	    threeDYOffset = (int)((float)numDataSets / graphDepth) * 2;
	    lineWidth = graphDepth / numDataSets;
	    threeDYOffset = 2;
	    threeDXOffset = 3;
	} else {
	    // Zero offsets make all the depth arithmetic below collapse onto the flat axes.
	    graphDepth = 1;
	    lineWidth = 1;
	    threeDXOffset = 0;
	    threeDYOffset = 0;
	}
	FontMetrics fm = g.getFontMetrics();
	
	leftMargin = 40;
	// Leaves room for the receding back plane: with 3 sets in 3D the right margin is 27*3+10 = 91
	// and the top margin is 27*2+10 = 64.
	rightMargin = Math.max(graphDepth*threeDXOffset + 10, 20);
	bottomMargin = 20;
	topMargin = Math.max(graphDepth*threeDYOffset + 10, 40);
	
	double maxX, minX, maxY, minY;
	
	// Get the max and min from all the DataSets
	for (int i = 0; i < numDataSets; i++) {
	    DataSet current = getDataSet(i);
	    // Empty sets contribute no extremes; if every set is empty the nulls lead to the message
	    // below.
	    if (current.getNumValues() <= 0)
		continue;
	    
	    Number n = current.getMaxXValue();
	    if (maxXn == null || n.doubleValue() > maxXn.doubleValue())
		maxXn = n;
	    n = current.getMaxYValue();
	    if (maxYn == null || n.doubleValue() > maxYn.doubleValue())
		maxYn = n;
	    n = current.getMinXValue();
	    if (minXn == null || n.doubleValue() < minXn.doubleValue())
		minXn = n;
	    n = current.getMinYValue();
	    if (minYn == null || n.doubleValue() < minYn.doubleValue())
		minYn = n;
	    
	}	
	
	if (maxXn == null || maxYn == null ||
	    minXn == null || minYn == null) {
	    // Empty but not null - can't do anything
	    String message = "No Data to Graph";
	    g.setColor(Color.black);
	    g.drawString(message, w/2 - fm.stringWidth(message), (h + fm.getMaxAscent() + fm.getMaxDescent()) / 2);
	    return;
	}
	
	// Get axis labels
	Number[] yTicks = DataSet.getTicks(minYn, maxYn, h - bottomMargin - topMargin, getDataSet(0).getYType(), fm.getMaxAscent() + fm.getMaxDescent());
	int maxWidth = Math.max(
	    fm.stringWidth(DataSet.formatValue(maxXn, getDataSet(0).getXType())),
	    fm.stringWidth(DataSet.formatValue(minXn, getDataSet(0).getXType())));
	Number[] xTicks = DataSet.getTicks(minXn, maxXn, w - rightMargin - leftMargin,
					   getDataSet(0).getXType(), maxWidth+10);
	// Snapping the extremes to the outermost ticks makes the plotted range span exactly the
	// labelled grid.
	minYn = yTicks[0];
	maxYn = yTicks[yTicks.length - 1];
	minXn = xTicks[0];
	maxXn = xTicks[xTicks.length - 1];
	
	// Adjust left bounds based on value labels
	leftMargin = Math.max(
		   fm.stringWidth(DataSet.formatValue(maxYn, getDataSet(0).getYType())) + 3, 
            Math.max(fm.stringWidth(DataSet.formatValue(minYn, getDataSet(0).getYType())) + 3, leftMargin));
	
	// Make sure graph isn't completely off the screen
	if (h - bottomMargin <= topMargin || w - rightMargin <= leftMargin)
	    return;
	maxY = maxYn.doubleValue();
	minY = minYn.doubleValue();
	maxX = maxXn.doubleValue();
	minX = minXn.doubleValue();
	double rangex = maxX - minX;
	double rangey = maxY - minY;
	// Pixels per data unit along each axis, measured over the front plot area.
	double xScale = (double)(w - rightMargin - leftMargin) / rangex;
	double yScale = (double)(h - bottomMargin - topMargin) / rangey;
		 
	for (index = 0; index < yTicks.length; index++) {
	    // Draw y axis labels
	    String label = DataSet.formatValue(yTicks[index], ds.getYType());
	    int labelWidth = fm.stringWidth(label);
	    // Y ticks are spaced evenly from the bottom by index, not by value: with 5 ticks and a 200
	    // px plot they fall every 50 px.
	    int y = h - bottomMargin - ((((h - bottomMargin - topMargin)) * index) / (yTicks.length-1));
	    g.setColor(Color.black);
	    g.drawString(label, leftMargin - labelWidth, y);
	    g.setColor(Color.lightGray);
	    g.drawLine(2, y, leftMargin, y);
	    // In 3D each gridline runs diagonally from the front axis to the back plane and then
	    // across the back wall.
	    g.drawLine(leftMargin, y,
		       leftMargin + graphDepth*threeDXOffset,
		       y - graphDepth*threeDYOffset);
	    g.drawLine(leftMargin + threeDXOffset*graphDepth,
		       y - threeDYOffset*graphDepth,
		       w-rightMargin + threeDXOffset*graphDepth,
		       y - threeDYOffset*graphDepth);
	}
	int lastLabelEnd = -1;
	
	for (index = 0; index < xTicks.length; index++) {
	    // Draw x axis labels
	    String label = DataSet.formatValue(xTicks[index], ds.getXType());
	    labelHeight = fm.getMaxDescent() + fm.getMaxAscent();
	    int labelWidth = fm.stringWidth(label); 
	    int x = (int)((xTicks[index].doubleValue() - minX) * xScale);
	    
	    g.setColor(Color.lightGray);
	    g.drawLine(leftMargin + x, h - bottomMargin, leftMargin + x, h - bottomMargin + labelHeight+2);
	    
	    g.drawLine(leftMargin + x, h - bottomMargin,
		       leftMargin + x + graphDepth*threeDXOffset,
		       h - bottomMargin - graphDepth*threeDYOffset);
	    // A label and its back-wall gridline are drawn only if the tick lies past the previous
	    // label's end and the label fits before the right margin; if the label at x=0 is 30 px
	    // wide, a tick at x=20 is skipped and one at x=40 is drawn.
	    if (x > lastLabelEnd && x + labelWidth + leftMargin < w-rightMargin) {
		g.drawLine(leftMargin + x + graphDepth*threeDXOffset,
			   h - bottomMargin - graphDepth*threeDYOffset,
			   leftMargin + x + graphDepth*threeDXOffset,
			   topMargin - graphDepth*threeDYOffset);
		g.setColor(Color.blue);
		g.drawString(label, leftMargin + x + 2, h - bottomMargin + labelHeight);
		lastLabelEnd = x + labelWidth;
	    }
	}
	
	// Draw axes one last time to keep grid lines behind them
	g.setColor(Color.black);
	g.drawLine(leftMargin, topMargin, leftMargin, h - bottomMargin);
	g.drawLine(leftMargin, h - bottomMargin, w - rightMargin, h - bottomMargin);
	
	if (threeD) {
	    g.drawLine(leftMargin, topMargin,
		       leftMargin + threeDXOffset*graphDepth,
		       topMargin - threeDYOffset*graphDepth);
	    g.drawLine(leftMargin + threeDXOffset*graphDepth,
		       topMargin - threeDYOffset*graphDepth,
		       w - rightMargin + threeDXOffset*graphDepth,
		       topMargin - threeDYOffset*graphDepth);
	    g.drawLine(leftMargin, h - bottomMargin,
		       leftMargin + threeDXOffset*graphDepth,
		       h - bottomMargin - threeDYOffset*graphDepth);
	    g.drawLine(leftMargin + threeDXOffset*graphDepth,
		       topMargin - threeDYOffset*graphDepth,
		       leftMargin + threeDXOffset*graphDepth,
		       h - bottomMargin - threeDYOffset*graphDepth);
	    
	    g.drawLine(leftMargin + threeDXOffset*graphDepth,
		       h - bottomMargin - threeDYOffset*graphDepth,
		       w - rightMargin + threeDXOffset*graphDepth,
		       h - bottomMargin - threeDYOffset*graphDepth);
	    g.drawLine(w - rightMargin + threeDXOffset*graphDepth,
		       topMargin - threeDYOffset*graphDepth,
		       w - rightMargin + threeDXOffset*graphDepth,
		       h - bottomMargin - threeDYOffset*graphDepth);
	    g.drawLine(w - rightMargin + threeDXOffset*graphDepth,
		       h - bottomMargin - threeDYOffset*graphDepth,
		       w - rightMargin,
		       h - bottomMargin);
	}
	
	double ypos;
	if (!keepBalloonHelp) {
	    removeAllBalloonHelpItems();
	}
	int[] helpXArray = new int[4];
	int[] helpYArray = new int[4];
	
	// Subtract off graphDepth because the margins are only for the
	// rightmost, topmost, leftmost and bottommost sides of the graph..
	// The margins already have the graphDepth added in to allow room for the lines
	// in 3D mode.
	rightMargin -= graphDepth*threeDXOffset;
	leftMargin += graphDepth*threeDXOffset;
	topMargin -= graphDepth*threeDYOffset;
	bottomMargin += graphDepth*threeDYOffset;
	
	// Each pass first steps the margins one lineWidth forward from the back plane, so series are
	// layered back to front; with 3 sets and depth 27 the last set lands on the front axes.
	for (colorIndex = 0; colorIndex < numDataSets; colorIndex++) {
	    
	    // Move each successive data set one line width further forward
	    rightMargin += lineWidth*threeDXOffset;
	    leftMargin -= lineWidth*threeDXOffset;
	    bottomMargin -= lineWidth*threeDYOffset;
	    topMargin += lineWidth*threeDYOffset;
	    ds = getDataSet(colorIndex);
	    Color color = getColor(colorIndex);
	    boolean firstPoint = true;
	    String[] description = ds.getDescription();
	    double xpos=0.0, lastx=0.0, lastSec=0.0, min=0.0, max=0.0;
	    
	    g.setColor(color);
	    
	    numberOfHeaders = ds.getNumValues();
	    // Holds one point on the line and its mirrored partner per value, plus a closing slot:
	    // with 3 values, indices 0-2 run forward, 5-3 run back, and 6 repeats index 0.
	    int[] outlineX = new int[numberOfHeaders*2+1];
	    int[] outlineY = new int[numberOfHeaders*2+1];
	    
	    double percentage = 0.0;
	    int lastRed = 60;
	    for (index = 0; index < numberOfHeaders; index++) {
		g.setColor(Color.black);
		// The axes are redrawn for each point so this series' front axis stays on top of what
		// earlier series painted.
		g.drawLine(leftMargin, topMargin, leftMargin, h - bottomMargin);
		g.drawLine(leftMargin, h - bottomMargin, w - rightMargin, h - bottomMargin);
		// Maps data to pixels; screen Y grows downward, so the value is subtracted from the bottom
		// edge.
		xpos = (leftMargin) + (ds.xvalues[index].doubleValue() - minX) * xScale;
		ypos = (h - bottomMargin) - (ds.yvalues[index].doubleValue() - minY) * yScale;
		if (!firstPoint) {
		    int red = color.getRed();
		    int green = color.getGreen();
		    int blue = color.getBlue();
		    if (threeD) {
		// Draw a line
			int[] xArray = {(int)lastx, (int)lastx + threeDXOffset * lineWidth, (int)xpos + threeDXOffset*lineWidth, (int)xpos};
			int[] yArray = {h - bottomMargin, h - bottomMargin - lineWidth*threeDYOffset, h - bottomMargin - lineWidth*threeDYOffset, h - bottomMargin };
			// This will allow us to draw a shadow
			if (showShadow) {
			    g.setColor(color.darker().darker().darker());
			    g.setXORMode(Color.white);
			    g.fillPolygon(new Polygon(xArray, yArray, 4));
			    g.setPaintMode();
			}
			// Calculate the amount to shade it based on the slope..
			double slope = 1000.0;
			if (xpos != lastx) {
			    slope = ((ypos - lastSec) / (xpos - lastx));

			}
			// A positive screen slope (ypos grows with xpos, so the line falls to the right)
			// darkens the ribbon; a negative slope lightens it.
			boolean neg = slope > 0;
			if (slope < 0)
			    slope = slope * -1;
			int shade;
			// Shade grows in bands: slope 0.25 gives 30, 0.8 gives 56, 3 gives 75+4 = 79, and 6 or
			// more gives 80.
			if (slope <= .5) {
			    shade = (int)((slope * 2.0) * 60.0);
			} else if (slope <= 1) {
			    shade = (int)(70 * (slope * 1.0));
			} else if (slope < 6) {
			    shade = 75 + (int)(((slope - 1.0) / 5.0) * 10);
			} else
			    shade = 80;
			if (neg)
			    shade = shade * -1;
			red += shade;
			green += shade;
			blue += shade;
			// Each channel is clamped to 0-255 so the Color constructor accepts it.
			red = Math.min(Math.max(red, 0), 255);
			green = Math.min(Math.max(green, 0), 255);
			blue = Math.min(Math.max(blue, 0), 255);
			// Make sure within bounds
			g.setColor(new Color(red, green, blue));
			// The ribbon face joins the previous and current points with their copies shifted back
			// by one lineWidth.
			helpXArray[0] = (int)(lastx);
			helpYArray[0] =  (int)lastSec;
			helpXArray[1] = (int)lastx + lineWidth*threeDXOffset;
			helpYArray[1] =  (int)lastSec - lineWidth*threeDYOffset;
			helpXArray[2] = (int)xpos + lineWidth*threeDXOffset;
			helpYArray[2] =  (int)ypos - lineWidth*threeDYOffset;
			helpXArray[3] = (int)xpos;
			helpYArray[3] =  (int)ypos;
			g.fillPolygon(helpXArray, helpYArray, 4);
			g.setColor(color);
			g.drawPolygon(helpXArray, helpYArray, 4);
		    } else {
		
		// Draw a line
			g.setColor(color);
			g.drawLine((int)lastx, (int)lastSec, (int)xpos, (int)ypos);
			
		    }
		}
		// The balloon-help outline spans the ribbon's front and back edges in 3D, and a band 4 px
		// above and below the line in 2D.
		if (threeD) {
		    outlineX[index] = (int)xpos;
		    outlineX[numberOfHeaders*2-index-1] = (int)xpos + lineWidth * threeDXOffset;
		    outlineY[index] = (int)ypos;
		    outlineY[numberOfHeaders*2-index-1] = (int)ypos - lineWidth * threeDYOffset;		    
		} else {
		    outlineX[index] = (int)xpos;
		    outlineX[numberOfHeaders*2-index-1] = (int)xpos;
		    outlineY[index] = (int)ypos + 4;
		    outlineY[numberOfHeaders*2-index-1] = (int)ypos - 4;
		}
		
		firstPoint = false;
		lastx = xpos;
		lastSec = ypos;
		
	    }
	    // Close the outline
	    outlineX[outlineX.length-1] = outlineX[0];
	    outlineY[outlineY.length-1] = outlineY[0];
	    
	    
	    ds.getMaxYValue();
	    ds.getMinYValue();
	    if (!keepBalloonHelp) {
		// A failure while building one help area is printed, and drawing continues with the next
		// set.
		try {
		    addBalloonHelpArea(new BalloonHelp(description, new Polygon(outlineX, outlineY, numberOfHeaders * 2),
							  new Dimension(w, h), color));
		} catch(Exception e) {
		    System.err.println("Got exception creating ballon help area: " + e);
		}
	    }
	}
	
	
    }
}
