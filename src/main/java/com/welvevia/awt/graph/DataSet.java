package com.welvevia.awt.graph;

import com.welvevia.util.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A <code>DataSet</code> represents set of points to be graphed. It contains
 * one array of x values and one array of y values,  and it has a name and
 * a multi line description (which might be used for tooltips, or for
 * describing the data represented in this set.
 *
 * <code>DataSet</code> also has methods for finding the range of the data
 * (for choosing how to graph it) and for positioning reasonable tick marks
 * on the x and y axes.
 */

public class DataSet {

  /**
   * Type codes chosen by the constructor and setters; formatValue and getTicks branch on them, and
   * any unknown code falls through to the plain numeric branch.
   */
  public static final int DATE_TYPE = 1;
  public static final int CURRENCY_TYPE = 2;
  public static final int FLOAT_TYPE = 3;
  public static final int INT_TYPE = 4;
  public static final int TIME_TYPE = 5;
  public static final int OTHER_TYPE = 6;
  public static final int DATE_TIME_TYPE = 7;

  /**
   * Negative interval lengths tell getNumIntervals and getBarTicks to step by calendar units; any
   * positive length is a plain numeric step.
   */
  public static final int DAY_INTERVAL = -1;
  public static final int WEEK_INTERVAL = -2;
  public static final int MONTH_INTERVAL = -3;
  public static final int YEAR_INTERVAL = -4;


  /**
   * These formatting settings are static, so changing them affects every DataSet and every graph
   * in the process.
   */
  private static char decimalChar = '.';
  private static char commaChar = ',';
  private static int currencyDecimalPlaces = 2;


  private static final int ASCENDING = 1;
  private static final int DESCENDING = 2;

  /**
   * SimpleDateFormat is not thread safe and these instances are shared and public, so formatValue
   * calls from several threads must not overlap.
   */
  public static DateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
  public static DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
  public static DateFormat dateTimeFormat = new SimpleDateFormat("MM/dd HH:mm");



  /**
   * Both arrays start full of nulls; callers must fill every slot before the min, max or sort
   * methods run, since those call doubleValue on each element.
   */
  public DataSet(String setName, int numValues, int xType, int yType) {
    this.setName = setName;
    yvalues = new Number[numValues];
    xvalues = new Number[numValues];
    this.xType = xType;
    this.yType = yType;
  }
  /**
   * Sets the DecimalChar used by formatValue
   */
  public static void setDecimalChar(char decimalChar) {
    DataSet.decimalChar = decimalChar;
  }

  /**
   * Sets the CommaChar used for currency amount fromatting by formatValue
   */
  public static void setCommaChar(char commaChar) {
    DataSet.commaChar = commaChar;
  }

  /**
   * Sets the number of decimal places used for currency amount formatting
   * formatting by formatValue
   */
  public static void setCurrencyNumDecimalPlaces(int places) {
    DataSet.currencyDecimalPlaces = places;
  }

  /**
   * Returns the type of the Y values
   */
  public int getYType() {
    return yType;
  }

  /**
   * Returns the type of the X values
   */
  public int getXType() {
    return xType;
  }


  /**
   * Sets the type of the Y values. Should be one of the DataSet type
   * constants, such as DataSet.CURRENCY_TYPE, DataSet.DATE_TYPE,
   * DataSet.FLOAT_TYPE, or DataSet.OTHER_TYPE
   */
  public void setYType(int yType) {
    this.yType = yType;
  }


  /**
   * Sets the type of the X values. Should be one of the DataSet type
   * constants, such as DataSet.CURRENCY_TYPE, DataSet.DATE_TYPE,
   * DataSet.FLOAT_TYPE, or DataSet.OTHER_TYPE
   */
  public void setXType(int xType) {
    this.xType = xType;
  }


  /**
   * Returns the name of this <code>DataSet</code>.
   */
  public String getName() {
    return setName;
  }

  /**
   * Sets the array of description strings. Each element contains one
   * line of description
   */
  public  void setDescription(String description[]) {
    this.description = description;
  }

  /**
   * Returns the array of description strings. Each element contains one
   * line of description
   */
  public String[] getDescription() {
    return description;
  }



  /**
   * Get the largest x value in the dataset
   */
  public synchronized Number getMaxXValue() {
    // An empty set reports zero rather than failing, so an axis can still be drawn.
    if (xvalues.length <= 0)
      return new Integer(0);

    // The max will be at the last index if the values have been sorted in
    // ascending order
    if (sorted == ASCENDING)
      return xvalues[xvalues.length - 1];

    // index 0 will contain the max value if the dataset has been sorted
    // in descending order
    else if (sorted == DESCENDING)
      return xvalues[0];

    // if the values have not been sorted then loop through the set to find
    // the max value
    else {
      // Values are compared as doubles, so a Long above 2^53 may tie with its neighbour and the
      // first one seen wins.
      Number maxValue = xvalues[0];
      for (int i = 1; i < xvalues.length; i++)
        if (maxValue.doubleValue() < xvalues[i].doubleValue())
          maxValue = xvalues[i];

      return maxValue;
    }
  }




  /**
   * Get the smallest x value in the dataset
   */
  public synchronized Number getMinXValue() {
    if (xvalues.length <= 0)
      return new Integer(0);

    // The min will be at the 0 index if the values have been sorted in
    // ascending order
    if (sorted == ASCENDING)
      return xvalues[0];

    // index length - 1 will contain the min value if the dataset has been
    // sorted in descending order
    else if (sorted == DESCENDING)
      return xvalues[xvalues.length - 1];

    // if the values have not been sorted then loop through the set to find the
    // min value
    else {
      Number minValue = xvalues[0];
      for (int i = 1; i < xvalues.length; i++)
        if (minValue.doubleValue() > xvalues[i].doubleValue())
          minValue = xvalues[i];

      return minValue;
    }
  }




  /**
   * Get the largest Y value in this data set
   */
  public synchronized Number getMaxYValue() {
    if (yvalues.length <= 0)
      return new Integer(0);

    // loop through the set to find the max value
    Number maxValue = yvalues[0];
    for (int i = 1; i < yvalues.length; i++)
      if (maxValue.doubleValue() < yvalues[i].doubleValue())
        maxValue = yvalues[i];

    return maxValue;
  }




  /**
   * Get the smallest Y value in this data set
   */
  public synchronized Number getMinYValue() {
    if (yvalues.length <= 0)
      return new Integer(0);

    // loop through the set to find the min value
    Number minValue = yvalues[0];
    for (int i = 1; i < yvalues.length; i++)
      if (minValue.doubleValue() > yvalues[i].doubleValue())
        minValue = yvalues[i];

    return minValue;
  }




  /**
   * Get the number of values in this <code>DataSet</code>
   */
  public int getNumValues() {
    return xvalues.length;
  }




  /**
   * Sort the dataset in ascending order based on the value of the x points
   */
  public synchronized void sortAscending() {
    // On an empty set this passes highIndex -1, which the low < high guard turns into a no-op.
    quicksortAscending(0, xvalues.length - 1);
    sorted = ASCENDING;
  }




  /**
   * Sort the dataset in descending order based on the value of the x points
   */
  public synchronized void sortDescending() {
    quicksortDescending(0, xvalues.length - 1);
    sorted = DESCENDING;
  }




  /**
   * Performs a quicksort on the dataset from <code>lowIndex</code> to
   * <code>highIndex</code> (inclusive of both endponts), ordering the
   * data in ascending order
   */
  private void quicksortAscending(int lowIndex, int highIndex) {
    if (lowIndex < highIndex) {
      // sort the data above and below the the new position of the pivot index
      int position = partitionAscending(lowIndex, highIndex);
      // Recursing on position rather than position + 1 keeps the right half non-empty; the
      // partition guarantees position > lowIndex, so each call shrinks the range.
      quicksortAscending(lowIndex, position - 1);
      quicksortAscending(position, highIndex);
    }
  }




  /**
   * Rearranges elements lowIndex to highIndex so that every element from
   * lowIndex to the returned index is less than every element from the
   * returned index to highIndex. Returns the index of of the element that is
   * greater than or equal to every element above it and less than or equal
   * to every element below it
   */
  private int partitionAscending(int lowIndex, int highIndex) {
    // the pivot is the element in the middle of the range
    Number pivotValue = xvalues[(lowIndex + highIndex)/2];
    // Using <= lets the indices cross, so the returned lowIndex is the first slot of the upper
    // half.
    while (lowIndex <= highIndex) {

      // while every element is on the correct side of the pivot value
      // increment the lower index and decrement the higher index
      while (xvalues[lowIndex].doubleValue() < pivotValue.doubleValue())
        lowIndex++;
      while (xvalues[highIndex].doubleValue() > pivotValue.doubleValue())
        highIndex--;

      // if there is an element that is on the wrong side of the pivot swap
      // the two elements change the indicies so they continue in they
      // correct directions
      if (lowIndex <= highIndex) {
        // The y value moves with its x value so each point stays paired after the sort.
        Number xtempValue = xvalues[lowIndex];
        Number ytempValue = yvalues[lowIndex];
        xvalues[lowIndex] = xvalues[highIndex];
        yvalues[lowIndex] = yvalues[highIndex];
        xvalues[highIndex] = xtempValue;
        yvalues[highIndex] = ytempValue;
        lowIndex++;
        highIndex--;
      }
    }

    // lowIndex now points to the element that is greater than or equal to
    // every element above it, and less than or equal to every element
    // below it
    return lowIndex;
  }




  /**
   * Performs a quicksort on the dataset from <code>lowIndex</code> to
   * <code>highIndex</code> (inclusive of both endponts), ordering the data
   * in descending order.
   */
  private void quicksortDescending(int lowIndex, int highIndex) {
    if (lowIndex < highIndex) {
      // sort the data above and below the the new position of the pivot index
      int position = partitionDescending(lowIndex, highIndex);
      quicksortDescending(lowIndex, position - 1);
      quicksortDescending(position, highIndex);
    }
  }



  /**
   * Rearranges elements lowIndex to highIndex so that every element from
   * lowIndex to the returned index is larger than every element from the
   * returned index to highIndex. Returns the index of of the element that is
   * less than or equal to every element above it and greater than or equal
   * to every element below it
   */
  private int partitionDescending(int lowIndex, int highIndex) {
    // the pivot is the element in the middle of the range
    Number pivotValue = xvalues[(lowIndex + highIndex)/2];
    while (lowIndex <= highIndex) {

      // while every element is on the correct side of the pivot value
      // increment the lower index and decrement the higher index
      while (xvalues[lowIndex].doubleValue() > pivotValue.doubleValue())
        lowIndex++;
      while (xvalues[highIndex].doubleValue() < pivotValue.doubleValue())
        highIndex--;

      // if there is an element that is on the wrong side of the pivot swap
      // the two elements change the indicies so they continue in they
      // correct directions
      if (lowIndex <= highIndex) {
        Number xtempValue = xvalues[lowIndex];
        Number ytempValue = yvalues[lowIndex];
        xvalues[lowIndex] = xvalues[highIndex];
        yvalues[lowIndex] = yvalues[highIndex];
        xvalues[highIndex] = xtempValue;
        yvalues[highIndex] = ytempValue;
        lowIndex++;
        highIndex--;
      }
    }

    // lowIndex now points to the element that is less than or equal to
    // every element above it and greater than or equal to every element
    // below it
    return lowIndex;
  }


  /**
   * Used to determine how many lines will be displayed in an x axis
   * for a graph that displays values in the beginning and end as ticks.
   */
  public static int getNumIntervals(int intervalLen, Number start, Number end) {
    // if the length is positive then it is the number of milliseconds per interval
    int retVal;
    if (intervalLen > 0) {
      // A positive length is divided into the span directly, e.g. start 0, end 1000, length 250
      // gives 4.
      retVal = (int) ((end.doubleValue() - start.doubleValue()) / intervalLen);
    } else {
      // -1 is days, -2 is weeks, -3 is months, and -4 is years
      long timeLen = (end.longValue() - start.longValue()) /
        (1000 * 60 * 60 * 24);
      if (intervalLen == -1) {
        // Adding 2 leaves room for a tick at both ends, e.g. a 3 day span gives 5 for days and 2
        // for weeks.
        retVal = (int) timeLen + 2;
      } else if (intervalLen == -2) {
        retVal = (int) timeLen / 7 + 2;
      } else if (intervalLen == -3) {
        retVal = (int) timeLen / 30 + 2;
      } else if (intervalLen == -4) {
        retVal = (int) timeLen / 365 + 2;
      } else {
        // An unrecognised negative code yields a single interval.
        retVal = 1;
      }
    }
    return retVal;
  }

  public static String formatValue(Number value, int type) {
    String retVal;
    if (type == CURRENCY_TYPE) {
      // Currency values are passed as a long, so any fractional part is dropped before formatting.
      retVal = StringUtils.formatCurrency(value.longValue(), false,
        decimalChar, commaChar, currencyDecimalPlaces);
    } else if (type == DATE_TYPE) {
      Date date = new Date(value.longValue());
      retVal = dateFormat.format(date);
    } else if (type == TIME_TYPE) {
      Date date = new Date(value.longValue());
      retVal = timeFormat.format(date);
    } else if (type == DATE_TIME_TYPE) {
      Date date = new Date(value.longValue());
      retVal = dateTimeFormat.format(date);
    } else {
      retVal = "" + value;
    }
    return retVal;
  }



  /**
   * Returns an array of tick values for a bar graph. The increment
   * between tick values is determined by <code>intervalLen</code>.
   * if the intervalLen is positive then it is the increment between
   * one element and the next. If intervalLen is negative then the value
   * represents time. If intervalLen is -1 then the interval is in days. -2
   * is weeks, -3 is months, and -4 is years
   */
  public static Number[] getBarTicks(Number start, int numTicks,
                                     int intervalLen) {
    // numTicks + 1 entries so that both the first and the last boundary get a tick.
    Number[] ticks = new Number[numTicks + 1];
    if (intervalLen > 0) {
      for (int i = 0; i < ticks.length; i++) {
        if (start instanceof Integer)
          ticks[i] = new Integer(start.intValue() + intervalLen * i);
        else if (start instanceof Long)
          ticks[i] = new Long(start.longValue() + intervalLen * i);
        else if (start instanceof Float)
          ticks[i] = new Float(start.floatValue() + intervalLen * i);
        else if (start instanceof Byte)
          ticks[i] = new Byte((byte) (start.byteValue() + intervalLen * i));
        else if (start instanceof Short)
          ticks[i] = new Short((short) (start.shortValue() + intervalLen * i));
        else
          ticks[i] = new Double(start.doubleValue() + intervalLen * i);
      }
    } else {
      // Calendar steps follow real month and year lengths in the default time zone, unlike the
      // fixed-day estimates in getNumIntervals.
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(new Date(start.longValue()));
      int intervalType = Calendar.DATE;
      int intervalQuantity = 1;
      if (intervalLen == DAY_INTERVAL)
        intervalType = Calendar.DATE;
      else if (intervalLen == WEEK_INTERVAL) {
        intervalType = Calendar.DATE;
        intervalQuantity = 7;
      } else if (intervalLen == MONTH_INTERVAL) {
        intervalType = Calendar.MONTH;
      } else if (intervalLen == YEAR_INTERVAL)
        intervalType = Calendar.YEAR;
      for (int i = 0; i < ticks.length; i++) {
        ticks[i] = new Long(calendar.getTime().getTime());
        calendar.add(intervalType, intervalQuantity);
      }
    }
    return ticks;
  }


  public static Number[] getTicks(Number min, Number max, int axisLen,
                                  int valueType, int fontSize) {
    Number[] ticks;
    if (valueType == CURRENCY_TYPE) {
      ticks = getCurrencyTicks(min, max, axisLen, fontSize);
    } else if (valueType == DATE_TYPE) {
      ticks = getDateTicks(min, max, axisLen, fontSize);
    } else if (valueType == TIME_TYPE || valueType == DATE_TIME_TYPE) {
      ticks = getTimeTicks(min, max, axisLen, fontSize);
    } else if (valueType == INT_TYPE) {
      ticks = getIntTicks(min, max, axisLen, fontSize);
    } else {
      ticks = getOtherTicks(min, max, axisLen, fontSize);
    }
    return ticks;
  }

  private static Number[] getDateTicks(Number min, Number max, int axisLen,
                                       int fontSize) {
    final double EPSILON = 0.0000001;
    // Each date label is allowed fontSize + 13 pixels; fewer than two slots means only the end
    // points are shown.
    int maxNumTicks = axisLen / (fontSize + 13);
    if (maxNumTicks <= 1)
      return new Number[] { min, max };
    long duration = 1; // length of one tick interval in milliseconds
    int count = 1; // number of field units per tick interval
    int field = Calendar.MILLISECOND;

    // widen the tick interval step by step until the ticks fit on the axis
    long range = max.longValue() - min.longValue();
    // Each pass moves to the next coarser step, e.g. 1 ms, 100 ms, 1 s, 10 s, 30 s, 1 min, and so
    // on up to whole years, until the span fits in maxNumTicks.
    while (range / (double) duration > maxNumTicks) {
      if (field == Calendar.MILLISECOND) {
        if (count == 1) {
          count = 100;
          duration = 100;
        } else {
          field = Calendar.SECOND;
          duration = 1000;
          count = 1;
        }
      } else if (field == Calendar.SECOND) {
        if (count == 1) {
          count = 10;
          duration = 10000;
        } else if (count == 10) {
          count = 30;
          duration = 30000;
        } else {
          field = Calendar.MINUTE;
          duration = 60000;
          count = 1;
        }
      } else if (field == Calendar.MINUTE) {
        if (count == 1) {
          count = 10;
          duration = 600000;
        } else if (count == 10) {
          count = 30;
          duration = 1800000;
        } else {
          field = Calendar.HOUR;
          duration = 3600000;
          count = 1;
        }
      } else if (field == Calendar.HOUR) {
        if (count == 1) {
          count = 2;
          duration = 7200000;
        } else if (count == 2) {
          count = 3;
          duration = 10800000;
        } else if (count == 3) {
          count = 4;
          duration = 14400000;
        } else if (count == 4) {
          count = 6;
          duration = 21600000;
        } else if (count == 6) {
          count = 12;
          duration = 43200000;
        } else {
          field = Calendar.DAY_OF_MONTH;
          duration = 86400000;
          count = 1;
        }
      } else if (field == Calendar.DAY_OF_MONTH) {
        // Day steps go from 1 to 2 and then straight to months, because count never reaches 4
        // here, so the 10 and 15 day branches are not reached.
        if (count == 1) {
          count = 2;
          duration = 2 * 86400000L;
        } else if (count == 4) {
          count = 10;
          duration = 10 * 86400000L;
        } else if (count == 10) {
          count = 15;
          duration = 15 * 86400000L;
        } else {
          field = Calendar.MONTH;
          // A month is estimated as 31 days only to decide when to stop widening; the ticks
          // themselves step by calendar month.
          duration = 31 * 86400000L;
          count = 1;
        }
      } else if (field == Calendar.MONTH) {
        if (count == 1) {
          count = 2;
          duration = 31 * 86400000L * 2;
        } else if (count == 2) {
          count = 3;
          duration = 31 * 86400000L * 3;
        } else if (count == 3) {
          count = 4;
          duration = 31 * 86400000L * 4;
        } else if (count == 4) {
          count = 6;
          duration = 31 * 86400000L * 6;
        } else {
          field = Calendar.YEAR;
          duration = 365 * 86400000L;
          count = 1;
        }
      } else if ( field == Calendar.YEAR) {
        count++;
        duration = 365 * 86400000L * count;
      }
    }

    // The + 3 gives extra ticks past the estimated count so the last tick reaches or passes max.
    Number[] numTicks = new Number[(int)
			((double)range / duration) + 3];
	    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date(min.longValue()));
    long last = 0;
    for (int i = 0; i < numTicks.length; i++) {
      numTicks[i] = new Long(calendar.getTime().getTime());
      for (int j = 0; j < count; j++) {
        if (field == Calendar.MILLISECOND) {
          calendar.setTime(new Date(calendar.getTime().getTime() + 1));
        } else if (field == Calendar.SECOND) {
          calendar.setTime(new Date(calendar.getTime().getTime() + 1000));
        } else if (field == Calendar.MINUTE) {
          calendar.setTime(new Date(calendar.getTime().getTime() + 1000 * 60));
        } else if (field == Calendar.HOUR) {
          calendar.setTime(new Date(calendar.getTime().getTime() + 1000 * 60 * 60));
        } else if (field == Calendar.DAY_OF_MONTH) {
          calendar.setTime(new Date(calendar.getTime().getTime() +
            1000 * 60 * 60 * 24));
        } else if (field == Calendar.MONTH) {
          // rolling the month wraps around at the end of the year
          last = calendar.getTime().getTime();
          // Calendar.roll leaves larger fields alone, so December rolls to January of the same
          // year; a jump backwards is detected and the year is rolled forward by hand.
          calendar.roll(Calendar.MONTH, true);
          if (last > calendar.getTime().getTime())
            calendar.roll(Calendar.YEAR, true);
        } else {
          calendar.roll(Calendar.YEAR, true);
        }
      }
    }
    return numTicks;
	}

  private static Number[] getIntTicks(Number min, Number max, int axisLen,
                                      int fontSize) {

    int duration = 1;
    int power = 1;
    // Numeric labels get fontSize + 5 pixels each.
    int maxNumTicks = axisLen / (fontSize + 5);

    long range = max.longValue() - min.longValue();
    // A zero span would give a zero step, so a fixed three-value axis around the single value is
    // returned instead.
    if (range == 0) {
      return new Number[] { new Double(min.longValue() - 1),
        new Double(min.longValue()),
        new Double(min.longValue() + 1) };
    }
    // The step grows by powers of ten, e.g. range 2500 with 20 slots gives step 1000 after three
    // passes.
    while (range / (duration * Math.pow(10, power - 1)) > maxNumTicks) {
      power = power + 1;
    }
    Number[] numTicks = new Number[(int)
      (range / (duration * Math.pow(10, power - 1))) + 3];
    // The first tick is min rounded toward zero to a multiple of the step, e.g. min 1234 with step
    // 100 gives 1200; for a negative min this lands above min.
    double last = min.doubleValue() - min.doubleValue() %
      (duration * Math.pow(10, power - 1));
    for (int i = 0; i < numTicks.length; i++) {
      numTicks[i] = new Double(last);
      last += duration * Math.pow(10, power - 1);
    }
    return numTicks;
  }

  private static Number[] getOtherTicks(Number min, Number max, int axisLen,
                                      int fontSize) {

    int duration = 1;
    int power = 1;
    int maxNumTicks = axisLen / (fontSize + 5);

    double range = max.doubleValue() - min.doubleValue();
    if (range == 0) {
      return new Number[] { new Double(min.doubleValue() - 1),
        new Double(min.doubleValue()),
        new Double(min.doubleValue() + 1) };
    }
    while (range / (duration * Math.pow(10, power - 1)) > maxNumTicks) {
      power = power + 1;
    }
    Number[] numTicks = new Number[(int)
      (range / (duration * Math.pow(10, power - 1))) + 3];
    double last = min.doubleValue() - min.doubleValue() %
      (duration * Math.pow(10, power - 1));
    for (int i = 0; i < numTicks.length; i++) {
      numTicks[i] = new Double(last);
      last += duration * Math.pow(10, power - 1);
    }
    return numTicks;
  }

  private static Number[] getTimeTicks(Number min, Number max, int axisLen,
                                      int fontSize) {

    int duration = 1;
    int maxNumTicks = axisLen / (fontSize + 5);

    // The span is measured in whole seconds, so anything under one second counts as zero.
    long range = (max.longValue() - min.longValue()) / 1000;
    if (range == 0) {
      return new Number[] { new Long(min.longValue() - 1),
        new Long(min.longValue()),
        new Long(min.longValue() + 1) };
    }
    // duration is in seconds; fall back to date ticks for large ranges
    while (range / (double) duration > maxNumTicks) {
      if (duration == 1) {
        duration = 15;
      } else if (duration == 15) {
        duration = 30;
      } else if (duration == 30) {
        duration = 60;
      } else if (duration == 60) {
        duration = 120;
      } else if (duration == 120) {
        duration = 180;
      } else if (duration == 180) {
        duration = 240;
      } else if (duration == 240) {
        duration = 360;
      } else if (duration == 360) {
        duration = 720;
      } else {
        return getDateTicks(min, max, axisLen, fontSize);
      }
    }
    Number[] numTicks = new Number[(int)
			((double)range / duration) + 3];
	    // Snapping to a multiple of the step in milliseconds, e.g. step 15 s, puts ticks at whole
	    // 15 second marks since the epoch.
	    long last = (long) (min.longValue() - min.longValue() %
			((1000)*duration));
    for (int i = 0; i < numTicks.length; i++) {
      numTicks[i] = new Long(last);
      last += 1000*duration;
    }
    return numTicks;
	}

  private static Number[] getCurrencyTicks(Number min, Number max, int axisLen,
                                           int fontSize) {

    int maxNumTicks = axisLen / (fontSize + 5);

    long duration = 1;
    long range = max.longValue() - min.longValue();
    // The step is capped at 10^10 so a huge span cannot keep multiplying duration until it
    // overflows.
    while (range / duration > maxNumTicks && duration < 10000000000L) {
      duration *= 10;
    }
    Number[] numTicks = new Number[(int) (range / duration) + 3];
    long last;
    // The Java % sign follows the dividend, so a negative min is rounded toward zero; subtracting
    // one more step puts the first tick at or below min, e.g. min -250 with step 100 gives -300.
    if (min.longValue() >= 0) {
      last = min.longValue() - min.longValue() % duration;
    } else {
      last = min.longValue() - min.longValue() % duration - duration;
    }
    for (int i = 0; i < numTicks.length; i++) {
      numTicks[i] = new Long(last);
      last += duration;
    }

    return numTicks;
  }

  private String[] description = new String[0];
  public Number[] yvalues;
  public Number[] xvalues;
  private int xType;
  private int yType;
  private String setName;
  /**
   * -1 means unsorted; a sort method sets ASCENDING or DESCENDING.
   */
  private int sorted = -1;
}
