/*
 * Keeps a file's currencies in a hashtable keyed by ID, with one base currency against which every
 * other type's raw rate is stored. Amounts move between two currencies by way of the base:
 * invertValue turns them into base units and convertValue turns them out again. setBaseType
 * rebases every stored rate. A dirty flag here, plus one on each type, records unsaved changes
 * until resetDirtyFlags. Adding or removing a type notifies the registered listeners, and
 * createDefaultTable fills a new table from a bundled comma-separated resource.
 */
package com.welvevia.apps.moneydance.model;

import com.welvevia.util.StringUtils;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CurrencyTable {

	private Vector listeners;
	private static String defaultExchangeRateFileName = "/com/welvevia/apps/moneydance/model/exchange_rates";
	private Hashtable currencyTable;
	private boolean dirty = false;
	private CurrencyType baseType;
	private RootAccount rootAccount = null;
	
	public void addCurrencyListener (CurrencyListener cl)
	{
		listeners.addElement(cl);
	}
	
	public void removeCurrencyListener (CurrencyListener cl)
	{
		listeners.removeElement(cl);
	}
	
	public void fireCurrencyTableModified()
	{
		Enumeration e = listeners.elements();
		while (e.hasMoreElements()) {
			// Each listener runs inside its own try, so an exception from one listener is printed
			// and the remaining listeners still get the event.
			try {
				((CurrencyListener) e.nextElement()).currencyTableModified(this);
			} catch (Exception e1) {
				System.err.println ("Exception during exception dispatching: " + e1);
				e1.printStackTrace(System.err);
			}
		}
	}
	
	public CurrencyType getBaseType() {
		return baseType;
	}

	/**
	 * Makes the given type the base currency, rebasing all other rates on it.
	 * @param type
	 */
	public synchronized void setBaseType(CurrencyType type) {
		Enumeration e = currencyTable.elements();
		while (e.hasMoreElements()) {
			CurrencyType ct = (CurrencyType) e.nextElement();
			// Types are compared by ID, so the new base is skipped even when the table holds a
			// different object with that ID.
			if (!ct.getID().equals(type.getID()))
				ct.convertToNewBase(type);
		}
		// This must run after the loop, because convertToNewBase divides by the new base's old raw
		// rate, and this line resets that rate.
		type.setXRelativeRate (1.0, type);
		currencyTable.put (type.getID(), type);
		baseType = type;
		dirty = true;
	}

  public CurrencyType getCurrencyType(String id) {		
		return (CurrencyType) currencyTable.get (id);
	}


  public void addCurrencyType(CurrencyType type) {
		currencyTable.put (type.getID(), type);
		dirty = true;
		fireCurrencyTableModified();
	}


  public void removeCurrencyType (CurrencyType ct)
  {
  	currencyTable.remove(ct.getID());
  	dirty = true;
  	fireCurrencyTableModified();
  }

  public void setRootAccount(RootAccount account) {
		rootAccount = account;		
	}


  public long getCurrencyCount() {
		return currencyTable.size();
	}

  public synchronized void resetDirtyFlags()
  {
  	dirty = false;
  	for (Enumeration e = currencyTable.elements(); e.hasMoreElements();)
  		((CurrencyType) e.nextElement()).resetDirtyFlags();
  	
  }

	public CurrencyType getType(String id) {
		return (CurrencyType) currencyTable.get (id);
	}
	
	public double getRate (CurrencyType i, CurrencyType j)
	{
		// Both raw rates are first scaled to 2 decimal places; e.g. i at 2 places with raw 1 and j
		// at 0 places with raw 1.1 give 1.1*100/1 = 110.
		return j.getXRelativeRate(2)/i.getXRelativeRate(2);
	}

	public double getRawRate (CurrencyType i, CurrencyType j)
	{
		int jprec = j.getDecimalPlaces();
		int iprec = i.getDecimalPlaces();
		
		return getRate (j, i)*Math.pow(10, (iprec - jprec));
	}

	public static long convertValue(long value, CurrencyType fromcurr, CurrencyType tocurr, double rate)
	{
		int fromprec = fromcurr.getDecimalPlaces();
		// Example: value 150 from a 2-place currency at rate 2 into a 0-place one gives
		// 150*2*10^-2 = 3.
		return Math.round((double) (value * rate)*Math.pow(10, (tocurr.getDecimalPlaces() - fromprec)));
	}	

	/**
	 * 
	 * @param ivalue in pennies or whatever (currency corresponding to fromcurr)
	 * @return same amount in tocurr units (pennies of currency corresponding to tocurr)
	 */
	public long convertValue(long ivalue, CurrencyType fromcurr, CurrencyType tocurr) {		
		// These are reference comparisons, not ID checks. Otherwise the amount passes through base
		// units and is rounded at each step: with from raw rate 2 and to raw rate 5, 100 becomes
		// 50 base units and then 250.
		if (fromcurr == tocurr) return ivalue;
		
		if (fromcurr == baseType) {
			if (tocurr == baseType) {
				return ivalue;
			} else {
				//convert into to currency
				return tocurr.convertValue(ivalue);
			}
		} else {
			//convert into base type			
			long newivalue = fromcurr.invertValue(ivalue);
			if (tocurr == baseType) {				
				return newivalue;
			} else {
				//convert into to currency
				return tocurr.convertValue(newivalue);
			}
		}
	}
	

	public Enumeration getAllValues()
	{
		return currencyTable.elements();
	}
	
	public synchronized boolean isDirty() {
		if (dirty) return true;
		
		Enumeration e = currencyTable.elements();
		while (e.hasMoreElements()) {
			CurrencyType ct = (CurrencyType) e.nextElement();
			if (ct.isDirty()) return true; 
		}
		return false;		
	}

	public static CurrencyTable createDefaultTable (String baseID)
	{
		CurrencyTable table = new CurrencyTable();
		
		try {
			DataInputStream dis = new DataInputStream (table.getClass().getResourceAsStream(defaultExchangeRateFileName));
			String line;
			CurrencyType tmp;
			CurrencyType base = null;
			while ((line = dis.readLine()) != null) {
				// '#' is checked before trimming, so only lines that start with it are skipped;
				// after trimming, lines shorter than 3 characters are skipped too.
				if (line.startsWith("#")) continue;
				line = line.trim();
				if (line.length() < 3) continue;
				try {
				String name = StringUtils.fieldIndex(line, ',', 0);
				String id = StringUtils.fieldIndex(line, ',', 1);
				// Field 2 is never read; the rate is field 3 and the decimal places are field 4.
				double rate = Double.valueOf(StringUtils.fieldIndex(line, ',', 3)).doubleValue();
				int precision = Integer.parseInt(StringUtils.fieldIndex(line, ',', 4));
				String prefix = StringUtils.fieldIndex(line, ',', 5);
				String suffix = StringUtils.fieldIndex(line, ',', 6);
				tmp = new CurrencyType (id, name, rate, precision, prefix, suffix, "");
				// The first row that parses becomes the base while the table is still empty, so no
				// other rates are rebased.
				if (null == base)
				{
					table.setBaseType(tmp);
					base = tmp;
				}
				// Each rate is taken per major base unit and rescaled to the base's decimals; for
				// the base row itself, this replaces the 1.0 that setBaseType gave it with the
				// file's rate.
				tmp.setXRelativeRate(rate, base);
				table.addCurrencyType(tmp);
				} catch (Exception e2) {
					continue;
				}
			}
			// Rebasing after the load converts every loaded rate; an unknown ID leaves the first
			// row as the base.
			if (baseID != null) {
				CurrencyType retval = table.getCurrencyType (baseID);
				if (retval != null) table.setBaseType(retval);
			} 
		}
		catch (Exception e) {
			System.err.println ("Error reading default currency table: " + e);
		}
		return table;
	}


	public CurrencyTable() {
		currencyTable = new Hashtable();
		listeners = new Vector();
		 
	}

}
