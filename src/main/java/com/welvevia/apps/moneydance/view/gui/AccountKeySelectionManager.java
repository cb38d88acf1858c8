/*
 * Implements type-ahead for a combo box of accounts. Keys typed within a second of each other
 * build an upper-cased prefix, and each character is compared with the first letter of successive
 * levels of the account's name path from getAllAccountNames. selectionForKey scans the whole model
 * and prefers an exact match, then the first account whose path is shorter than the prefix, then
 * the first whose leading names match.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.model.Account;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class AccountKeySelectionManager implements JComboBox.KeySelectionManager
{
    /**
     * Starting at 0 means the first key always begins a new prefix.
     */
    private long lastKeyHit = 0L;
    private String lastPrefix = "";
    private JComponent componentToRepaint = null;
    
    // Compares each prefix character with the first letter of the matching name level.
    // 0 = no match, 1 = prefix matches but there are more names, 2 = exact match,
    // 3 = prefix is longer than the name list
    private final int nameMatches (String[] nameList, String prefix)
    {
        int result = 0;
        // With prefix "AB": ["Assets", "Bank"] gives 2, ["Assets", "Bank", "Cash"] gives 1,
        // ["Assets"] gives 3 and ["Bank"] gives 0; an empty prefix skips the loop and gives 0.
        for (int i=0; i<prefix.length(); i++) {
            if (i >= nameList.length) {
                result = 3;
                break;
            } else {
                if (nameList[i].length() > 0 && prefix.charAt(i) == nameList[i].charAt(0)) {
                    result = 2;
                    continue;
                } else {
                    result = 0;
                    break;
                }
            }
        }
        // An exact match needs as many name levels as prefix characters.
        if (result == 2 && nameList.length != prefix.length()) {
            result = 1;
        }
        return result;
    }
    
	public int selectionForKey(char theKey, ComboBoxModel comboModel)
	{
	    // More than 1000 ms since the previous key discards the old prefix.
	    if (System.currentTimeMillis() > (this.lastKeyHit+1000))
	        this.lastPrefix = "";
	    this.lastPrefix += theKey;
	    this.lastPrefix = this.lastPrefix.toUpperCase();
	    this.lastKeyHit = System.currentTimeMillis();
	    // A prefix of only spaces returns -1, which tells JComboBox to leave the selection
	    // unchanged.
	    if (this.lastPrefix.trim().length() <= 0)
	        return -1;

		int firstIndex = -1;
		int secondIndex = -1;
		int result = -1;
		for (int i=0; i<comboModel.getSize(); i++) {
		    String[] names = ((Account)(comboModel.getElementAt(i))).getAllAccountNames();
		    int matchValue = this.nameMatches(names, this.lastPrefix);
		    if (matchValue == 0) {
		        // no match
		    } else if (matchValue == 2) {
		        //perfect match
		        if (this.componentToRepaint != null)
		            this.componentToRepaint.repaint();
		        // An exact match ends the scan at once, while partial matches only record the
		        // first index of each kind.
		        return i;
		    } else if (matchValue == 1) {
		        //prefix matches the leading names only
		        if (firstIndex < 0)
		            firstIndex = i;
		    } else if (matchValue == 3) {
		        //prefix is longer than the name list
		        if (secondIndex < 0)
		            secondIndex = i;
		    }
		}
		// Checking secondIndex before firstIndex gives a path shorter than the prefix priority
		// over a leading-name match.
		if (result < 0 && secondIndex >= 0) {
		    result = secondIndex;
		    if (this.componentToRepaint != null)
		        this.componentToRepaint.repaint();
		}
		if (result < 0 && firstIndex >= 0) {
		    result = firstIndex;
		    if (this.componentToRepaint != null)
		        this.componentToRepaint.repaint();
		}
		return result;
	}
	
	public AccountKeySelectionManager (JComponent componentToRepaint) 
	{
	    super();
	    this.componentToRepaint = componentToRepaint;
	}
	
	/**
	 * Without a component nothing is repainted on a match.
	 */
	public AccountKeySelectionManager () 
	{
	    super();
	}
}
