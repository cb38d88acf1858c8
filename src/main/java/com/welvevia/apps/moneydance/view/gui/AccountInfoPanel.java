/*
 * Abstract account editor used by AccountInfoWindow; saveEdits returning false keeps that dialog
 * open.
 */
package com.welvevia.apps.moneydance.view.gui;

import java.util.Hashtable;

import javax.swing.JPanel;

public abstract class AccountInfoPanel extends JPanel
{
	public abstract boolean saveEdits ();
	public abstract void goneAway ();
	public abstract void setDataFromHashtable (Hashtable table);
	public abstract void saveDataToHashtable (Hashtable table);
}
