/*
 * Copies the main date into the taxable date when that field loses focus, but only for a
 * transaction whose id is negative.
 */
package com.welvevia.apps.moneydance.view.gui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class BankTransactionEditorTaxableDateFocusAdapter extends FocusAdapter {
    private final BankTransactionEditor editor;

    public void focusLost(FocusEvent e) {
	// With no transaction, or with an id of zero or more, the taxable date is left as typed.
	if(editor.currentTransaction == null || editor.currentTransaction.getId() >= 0)
	    return;
	editor.taxableDateField.setDate(editor.dateField.getDate());
    }

    BankTransactionEditorTaxableDateFocusAdapter(final BankTransactionEditor editor) {
	this.editor = editor;
	init(editor);
    }

    private final void init(BankTransactionEditor bte) {

    }
}
