/*
 * Holds one currency's identity, its display strings, its decimal places and a raw rate that turns
 * base-currency minor units into this currency's minor units: convertValue multiplies by that rate
 * and invertValue divides by it. The X-relative methods rescale the rate between decimal
 * precisions. Each setter marks the type dirty only when the value actually changes.
 */
package com.welvevia.apps.moneydance.model;

/**
 * Represents a currency type, like USD or Belgian Francs.
 */
public class CurrencyType {

	private String id;
	private String name;
	private String prefix;
	private String suffix;
	private String tickerSymbol;
	private int decimalPlaces;
	private double rate;
	private boolean dirty = false;
	
	public String getID() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getPrefix() {
		return prefix;
	}
	
	public String getSuffix() {
		return suffix;
	}
	
	public int getDecimalPlaces() {
		return decimalPlaces;
	}
	
	public String getTickerSymbol() {
		return tickerSymbol;
	}

	public double getRawRate() {
		return rate;
	}

	public void setTickerSymbol(String sym) {
		// The current ticker may be null; the constructor stores whatever ticker it is
		// given.
		if (tickerSymbol == null ? sym != null : !tickerSymbol.equals(sym)) {
			tickerSymbol = sym;
			dirty = true;
		}
	}
		
	public void setName(String name) {
		// equals is called on the argument, so the name must not be null; setSuffix has the same
		// requirement.
		if (!name.equals(this.name)) {
			this.name = name;
			dirty = true;
		}
	}

	private void setRawRate (double i)
	{
		if (i != rate) {
			rate = i;
			dirty = true;
		}
	}

	public double getXRelativeRate(CurrencyType type)
	{
		return getXRelativeRate(type.getDecimalPlaces());
	}
	
	
	public double getXRelativeRate (int other)
	{
		// Example: raw rate 1 on a 0-place currency, asked for 2 places, gives 1*10^2 = 100.
		return rate*Math.pow((double) 10, (double) other - decimalPlaces);
	}

	public void setXRelativeRate (double i, CurrencyType other)
	{
		// This is the inverse of getXRelativeRate: a rate of 100 against a 2-place type, set on a
		// 0-place type, stores 100/10^2 = 1.
		double newrate = i / Math.pow ((double) 10, (double) other.getDecimalPlaces() - this.decimalPlaces);
		setRawRate(newrate);		
	}

	
	public static double getXRelativeRate(CurrencyType i, CurrencyType j, double savedrate)
	{
		return savedrate*Math.pow((double) 10, (double) i.getDecimalPlaces() - j.getDecimalPlaces());
	}
	
	public void setPrefix(String prefix) {
		// The current prefix may be null.
		if (this.prefix == null ? prefix != null : !this.prefix.equals(prefix)) {
			this.prefix = prefix;
			dirty = true;
		}
	}

	public void setSuffix(String suffix) {
		if (!suffix.equals(this.suffix)) {
			this.suffix = suffix;
			dirty = true;
		}
	}
		
	
	public long convertValue(long amount) {
		return Math.round((double) amount * rate);		
	}
	
	public long invertValue (long amount)
	{
		return Math.round((double) amount / rate);
	}
	
	public boolean isDirty() {return dirty;}
	public void resetDirtyFlags() { dirty = false;}

 	void convertToNewBase (CurrencyType newBase)
 	{
 		// Example: raw rates of 0.9 here and 0.8 on the new base give 1.125; CurrencyTable calls
 		// this before it resets the new base's own rate.
 		double newrate = rate / newBase.getRawRate();
 		setRawRate(newrate);
 	}	
	
	public String toString() {
		return id + ' ' + name;
	}
	
	/**
	 * The rate is stored as given, with no rescaling, and the new object starts out not dirty.
	 */
	public CurrencyType(String id, String name, double rate, int decimals, String prefix, String suffix, String ticker) {
		super();

		this.id = id;
		this.name = name;
		this.rate = rate;
		this.decimalPlaces = decimals;
		this.prefix = prefix;
		this.suffix = suffix;
		this.tickerSymbol = ticker;
	}

}
