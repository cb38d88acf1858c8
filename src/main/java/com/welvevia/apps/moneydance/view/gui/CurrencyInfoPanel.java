/*
 * Lists the currencies of a CurrencyTable in a JList backed by a CurrencyModel, with fields that
 * show and edit the selected currency. Each change of selection goes through itemSelected, which
 * first writes the edited fields back into the currency shown before (savePreviousValue) and then
 * loads the new one. Because of this, currentCurrency always holds the currency whose edits are
 * still pending. The buttons add a currency through NewCurrencyWindow, delete the selected one
 * unless it is the base or used by an account, or make the current one the base. Owners call
 * goingAway to flush pending edits and unregister the model.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.CurrencyTable;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.awt.AwtUtil;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** 
 * A panel that allows a user to select and edit a currency type.
 */
public class CurrencyInfoPanel extends JPanel implements
	ListSelectionListener, ActionListener {
	private CurrencyModel currencyModel;
	private CurrencyTable currencyTable;
	/**
	 * May be null, in which case accountHasCurrency finds no accounts and deletion is not blocked
	 * by account usage.
	 */
	private RootAccount rootAccount;
	private JList currencyList;
	private JTextField idField;
	private JTextField nameField;
	/**
	 * The rate is edited and shown relative to the table's base currency.
	 */
	private RateEditor rateField;
	private JTextField tickerSymbolField;
	private JTextField prefixField;
	private JTextField suffixField;
	private JTextField numDecimalField;
	private JButton deleteCurrencyButton;
	private JButton newCurrencyButton;
	private JButton setBaseButton;
	/**
	 * May be null; actionPerformed then ignores the delete button.
	 */
	private MoneydanceGUI moneydanceGUI;
	private JLabel baseLabel;
	private ResourceBundle resources;
	// this is here so we can get at the last selected currency
	private CurrencyType currentCurrency = null;

	/**
	 * Returns null when the list has no selection.
	 */
	public CurrencyType getSelectedCurrency() {
		java.lang.Object obj = currencyList.getSelectedValue();
		return (CurrencyType) obj;
	}

	/**
	 * Edits are saved before the model detaches, so they reach the table while the list is still
	 * in sync.
	 */
	public void goingAway() {
		savePreviousValue();
		currencyModel.goneAway();
	}

	/**
	 * The selected item is checked in this order: nothing selected gives a beep, the base currency
	 * cannot be removed, and a currency still used by any account under rootAccount cannot be
	 * removed.
	 */
	private synchronized void deleteCurrencyButtonPressed() {
		Object obj = currencyList.getSelectedValue();

		CurrencyType currency = (CurrencyType) obj;

		if (currency == null) {
			this.getToolkit().beep();
			return;
		}

		// you can't delete the current base type
		if (currency == currencyTable.getBaseType()) {
			// This branch is chosen by whether a GUI was given to the constructor; without one the
			// message uses a plain JOptionPane error dialog.
			if (this.moneydanceGUI != null) {
				this.moneydanceGUI.showErrorMessage(
					resources.getString("cannot_remove_currency2"));
			} else {
				JOptionPane.showMessageDialog(null,
					resources.getString("cannot_remove_currency2"),
					resources.getString("error"), JOptionPane.ERROR_MESSAGE);
			}

			return;
		}

		// make sure there is no account with this type
		if (accountHasCurrency(this.rootAccount, currency)) {
			this.moneydanceGUI.showErrorMessage(
				resources.getString("cannot_remove_currency1"));
			return;
		}

		// After removal, itemSelected saves the fields into currentCurrency, which is still the
		// removed object, and then reloads from whatever the list now selects.
		currencyTable.removeCurrencyType(currency);

		// refresh the screen
		this.itemSelected();

		currencyList.validate();

		currencyList.repaint();
	}

	// try to find an account with the specified currency type
	private boolean accountHasCurrency(Account root, CurrencyType type) {
		// With no root there are no accounts to check, so false is returned.
		if (root == null) return false;

		for (int i = 0; i < root.getSubAccountCount(); i++) {
			Account acct = root.getSubAccount(i);

			// Matches by comparing the account's currency ID string with the type's ID, checking
			// each child and then that child's subtree, depth-first.
			if (acct.getCurrencyType().equals(type.getID())) {
				return true;
			}

			if (accountHasCurrency(acct, type)) {
				return true;
			}
		}

		return false;
	}

	private void newCurrencyButtonPressed() {
		currencyList.getSelectedValue();

		NewCurrencyWindow wind = new NewCurrencyWindow(currencyTable);
		wind.setVisible(true);

		// Null means the window produced no new currency, so the table is left unchanged.
		CurrencyType newType = wind.getNewCurrencyType();

		if (newType != null) {
			currencyTable.addCurrencyType(newType);

			// Selecting the new entry and then calling itemSelected saves the previous currency's
			// edits and loads the new currency into the fields.
			currencyList.setSelectedValue(newType, true);
			this.itemSelected();
		}

		currencyList.validate();

		currencyList.repaint();
	}

	private void setBaseButtonPressed() {
		// With no currency loaded there is nothing to promote, so the panel only beeps.
		if (currentCurrency == null) {
			this.getToolkit().beep();
			return;
		}

		currencyTable.setBaseType(currentCurrency);

		// Once a currency becomes the base, its rate against the base, which is now itself, is
		// shown as 1.0.
		this.rateField.setValue(currentCurrency,
			currencyTable.getBaseType(), 1.0);

		this.baseLabel.setText(currentCurrency.toString());
	}

	/**
	 * Only name, rate, ticker, prefix and suffix are written back; ID and decimal places are
	 * read-only fields.
	 */
	private void savePreviousValue() {
		CurrencyType type;

		// first, save the previous state
		if (this.currentCurrency == null) return;

		// now set up the information for this entry

		type = this.currentCurrency;

		type.setName(nameField.getText());
		// The rate is stored relative to whatever the base is at save time.
		type.setXRelativeRate(rateField.getValue(), currencyTable.getBaseType());
		type.setTickerSymbol(tickerSymbolField.getText());
		type.setPrefix(prefixField.getText());
		type.setSuffix(suffixField.getText());

		// The model is rebuilt so the list shows a changed name straight away.
		this.currencyModel.resynchronize();
	}

	// user wants to select an item
	private void itemSelected() {
		// remember the old info
		this.savePreviousValue();

		// set it up for the new one
		this.currentCurrency = getSelectedCurrency();

		// With no selection, every field is cleared and locked, and the rate shows the base
		// against itself at 1.0.
		if (this.currentCurrency == null) {
			idField.setText("");
			nameField.setText("");
			nameField.setEditable(false);
			rateField.setValue(currencyTable.getBaseType(),
				currencyTable.getBaseType(), 1.0);
			tickerSymbolField.setText("");
			tickerSymbolField.setEditable(false);
			prefixField.setText("");
			prefixField.setEditable(false);
			suffixField.setText("");
			suffixField.setEditable(false);
			numDecimalField.setText("");

			return;
		}

		// now set up the information for this entry

		this.idField.setText("" + this.currentCurrency.getID());
		this.nameField.setText(this.currentCurrency.getName());
		this.nameField.setEditable(true);
		// The rate is displayed relative to the current base currency.
		this.rateField.setValue(this.currentCurrency,
			this.currencyTable.getBaseType(),
			this.currentCurrency.getXRelativeRate(
			this.currencyTable.getBaseType()));

		this.tickerSymbolField.setText(
			this.currentCurrency.getTickerSymbol());
		this.tickerSymbolField.setEditable(true);

		this.prefixField.setText(this.currentCurrency.getPrefix());
		this.prefixField.setEditable(true);

		this.suffixField.setText(this.currentCurrency.getSuffix());
		this.suffixField.setEditable(true);

		this.numDecimalField.setText(
			"" + this.currentCurrency.getDecimalPlaces());
	}

	// ActionListener interface
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == this.newCurrencyButton) {
			this.newCurrencyButtonPressed();
		} else if (this.moneydanceGUI != null &&
			e.getSource() == this.deleteCurrencyButton) {
			this.deleteCurrencyButtonPressed();
		}
		else if (e.getSource() == this.setBaseButton) {
			this.setBaseButtonPressed();
		}
	}

	// ListSelectionListener interface
	public synchronized void valueChanged(ListSelectionEvent e) {
		// Events from other sources and intermediate events fired while the selection is still
		// changing are ignored, so itemSelected runs once per settled selection.
		if (e.getSource() != this.currencyList ||
			e.getValueIsAdjusting()) return;

		this.itemSelected();
	}

	public CurrencyInfoPanel(CurrencyTable table, RootAccount root,
		MoneydanceGUI gui) {
		this.currencyTable = table;
		this.rootAccount = root;
		this.moneydanceGUI = gui;

		this.setLayout(new GridBagLayout());
		this.setBorder(new EtchedBorder());

		// The resources come from the main controller's preferences, not from the gui argument,
		// which may be null.
		resources = Main.getMainController().getPreferences().getResources();

		this.currencyModel = new CurrencyModel(table);
		this.currencyList = new JList(currencyModel);

		char decimalChar =
			Main.getMainController().getPreferences().getDecimalChar();
		char thousandsChar = decimalChar == ',' ? '.' : ',';

		// This label shows the base at construction time and is later updated only by
		// setBaseButtonPressed.
		this.baseLabel = new JLabel(table.getBaseType().toString(),
			JLabel.LEFT);

		this.idField = new JTextField("");
		this.idField.setEditable(false);

		this.nameField = new JTextField("", 20);
		this.rateField = new RateEditor(table);

		this.tickerSymbolField = new JTextField();
		this.prefixField = new JTextField();
		this.suffixField = new JTextField();
		this.numDecimalField = new JTextField("");
		this.numDecimalField.setEditable(false);

		this.newCurrencyButton = new JButton(resources.getString("new..."));
		this.deleteCurrencyButton = 
			new JButton(resources.getString("delete_currency"));
		this.setBaseButton = new JButton(
			resources.getString("set_base_currency"));

		// Row counter for the grid: the base panel takes row 0, the seven field rows take 1 to 7
		// and the three buttons take 8 to 10. That leaves y at 11, so the list added later spans
		// rows 1 to 10.
		int y = 0;

		// information about the current base type

		// info panel
		JPanel basePanel = new JPanel(new GridBagLayout());
		this.add(basePanel, AwtUtil.getConstraints(0, y++,
			1, 1, 3, 1, true, true));

		basePanel.add(new JLabel(resources.getString("base_currency")
			+ ": ", SwingConstants.RIGHT),
			AwtUtil.getConstraints(0, 0, 1, 1, 1, 1, true, true));

		basePanel.add(this.baseLabel, AwtUtil.getConstraints(1, 0,
			1, 1, 1, 1, true, true));

		this.add(new JLabel(resources.getString("currency_id") +
			":  ", JLabel.RIGHT), AwtUtil.getConstraints(1, y,
			0, 1, 1, 1, true, true));
		this.add(this.idField, AwtUtil.getConstraints(2, y++,
			1, 1, 1, 1, true, false));

		this.add(new JLabel(resources.getString("currency_name") +
			":  ", JLabel.RIGHT), AwtUtil.getConstraints(1, y,
			0, 1, 1, 1, true, true));
		this.add(this.nameField, AwtUtil.getConstraints(2, y++,
			1, 1, 1, 1, true, false));

		this.add(new JLabel(resources.getString("currency_rate")
			+ ":  ", JLabel.RIGHT), AwtUtil.getConstraints(1, y, 0,
			1, 1, 1, true, true));
		this.add(this.rateField, AwtUtil.getConstraints(2, y++,
			1, 1, 1, 1, true, false));

		this.add(new JLabel(resources.getString("currency_ticker")
			+ ":  ", JLabel.RIGHT), AwtUtil.getConstraints(1, y, 0,
			1, 1, 1, true, true));
		this.add(this.tickerSymbolField, AwtUtil.getConstraints(2, y++,
			1, 1, 1, 1, true, false));

		this.add(new JLabel(resources.getString("currency_prefix")
			+ ":  ", JLabel.RIGHT), AwtUtil.getConstraints(1, y,
			0, 1, 1, 1, true, true));
		this.add(this.prefixField, AwtUtil.getConstraints(2, y++,
			1, 1, 1, 1, true, false));

		this.add(new JLabel(resources.getString("currency_suffix")
			+ ":  ", JLabel.RIGHT), AwtUtil.getConstraints(1, y, 0,
			1, 1, 1, true, true));
		this.add(this.suffixField, AwtUtil.getConstraints(2, y++,
			1, 1, 1, 1, true, false));

		this.add(new JLabel(resources.getString("currency_num_decimal_points")
			+ ":  ", JLabel.RIGHT), AwtUtil.getConstraints(1, y, 0, 1, 1,
			1, true, true));
		this.add(this.numDecimalField, AwtUtil.getConstraints(2, y++,
			1, 1, 1, 1, true, false));

		this.add(this.newCurrencyButton,
			AwtUtil.getConstraints(1, y++, 1, 0, 2, 1, true, true));
		this.add(this.deleteCurrencyButton,
			AwtUtil.getConstraints(1, y++, 1, 0, 2, 1, true, true));

		this.add(this.setBaseButton,
			AwtUtil.getConstraints(1, y++, 1, 0, 2, 1, true, true));

		// currency list on the left, spanning the field rows
		this.add(new JScrollPane(currencyList),
			AwtUtil.getConstraints(0, 1, 0, 1, 1, y - 1, true, true, 10, 4));

		// fill remainder space
		this.add(new JPanel(new GridBagLayout()), AwtUtil.getConstraints(
			y, 0, 1, 0, 3, 1, true, true));

		// Listeners are attached only after every field exists, because itemSelected writes to all
		// of them.
		currencyList.addListSelectionListener(this);

		this.deleteCurrencyButton.addActionListener(this);
		this.newCurrencyButton.addActionListener(this);
		this.setBaseButton.addActionListener(this);
	}
}
