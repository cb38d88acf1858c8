/*
 * Asks the user for a statement's ending balance before an account is reconciled, showing the
 * given beginning balance read-only alongside it. The constructor builds two currency fields
 * formatted for the account's currency, and OK or Cancel end the modal dialog through
 * actionPerformed. Callers check wasCancelled first and read getEndBalance only when it is false.
 * canceled starts true, so closing the window any other way counts as a cancel.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.CurrencyTable;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.awt.AwtUtil;
import com.welvevia.awt.JCurrencyField;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PreReconcilerWindow extends JDialog implements ActionListener {

	private GridBagLayout gridbag = new GridBagLayout();

	/**
	 * True until OK is pressed, so dismissing the dialog through its window frame reports a
	 * cancel.
	 */
	private boolean canceled = true;
	private long beginStatementBalance = 0;

	private JButton okButton;
	private JButton cancelButton;
	private JCurrencyField beginBalanceField;
	private JCurrencyField endBalanceField;
	/**
	 * Set only by okButtonPressed, so it stays 0 after a cancel.
	 */
	private long endBalance = 0;

	public boolean wasCancelled(){ return canceled; }
	public long getEndBalance(){ return endBalance; }

	private void okButtonPressed(){
		// Reads the typed value as a long before marking success and closing.
		endBalance = endBalanceField.getValue();
		canceled = false;
		setVisible(false);
		dispose();
	}

	private void cancelButtonPressed(){
		canceled=true;
		setVisible(false);
		dispose();
	}

	/**
	 * Dispatches by event source, and events from any other source are ignored.
	 */
	public void actionPerformed( ActionEvent e ){
		if (e.getSource() == okButton ){
			okButtonPressed();
		} else if ( e.getSource() == cancelButton ){
			cancelButtonPressed();
		}
	}

	/**
	 * begin_balance is shown but cannot be edited, and the end balance starts at 0 for the user to
	 * fill in.
	 */
	public PreReconcilerWindow( MoneydanceGUI gui, Account account, long begin_balance ) {
		super( gui.getTopLevelFrame(), gui.getResources().getString("reconcile_win_title")+": "+account.getAccountName(), true );
		char decimal_char = Main.getMainController().getPreferences().getDecimalChar();
		// The grouping character is the opposite of the decimal character: ',' as the decimal
		// gives '.', and any other decimal gives ','. Both characters are passed to the currency
		// fields.
		int delim = '.';
		if ( decimal_char==',' ){
			delim = '.';
		} else {
			delim = ',';
		}

		JPanel panel;
		// Formatting uses the account's own currency, looked up in the currency table held by the
		// account's root.
		CurrencyTable currency_table = account.getRootAccount().getCurrencyTable();
		CurrencyType cur_currency_type = currency_table.getCurrencyType( account.getCurrencyType() );
		panel = new JPanel( gridbag );

		getContentPane().add( panel );
		endBalanceField = new JCurrencyField( cur_currency_type, currency_table,
		 	decimal_char, (char)delim );
		endBalanceField.setValue(0);
		beginBalanceField = new JCurrencyField( cur_currency_type, currency_table,
		 	decimal_char, (char)delim );
		beginBalanceField.setEditable(false);
		beginBalanceField.setValue( begin_balance );
		okButton = new JButton(gui.getResources().getString("ok"));
		cancelButton = new JButton(gui.getResources().getString("cancel"));
		int y =0;

		JComponent label = new JLabel(gui.getResources().getString("reconcile_header")+": "+account.getAccountName(), JLabel.CENTER);
		try {
			label.setFont(new Font("SansSerif", Font.BOLD, 18));
		} catch(Exception e){
			// if we can't set font to nice bold Swing font, not a big deal
		}
		panel.add(label, 		AwtUtil.getConstraints( 0, y++, 1, 0, 5, 1, true, true ));
		panel.add(new JLabel(gui.getResources().getString("rec_begin_balance")+": ",JLabel.LEFT),
				AwtUtil.getConstraints( 0, y, 0, 0, 1, 1, true, true ));
		panel.add(beginBalanceField, 	AwtUtil.getConstraints( 1, y++, 1, 0, 1, 1, true, true ));

		panel.add(new JLabel(gui.getResources().getString("rec_end_balance")+": ",JLabel.LEFT),
				AwtUtil.getConstraints( 0, y, 0, 0, 1, 1, true, true ));
		panel.add(endBalanceField, 	AwtUtil.getConstraints( 1, y++, 1, 0, 1, 1, true, true ));

		// The buttons go in a nested panel placed on the row after the balance fields.
		JPanel button_panel = new JPanel( gridbag );
		button_panel.add( okButton,     AwtUtil.getConstraints( 0, 0, 1, 0, 1, 1, false, false ));
		button_panel.add( cancelButton, AwtUtil.getConstraints( 1, 0, 1, 0, 1, 1, false, false ));
		panel.add(button_panel, AwtUtil.getConstraints( 0, y, 1, 0, 2, 1, true, false ));

		okButton.addActionListener( this );
		cancelButton.addActionListener( this );

		// Pads 20 pixels in width and 40 in height, then centres the dialog on screen; for
		// example, a 300x200 preferred size on a 1280x1024 screen gives 320x240 at (480, 392).
		Dimension size = getPreferredSize();
		setSize( size.width+20, size.height+40 );
		size = getSize();
		Dimension screenSize = getToolkit().getScreenSize();
		setLocation (screenSize.width/2 - size.width/2,
			screenSize.height/2 - size.height/2);
	}
}
