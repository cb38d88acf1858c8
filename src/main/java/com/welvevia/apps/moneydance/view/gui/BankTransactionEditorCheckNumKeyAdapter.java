/*
 * Lets the check-number combo box be stepped from the keyboard: minus or underscore lowers an
 * integer value by one, and plus or equals raises it. Plus or equals on empty text fills in the
 * transaction set's next check number instead. keyTyped swallows the same keys while the text is
 * an integer, so they are never inserted into the field.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.util.StringUtils;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

class BankTransactionEditorCheckNumKeyAdapter extends KeyAdapter {
    private final BankTransactionEditor editor;

    public void keyTyped(KeyEvent ke) {
	char c = ke.getKeyChar();
	if(c == '-' || c == '_' || c == '=' || c == '+') {
	    JTextField tf = (JTextField) editor.checkNumField.getEditor().getEditorComponent();
	    String s = String.valueOf(editor.checkNumField.getEditor().getItem());
	    if(!StringUtils.isInteger(s)) // Don't allow names like 10-3
		return;
	    // Only reached for integer text; other text keeps the character and it is typed as usual.
	    ke.consume();
	}
    }

    public void keyPressed(KeyEvent ke) {
	char c = ke.getKeyChar();
	if(c == '-' || c == '_') {
	    JTextField tf = (JTextField) editor.checkNumField.getEditor().getEditorComponent();
	    String s = String.valueOf(editor.checkNumField.getEditor().getItem());

	    if(StringUtils.isInteger(s)) {
		try {
		    ke.consume();
		    // The event is consumed before the text is replaced, so "12" becomes "11" with no
		    // minus sign added.
		    tf.setText(String.valueOf(Integer.parseInt(s) - 1));
		} catch(Throwable t) {
		    t.printStackTrace();
		}
	    }
	}
	else if(c == '=' || c == '+') {
	    JTextField tf = (JTextField) editor.checkNumField.getEditor().getEditorComponent();
	    String s = String.valueOf(editor.checkNumField.getEditor().getItem());

	    if(StringUtils.isInteger(s)) {
		try {
		    ke.consume();
		    // For example "12" becomes "13".
		    tf.setText(String.valueOf(Integer.parseInt(s) + 1));
		} catch(Throwable t) {
		    t.printStackTrace();
		}
	    }
	    else if(s.length() == 0) {
		ke.consume();
		// Empty text has no number to step from, so the set's next check number is used as the
		// starting value.
		tf.setText(editor.transactionSet.getNextCheckNumber());
	    }
	}	    
    }

    BankTransactionEditorCheckNumKeyAdapter(final BankTransactionEditor editor) {
	this.editor = editor;
	init(editor);
    }

    private final void init(BankTransactionEditor bte) {

    }
}
