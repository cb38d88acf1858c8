package com.welvevia.awt.graph;

import com.welvevia.awt.GIFEncoder;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * A Swing-compatible lightweight component to render a graph.
 * @see DataSet
 */
public abstract class GraphPanel extends JComponent implements MouseMotionListener, MouseListener
{
    /** A vector of all the datasets we hold for rendering.  Stored in a DataSetInfo objects */
    private Vector dataSets;

    /** A vector of all the balloon help regions. Stored in a BalloonHelp objects */
    private Vector balloonHelpItems= new Vector();

    /**
     * The buffer image is seperate from graph image to hold the graph once it has
     * been rendered.  The buffer is then loaded with graph, and other items can
     * work with it.
     */
    private Image bufferImage= null;

    /** The image where the graph is rendered */
    protected Image graphImage = null;

    /** The dimensions that the graph panel will be rendered at. */
    protected Dimension graphSize = null;

    /**
     * The buffer graphics object. can be used to render graphics onto the
     * graph prior to it being displayed onto the control.
     */
    protected Graphics bufferG;

    /**
     * Holds the point where the mouse last was. If null, then
     * the mouse isn't within the realm of the control. There is
     * one member variable because it is assumed that only one mouse
     * will be attached to the computer running the application. 
     */
    private Point mousePosition = null;

    /** 
     * If true, then balloon help is on. If false then balloon help is off. 
     */
    private boolean balloonHelpEnabled = true;

    /**
     * Should the graph be drawn with a 3D look?
     */
    protected boolean threeD = true;

    /**
     * If true then the graph must be redrawn. This typically means
     * the buffer image needs to be retrawn. Repaint() and/or Paint()
     * will redraw the graph image anyway.
     */
    private boolean dirty = true;
    
    /**
     * Get a state flag indicating whether this panel should
     * be displayed in 3D mode or flat.
     * @return True if the the panel will be rendered 3D.
     */
    public boolean isThreeD()
    {
      return threeD;
    }
    
    /**
     * Write the rendered graph, to a GIF file.  This may not work in all
     * environments.
     * @param out The output stream to write to.
     * @exception AWTException Thrown if necessary for the AWT.
     * @exception IOException Thrown when an error occurs outputting the GIF file.
     */
    synchronized public void writeGIF(OutputStream out) throws AWTException, IOException
    {
      // bufferImage stays null until renderGraph has run with a positive size, so call this only
      // after the panel has been laid out.
      GIFEncoder encoder= new GIFEncoder(bufferImage);
      encoder.Write(out);
    }
    /**
     * Write the rendered graph, to a GIF file.  This may not work in all
     * environments. This method will also add the balloon help below the
     * graph.
     * @param out The output stream to write to.
     * @exception AWTException Thrown if necessary for the AWT.
     * @exception IOException Thrown when an error occurs outputting the GIF file.
     */
    synchronized public void writeGIFWithInfo(OutputStream out) throws AWTException, IOException
    {

      // We need to create a new image with the balloon help on it.
      // Determine how big the new image needs to be

      int cntH=0;
      int maxNumLines=0;
      int maxHelpTextWidth=0;
      // bufferG is set in renderGraph, so the same precondition applies here: the panel must have
      // been rendered once before the text can be measured.
      FontMetrics fontMetrics= bufferG.getFontMetrics();

      Enumeration enumeration= balloonHelpItems.elements();
      BalloonHelp item;
      while(enumeration.hasMoreElements())
      {
        item= (BalloonHelp)enumeration.nextElement();
        cntH++;
        // Each help item gets one column, and the tallest item decides how many text rows the
        // header needs.
        maxNumLines= Math.max(maxNumLines, item.helpText.length);

        // Find out which item is the largest
        for(int i=0;i<item.helpText.length;i++)
          maxHelpTextWidth= Math.max(maxHelpTextWidth,fontMetrics.stringWidth(item.helpText[i]));
      }

      int lineSpace=4;  // The spacing between lines
      int colSpace=10; // The spacing between columns (i.e. different DataSets)
      int topMargin=2;  // The margin over top of the text
      int botMargin=2;  // The margin under the text, above the image
      int sideMargin=10; // The left and right margins
      int imageMargin=10; // The space around the image

      // Columns all share the widest line's width, so the image width is the margins plus
      // (maxHelpTextWidth + colSpace) for each item, with the graph width as the minimum. For
      // example, 3 items at 80 pixels wide give 10+10+(80+10)*3 = 290.
      Image img= createImage(
                             Math.max( graphSize.width,sideMargin+imageMargin+(maxHelpTextWidth+colSpace)*cntH),
                             graphSize.height+(sideMargin+imageMargin+
                                               maxNumLines*(lineSpace+fontMetrics.getMaxAscent()+fontMetrics.getMaxDescent())));
      Graphics g2= img.getGraphics();
      
      // Ok time to put the balloon help on.  Try to be exact about it, but we can't
      // be exact until we render it twice, which is a waste of time. So we'll just
      // guess if it will fit exactly next to each other (vertically is easy)
      int leftPos=sideMargin;  // Where the text will start on that side.
      enumeration= balloonHelpItems.elements();
      while(enumeration.hasMoreElements())
      {
        item= (BalloonHelp)enumeration.nextElement();
        // drawString places text by its baseline, so the first row starts one full line height
        // plus topMargin down from the top.
        int topPos=fontMetrics.getMaxDescent()+fontMetrics.getMaxAscent()+topMargin;
        
        for(int i=0;i<item.helpText.length;i++)
        {
          g2.setColor(item.dataSetColor);
          g2.drawString(item.helpText[i], leftPos, topPos);
          topPos+= fontMetrics.getMaxAscent()+fontMetrics.getMaxDescent()+lineSpace;
        }
        // Items are laid out left to right in the order of balloonHelpItems, which is the reverse
        // of the order they were added.
        leftPos+=maxHelpTextWidth+colSpace;
      }
                       
      // Now render the graph on below the help text
      g2.drawImage(
                   bufferImage,
                   0,(topMargin+botMargin+
                      maxNumLines*(fontMetrics.getMaxAscent()+fontMetrics.getMaxDescent()+lineSpace)),
                   null);

      GIFEncoder encoder= new GIFEncoder(img);
      encoder.Write(out);
    }

    /**
     * Enable or disable 3D mode. If the 3D mode
     * is changed, then the graph is re-rendered.
     * @param threeD If true, then the panel will be drawn with a 3D look.
     * If false then the graph will be aligned flatly with the panel.
     */
    public void setThreeD(boolean threeD)
    {
        this.threeD = threeD;
        // Re-rendering only after a first render means a change made before layout does not call
        // createImage on a component that has no size yet.
        if (bufferImage != null)
          renderGraph();
    }

    /**
     * Enable or disable the balloon help. If the balloon help changes state
     * the panel is re-rendered
     * @param enabled If true, then balloon help is enabled.
     */
    public void setBalloonHelpEnabled(boolean enabled)
    {
        this.balloonHelpEnabled = enabled;
        if (bufferImage != null)
          renderGraph();
    }

    /**
     * Add a dataset to be graphed.
     * @param dataSet The XY DataSet  object to be graphed.
     * @param color The color that this dataset should be graphed in.
     */
    synchronized public void addDataSetGraph(DataSet dataSet, Color color)
    {
      // Make sure the data is sorted
      dataSet.sortAscending();
      dataSets.addElement(new DataSetInfo(dataSet,color));
    }

    /**
     * Remove all dataset graphs.
     */
    synchronized public void removeAllDataSets()
    {
        dataSets.removeAllElements();
        // Balloon help areas belong to the current datasets, so they are cleared along with them.
        removeAllBalloonHelpItems();
    }

    /**
     * Retrieve the number of datasets.
     * @return The number of datasets.
     */
    public int getNumDataSets()
    {
        return dataSets.size();
    }

    /**
     * Retrieve the DataSet at a certain index.
     * Data sets are numbered in the order they were added.
     * @param index The index being accessed.
     * @return The data set.
     */
    public DataSet getDataSet(int index)
    {
        return ((DataSetInfo)dataSets.elementAt(index)).dataSet;
    }
    
    /**
     * Get a Color at a certain index.  This should be the
     * color of the dataset at the same index.
     * @param index The index being accessed.
     * @return The color of the desired dataset.
     */
    public Color getColor(int index)
    {    
        return ((DataSetInfo)dataSets.elementAt(index)).color;
    }

    /**
     * Set the bounding box of this component and re-render the graph
     * at the new size.
     * @param x The start of the bounding box.
     * @param y The top of the bounding box.
     * @param w The width of the bounding box.
     * @param h The height of the bounding box.
     */
    public void setBounds(int x, int y, int w, int h)
    {
        super.setBounds(x, y, w, h);

        graphSize = getSize();
        // Every resize throws away both images and draws them again at the new size.
        renderGraph();
    }

    /**
     * Render the graph to the graph image. Unless both the width and the
     * height of the graph size are greater than zero, nothing is rendered.
     */
    final synchronized public void renderGraph()
    {
      // createImage would fail or give nothing useful at zero size, and a new panel starts at 0x0
      // until it is laid out.
      if (graphSize.width <= 0 || graphSize.height <= 0)
        return;

      graphImage = createImage(graphSize.width, graphSize.height);
      // createImage returns null while the component is not displayable, so rendering waits for a
      // later setBounds or paint.
      if (null == graphImage)
        return;
      bufferG = graphImage.getGraphics();
      drawGraph(graphImage.getGraphics(), graphSize.width, graphSize.height, false);
      // bufferImage keeps an untouched copy of the graph. update later draws the balloon overlay
      // onto bufferImage and restores it from graphImage each time.
      bufferImage = createImage(graphImage.getWidth(null), graphImage.getHeight(null));
      bufferImage.getGraphics().drawImage(graphImage, 0, 0, null);
      repaint();
    }

    /**
     * This method should be overridden by the renderer who renders graphs to this
     * panel.
     * @param g The graphics object to be written to.
     * @param formatWidth The width of the bounding box.
     * @param formatHeight The height of the bounding box.
     * @param paintOnly If true then the method is being called from Paint/Update
     * and isn't completely neccessary. A renderer can use this to make graphs
     * faster by skipping processing that isn't neccessary during each frame draw.
     */
    abstract public void drawGraph(Graphics g, int formatWidth, int formatHeight, boolean paintOnly);

    protected void addBalloonHelpArea(BalloonHelp item)
    {
        // New areas go to the front, so scans in update see the most recently added area first and
        // stop at the first hit.
        balloonHelpItems.insertElementAt(item,0);
    }

    protected void removeAllBalloonHelpItems()
    {
        balloonHelpItems.removeAllElements();
    }

    // Methods below are for mouse events for balloon help
    public void mouseClicked(MouseEvent e)
    { /* no-op */ }

    public void mousePressed(MouseEvent e)
    { /* no-op */ }

    public void mouseReleased(MouseEvent e)
    { /* no-op */ }

    public void mouseMoved(MouseEvent e)
    {
        // While balloon help is off, mousePosition is left as it was, so an earlier position can
        // still make update use the buffer path.
        if(!balloonHelpEnabled)
            return;

        mousePosition= e.getPoint();
        repaint();
    }

    public void mouseDragged(MouseEvent e)
    {
        if(!balloonHelpEnabled)
            return;

        mousePosition= e.getPoint();
        repaint();
    }

    public void mouseEntered(MouseEvent e)
    {
        if(!balloonHelpEnabled)
            return;

        mousePosition= e.getPoint();
        repaint();
    }

    public void mouseExited(MouseEvent e)
    {        
        if(!balloonHelpEnabled)
            return;

        // A null position makes update draw the plain graph with no overlay.
        mousePosition= null;
        repaint();
    }

    /**
     * Paint makes sure the image exists, then copies it to controls graphics area.
     * @param g The graphics object that we will paint to.
     */
    public void paint(Graphics g)
    {
          update(g);
    }


    /**
     * This method will copy the graph onto the graphics context
     * passed to it.
     * @param g The graphics context to be updated.
     */
    public void update(Graphics g)
    {
        // Bail if the graph isn't possible.
        if (graphImage==null)
        {
          // Paint may arrive before any resize has rendered the graph. If rendering is still
          // impossible, nothing is drawn.
          renderGraph();
          if (graphImage==null)
            return;
        }

        if (bufferImage==null)
        {
          renderGraph();
          if (bufferImage==null)
            return;
        }
            
        if(mousePosition != null)
        {
            Graphics g2= bufferImage.getGraphics();
            // The buffer is reset from the clean graph each time, so a balloon drawn at an earlier
            // mouse position does not stay on screen.
            g2.drawImage(graphImage, 0, 0, null);
            // Go through the balloon help items in the reverse order
            // we added them, so we catch the cracks between each area.
            // If we don't do it this way, each successive item will
            // draw will cover up the item previously drawn, messing
            // up that ugly gray line.
            if(balloonHelpEnabled)
            {
                for(Enumeration enumeration= balloonHelpItems.elements();enumeration.hasMoreElements();)
                {
                    BalloonHelp balloonItem= (BalloonHelp)enumeration.nextElement();
                    if(balloonItem.isMouseInside(mousePosition))
                    {
                        balloonItem.handleMouseInside(g2,mousePosition.x,mousePosition.y);
                        // Only the first matching area is drawn, which is the most recently added
                        // one.
                        break;
                    }
                }
            }

            g.drawImage(bufferImage, 0, 0, null);
        }
        else
          g.drawImage(graphImage, 0, 0, null);
    }

    public Dimension getPreferredSize()
    {
        // This is a fixed preferred size, whatever the datasets contain.
        return new Dimension(300, 300);
    }
    
    /**
     * Constructor for the object.
     */
    public GraphPanel()
    {
      super();
      // dataSets must exist before any add or remove call, because those methods do not check for
      // null.
      dataSets = new Vector();
      setBackground(Color.white);
      graphSize = new Dimension(0, 0);
      // The panel listens to its own mouse events to drive balloon help.
      addMouseListener(this);
      addMouseMotionListener(this);
      repaint();
    }
}
