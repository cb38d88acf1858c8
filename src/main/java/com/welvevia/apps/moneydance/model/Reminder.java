package com.welvevia.apps.moneydance.model;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * There isn't much to this class except some getters and setters that just
 * put data together. most of the work happens in the determining of
 * the occurence (occursOnDate).
 */
public abstract class Reminder {
	public static final int TXN_REMINDER_TYPE = 0;
	public static final int BASIC_REMINDER_TYPE = 1;

	private long id;
	private boolean dirty = false;
	private String description;
	private long initialDate; //the date on which this first occurs	
	private long dateAcknowledged;
	private Calendar initialDateC;
		
	private long lastDate = 0; //date on which this reminder has elapsed
	private int [] daysOfWeek = null;
	public final static int REPEAT_BY_NONE = 0;
	public final static int REPEAT_BY_DAY_OF_WEEK = 1;
	public final static int REPEAT_BY_DAY_OF_MONTH = 2;
	public final static int REPEAT_BY_NDAYS = 3;
	public final static int REPEAT_BY_EVERY_YEAR = 4;
	
	public final static int WEEKLY_EVERY = 0;
	public final static int WEEKLY_EVERY_FIRST = 1;
	public final static int WEEKLY_EVERY_SECOND = 2;
	public final static int WEEKLY_EVERY_THIRD = 3;
	public final static int WEEKLY_EVERY_FOURTH = 4;
	public final static int WEEKLY_EVERY_FIFTH = 5;
	public final static int WEEKLY_EVERY_LAST = 6;
	
	public final static int LAST_DAY_OF_MONTH = 32;

	private int daysOfWeekModifier = 0;
	private int [] daysOfMonth = null;
	private int everyNDays = 0;
	private boolean everyYear = false;
	
	public abstract int getReminderType();
	
	public void resetDirty()
	{
		dirty = false;
	}
	public void setDirty()
	{
		dirty = true;
	}
		
	public boolean isDirty()
	{
		return dirty;
	}
	
	public long getId() {
		return id;
	}

	public synchronized void setId(long id) {
		if (this.id != id) dirty=true;
		this.id = id;		
	}

	public String getDescription() {
		return description;
	}

	public synchronized void setDescription(String string) {
		if (!string.equals(description)) dirty = true;
		description = string;
	}
	


	public long getInitialDate() {
		return initialDate;
	}
	

  public synchronized void setInitialDate (long d) {
		if (initialDate != d) dirty=true;
		initialDate = d;
		// initialDateC must track initialDate, because occursOnDate reads the calendar and not the
		// long value.
		initialDateC.setTime (new java.util.Date (initialDate));
	}
	
	public long getLastDate() {
		return lastDate;
	}
	

  public synchronized void setLastDate (long d) {
  	if (lastDate != d) dirty = true;
  	lastDate = d;
  }
	
	public long getDateAcknowledged() {
		return dateAcknowledged;
	}

	public synchronized void setAcknowledged (java.util.Date acknowledged) {
		dirty = true;
		dateAcknowledged = acknowledged.getTime();
	}

	public int getRepeatWeeklyModifier() {
		return daysOfWeekModifier;
	}
	
	public int[] getRepeatWeeklyDays() {
		return daysOfWeek;		
	}
	
	/**
	 * Set the days on which to repeat, with optional modifier
		@param modifier (WEEKLY_EVERY, WEEKLY_EVERY_FIRST, etc...)
		@param days	Integer calendar values (Calendar.MONDAY, Calendar.TUESDAY, etc...)
	 */
	public synchronized void setRepeatWeekly (int modifier, int [] days) {
		if ((modifier < WEEKLY_EVERY) || (modifier > WEEKLY_EVERY_LAST)) {
			throw new IllegalArgumentException ("Invalid weekly repetition: " + modifier);
		}
		
		// The dirty check compares before the copy; the stored array is a private copy, but the
		// getters return it directly.
		if (!equalIntArrays(days, daysOfWeek) || (modifier != daysOfWeekModifier))
			dirty = true;
		daysOfWeekModifier = modifier;
		if (days == null) {
			daysOfWeek = null;
		} else {
			daysOfWeek = new int [days.length];
			System.arraycopy (days, 0, daysOfWeek, 0, days.length);
		}		
	}

	public int [] getRepeatMonthly() {
		return daysOfMonth;
	}

	public synchronized void setRepeatMonthly(int days[]) {
		if (!equalIntArrays(days, daysOfMonth))
			dirty = true;
			
		if (days == null)
			daysOfMonth = null;
		else {
			daysOfMonth = new int[days.length];
			System.arraycopy (days, 0, daysOfMonth, 0, days.length);
		}
	}
	
	public int getRepeatDaily() {
		return everyNDays;		
	}

	public synchronized void setRepeatDaily(int i) {
		if (everyNDays != i)
			dirty = true;
			
		everyNDays = i;		
	}

	public boolean getRepeatYearly() {
		return everyYear;
	}

	public synchronized void setRepeatYearly(boolean b) {
		if (b != everyYear) dirty = true;
		
		everyYear = b;
	}

	/**
	 * Calculates a vector of the dates on which this event is due, starting
	 * the day after it was acknowledged (or on its initial date) and ending
	 * before the given date.
	 * @param now The date at which we will be doing this calculation
	 * @return A vector of the due dates, at most 20
	 */
	public java.util.Vector getPastDueDates(Calendar now) {
		// Day numbers are whole UTC days since the epoch; local time zones may shift which
		// calendar day this is.
		long today = now.getTime().getTime() / 86400000; //milliseconds in a day
		Calendar cal = Calendar.getInstance();
		// Starts on the day after acknowledgment, but never before the initial date.
		cal.setTime(new java.util.Date (java.lang.Math.max(dateAcknowledged+86400000, initialDate))); //start tomorrow
		long today_copy = cal.getTime().getTime() / 86400000; //milliseconds in a day
		Vector returnVals = new Vector();
		// Stops at 20 dates so that a long-unacknowledged daily reminder stays bounded.
		while ((today_copy < today) && returnVals.size() < 20) { //limit to 20
			if (occursOnDate(cal)) {
				returnVals.addElement (cal.getTime());
			}
			cal.add (Calendar.DATE, 1);
			today_copy = cal.getTime().getTime() / 86400000;
		}
		
		return returnVals;
	}
	
	public boolean hasBeenAcknowledged(java.util.Date d) {
		// True for any day up to and including the acknowledged day, compared as whole UTC days.
		return ((d.getTime() / 86400000) <= (dateAcknowledged / 86400000));
	}
	
	

 
	/**
	 * Tests whether this reminder falls on the given day. The calendar is
	 * moved temporarily while looking for the end of the month and restored
	 * afterwards.
	 */
	public boolean occursOnDate (java.util.Calendar cal) {
		int year = cal.get (cal.YEAR);
		int month = cal.get (cal.MONTH);
		int day = cal.get (cal.DAY_OF_MONTH);
		int dayOfWeek = cal.get (cal.DAY_OF_WEEK);
		long curval = (cal.getTime().getTime() / 86400000);

		int iyear = initialDateC.get (initialDateC.YEAR);
		int imonth = initialDateC.get (initialDateC.MONTH);
		int iday = initialDateC.get (initialDateC.DAY_OF_MONTH);

		int iDayOfWeek = initialDateC.get (initialDateC.DAY_OF_WEEK);
		long initval = (initialDateC.getTime().getTime() / 86400000);
		
		// Dates before the start never occur, and the start date itself always does, whatever the
		// repeat settings.
		if (curval < initval) return false; //not yet

		if (curval == initval) return true; //if on exact day, known true
		if (lastDate > 0) {
			Calendar c = Calendar.getInstance();
			c.setTime (new java.util.Date (lastDate)); //task complete
			// Dates are packed as year*10000 + month*100 + day, so they compare in calendar order,
			// e.g. 2003,0,31 gives 20030031.
			if (((year * 10000) + (month*100) + day) > ((c.get(Calendar.YEAR)*10000) + (c.get(Calendar.MONTH)*100) + (c.get(Calendar.DAY_OF_MONTH)))) return false;			
		}

		if (daysOfMonth != null) {
			for (int i=0;i<daysOfMonth.length;++i) {
				if (daysOfMonth[i] == day) return true;
				// Walks forward until the day of month drops, which leaves dd at the month's last
				// day; the calendar is then restored.
				if ((daysOfMonth[i] == LAST_DAY_OF_MONTH) && (day >= 27)) {
					
					int dd = day;
					java.util.Date date = cal.getTime();
					do
					{
						dd = cal.get(Calendar.DAY_OF_MONTH);
						cal.add (Calendar.DATE, 1);
					}
					while (cal.get(Calendar.DAY_OF_MONTH) > dd);
					cal.setTime (date);
					if (dd == day) return true; //matched
				}
			}
		}

		if (everyYear) {
			//XXX modify so months don't need to be the same.
			if ((month == imonth) && (day == iday)) {
				return true;
			}
		}
		
		if (everyNDays != 0) {
			// Both values are whole days; a negative difference still gives 0 modulo when it is an
			// exact multiple.
			if (((initval - curval) % everyNDays) == 0) {
				return true;
			}
		}
		
		if (daysOfWeek != null) {
			if (daysOfWeekModifier == WEEKLY_EVERY) {
				for (int i=0;i<daysOfWeek.length;++i) {
					if (dayOfWeek == daysOfWeek[i]) return true;
				}
			}
			if (daysOfWeekModifier == WEEKLY_EVERY_FIRST) {
				for (int i=0;i<daysOfWeek.length;++i) {
					if ((dayOfWeek == daysOfWeek[i]) && (day < 8)) return true;
				}				
			}
			if (daysOfWeekModifier == WEEKLY_EVERY_SECOND) {
				for (int i=0;i<daysOfWeek.length;++i) {
					// Week N of the month covers days 7(N-1)+1 to 7N, so the second week is days 8
					// to 14.
					if ((dayOfWeek == daysOfWeek[i]) && (day >= 8) && (day < 15)) return true;
				}				
			}
			if (daysOfWeekModifier == WEEKLY_EVERY_THIRD) {
				for (int i=0;i<daysOfWeek.length;++i) {
					if ((dayOfWeek == daysOfWeek[i]) && (day >= 15) && (day < 22)) return true;
				}				
			}
			if (daysOfWeekModifier == WEEKLY_EVERY_FOURTH) {
				for (int i=0;i<daysOfWeek.length;++i) {
					if ((dayOfWeek == daysOfWeek[i]) && (day >= 22) && (day < 29)) return true;
				}				
			}
			if (daysOfWeekModifier == WEEKLY_EVERY_FIFTH) {
				for (int i=0;i<daysOfWeek.length;++i) {
					if ((dayOfWeek == daysOfWeek[i]) && (day >= 29) && (day < 36)) return true;
				}				
			}
			if (daysOfWeekModifier == WEEKLY_EVERY_LAST) {				
				int dd = day;
				java.util.Date date = cal.getTime();
				do
				{
					dd = cal.get(Calendar.DAY_OF_MONTH);
					cal.add (Calendar.DATE, 1);
				}
				while (cal.get(Calendar.DAY_OF_MONTH) > dd);
				cal.setTime (date);
					
				for (int i=0;i<daysOfWeek.length;++i) {
					if (dayOfWeek == daysOfWeek[i]) 
						//this must occur w/in last 7 days
							
						if (dd - day < 7) return true; 
				}								
			}
		}

		

		return false;		
	}
	
	/**
	 * Two nulls count as equal, and a null against an empty array does not.
	 */
	private static boolean equalIntArrays (int [] a1, int [] a2) {
		if ((a1 == null) && (a2 != null)) return false;
		if ((a1 != null) && (a2 == null)) return false;
		if ((a1 == null) && (a2 == null)) return true;
		if (a1.length != a2.length) return false;
		
		for (int i=0;i<a1.length;++i) {
			if (a1[i] != a2[i]) return false;
		}
		return true;
	}
		
	
  public String toString()
  {
  	
  	// Throws if the description is null.
  	if (description.trim().length() > 0)
  		return description;
  	else return "<null>";
  }
  
	/**
	 * Constructor should take all the data necessary--
		if weekly is empty, no weekly
		if monthly is empty, not monthly
		if everyNDays is 0, not daily
		if everyYear = false, not yearly

		(I guess if all are empty, it's a one-time-only reminder)
		@param id					 	Long ID value
		@param description		String description
		@param initialDate			Long representing initial date on which this occurs (java.util.Date constructor)
		@param dateAcknowledged	Date on which this was last acknowledged
		@param lastDate	 			Last date on which this occurs
		@param days_of_week		int [] integer representation of Calendar.SUNDAY, Calendar.MONDAY, etc
		@param weekly_mod Modifier for weekly, like WEEKLY_EVERY, WEEKLY_EVERY_FIRST, ....
		@param days_of_month	 	int [] days of the month, LAST_DAY_OF_MONTH for the last one
	 	@param everyNDays			int how often to repeat (undefined if 0).
	 	@param everyYear			boolean is yearly?
	 */
	public Reminder(long id, String description, long initialDate, long dateAcknowledged, long lastDate, int[] days_of_week, int weekly_mod, int[] days_of_month, int everyNDays, boolean everyYear) {
		super();
		this.id = id;
		this.description = description;
		this.initialDate = initialDate;

		this.lastDate = lastDate;
			
		// Arrays are stored without copying here, unlike the setters.
		daysOfWeek = days_of_week;
		daysOfWeekModifier = weekly_mod;
		daysOfMonth = days_of_month;
		
		this.everyNDays = everyNDays;
		this.everyYear = everyYear;	
		this.dateAcknowledged = dateAcknowledged;
		// initialDateC must be set before occursOnDate or setInitialDate is used.
		initialDateC = Calendar.getInstance();
		initialDateC.setTime (new java.util.Date (initialDate));
	}

}
