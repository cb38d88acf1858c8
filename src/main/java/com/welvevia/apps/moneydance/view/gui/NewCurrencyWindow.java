/*
 * Collects the attributes of a new currency in a modal dialog with no owner frame and, on OK,
 * builds a CurrencyType from them. The constructor lays out one label and field row per attribute
 * and registers the dialog as the listener for both buttons, and actionPerformed routes each click
 * to okButtonPressed or cancelButtonPressed. OK validates the input against the CurrencyTable
 * passed in. Only a successful OK leaves newCurrencyType set, so once the shown modal dialog
 * returns, callers read getNewCurrencyType and treat null as no currency created.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.model.CurrencyTable;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.awt.AwtUtil;
import com.welvevia.awt.JRateField;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog window that allows a user to create a new currency
 */
public class NewCurrencyWindow extends JDialog implements ActionListener {

	private JTextField idField;
	private JTextField nameField;
	private JRateField rateField;
	private JTextField tickerSymbolField;
	private JTextField prefixField;
	private JTextField suffixField;
	private JComboBox numDecimalChoice;
	private JButton okButton;
	private JButton cancelButton;
	private ResourceBundle resources;
	private CurrencyTable currencyTable;
	/**
	 * Stays null unless okButtonPressed passes every check, so cancelling or closing the window
	 * leaves it null.
	 */
	private CurrencyType newCurrencyType=null;

	/**
	 * Null means the user cancelled, closed the dialog or never got past validation.
	 */
	public CurrencyType getNewCurrencyType(){
		return newCurrencyType;
	}

	/**
	 * Checks run in order: the trimmed id must be non-empty, the rate non-zero, and the id not
	 * already in the table. The first failure shows an error and returns with the dialog still
	 * open so the user can correct it. The id is stored trimmed, so " EUR " becomes "EUR", while
	 * name, prefix, suffix and ticker are taken exactly as typed.
	 */
	private void okButtonPressed(){
		String id = idField.getText().trim();
		if ( id.length() <=0 ){
			JOptionPane.showMessageDialog( this, resources.getString("empty_currency_id_msg"), resources.getString("error"), JOptionPane.ERROR_MESSAGE );
			return;
		}

		double value  = rateField.getValue();
		if ( value == 0 ){
			JOptionPane.showMessageDialog( this, resources.getString("got_zero_rate"), resources.getString("error"), JOptionPane.ERROR_MESSAGE );
			return;
		}
		// The duplicate lookup uses the trimmed id, and a null result is required before a
		// currency is created.
		CurrencyType check_type = currencyTable.getCurrencyType( id );
		if ( check_type != null ){
			JOptionPane.showMessageDialog( this, resources.getString("currency_id_exists_msg"), resources.getString("error"), JOptionPane.ERROR_MESSAGE );
			return;
		}
		// The cast holds because the combo box contains only the Integer items 0 to 5, and with
		// the first item selected initially, zero decimal places is the default.
		newCurrencyType = new CurrencyType( id, nameField.getText(), value,
			((Integer)numDecimalChoice.getSelectedItem()).intValue(),
			prefixField.getText(), suffixField.getText(), tickerSymbolField.getText() );
		// Records the entered rate relative to the table's base currency, in addition to passing
		// it to the constructor.
		newCurrencyType.setXRelativeRate( value, currencyTable.getBaseType() );
		// Hiding ends the modal wait of the caller that showed the dialog, and dispose then frees
		// the window resources.
		setVisible(false);
		dispose();
	}

	private void cancelButtonPressed(){
		newCurrencyType=null;
		setVisible(false);
		dispose();
	}

	/**
	 * Both buttons share this listener, so the event source decides which handler runs and events
	 * from any other source are ignored.
	 */
	public void actionPerformed( ActionEvent e ){
		if (e.getSource() == okButton ){
			okButtonPressed();
		} else if ( e.getSource() == cancelButton ){
			cancelButtonPressed();
		}
	}

	/**
	 * The title and all labels come from the preferences' resource bundle, and the rate field
	 * receives the user's decimal character from preferences.
	 */
	public NewCurrencyWindow(CurrencyTable ct) {
		super((Frame)null, com.welvevia.apps.moneydance.controller.Main.getMainController().getPreferences().getResources().getString("new_currency_win_title"), true);
				resources = Main.getMainController().getPreferences().getResources();
		currencyTable = ct;

		char decimal_char = Main.getMainController().getPreferences().getDecimalChar();
		int delim = '.';
		if ( decimal_char==',' ){
			delim = '.';
		} else {
			delim = ',';
		}
		idField = new JTextField("");
		nameField = new JTextField("", 20);
		rateField = new JRateField( decimal_char );
		tickerSymbolField = new JTextField();
		prefixField = new JTextField();
		suffixField = new JTextField();
		numDecimalChoice = new JComboBox( new Integer[]{new Integer(0), new Integer(1),
								new Integer(2), new Integer(3),
								new Integer(4), new Integer(5)} );
		okButton = new JButton( resources.getString("ok") );
		cancelButton = new JButton( resources.getString("cancel") );

		// y is the current grid row: each label goes in column 0 of row y and its field in column
		// 1 with y++, so the next pair starts on the next row.
		int y =0;
		JPanel panel = new JPanel(new GridBagLayout());
		getContentPane().add(panel);

		panel.add(
			new JLabel( resources.getString( "currency_id" )
				+":  ", JLabel.RIGHT),
				AwtUtil.getConstraints(0,y,0,1,1,1,true,true));
		panel.add(idField, AwtUtil.getConstraints(1,y++,1,1,1,1,true,false));

		panel.add(
			new JLabel( resources.getString("currency_name")
				+ ":  ", JLabel.RIGHT),
				AwtUtil.getConstraints(0,y,0,1,1,1,true,true));
		panel.add(nameField, AwtUtil.getConstraints(1,y++,1,1,1,1,true,false));

		panel.add(
			new JLabel(resources.getString("currency_rate")
				+ ":  ", JLabel.RIGHT),
				AwtUtil.getConstraints(0,y,0,1,1,1,true,true));
		panel.add(rateField, AwtUtil.getConstraints(1,y++,1,1,1,1,true,false));

		panel.add(
			new JLabel(resources.getString("currency_ticker")
				+ ":  ", JLabel.RIGHT),
				AwtUtil.getConstraints(0,y,0,1,1,1,true,true));
		panel.add(tickerSymbolField, AwtUtil.getConstraints(1,y++,1,1,1,1,true,false));

		panel.add(
			new JLabel(resources.getString("currency_prefix")
				+ ":  ",JLabel.RIGHT),
				AwtUtil.getConstraints(0,y,0,1,1,1,true,true));
		panel.add(prefixField, AwtUtil.getConstraints(1,y++,1,1,1,1,true,false));

		panel.add(
			new JLabel(resources.getString( "currency_suffix")
				+ ":  ", JLabel.RIGHT),
				AwtUtil.getConstraints(0,y,0,1,1,1,true,true));
		panel.add(suffixField, AwtUtil.getConstraints(1,y++,1,1,1,1,true,false));

		panel.add(
			new JLabel(resources.getString("currency_num_decimal_points")
				+ ":  ", JLabel.RIGHT),
				AwtUtil.getConstraints(0,y,0,1,1,1,true,true));
		panel.add(numDecimalChoice, AwtUtil.getConstraints(1,y++,1,1,1,1,true,false));

		// The OK and Cancel buttons sit side by side in their own panel on the row after the last
		// field.
		JPanel button_panel = new JPanel( new GridBagLayout() );
		panel.add(button_panel, AwtUtil.getConstraints(0,y++,1,0,2,1,true,true) );
		button_panel.add( okButton, AwtUtil.getConstraints(0,0,1,0,1,1,false,false));
		button_panel.add( cancelButton, AwtUtil.getConstraints(1,0,1,0,1,1,false,false));
		cancelButton.addActionListener( this );
		okButton.addActionListener( this );

		// Pads the preferred size by 40 pixels each way, then centres the dialog on screen; for
		// example, a 400x300 preferred size on a 1920x1080 screen gives 440x340 at (740, 370).
		Dimension size = getPreferredSize();
		setSize(size.width+40, size.height+40);
		size = getSize();
		Dimension screenSize = getToolkit().getScreenSize();
		setLocation (screenSize.width/2 - size.width/2, screenSize.height/2 - size.height/2);
	}
}
