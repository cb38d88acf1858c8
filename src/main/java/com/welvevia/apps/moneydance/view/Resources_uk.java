package com.welvevia.apps.moneydance.view;

import com.welvevia.util.StreamTable;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Resource bundle backed by a StreamTable read from a dictionary file on the system class path.
 */
public class Resources_uk extends ResourceBundle
{
	private StreamTable resourceTable = new StreamTable();
	
	public Resources_uk () {
		this("com/welvevia/apps/moneydance/view/resources/uk_english.dict");
	}
	
	/**
	 * A read failure is only logged, so the bundle stays usable but empty and every lookup yields
	 * "???".
	 */
	public Resources_uk (String resourceFileName) {
		try {
		    resourceTable.readFrom(ClassLoader.getSystemResourceAsStream(resourceFileName));
		} catch (Exception exception) {
			System.err.println("Error reading resources: " + exception);
		}
	}
	public Enumeration getKeys() { return resourceTable.keys(); }
	/**
	 * Never throws for an unknown key; returns "???" so missing translations show up in the UI
	 * instead of failing.
	 */
	protected Object handleGetObject(String key) throws MissingResourceException {
		Object value = resourceTable.get(key);
		if (value == null) {
		    value = "???";
		}
		return value;
	}

}
