/*
 * Adds two date shortcuts to the transaction editor's date and taxable-date fields, each needing
 * Alt, Control or Meta held: Y synchronizes the two dates, and T sets the field that received the
 * key to today.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.awt.JDateField;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class BankTransactionEditorDateKeyAdapter extends KeyAdapter {
    private final BankTransactionEditor editor;

    public void keyPressed(KeyEvent e) {
	// Only these two fields pass this test, so the cast to JDateField below always holds.
	if(e.getSource() == editor.dateField || e.getSource() == editor.taxableDateField) {
	    if(e.getKeyCode() == KeyEvent.VK_Y && (e.isAltDown() || e.isControlDown() || e.isMetaDown()))
		editor.synchronizeDates();
	    else if(e.getKeyCode() == KeyEvent.VK_T && (e.isAltDown() || e.isControlDown() || e.isMetaDown()))
		editor.setDateToToday((JDateField) e.getSource());
	}
    }

    BankTransactionEditorDateKeyAdapter(final BankTransactionEditor editor) {
	this.editor = editor;
	init(editor);
    }

    private final void init(BankTransactionEditor bte) {

    }
}
