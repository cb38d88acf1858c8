/*
 * Edits the recurrence schedule of a Reminder through a Swing form: a weekly pattern (a
 * week-of-month choice plus weekdays), a set of month days, a start date, an optional every-N-days
 * interval and an optional end date. The constructor builds every control and must run before
 * either data method, since both dereference those fields. setScheduleData copies a Reminder's
 * values into the controls, and getScheduleData reads the controls back into a Reminder through
 * its setters. Both methods share one set of integer codes: week modifier 0 to 6, weekdays 1
 * (Sunday) to 7 (Saturday), month days 1 to 31 with 32 for the last-day box, and 0 for "no
 * interval" and "no end date".
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.model.Reminder;
import com.welvevia.awt.AwtUtil;
import com.welvevia.awt.JDateField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class ScheduleInfoPanel extends JPanel {

	/**
	 * Week-of-month choices; the constructor puts all seven in one ButtonGroup, so at most one is
	 * selected, and the data methods map them to modifier codes 0 (every) through 6 (last).
	 */
	private JRadioButton wEveryRadioButton;
	private JRadioButton wFirstRadioButton;
	private JRadioButton wSecondRadioButton;
	private JRadioButton wThirdRadioButton;
	private JRadioButton wFourthRadioButton;
	private JRadioButton wFifthRadioButton;
	private JRadioButton wLastRadioButton;
	/**
	 * Weekday boxes; several may be ticked together, each standing for one code from 1 (Sunday) to
	 * 7 (Saturday) in both data methods.
	 */
	private JCheckBox wMonCheckbox;
	private JCheckBox wTueCheckbox;
	private JCheckBox wWedCheckbox;
	private JCheckBox wThuCheckbox;
	private JCheckBox wFriCheckbox;
	private JCheckBox wSatCheckbox;
	private JCheckBox wSunCheckbox;
	/**
	 * One box per day of the month, 1 to 31, plus mLastCheckbox, which the data methods exchange
	 * as code 32.
	 */
	private JCheckBox m1Checkbox, m2Checkbox, m3Checkbox,
						m4Checkbox, m5Checkbox, m6Checkbox,
						m7Checkbox, m8Checkbox, m9Checkbox,
						m10Checkbox, m11Checkbox, m12Checkbox,
						m13Checkbox, m14Checkbox, m15Checkbox,
						m16Checkbox, m17Checkbox, m18Checkbox,
						m19Checkbox, m20Checkbox, m21Checkbox,
						m22Checkbox, m23Checkbox, m24Checkbox,
						m25Checkbox, m26Checkbox, m27Checkbox,
						m28Checkbox, m29Checkbox, m30Checkbox,
						m31Checkbox, mLastCheckbox;
	/**
	 * Start of the schedule; its Date is exchanged with the Reminder as a millisecond value via
	 * getTime and new Date(long).
	 */
	private JDateField firstDayField;
	/**
	 * Ticked when the Reminder carries a positive daily interval; repeatDaysField holds that
	 * interval as text.
	 */
	private JCheckBox repeatCheckbox;
	private JTextField repeatDaysField;
	/**
	 * Ticked when the Reminder has an end date; when it is off, getScheduleData stores 0 and
	 * ignores lastDayField.
	 */
	private JCheckBox lastDayCheckbox;
	private JDateField lastDayField;
	
  /**
   * Loads a Reminder into the form. Every control is reset before being set, so nothing ticked for
   * an earlier Reminder stays visible when the panel is reused.
   */
  public void setScheduleData(Reminder r)  {
  	int weekModifier = r.getRepeatWeeklyModifier();
  	// Modifier 6 selects "last" and 1 to 5 select the matching ordinal; 0 or any other value falls
  	// through to "every", which is also what getScheduleData writes back as 0.
  	if(weekModifier==6)wLastRadioButton.setSelected(true);
  	else if(weekModifier==5)wFifthRadioButton.setSelected(true);
  	else if(weekModifier==4)wFourthRadioButton.setSelected(true);
  	else if(weekModifier==3)wThirdRadioButton.setSelected(true);
  	else if(weekModifier==2)wSecondRadioButton.setSelected(true);
  	else if(weekModifier==1)wFirstRadioButton.setSelected(true);
  	else wEveryRadioButton.setSelected(true);
  	
  	int[] weekDays = r.getRepeatWeeklyDays();
  	// Clear all weekday boxes first, because the loop below only ever sets boxes and never unticks
  	// them.
  	wMonCheckbox.setSelected(false);
  	wTueCheckbox.setSelected(false);
  	wWedCheckbox.setSelected(false);
  	wThuCheckbox.setSelected(false);
  	wFriCheckbox.setSelected(false);
  	wSatCheckbox.setSelected(false);
  	wSunCheckbox.setSelected(false);
  	// A null array leaves every weekday unticked; codes outside 1 to 7 are skipped. For example
  	// {2, 4, 6} ticks Monday, Wednesday and Friday.
  	if(weekDays!=null)  {
	  	for(int i=0;i<weekDays.length;i++)  {
	  		int day = weekDays[i];
	  		if(day==1)wSunCheckbox.setSelected(true);
	  		else if(day==2)wMonCheckbox.setSelected(true);
	  		else if(day==3)wTueCheckbox.setSelected(true);
	  		else if(day==4)wWedCheckbox.setSelected(true);
	  		else if(day==5)wThuCheckbox.setSelected(true);
	  		else if(day==6)wFriCheckbox.setSelected(true);
	  		else if(day==7)wSatCheckbox.setSelected(true);
	  	}
  	}
  	
  	// Month days are reset the same way, for the same reason as the weekdays.
  	int[] monthDays = r.getRepeatMonthly();
  	m1Checkbox.setSelected(false);
  	m2Checkbox.setSelected(false);
  	m3Checkbox.setSelected(false);
  	m4Checkbox.setSelected(false);
  	m5Checkbox.setSelected(false);
  	m6Checkbox.setSelected(false);
  	m7Checkbox.setSelected(false);
  	m8Checkbox.setSelected(false);
  	m9Checkbox.setSelected(false);
  	m10Checkbox.setSelected(false);
  	m11Checkbox.setSelected(false);
  	m12Checkbox.setSelected(false);
  	m13Checkbox.setSelected(false);
  	m14Checkbox.setSelected(false);
  	m15Checkbox.setSelected(false);
  	m16Checkbox.setSelected(false);
  	m17Checkbox.setSelected(false);
  	m18Checkbox.setSelected(false);
  	m19Checkbox.setSelected(false);
  	m20Checkbox.setSelected(false);
  	m21Checkbox.setSelected(false);
  	m22Checkbox.setSelected(false);
  	m23Checkbox.setSelected(false);
  	m24Checkbox.setSelected(false);
  	m25Checkbox.setSelected(false);
  	m26Checkbox.setSelected(false);
  	m27Checkbox.setSelected(false);
  	m28Checkbox.setSelected(false);
  	m29Checkbox.setSelected(false);
  	m30Checkbox.setSelected(false);
  	m31Checkbox.setSelected(false);
  	mLastCheckbox.setSelected(false);
  	// Each entry ticks one box: 15 ticks m15Checkbox, 32 ticks the last-day box, and 0, negative
  	// values or values above 32 tick nothing. A repeated value just ticks the same box again.
  	if(monthDays!=null)  {
	  	for(int i=0;i<monthDays.length;i++)  {
	  		if(monthDays[i]==1)m1Checkbox.setSelected(true);
		  	else if(monthDays[i]==2)m2Checkbox.setSelected(true);	
		  	else if(monthDays[i]==3)m3Checkbox.setSelected(true);
		  	else if(monthDays[i]==4)m4Checkbox.setSelected(true);
		  	else if(monthDays[i]==5)m5Checkbox.setSelected(true);	
		  	else if(monthDays[i]==6)m6Checkbox.setSelected(true);
		  	else if(monthDays[i]==7)m7Checkbox.setSelected(true);
		  	else if(monthDays[i]==8)m8Checkbox.setSelected(true);	
		  	else if(monthDays[i]==9)m9Checkbox.setSelected(true);
		  	else if(monthDays[i]==10)m10Checkbox.setSelected(true);
		  	else if(monthDays[i]==11)m11Checkbox.setSelected(true);	
		  	else if(monthDays[i]==12)m12Checkbox.setSelected(true);
		  	else if(monthDays[i]==13)m13Checkbox.setSelected(true);
		  	else if(monthDays[i]==14)m14Checkbox.setSelected(true);	
		  	else if(monthDays[i]==15)m15Checkbox.setSelected(true);
		  	else if(monthDays[i]==16)m16Checkbox.setSelected(true);
		  	else if(monthDays[i]==17)m17Checkbox.setSelected(true);	
		  	else if(monthDays[i]==18)m18Checkbox.setSelected(true);
		  	else if(monthDays[i]==19)m19Checkbox.setSelected(true);
		  	else if(monthDays[i]==20)m20Checkbox.setSelected(true);	
		  	else if(monthDays[i]==21)m21Checkbox.setSelected(true);
		  	else if(monthDays[i]==22)m22Checkbox.setSelected(true);
		  	else if(monthDays[i]==23)m23Checkbox.setSelected(true);	
		  	else if(monthDays[i]==24)m24Checkbox.setSelected(true);
		  	else if(monthDays[i]==25)m25Checkbox.setSelected(true);
		  	else if(monthDays[i]==26)m26Checkbox.setSelected(true);	
		  	else if(monthDays[i]==27)m27Checkbox.setSelected(true);
		  	else if(monthDays[i]==28)m28Checkbox.setSelected(true);
		  	else if(monthDays[i]==29)m29Checkbox.setSelected(true);	
		  	else if(monthDays[i]==30)m30Checkbox.setSelected(true);
		  	else if(monthDays[i]==31)m31Checkbox.setSelected(true);	
		  	else if(monthDays[i]==32)mLastCheckbox.setSelected(true);	  		
	  	}
  	}
  	
  	// The stored initial date is a millisecond count, wrapped in a Date for the field.
  	firstDayField.setDate(new Date(r.getInitialDate()));
  	
  	int repeatDays = r.getRepeatDaily();
  	// Only a positive interval counts as set; 0 or a negative value unticks the box and blanks the
  	// text, so getScheduleData would then write 0.
  	if(repeatDays>0)  {
  		repeatCheckbox.setSelected(true);
  		repeatDaysField.setText(String.valueOf(repeatDays));
  	}
  	else  {
  		repeatCheckbox.setSelected(false);
  		repeatDaysField.setText("");
  	}
  	
  	long lastDay = r.getLastDate();
  	// A last date of 0 or less means "no end date": the box is unticked and the field shows the
  	// current date, so ticking the box later starts from today rather than from an older value.
  	if(lastDay>0)  {
  		lastDayCheckbox.setSelected(true);
  		lastDayField.setDate(new Date(lastDay));
  	}
  	else  {
  		lastDayCheckbox.setSelected(false);
  		lastDayField.setDate(new Date());
  	}

  }
  
  /**
   * Writes the form back into the Reminder by calling setRepeatWeekly, setRepeatMonthly,
   * setInitialDate, setRepeatDaily and setLastDate. Each setter receives a freshly built value,
   * and each part of the schedule is overwritten even when nothing is selected.
   */
  public void getScheduleData(Reminder r)  {
  	// Stays 0 when "every" is selected, and also when no radio button is selected at all. That can
  	// happen on a new panel before setScheduleData has run, because the ButtonGroup starts with
  	// nothing selected.
  	int weekModifier = 0;
  	Vector w = new Vector();
  	if(wLastRadioButton.isSelected())weekModifier=6;
  	else if(wFifthRadioButton.isSelected())weekModifier=5;
  	else if(wFourthRadioButton.isSelected())weekModifier=4;
  	else if(wThirdRadioButton.isSelected())weekModifier=3;
  	else if(wSecondRadioButton.isSelected())weekModifier=2;
  	else if(wFirstRadioButton.isSelected())weekModifier=1;
  	// Ticked weekdays are collected in Sunday-to-Saturday order, so the array is always ascending.
  	// For example, Monday and Friday ticked gives {2, 6}, and nothing ticked gives an empty array,
  	// never null.
  	if(wSunCheckbox.isSelected())w.addElement(new Integer(1));
  	if(wMonCheckbox.isSelected())w.addElement(new Integer(2));
  	if(wTueCheckbox.isSelected())w.addElement(new Integer(3));
  	if(wWedCheckbox.isSelected())w.addElement(new Integer(4));
  	if(wThuCheckbox.isSelected())w.addElement(new Integer(5));
  	if(wFriCheckbox.isSelected())w.addElement(new Integer(6));
  	if(wSatCheckbox.isSelected())w.addElement(new Integer(7));
  	// The Vector of Integer objects is copied into an int array of exactly its size, the type
  	// setRepeatWeekly takes.
  	int[] weekDays = new int[w.size()];
  	int num = 0;
  	for(Enumeration e = w.elements();e.hasMoreElements();)  {
  		Integer i = (Integer)e.nextElement();
  		weekDays[num] = i.intValue();
  		num++;
  	}
  	r.setRepeatWeekly(weekModifier,weekDays);
  	weekDays = null;
  	
  	// Month days are gathered the same way, in ascending order with 32 last when the last-day box
  	// is ticked. For example, 1st, 15th and last ticked gives {1, 15, 32}.
  	Vector m = new Vector();
  	if(m1Checkbox.isSelected())m.addElement(new Integer(1));
  	if(m2Checkbox.isSelected())m.addElement(new Integer(2));
  	if(m3Checkbox.isSelected())m.addElement(new Integer(3));
  	if(m4Checkbox.isSelected())m.addElement(new Integer(4));
  	if(m5Checkbox.isSelected())m.addElement(new Integer(5));
  	if(m6Checkbox.isSelected())m.addElement(new Integer(6));
  	if(m7Checkbox.isSelected())m.addElement(new Integer(7));
  	if(m8Checkbox.isSelected())m.addElement(new Integer(8));
  	if(m9Checkbox.isSelected())m.addElement(new Integer(9));
  	if(m10Checkbox.isSelected())m.addElement(new Integer(10));
  	if(m11Checkbox.isSelected())m.addElement(new Integer(11));
  	if(m12Checkbox.isSelected())m.addElement(new Integer(12));
  	if(m13Checkbox.isSelected())m.addElement(new Integer(13));
  	if(m14Checkbox.isSelected())m.addElement(new Integer(14));
  	if(m15Checkbox.isSelected())m.addElement(new Integer(15));
  	if(m16Checkbox.isSelected())m.addElement(new Integer(16));
  	if(m17Checkbox.isSelected())m.addElement(new Integer(17));
  	if(m18Checkbox.isSelected())m.addElement(new Integer(18));
  	if(m19Checkbox.isSelected())m.addElement(new Integer(19));
  	if(m20Checkbox.isSelected())m.addElement(new Integer(20));
  	if(m21Checkbox.isSelected())m.addElement(new Integer(21));
  	if(m22Checkbox.isSelected())m.addElement(new Integer(22));
  	if(m23Checkbox.isSelected())m.addElement(new Integer(23));
  	if(m24Checkbox.isSelected())m.addElement(new Integer(24));
  	if(m25Checkbox.isSelected())m.addElement(new Integer(25));
  	if(m26Checkbox.isSelected())m.addElement(new Integer(26));
  	if(m27Checkbox.isSelected())m.addElement(new Integer(27));
  	if(m28Checkbox.isSelected())m.addElement(new Integer(28));
  	if(m29Checkbox.isSelected())m.addElement(new Integer(29));
  	if(m30Checkbox.isSelected())m.addElement(new Integer(30));
  	if(m31Checkbox.isSelected())m.addElement(new Integer(31));
  	if(mLastCheckbox.isSelected())m.addElement(new Integer(32));
  	// The array length equals the number of ticked boxes, so with nothing ticked setRepeatMonthly
  	// receives an empty array.
  	int[] monthDays = new int[m.size()];
  	num=0;
  	for(Enumeration e = m.elements();e.hasMoreElements();)  {
  		Integer i = (Integer)e.nextElement();
  		monthDays[num] = i.intValue();
  		num++;
  	}
  	r.setRepeatMonthly(monthDays);
  	monthDays = null;
  	
  	// Converts the start-date field back to milliseconds for the Reminder.
  	r.setInitialDate(firstDayField.getDate().getTime());
  	
  	// Only a ticked box makes the text count. With the box unticked, 0 is stored whatever the
  	// field holds.
  	if(repeatCheckbox.isSelected())  {
  		// Integer.parseInt throws on blank or non-numeric text such as "" or "abc", and the catch
  		// turns that into 0. Text like "-3" parses and is stored as -3, which setScheduleData
  		// later shows as unticked and blank because it is not above 0.
  		try {
  			r.setRepeatDaily(Integer.parseInt(repeatDaysField.getText()));
  		}
  		catch(Exception ex)  {
  			r.setRepeatDaily(0);
  		}
  	}
  	else  {
  		r.setRepeatDaily(0);
  	}
  	
  	// An unticked box stores 0, the same value setScheduleData treats as "no end date", so the two
  	// methods agree on that case.
  	if(lastDayCheckbox.isSelected())  {
  		r.setLastDate(lastDayField.getDate().getTime());
  	}
  	else  {
  		r.setLastDate(0);
  	}
  }

	/**
	 * Builds five bordered sub-panels (start date, weekly pattern, month days, interval, end date)
	 * and places them on this panel's GridBagLayout. All visible text comes from mgui's resources
	 * by key. The two date fields use the short date formatter from the main controller's
	 * preferences.
	 */
	public ScheduleInfoPanel(MoneydanceGUI mgui)	{

		this.setLayout(new GridBagLayout());
		JPanel topPanel = new JPanel(new GridBagLayout());
		topPanel.setBorder(new EtchedBorder());
		JPanel midPanel = new JPanel(new GridBagLayout());
		midPanel.setBorder(new EtchedBorder());
		JPanel midPanel2 = new JPanel(new GridBagLayout());
		midPanel2.setBorder(new EtchedBorder());
		JPanel lowPanel = new JPanel(new GridBagLayout());
		lowPanel.setBorder(new EtchedBorder());
		JPanel bottomPanel = new JPanel(new GridBagLayout());
		bottomPanel.setBorder(new EtchedBorder());
		// Grouping the seven radio buttons makes selecting one deselect the others, which the
		// if-else chains in both data methods rely on. None is selected until setScheduleData
		// runs.
		ButtonGroup wGroup = new ButtonGroup();

		wEveryRadioButton = new JRadioButton(mgui.getResources().getString("r_w_every"));
		wGroup.add(wEveryRadioButton);
		wFirstRadioButton = new JRadioButton(mgui.getResources().getString("r_w_first"));
		wGroup.add(wFirstRadioButton);
		wSecondRadioButton = new JRadioButton(mgui.getResources().getString("r_w_second"));
		wGroup.add(wSecondRadioButton);
		wThirdRadioButton = new JRadioButton(mgui.getResources().getString("r_w_third"));
		wGroup.add(wThirdRadioButton);
		wFourthRadioButton = new JRadioButton(mgui.getResources().getString("r_w_fourth"));
		wGroup.add(wFourthRadioButton);
		wFifthRadioButton = new JRadioButton(mgui.getResources().getString("r_w_fifth"));
		wGroup.add(wFifthRadioButton);
		wLastRadioButton = new JRadioButton(mgui.getResources().getString("r_w_last"));
		wGroup.add(wLastRadioButton);
		wMonCheckbox = new JCheckBox(mgui.getResources().getString("mon_s"));
		wTueCheckbox = new JCheckBox(mgui.getResources().getString("tue_s"));
		wWedCheckbox = new JCheckBox(mgui.getResources().getString("wed_s"));
		wThuCheckbox = new JCheckBox(mgui.getResources().getString("thu_s"));
		wFriCheckbox = new JCheckBox(mgui.getResources().getString("fri_s"));
		wSatCheckbox = new JCheckBox(mgui.getResources().getString("sat_s"));
		wSunCheckbox = new JCheckBox(mgui.getResources().getString("sun_s"));

		m1Checkbox = new JCheckBox(mgui.getResources().getString("r_m_1"));
		m2Checkbox = new JCheckBox(mgui.getResources().getString("r_m_2"));
		m3Checkbox = new JCheckBox(mgui.getResources().getString("r_m_3"));
		m4Checkbox = new JCheckBox(mgui.getResources().getString("r_m_4"));
		m5Checkbox = new JCheckBox(mgui.getResources().getString("r_m_5"));
		m6Checkbox = new JCheckBox(mgui.getResources().getString("r_m_6"));
		m7Checkbox = new JCheckBox(mgui.getResources().getString("r_m_7"));
		m8Checkbox = new JCheckBox(mgui.getResources().getString("r_m_8"));
		m9Checkbox = new JCheckBox(mgui.getResources().getString("r_m_9"));
		m10Checkbox = new JCheckBox(mgui.getResources().getString("r_m_10"));
		m11Checkbox = new JCheckBox(mgui.getResources().getString("r_m_11"));
		m12Checkbox = new JCheckBox(mgui.getResources().getString("r_m_12"));
		m13Checkbox = new JCheckBox(mgui.getResources().getString("r_m_13"));
		m14Checkbox = new JCheckBox(mgui.getResources().getString("r_m_14"));
		m15Checkbox = new JCheckBox(mgui.getResources().getString("r_m_15"));
		m16Checkbox = new JCheckBox(mgui.getResources().getString("r_m_16"));
		m17Checkbox = new JCheckBox(mgui.getResources().getString("r_m_17"));
		m18Checkbox = new JCheckBox(mgui.getResources().getString("r_m_18"));
		m19Checkbox = new JCheckBox(mgui.getResources().getString("r_m_19"));
		m20Checkbox = new JCheckBox(mgui.getResources().getString("r_m_20"));
		m21Checkbox = new JCheckBox(mgui.getResources().getString("r_m_21"));
		m22Checkbox = new JCheckBox(mgui.getResources().getString("r_m_22"));
		m23Checkbox = new JCheckBox(mgui.getResources().getString("r_m_23"));
		m24Checkbox = new JCheckBox(mgui.getResources().getString("r_m_24"));
		m25Checkbox = new JCheckBox(mgui.getResources().getString("r_m_25"));
		m26Checkbox = new JCheckBox(mgui.getResources().getString("r_m_26"));
		m27Checkbox = new JCheckBox(mgui.getResources().getString("r_m_27"));
		m28Checkbox = new JCheckBox(mgui.getResources().getString("r_m_28"));
		m29Checkbox = new JCheckBox(mgui.getResources().getString("r_m_29"));
		m30Checkbox = new JCheckBox(mgui.getResources().getString("r_m_30"));
		m31Checkbox = new JCheckBox(mgui.getResources().getString("r_m_31"));
		mLastCheckbox = new JCheckBox(mgui.getResources().getString("r_m_last"));

		
		// Both date fields take their formatter from the same preferences call, so start and end
		// dates are shown in one format.
		firstDayField = new JDateField(Main.getMainController().getPreferences().getShortDateFormatter());

		repeatCheckbox = new JCheckBox(mgui.getResources().getString("r_e_1"));
		repeatDaysField = new JTextField();

		lastDayCheckbox = new JCheckBox(mgui.getResources().getString("r_l"));
		lastDayField = new JDateField(Main.getMainController().getPreferences().getShortDateFormatter());	
					 	

		// Start-date row: a label built from a resource string plus ": ", the date field, then an
		// empty label in the third position.
		topPanel.add(new JLabel(mgui.getResources().getString("r_f")+": "), AwtUtil.getConstraints(0,0,0f,0f,1,1,true,true));
		topPanel.add(firstDayField, AwtUtil.getConstraints(1,0,1f,0f,1,1,true,true));
		topPanel.add(new JLabel(""),AwtUtil.getConstraints(2,0,1f,0f,1,1,true,true));

		// Weekly block: the label first, then the seven radio buttons in one column and the seven
		// weekday boxes in the next, Monday through Sunday, paired row by row.
		midPanel.add(new JLabel(mgui.getResources().getString("r_w")), AwtUtil.getConstraints(0,0,1f,0f,1,1,true,true));		
		midPanel.add(wEveryRadioButton, AwtUtil.getConstraints(1,0,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel.add(wFirstRadioButton, AwtUtil.getConstraints(1,1,1f,0f,1,1,true,false,GridBagConstraints.WEST));		
		midPanel.add(wSecondRadioButton, AwtUtil.getConstraints(1,2,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel.add(wThirdRadioButton, AwtUtil.getConstraints(1,3,1f,0f,1,1,true,false,GridBagConstraints.WEST));		
		midPanel.add(wFourthRadioButton, AwtUtil.getConstraints(1,4,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel.add(wFifthRadioButton, AwtUtil.getConstraints(1,5,1f,0f,1,1,true,false,GridBagConstraints.WEST));		
		midPanel.add(wLastRadioButton, AwtUtil.getConstraints(1,6,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel.add(wEveryRadioButton, AwtUtil.getConstraints(1,0,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel.add(wMonCheckbox, AwtUtil.getConstraints(2,0,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel.add(wTueCheckbox, AwtUtil.getConstraints(2,1,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel.add(wWedCheckbox, AwtUtil.getConstraints(2,2,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel.add(wThuCheckbox, AwtUtil.getConstraints(2,3,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel.add(wFriCheckbox, AwtUtil.getConstraints(2,4,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel.add(wSatCheckbox, AwtUtil.getConstraints(2,5,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel.add(wSunCheckbox, AwtUtil.getConstraints(2,6,1f,0f,1,1,true,false,GridBagConstraints.WEST));

	
		// Month-day block: the first two arguments step through four columns of eight, so 1 to 8,
		// 9 to 16, 17 to 24, and 25 to 31 plus the last-day box fill successive columns.
		midPanel2.add(new JLabel(mgui.getResources().getString("r_m")), AwtUtil.getConstraints(0,0,1f,0f,1,1,true,false));
		midPanel2.add(m1Checkbox, AwtUtil.getConstraints(1,0,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel2.add(m2Checkbox, AwtUtil.getConstraints(1,1,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel2.add(m3Checkbox, AwtUtil.getConstraints(1,2,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel2.add(m4Checkbox, AwtUtil.getConstraints(1,3,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel2.add(m5Checkbox, AwtUtil.getConstraints(1,4,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel2.add(m6Checkbox, AwtUtil.getConstraints(1,5,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel2.add(m7Checkbox, AwtUtil.getConstraints(1,6,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel2.add(m8Checkbox, AwtUtil.getConstraints(1,7,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel2.add(m9Checkbox, AwtUtil.getConstraints(2,0,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel2.add(m10Checkbox, AwtUtil.getConstraints(2,1,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel2.add(m11Checkbox, AwtUtil.getConstraints(2,2,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel2.add(m12Checkbox, AwtUtil.getConstraints(2,3,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel2.add(m13Checkbox, AwtUtil.getConstraints(2,4,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel2.add(m14Checkbox, AwtUtil.getConstraints(2,5,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel2.add(m15Checkbox, AwtUtil.getConstraints(2,6,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel2.add(m16Checkbox, AwtUtil.getConstraints(2,7,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel2.add(m17Checkbox, AwtUtil.getConstraints(3,0,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel2.add(m18Checkbox, AwtUtil.getConstraints(3,1,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel2.add(m19Checkbox, AwtUtil.getConstraints(3,2,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel2.add(m20Checkbox, AwtUtil.getConstraints(3,3,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel2.add(m21Checkbox, AwtUtil.getConstraints(3,4,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel2.add(m22Checkbox, AwtUtil.getConstraints(3,5,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel2.add(m23Checkbox, AwtUtil.getConstraints(3,6,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel2.add(m24Checkbox, AwtUtil.getConstraints(3,7,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel2.add(m25Checkbox, AwtUtil.getConstraints(4,0,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel2.add(m26Checkbox, AwtUtil.getConstraints(4,1,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel2.add(m27Checkbox, AwtUtil.getConstraints(4,2,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel2.add(m28Checkbox, AwtUtil.getConstraints(4,3,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel2.add(m29Checkbox, AwtUtil.getConstraints(4,4,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel2.add(m30Checkbox, AwtUtil.getConstraints(4,5,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel2.add(m31Checkbox, AwtUtil.getConstraints(4,6,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		midPanel2.add(mLastCheckbox, AwtUtil.getConstraints(4,7,1f,0f,1,1,true,false,GridBagConstraints.WEST));
		
		// Interval row: the checkbox, the text field for the number, a second resource label
		// placed after the field, and an empty trailing label.
		lowPanel.add(repeatCheckbox, AwtUtil.getConstraints(0,0,0f,0f,1,1,true,true));
		lowPanel.add(repeatDaysField, AwtUtil.getConstraints(1,0,1f,0f,1,1,true,true));
		lowPanel.add(new JLabel(" "+mgui.getResources().getString("r_e_2"),JLabel.LEFT),AwtUtil.getConstraints(2,0,0f,0f,1,1,true,true));
		lowPanel.add(new JLabel(""),AwtUtil.getConstraints(3,0,1f,0f,1,1,true,true));	

		// End-date row, laid out like the start-date row, with the checkbox taking the place of
		// the label.
		bottomPanel.add(lastDayCheckbox, AwtUtil.getConstraints(0,0,0f,0f,1,1,true,true));
		bottomPanel.add(lastDayField, AwtUtil.getConstraints(1,0,1f,0f,1,1,true,true));
		bottomPanel.add(new JLabel(""),AwtUtil.getConstraints(2,0,1f,0f,1,1,true,true));

		// The start-date, interval and end-date panels are given a width argument of 2, while the
		// weekly and month-day panels share the second row side by side, one in each column.
		this.add(topPanel, AwtUtil.getConstraints(0,0,1f,0f,2,1,true,true));
		this.add(midPanel, AwtUtil.getConstraints(0,1,1f,1f,1,1,true,true));
		this.add(midPanel2, AwtUtil.getConstraints(1,1,1f,1f,1,1,true,true));
		this.add(lowPanel, AwtUtil.getConstraints(0,2,1f,0f,2,1,true,true));
		this.add(bottomPanel, AwtUtil.getConstraints(0,3,1f,0f,2,1,true,true));

	}

}
