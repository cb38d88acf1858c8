/*
 * Draws a pie chart in which each DataSet supplies one slice, sized by its first Y value as a
 * share of the sum over all sets, and registers each slice as a balloon-help area. drawGraph
 * clears the panel and fits a square of the shorter side. It stacks copies of the pie to give a 3D
 * rim and builds help polygons only on the front layer. A set with no Y values stops drawing once
 * the panel is cleared.
 */
package com.welvevia.awt.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;

public class PieGraphPanel extends GraphPanel {
    protected int leftMargin = 20;
    protected int rightMargin = 20;
    protected int topMargin = 20;
    protected int bottomMargin = 20;

    /**
     * Create a new Pie Graph with no data in it.*/
    public PieGraphPanel() {
    }

    public synchronized void drawGraph(Graphics g, int w, int h, boolean keepBalloonHelp) {
	if (g == null)
	    return;
	int numDataSets = getNumDataSets();
	Color color;
	
	// Fill panel with white
	g.setColor(Color.white);
	g.fillRect(0, 0, w, h);
	
	// This runs before any early return, so with keepBalloonHelp false an empty graph also loses
	// its old help areas.
	if (!keepBalloonHelp)
	    removeAllBalloonHelpItems();
	
	if (numDataSets <= 0)
	    return;
	DataSet ds = getDataSet(0);
	double total = 0.0;
	
	leftMargin = 10;
	topMargin = 10;
	bottomMargin = 20;
	rightMargin = 20;
	int depth;
	if (threeD) {
	    depth = 15;
	} else {
	    depth = 1;
	}
	
	int diameter = 0;
	// Make a square
	if (w > h) {
	    diameter = h - (topMargin + bottomMargin);
	    rightMargin = w - diameter - leftMargin;
	} else {
	    diameter = w - (leftMargin + rightMargin);
	    bottomMargin = h - diameter - topMargin;
	}
	
	for (int i = 0; i < numDataSets; i++) {
	    ds = getDataSet(i);
	    if (ds.yvalues.length > 0) {
		total += ds.yvalues[0].doubleValue();
	    }
	    else
		return;
	    
	}
	int radius = diameter / 2;
	Point centerPoint = new Point(leftMargin + radius,
				      topMargin + radius);
	
	double value2;
	double startAngle = 0.0;
	// Shifting by depth and then stepping back one pixel per layer keeps the width and height at
	// the diameter while the pie moves up and left; the last layer sits 1 px from the unshifted
	// position.
	topMargin += depth;
	leftMargin += depth;
	bottomMargin -= depth;
	rightMargin -= depth;
	for (int j = 0; j < depth; j++) {
	    
	    // Angles follow the Graphics arc convention, in degrees counter-clockwise; -180 starts at
	    // the 9 o'clock position.
	    startAngle = -180;
	    for (int i = 0; i < numDataSets; i++) {
		ds = getDataSet(i);
		value2 = ds.yvalues[0].doubleValue();
		color = getColor(i);
		//Darken color if not front part of doughnut
		if (j != depth - 1)
		    color = new Color(Math.max(color.getRed()-30, 0), Math.max(color.getGreen()-30, 0), Math.max(color.getBlue()-30, 0));
		g.setColor(color);
		double angle = (value2 / total) * 360.0;
		g.fillArc(leftMargin, topMargin,
			  w - (rightMargin + leftMargin), h - (bottomMargin + topMargin),
			  (int)startAngle, (int)angle);
		// Only the back and front layers get outlines, so the rim shows its edges without a line
		// for every layer.
		if (j == 0 || j == depth - 1) {
		    g.setColor(Color.black);
		    g.drawArc(leftMargin, topMargin,
			      w - (rightMargin + leftMargin), h - (bottomMargin + topMargin),
			      (int)startAngle, (int)angle);
		}

		if (j == depth - 1) {
		    // for determining the name for mouse over help
		    int numOfPoints = 2;
		    int pointAngle = 0;
		    // Counts one point per 5 degrees of slice, plus the centre and the exact end: a 12
		    // degree slice gives 5 points, at the centre, at 0, 5 and 10 degrees, and at 12
		    // degrees.
		    while (pointAngle < angle || numOfPoints == 0) {
			numOfPoints++;
			pointAngle+=5;
		    }
		    int[] xCoord = new int[numOfPoints];
		    int[] yCoord = new int[numOfPoints];
		    pointAngle = 0;
		    xCoord[0] = centerPoint.x;
		    yCoord[0] = centerPoint.y;
		    for (int y = 1; y < numOfPoints - 1; y++) {
			// The sine is negated because screen Y grows downward while arc angles turn
			// counter-clockwise; the centre uses the margins from before the depth shift.
			xCoord[y] = centerPoint.x + (int)(radius * Math.cos(((double)((int)startAngle + pointAngle) / (180.0) * Math.PI)));
			yCoord[y] = centerPoint.y + (int)(radius * -1 * Math.sin(((double)((int)startAngle + pointAngle) / (180.0)) * Math.PI));
			pointAngle += 5;
		    }
		    xCoord[numOfPoints - 1] = centerPoint.x + (int)(radius * Math.cos(((double)((int)startAngle + (int)angle) / (180.0) * Math.PI)));
		    yCoord[numOfPoints - 1] = centerPoint.y + (int)(radius * -1 * Math.sin(((double)((int)startAngle + (int)angle) / (180.0)) * Math.PI));
		    
		    if (!keepBalloonHelp) {
			String[] info = ds.getDescription();
			addBalloonHelpArea(new BalloonHelp(info, new Polygon(xCoord, yCoord, xCoord.length),
							      new Dimension(w,h), color));
		    }
		}
		
		startAngle += angle;
	    }
	    topMargin--;
	    leftMargin--;
	    bottomMargin++;
	    rightMargin++;
	}
	bottomMargin -= depth;
	rightMargin -= depth;
	
    }
    public Dimension getPreferredSize() {
	return new Dimension(300, 300);
    }
    public Dimension getMinimumSize() {
	return new Dimension(250, 250);
    }
}
