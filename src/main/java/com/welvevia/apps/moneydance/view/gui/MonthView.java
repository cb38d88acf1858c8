/*
 * Draws a one-month calendar into an off-screen image and copies it to the screen. The month has
 * arrow buttons in a title bar, optional day-of-week headers, and a cell per day that is tinted
 * and lists descriptions when the reminder set has events that day. setBounds drops the image and
 * recomputes fonts and arrow rectangles; paint rebuilds the image and renders when it is missing.
 * Reminder callbacks and month navigation re-render into the existing image. Each render also
 * refills the day rectangles that the mouse listener hit-tests, and monthBeginning stays on day 1
 * of the shown month.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.model.Reminder;
import com.welvevia.apps.moneydance.model.ReminderListener;
import com.welvevia.apps.moneydance.model.ReminderSet;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.JComponent;

public class MonthView 
  extends JComponent 
  implements ReminderListener
{
  /**
   * Sunday-first single-letter labels drawn in columns 0 to 6; the "R" sits in the Thursday column
   * so it differs from Tuesday's "T".
   */
  private static String dayHeader[] = 
    { "S", "M", "T", "W", "R", "F", "S" };
  /**
   * First day of the displayed month at midnight; navigation only adds whole months, so the day
   * stays 1.
   */
  protected java.util.Calendar monthBeginning;
  /**
   * Rendered month image; null means paint must rebuild it at the current size.
   */
  private Image bufferImg;
  private Rectangle nextMonthButton;
  private Rectangle prevMonthButton;
  /**
   * DayRect entries for the shown month, cleared and refilled by each render and searched by the
   * mouse listener.
   */
  private Vector dayRectangles;
  private Font titleFont, normalFont;
  private int dayWidth;
  private java.text.DateFormat longDateFormat;
  private java.text.DateFormat dateFormat;
  private java.text.DateFormat shortDateFormat;
  private java.text.DateFormat superShortDateFormat;
  private ReminderSet reminderSet;
  private boolean showDayHeaders;

  /**
   * Read by paint, which inverts this cell over the buffered image; starts null.
   */
  private DayRect selectedDay;
  private synchronized void doClickOnDay(DayRect day) {
    
  }

  private void gotoPreviousMonth() {
    // Calendar.add carries into the year, so January steps to the previous December; render comes
    // before repaint so the buffer already holds the new month.
    monthBeginning.add(java.util.Calendar.MONTH, -1);
    render();
    repaint();
  }
  private void gotoNextMonth() {
    monthBeginning.add(java.util.Calendar.MONTH, 1);
    render();
    repaint();
  }
  public void reminderAdded(Reminder r) {
    // Additions and removals are treated like a modification, re-rendering the whole month since
    // any of them can change a day's tint and listed events.
    reminderModified(r);
  }
  public void reminderRemoved(Reminder r) {
    reminderModified(r);
  }
  public void reminderModified(Reminder r) {
    render();
    repaint();
  }
  public void setBounds(int x, int y, int width, int height) {
    super.setBounds(x,y,width,height);
    bufferImg=null;
    Dimension size = getSize();
    // Fonts must be recalculated before buttons, because recalcButtons measures titleFont.
    recalcFonts(size);
    recalcButtons(size);
    repaint();
  }
  public void paint(Graphics g) {
    if(bufferImg==null) {
      Dimension size = getSize();
      // createImage returns null on a component that is not yet displayable, in which case render
      // does nothing and nothing is drawn.
      bufferImg = createImage(size.width, size.height);
      render();
    }
    if(bufferImg!=null) {
      g.drawImage(bufferImg,0,0,null);
      synchronized(this) {
        if(selectedDay!=null) {
          System.err.println("painting selected day...");
          // XOR with white inverts the cell's colours on screen without touching the buffer, and
          // setPaintMode restores normal drawing.
          g.setXORMode(Color.white);
          g.fillRect(selectedDay.bounds.x,
                     selectedDay.bounds.y,
                     selectedDay.bounds.width,
                     selectedDay.bounds.height);
          g.setPaintMode();
        }
      }
    }
  }
  private void recalcFonts(Dimension size) {
    normalFont = getFont();
    // is this too small to bother showing the day labels?
    if(size.height<120) {
      showDayHeaders = false;
    } else {
      showDayHeaders = true;
    }
    // Integer division: a 400-pixel width gives 57-pixel columns, and render hands the leftover to
    // the last column, 400 - 6*57 = 58 pixels.
    dayWidth = size.width / 7;
    String dayString = "30";
    // start at normalFont's size, then muck with titleFont.
    titleFont = new Font(normalFont.getName(),Font.BOLD,normalFont.getSize());
    // Grows the title font one point at a time, switching to plain, until it reaches 18 points or
    // its height reaches a sixth of the component's height, 30 pixels for a 180-pixel component.
    while(titleFont.getSize()<18) {
      FontMetrics fm = getFontMetrics(titleFont);
      if((fm.getMaxDescent()+fm.getMaxAscent()) < (size.height / 6)) {
        titleFont = new Font(titleFont.getName(),Font.PLAIN,titleFont.getSize()+1);
      } else {
        break;
      }
    }
  }
  private void recalcButtons(Dimension size) {
    // for now, buttons will be square
    FontMetrics fm = getFontMetrics(titleFont);
    // Both buttons are squares one pixel smaller than the title line height; the right one starts
    // so that it ends two pixels short of the right edge.
    int height = fm.getMaxAscent()+fm.getMaxDescent();
    int width = height;
    // play with the '-1' values below until things look good
    prevMonthButton = new Rectangle(1,1,width-1,height-1);
    int strtX = getSize().width-width-1;
    nextMonthButton = new Rectangle(strtX,1,width-1,height-1);
  }
  private void render() {
    // With no buffer yet, a render has no effect and the first paint renders instead.
    if(bufferImg==null) {
      return;
    }
    Graphics g = bufferImg.getGraphics();
    Dimension size = getSize();
    g.setColor(Color.cyan);
    g.fillRect(0,0,size.width,size.height);
    FontMetrics fm = g.getFontMetrics(titleFont);
    // let's get the month label ready before we start to paint.
    // we need to process the text so that it in 
    // fact fits in the space!
    g.setColor(Color.lightGray);
    // the 2 is to leave a 2-pixel line for the color change bar
    g.fillRect(0,0,size.width,fm.getMaxDescent()+fm.getMaxAscent()+2);

    g.setColor(Color.black);
    g.setFont(titleFont);
    String monthStr = longDateFormat.format(monthBeginning.getTime());
    // The label must fit between the arrows; it falls back through shorter formats and keeps the
    // month-only form even if that is still too wide.
    int widthRemaining = nextMonthButton.x - (prevMonthButton.x+prevMonthButton.width);
    if(fm.stringWidth(monthStr)>=widthRemaining) {
      monthStr = dateFormat.format(monthBeginning.getTime());
      if(fm.stringWidth(monthStr)>=widthRemaining) {
        monthStr = shortDateFormat.format(monthBeginning.getTime());
        if (fm.stringWidth(monthStr)>=widthRemaining) {
          monthStr = superShortDateFormat.format(monthBeginning.getTime());
        }
      }
    }
    // Centred on the full width, not on the gap between the arrows.
    g.drawString(monthStr,size.width/2-fm.stringWidth(monthStr)/2,fm.getMaxAscent()+2);
    // draw prev/next month triangles here
    g.setColor(Color.black);
    // The left arrow's tip is at the button's left edge at mid-height and its base spans the right
    // edge; the next arrow mirrors it.
    int xs[] = { prevMonthButton.x, 
                 prevMonthButton.x + prevMonthButton.width,
                 prevMonthButton.x + prevMonthButton.width };
    int ys[] = { prevMonthButton.y + prevMonthButton.height/2,
                 prevMonthButton.y,
                 prevMonthButton.y + prevMonthButton.height };
    g.fillPolygon(xs,ys,3);

    g.setColor(Color.black);
    xs = new int[]{ nextMonthButton.x + nextMonthButton.width,
                    nextMonthButton.x,
                    nextMonthButton.x };
    ys = new int[]{ nextMonthButton.y + nextMonthButton.height/2,
                    nextMonthButton.y,
                    nextMonthButton.y + nextMonthButton.height };
    g.fillPolygon(xs,ys,3);

    int x,y;

    x = 0;
    // Layout starts just under the arrow buttons; y moves past the header row when it is shown,
    // and everything below y is the day grid.
    y = nextMonthButton.y+nextMonthButton.height+1;
    // get the window ready for us to draw the day headers
    g.setFont(normalFont);
    fm = getFontMetrics(normalFont);
    if(showDayHeaders) {
      int height = fm.getMaxAscent() + fm.getMaxDescent() + 2;
      g.setColor(Color.gray);
      g.fillRect(x,y,size.width,height);
      
      g.setColor(Color.white);
      for(int i=0;i<7;i++) {
        g.drawString(dayHeader[i],x+i*size.width/7+(dayWidth)/2-
                     fm.stringWidth(dayHeader[i])/2,
                     y+height-fm.getMaxDescent()-1);
      }
      y += height;
    }

    g.setColor(Color.white);
    g.fillRect(x,y,size.width,size.height-y);

    g.setColor(Color.lightGray);
    // The first and last columns are shaded as weekend columns; the last one also takes the width
    // left over by the integer division of dayWidth.
    g.fillRect(x,y,dayWidth,size.height-y);
    // assume we've got seven days
    g.fillRect(dayWidth*6,y,size.width-6*dayWidth,size.height-y);

    g.setColor(Color.black);
    for(int i=0;i<6;i++) {
      g.drawLine((i+1)*dayWidth,y,(i+1)*dayWidth,size.height);
    }

    // now we need to try to figure out the 
    // height of a row by finding out how many rows
    // we have to be able to put the number of rows
    // in the # of days in the month.
    java.util.Calendar tempCal = (java.util.Calendar)monthBeginning.clone();
    tempCal.set(java.util.Calendar.DAY_OF_MONTH,1);
    // DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday; moving ahead one month and back one day
    // from the 1st lands on the last day, giving the month's length.
    int firstDayOfWeek = tempCal.get(java.util.Calendar.DAY_OF_WEEK);
    tempCal.add(java.util.Calendar.MONTH,1);
    tempCal.add(java.util.Calendar.DAY_OF_MONTH,-1);
    int daysInMonth = tempCal.get(java.util.Calendar.DAY_OF_MONTH);
    // Rows = ceiling((daysInMonth + firstDayOfWeek - 1) / 7): a 31-day month starting Friday (6)
    // needs 36/7 rounded up, 6 rows, while a 28-day month starting Sunday needs exactly 4.
    int weeksInMonth = (daysInMonth+firstDayOfWeek-1)/7;
    if(weeksInMonth<((double)(daysInMonth+firstDayOfWeek-1)/7.0)) {
      weeksInMonth++;
    }
    // Rows share the grid height equally; the bottom row later absorbs the remainder.
    int rowHeight = (size.height-y)/(weeksInMonth);
    for(int i=0;i<weeksInMonth;i++) {
      g.drawLine(0,y+i*rowHeight,size.width,y+i*rowHeight);
    }
     
    // now, try to figure out optimal font size
    // for the day number
    String dayString = "30";
    // Shrinks normalFont one point at a time until a two-digit day fits a cell in height and
    // width, stopping at 3 points at the smallest; the smaller font persists into later renders
    // until setBounds resets it.
    while (normalFont.getSize()>=4) {
      // change font point size until the font's ascent plus
      // descent is less than the rowHeight and the font width is
      // less than the dayWidth
      FontMetrics dayFm = g.getFontMetrics(normalFont);

      if((dayFm.getMaxDescent()+dayFm.getMaxAscent())<rowHeight 
         && dayFm.stringWidth(dayString)<dayWidth) {
        break;
      } else { 
        // make the font smaller for the next try...
        normalFont = new Font(normalFont.getName(),Font.PLAIN,normalFont.getSize()-1);
      }
    }

    // now, i'll have an optimum font for cramming the numbers
    // in the days.

    java.util.Calendar currentDate = java.util.Calendar.getInstance();
    // Today's date is read once per render, so the red outline only moves when something triggers
    // a new render.
    int currentMonth = currentDate.get(java.util.Calendar.MONTH);
    int currentDay = currentDate.get(java.util.Calendar.DAY_OF_MONTH);
    int currentYear = currentDate.get(java.util.Calendar.YEAR);

    g.setFont(normalFont);
    dayRectangles.removeAllElements();
    tempCal = (java.util.Calendar)monthBeginning.clone();
    int monthInMind = monthBeginning.get(java.util.Calendar.MONTH);
    int currentMonthToRender = tempCal.get(java.util.Calendar.MONTH);
    int currentYearToRender = tempCal.get(java.util.Calendar.YEAR);
    // draw the days.

    Rectangle hilightRect = null;

    // Walks day by day from the 1st until the month number changes.
    while(tempCal.get(java.util.Calendar.MONTH) == monthInMind) {
      // The row is counted from the first day's Sunday-first column; DAY_OF_WEEK (Sunday = 1)
      // picks the column, matching the Sunday-first dayHeader.
      int weekRow = (tempCal.get(java.util.Calendar.DAY_OF_MONTH)+firstDayOfWeek-2)/7;
      // Example: with the 1st on a Friday (firstDayOfWeek 6), the 1st lands in row (1+6-2)/7 = 0,
      // column 5, and the 3rd, a Sunday, in row (3+6-2)/7 = 1, column 0.
      int dayInRow = tempCal.get(java.util.Calendar.DAY_OF_WEEK)-1;
      int dayOfMonth = tempCal.get(java.util.Calendar.DAY_OF_MONTH);
      String dayStr = String.valueOf(dayOfMonth);
      Vector events = null;
      // Without a reminder set every day gets an empty list, so cells are drawn plain.
      if(reminderSet != null) {
        events = reminderSet.getEventsInDay(tempCal);
      } else {
        events = new Vector();
      }

      boolean isToday = false;
      if(currentDay==dayOfMonth && currentMonth==currentMonthToRender 
         && currentYear==currentYearToRender) {
        isToday = true;
      }

      int width = dayWidth;
      int height = rowHeight;
      // The last column and bottom row take whatever the integer divisions left over, so the grid
      // reaches the component's edges.
      if(dayInRow==6) {
        width = size.width - 6 * dayWidth;
      }
      if(weekRow==weeksInMonth-1) {
        height = size.height - (weeksInMonth-1) * rowHeight;
      }
      // The +1 and -1 keep the cell inside the grid lines; the stored clone pins that day's date,
      // since tempCal keeps moving.
      Rectangle r = new Rectangle(dayWidth*dayInRow+1,y+weekRow*rowHeight+1,
                                  width-1,height-1);
      dayRectangles.addElement(new DayRect(r,
                                           (java.util.Calendar)tempCal.clone()));

      // save clip so we can restore it later...
      Rectangle oldClip = g.getClipBounds();

      // now, set the clip to be the current rectangle
      g.setClip(r);

      // The clip set above keeps the tint and any long description inside this cell.
      if(events.size()>0) {
        g.setColor(Color.yellow.brighter().brighter());
        g.fillRect(r.x,r.y,r.width,r.height);
      }
      
      g.setColor(Color.black);
      
      int fontheight = (fm.getMaxAscent()+fm.getMaxDescent()+2);
      int yloc = y+weekRow*rowHeight+fm.getMaxAscent()+1;
      g.drawString(dayStr,dayWidth*dayInRow+2,yloc);
      yloc += fontheight;
      // do we have anything to print?
      int i = 0;
      // Descriptions go one per line until the list ends or the next baseline would fall below the
      // cell, so further events are left out.
      while(i<events.size() && yloc<(r.y+r.height)) {
        Reminder event = (Reminder)events.elementAt(i);
        g.drawString(event.getDescription(),dayWidth*dayInRow+2,yloc);
        yloc+=fontheight;
        i++;
      }

      // roll keeps the year fixed, so the loop relies on the month test: after the last day the
      // month number changes and the loop ends, including in December, where the roll wraps to
      // January of the same year.
      tempCal.roll(java.util.Calendar.DAY_OF_YEAR,true);
      
      if(isToday) {
        // Drawn after the loop with the clip opened to the whole component, so the outline can
        // cover the grid lines around the cell.
        hilightRect = r;
      }
      g.setClip(oldClip);
    }
    if(hilightRect!=null) {
      g.setClip(0,0,size.width,size.height);
      g.setColor(Color.red);
      g.drawRect(hilightRect.x-1,hilightRect.y-1,
                 hilightRect.width+1,hilightRect.height+1);
    }
  }
  public Dimension getPreferredSize() {
    return new Dimension(100,180);
  }
  public Dimension getMinimumSize() {
    return new Dimension(100,200);
  }
  /**
   * Standalone demo: an AWT frame showing the current month with no reminder set.
   */
  public static void main(String args[]) {
    java.awt.Frame frame = new java.awt.Frame("MonthView");
    MonthView monthView = new MonthView();
    frame.add(monthView);
    frame.setSize(400,400);
    frame.setVisible(true);
  }
  public MonthView() {
    this(new java.util.Date());
  }
  public MonthView(java.util.Date startingFrom) {
    this(startingFrom,null);
  }
  /**
   * Layout fields start empty and are built by setBounds and the first paint; the calendar keeps
   * only the year and month of startingFrom, set to day 1 at midnight, and render tries the four
   * formats longest first.
   */
  public MonthView(java.util.Date startingFrom,ReminderSet rs) {
    titleFont = null;
    dayRectangles = new Vector();
    selectedDay = null;
    this.bufferImg = null;
    this.nextMonthButton = null;
    this.prevMonthButton = null;
    this.titleFont = null;
    this.dayWidth = 0;
    this.reminderSet = rs;
    this.showDayHeaders = true;
    java.util.Calendar temp = java.util.Calendar.getInstance();
    temp.setTime(startingFrom);
    monthBeginning = new GregorianCalendar(temp.get(java.util.Calendar.YEAR),
                                           temp.get(java.util.Calendar.MONTH),
                                           temp.getMinimum(java.util.Calendar.DAY_OF_MONTH));
    longDateFormat = new SimpleDateFormat("MMMM yyyy");
    dateFormat = new SimpleDateFormat("MMM yyyy");
    shortDateFormat = new SimpleDateFormat("MM/yy");
    superShortDateFormat = new SimpleDateFormat("MMM");
    addMouseListener(new MonthMouseListener(this));
  }
  /**
   * Pairs a cell's screen rectangle with its own copy of that day's date.
   */
  class DayRect {
    Rectangle bounds;
    java.util.Calendar day;
    DayRect(Rectangle r,java.util.Calendar d) {
      bounds=r; day=d;
    }
  }
  
  /**
   * Arrow buttons take priority over day cells; the null checks cover clicks before the first
   * setBounds has built the buttons.
   */
  static class MonthMouseListener extends java.awt.event.MouseAdapter {
    private final MonthView monthView;
    public void mousePressed(MouseEvent e) {
      Point loc=e.getPoint();
      // find if we selected previous or next month buttons
      if(monthView.prevMonthButton != null && monthView.prevMonthButton.contains(loc)) {
        monthView.gotoPreviousMonth();
      } else if(monthView.nextMonthButton != null && monthView.nextMonthButton.contains(loc)) {
        monthView.gotoNextMonth();
      } else {
        // now find the day to cause the rect to update etc
        Enumeration days = monthView.dayRectangles.elements();
        DayRect theRect;
        while(days.hasMoreElements()) {
          theRect = (DayRect)days.nextElement();
          // The search does not stop at a match, but the day rectangles never overlap, so at most
          // one day is clicked.
          if(theRect.bounds.contains(loc)) {
            monthView.doClickOnDay(theRect);
          }
        }
      }
    }
    MonthMouseListener(MonthView monthView) {
      super();
      this.monthView=monthView;
    }
  }
}
