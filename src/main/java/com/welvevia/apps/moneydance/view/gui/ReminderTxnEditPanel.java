/*
 * Lets the user edit a bank transaction that a reminder will create, with the split list, amounts,
 * accounts, check number and memo laid out in Swing controls. populateFields copies a
 * BankTransaction into the widgets and a working list of split copies. The user edits those
 * controls, and saveTransaction writes them back into a transaction and repopulates from it.
 * saveTransaction reads the splits list before anything else sets it, so populateFields must run
 * first; editSplits also relies on the transaction it stored. commitMode decides whether date
 * fields exist and whether the next-check-number placeholder is resolved.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.controller.UserPreferences;
import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.BankTransaction;
import com.welvevia.apps.moneydance.model.CurrencyTable;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.apps.moneydance.model.ExpenseAccount;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.apps.moneydance.model.SplitTransaction;
import com.welvevia.apps.moneydance.model.Transaction;
import com.welvevia.awt.AwtUtil;
import com.welvevia.awt.JCurrencyField;
import com.welvevia.awt.JDateField;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Date;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

public class ReminderTxnEditPanel 
  extends JPanel
  implements ActionListener, FocusListener, ItemListener
{

	private JDateField dateField;
	/**
	 * Created and read only when commitMode is true, like dateField.
	 */
	private JDateField taxableDateField;
	private JComboBox primaryAcctChoice, secondaryAcctChoice;
	private JTextField descriptionField;
	private JCurrencyField debitAmountField, creditAmountField;
	private JComboBox checkNumField;
	private JTextArea memoField;
	private AccountListModel primaryAccountModel, secondaryAccountModel;
	private JButton splitsButton;
	private EditTransactionListener listener;
	/**
	 * Last transaction given to populateFields; editSplits hands it to the split editor and reads
	 * its source account id.
	 */
	private BankTransaction currentTxn;
	private RootAccount rootAccount;	
	private MoneydanceGUI moneydanceGUI;
	/**
	 * Set while the split editor is open so a second trigger, by click or Ctrl+S, returns at once
	 * instead of opening another editor.
	 */
	private boolean editingSplits = false;
	/**
	 * Working copies of the transaction's splits; they reach a transaction only through
	 * saveTransaction.
	 */
	private Vector splits = null;
	
	/**
	 * Plain button label; setSplitsLabel appends the split count to it.
	 */
	private String splitStr;
	/**
	 * True only when the three-argument constructor is passed true; adds the date fields and
	 * resolves the check-number placeholder.
	 */
	private boolean commitMode = false;
	
	private long getTransactionAmount()
	{
		// Credit minus debit, so a debit gives a negative amount: debit 1500 and credit 0 give
		// -1500.
		return 0-debitAmountField.getValue() + creditAmountField.getValue();
	}
	
	
	public void populateFields(BankTransaction txn)
	{
		currentTxn = txn;

		//  == Determine the appropriate accounts, if a source/dest account can't be found
		//  == select the 'first'
		secondaryAcctChoice.setEnabled(true);
		// The destination account is shown as the primary account and the source account as the
		// secondary one.
		Account primaryAccount = rootAccount.getAccountById(txn.getDestAccountId());
		if (primaryAccount != null)
		{
			primaryAcctChoice.setSelectedItem(primaryAccount);
		}
		else
		{
			// An empty primary list makes setSelectedIndex(0) throw, and the exception is
			// swallowed so the rest of the fields still fill.
			try
			{
				primaryAcctChoice.setSelectedIndex(0);
			}
			catch (Exception ex) {}
		}
		// A split transaction has no single secondary account, so the choice is disabled and
		// cleared.
		if (txn.getSplitCount() > 0)
		{
			secondaryAcctChoice.setEnabled(false);
			secondaryAccountModel.setSelectedAccount(null);
		}
		else
		{
			// A negative id means no source account is set yet, so the first secondary entry is
			// selected instead.
			int secondAcctId = txn.getSourceAccountId();
			if (secondAcctId < 0)
			{
				// no secondary account available yet: create an unnamed expense account
				if (secondaryAccountModel.getSize() <= 0)
				{
					// An unnamed expense account is added only when the secondary list is empty,
					// so that index 0 below has an entry to select.
					rootAccount.addSubAccount(new ExpenseAccount("", -1, rootAccount.getCurrencyTable().getBaseType().getID(),null, null, rootAccount));
				}		
				secondaryAccountModel.setSelectedAccountIndex(0);
			}
			else
			{
				secondaryAccountModel.setSelectedAccount(rootAccount.getAccountById(secondAcctId));
			}
		}
		secondaryAcctChoice.repaint();
		// set the date/tax date
		if (commitMode)
		{
			// A date of zero or less counts as unset and is replaced by today.
			if (txn.getDate() > 0)
			{
				dateField.setDate(new Date(txn.getDate()));
			}
			else
			{
				dateField.setDate(new Date());
			}
			if (txn.getTaxableDate() > 0)
			{
				taxableDateField.setDate(new Date(txn.getTaxableDate()));
			}
			else
			{
				taxableDateField.setDate(new Date());
			}
		}
		descriptionField.setText(txn.getDescription());
		checkNumField.setSelectedItem(txn.getCheckNumber());
		if (commitMode)
		{
			// String.valueOf turns a null selection into "null", so the startsWith test below
			// never sees null.
			String chkNum = String.valueOf(checkNumField.getSelectedItem());
			if (chkNum.startsWith("<") && chkNum.endsWith(">"))
			{
				// want to change to next sequential check #.
				checkNumField.setSelectedItem(((Account)primaryAcctChoice.getSelectedItem()).getNextCheckNumber());
			}
		}
		memoField.setText(txn.getMemo());
		long amt = txn.getAmount();
		// The sign picks the column: -1500 shows 1500 as a debit with credit blank, and an amount
		// of 0 shows 0 as a debit.
		if (amt <= 0)
		{
			debitAmountField.setValue(0-amt);
			creditAmountField.setText("");
		}
		else
		{
			debitAmountField.setText("");
			creditAmountField.setValue(amt);			
		}
		splits = new Vector();
		Transaction x = null;
		for (int i = 0; i < txn.getSplitCount(); i++)
		{
			// Duplicates with the dirty flag reset, so edits made here don't touch the
			// transaction's own splits until saveTransaction runs.
			x = txn.getSplit(i).duplicate();
			x.resetDirty();
			splits.addElement(x);
		}
		setSplitsLabel();
		if (splits.size() > 0)
		{
			// With splits the amount comes from their sum, so the amount fields are locked.
			debitAmountField.setEnabled(false);
			creditAmountField.setEnabled(false);
		}
		else
		{
			debitAmountField.setEnabled(true);
			creditAmountField.setEnabled(true);
		}
	}
	
	
	public synchronized boolean saveTransaction(BankTransaction txn)
	{
		// A null primary selection falls back to the first entry before the account is read again.
		Account acct = (Account)primaryAcctChoice.getSelectedItem();
		if (acct == null)
		{
			primaryAcctChoice.setSelectedIndex(0);
		}
		acct = (Account)primaryAcctChoice.getSelectedItem();
		// No split may draw from the primary account; on a conflict an error is shown and false is
		// returned before txn is changed.
		for (int i = 0; i < splits.size(); i++)
		{
			SplitTransaction x = (SplitTransaction)splits.elementAt(i);
			if (x.getSourceAccountId() == acct.getAccountNum())
			{
				moneydanceGUI.showErrorMessage(moneydanceGUI.getResources().getString("split_acct_conflict"));
				return false;
			}
		}
		
		if (commitMode)
		{
			txn.setDate(dateField.getDate().getTime());
			txn.setTaxableDate(taxableDateField.getDate().getTime());
		}
		
		txn.setDescription(descriptionField.getText());
		long amt = getTransactionAmount();
		txn.setCheckNumber(String.valueOf(checkNumField.getSelectedItem()));
		txn.setMemo(memoField.getText());
		// All old splits are removed first, so the result holds exactly the panel's working list.
		while (txn.getSplitCount() > 0)
		{
			txn.removeSplit(0);
		}
		if (splits == null)
		{
			splits = new Vector();
		}
		for (int i = 0; i < splits.size(); i++)
		{
			// The working split objects themselves are added; the populateFields call at the end
			// then gives the panel fresh duplicates.
			txn.addSplit((SplitTransaction)splits.elementAt(i));
		}
		txn.setDestAccountId(acct.getAccountNum());
		// Only an unsplit transaction records a secondary account; a split one gets -1, the same
		// value populateFields treats as none.
		if (txn.getSplitCount() <= 0)
		{
			acct = (Account)secondaryAcctChoice.getSelectedItem();
			if (acct == null)
			{
				secondaryAcctChoice.setSelectedIndex(0);
			}
			acct = (Account)secondaryAcctChoice.getSelectedItem();
			txn.setSourceAccountId(acct.getAccountNum());
		}
		else
		{
			txn.setSourceAccountId(-1);
		}
		
		txn.setRate(1D);
		txn.setAmount(amt);
		// Repopulating refreshes the widgets from the saved values, for example resolving a
		// check-number placeholder in commit mode.
		populateFields(txn);
		return true;		
	}	
	
	
	private synchronized void editSplits()
	{
		if (editingSplits)
			return;
		try
		{
			editingSplits = true;
			// The editor is shown with the current primary account; setVisible(true) is expected
			// to return only once it closes.
			SplitEditor splitEditor = new SplitEditor(moneydanceGUI.getTopLevelFrame(),
													   currentTxn,
													   rootAccount, 
													   moneydanceGUI, 
													   (Account)primaryAcctChoice.getSelectedItem(),
													   false);
			
				// The editor gets a separate Vector with the same elements, not the panel's own
				// list object.
				Vector s = new Vector();
				if (splits == null) splits = new Vector();
				for (Enumeration e = splits.elements(); e.hasMoreElements();)
				{
					s.addElement(e.nextElement());
				}
				splitEditor.setSplits(s);
				splitEditor.setVisible(true);
				// On cancel the splits and amount fields stay as they were; only the label is
				// refreshed.
				if (!splitEditor.wasCancelled())
				{
					// The amount becomes the sum of the accepted splits: splits of -20 and -30
					// give -50, shown as 50 debit.
					long amt = 0;
					splits = splitEditor.getSplits();
					for (Enumeration e = splits.elements(); e.hasMoreElements();)
					{
						SplitTransaction x = (SplitTransaction)e.nextElement();
						amt+= x.getAmount();
					}
					if (splits.size() > 0)
					{
						secondaryAcctChoice.setEnabled(false);
						secondaryAccountModel.setSelectedAccount(null);
						creditAmountField.setEnabled(false);
						debitAmountField.setEnabled(false);
					}
					else
					{
						secondaryAcctChoice.setEnabled(true);
						debitAmountField.setEnabled(true);
						creditAmountField.setEnabled(true);						
						// With all splits removed, an empty secondary choice is restored from the
						// transaction's source account, or the first entry if none is set.
						if (secondaryAcctChoice.getSelectedItem() == null)
						{
							int secondAcctId = currentTxn.getSourceAccountId();
							if (secondAcctId >= 0)
							{
								Account secondAcct = rootAccount.getAccountById(secondAcctId);
								secondaryAccountModel.setSelectedAccount(secondAcct);
							}
							else
							{
								secondaryAccountModel.setSelectedAccountIndex(0);
							}
						}
						debitAmountField.setEnabled(true);
						creditAmountField.setEnabled(true);						
					}
					secondaryAcctChoice.repaint();
					if (amt <= 0)
					{
						debitAmountField.setValue(0-amt);
						creditAmountField.setText("");
					}
					else
					{
						debitAmountField.setText("");
						creditAmountField.setValue(amt);			
					}
				}
			setSplitsLabel();
		}
		finally
		{
			editingSplits = false;
		}
	}
	
	
	private void setSplitsLabel()
	{
		if (splits != null && splits.size() > 0)
		{
			splitsButton.setLabel(splitStr + " (" + splits.size() + ")");
		}
		else
		{
			splitsButton.setLabel(splitStr);
		}
	}
	
	
	public void itemStateChanged(ItemEvent e)
	{
		// A new primary account is hidden from the secondary list; if it was the secondary
		// selection, that selection first moves to index 0.
		if (e.getSource() == primaryAccountModel)
		{
			Account acct = (Account)e.getItem();
			if (acct == secondaryAccountModel.getSelectedItem())
			{
				secondaryAccountModel.setSelectedAccountIndex(0);
			}
			secondaryAccountModel.clearDontShowAccounts();
			secondaryAccountModel.setShowAccount(acct, false);
			// update the currency for the txn amount
			acct = (Account)primaryAcctChoice.getSelectedItem();
			CurrencyType primaryCurrency = rootAccount.getCurrencyTable().getCurrencyType(acct.getCurrencyType());
			debitAmountField.setCurrencyType(primaryCurrency);
			creditAmountField.setCurrencyType(primaryCurrency);
		}
		else if (e.getSource() == checkNumField)
		{
			if (commitMode)
			{
				String chkNum = String.valueOf(checkNumField.getSelectedItem());
				// Picking the angle-bracket entry in commit mode replaces it with the primary
				// account's next check number.
				if (chkNum.startsWith("<") && chkNum.endsWith(">"))
				{
					// want to change to next sequential check #.
					Account a = (Account)primaryAcctChoice.getSelectedItem();
					checkNumField.setSelectedItem(a.getNextCheckNumber());
				}
			}
		}
	}
	
	
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		// Both a click and the Ctrl+S binding on splitsButton arrive here with splitsButton as
		// source.
		if (source == splitsButton)
		{
			editSplits();
		}
	}
	
	
	public void focusGained(FocusEvent e)
	{
		// Selecting all text lets typing replace the old value; the check-number combo box is not
		// a JTextComponent, so it is skipped.
		if (e.getSource() instanceof JTextComponent)
		{
			((JTextComponent)e.getSource()).selectAll();
		}
	}
	
	public void focusLost(FocusEvent e)
	{
	    
	}


	/**
	 * Forwards to both account list models.
	 */
	public void goneAway()
	{
		primaryAccountModel.goneAway();
		secondaryAccountModel.goneAway();
	}
	
	/**
	 * A panel without date fields: the reminder's schedule gives the dates.
	 */
	public ReminderTxnEditPanel(MoneydanceGUI gui, RootAccount root)
	{
		this(gui, root, false);
	}

	/**
	 * editMode sets commitMode, which decides whether date fields are built and laid out.
	 */
	public ReminderTxnEditPanel(MoneydanceGUI gui, RootAccount root, boolean editMode)
	{
		this.listener = listener;
		this.moneydanceGUI = gui;
		this.rootAccount = root;
		this.commitMode = editMode;
		ResourceBundle res = moneydanceGUI.getResources();
		final UserPreferences prefs = Main.getMainController().getPreferences();		
		
		char decimalChar = prefs.getDecimalChar(); //'.' or ','
		// The thousands separator is whichever of '.' and ',' the decimal character is not: a
		// decimal ',' gives '.'.
		int thousandsSepChar = (decimalChar == ',' ? '.' : ',');
		
		GridBagLayout gb = new GridBagLayout();
		
		setLayout(gb);

		// arrange the inner guys
		JPanel date_chknum_panel = new JPanel(gb);
		JPanel chknum_acct_panel = new JPanel(gb);
		JPanel non_editable_panel = new JPanel(gb);
		JPanel editable_panel = new JPanel(gb);
		JPanel memo_panel = new JPanel(gb);

		primaryAccountModel = new AccountListModel(root);
		// Only account types 1, 2 and 3 are offered as primary accounts.
		primaryAccountModel.setShowAccountsOfType(0, false);
		primaryAccountModel.setShowAccountsOfType(1, true);
		primaryAccountModel.setShowAccountsOfType(2, true);
		primaryAccountModel.setShowAccountsOfType(3, true);
		primaryAccountModel.setShowAccountsOfType(4, false);
		primaryAccountModel.setShowAccountsOfType(5, false);
		primaryAcctChoice = new JComboBox(primaryAccountModel);
		primaryAcctChoice.setEditable(false);
		
		secondaryAccountModel = new AccountListModel(root);
		// The initially selected primary account is hidden from the secondary list;
		// itemStateChanged keeps this true later.
		secondaryAccountModel.setShowAccount((Account)primaryAccountModel.getSelectedItem(), false);
		secondaryAcctChoice = new JComboBox(secondaryAccountModel);
		secondaryAcctChoice.setEditable(false);
		AccountTreeCellRenderer acctRenderer = new AccountTreeCellRenderer(moneydanceGUI);
		acctRenderer.setRealBackground(getBackground());
		secondaryAcctChoice.setRenderer(acctRenderer);
		secondaryAcctChoice.setKeySelectionManager(new AccountKeySelectionManager());
		primaryAcctChoice.setRenderer(acctRenderer);
		primaryAcctChoice.setKeySelectionManager(new AccountKeySelectionManager());
		
		descriptionField = new JTextField(25);
		
		Account primaryAcct = (Account)primaryAcctChoice.getSelectedItem();
		CurrencyTable tbl = root.getCurrencyTable();
		// Both amount fields start in the initial primary account's currency.
		CurrencyType type = tbl.getCurrencyType(primaryAcct.getCurrencyType());
		debitAmountField = new JCurrencyField(type, tbl, decimalChar, (char)thousandsSepChar);
		creditAmountField = new JCurrencyField(type, tbl, decimalChar, (char)thousandsSepChar);
		
		// The angle-bracket entry is the placeholder that commit mode swaps for the next check
		// number.
		checkNumField = new JComboBox(new String[]{res.getString("chknum_dep"), res.getString("chknum_transfer"), res.getString("chknum_atm"), "{" + res.getString("chknum_print") + "}", "<" + res.getString("chknum_nextchecknum") + ">"});

		// Editable, so any typed check number can be entered besides the listed choices.
		checkNumField.setEditable(true);
		memoField = new JTextArea(3, 10);
		memoField.setLineWrap(true);
		
		if (commitMode)
		{
			dateField = new JDateField(prefs.getShortDateFormatter());
			dateField.setDate(new Date());
			taxableDateField = new JDateField(prefs.getShortDateFormatter());
			taxableDateField.setDate(new Date());
		}		
		splitStr = res.getString("split_txn");

		splitsButton = new JButton(splitStr);

		// Row 1 holds the account panel, a spacer label and the date/check panel.
		this.add(non_editable_panel, AwtUtil.getConstraints(0, 1, 1, 0, 1, 1, true, true));
		this.add(new JLabel("  "), AwtUtil.getConstraints(1, 1, 0, 0, 1, 1, true, true));
		this.add(date_chknum_panel, AwtUtil.getConstraints(2, 1, 1, 0, 1, 1, true, true));


		// In commit mode the check number sits under the primary account and the dates fill the
		// right panel; otherwise the check number takes the right panel.
		if (commitMode)
		{
			// layout the non-editable controls
			non_editable_panel.add(new JLabel(res.getString("r_txn_primacct") + ": ", JLabel.RIGHT), AwtUtil.getConstraints(0, 0, 0, 0, 1, 1, true, true));
			non_editable_panel.add(primaryAcctChoice, AwtUtil.getConstraints(1, 0, 1, 0, 1, 1, true, true));
			non_editable_panel.add(new JLabel(res.getString("txn_checknum") + ": ", JLabel.RIGHT), AwtUtil.getConstraints(0, 1, 0, 0, 1, 1, true, true));
			non_editable_panel.add(checkNumField, AwtUtil.getConstraints(1, 1, 1, 0, 1, 1, true, true));
			
			// layout the various panels for the editable border on top of the control
			date_chknum_panel.add(new JLabel(res.getString("txn_date") + ": ", JLabel.RIGHT), AwtUtil.getConstraints(0, 0, 0, 0, 1, 1, true, true));
			date_chknum_panel.add(dateField, AwtUtil.getConstraints(1, 0, 1, 0, 1, 1, true, true));
			date_chknum_panel.add(new JLabel(res.getString("txn_tax_date") + ": ", JLabel.RIGHT), AwtUtil.getConstraints(0, 1, 0, 0, 1, 1, true, true));
			date_chknum_panel.add(taxableDateField, AwtUtil.getConstraints(1, 1, 1, 0, 1, 1, true, true));
		}
		else
		{
			non_editable_panel.add(new JLabel(res.getString("r_txn_primacct") + ": ", JLabel.RIGHT), AwtUtil.getConstraints(0, 0, 0, 0, 1, 1, true, true));
			non_editable_panel.add(primaryAcctChoice, AwtUtil.getConstraints(1, 0, 1, 0, 1, 1, true, true));
			
			// layout the various panels for the editable border on top of the control
			date_chknum_panel.add(new JLabel(res.getString("txn_checknum") + ": ", JLabel.RIGHT), AwtUtil.getConstraints(0, 0, 0, 0, 1, 1, true, true));
			date_chknum_panel.add(checkNumField, AwtUtil.getConstraints(1, 0, 1, 0, 1, 1, true, true));			
		}		
		
		// Row 2 spans all three columns for payee, debit/credit, secondary account and the memo
		// label.
		this.add(editable_panel, AwtUtil.getConstraints(0, 2, 1, 1, 3, 1, true, true));
		// layout the components in the editable panel
			editable_panel.add(new JLabel(res.getString("txn_payee") + ": ", JLabel.LEFT), AwtUtil.getConstraints(0, 0, 0, 0, 2, 1, true, true));
	        JPanel titles_of_amt_fields_panel = new JPanel(new GridLayout(1, 2));
            titles_of_amt_fields_panel.setOpaque(false);
	        titles_of_amt_fields_panel.add(new JLabel(res.getString("txn_debit") + ": ", JLabel.LEFT));
	        titles_of_amt_fields_panel.add(new JLabel(res.getString("txn_credit") + ": ", JLabel.LEFT));
			editable_panel.add(titles_of_amt_fields_panel, AwtUtil.getConstraints(2, 0, 0, 0, 2, 1, true, true));
			
			editable_panel.add(descriptionField, AwtUtil.getConstraints(0, 1, 1, 0, 2, 1, true, true));
	        JPanel amt_fields_panel = new JPanel(new GridLayout(1, 2));
            amt_fields_panel.setOpaque(false);
	        amt_fields_panel.add(debitAmountField);
	        amt_fields_panel.add(creditAmountField);
			editable_panel.add(amt_fields_panel, AwtUtil.getConstraints(2, 1, 0, 0, 2, 1, true, true));
			
			editable_panel.add(new JLabel(res.getString("r_txn_secacct") + ": "), AwtUtil.getConstraints(0, 2, 0, 0, 1, 1, true, true));
			editable_panel.add(secondaryAcctChoice, AwtUtil.getConstraints(1, 2, 1, 0, 1, 1, true, true));
			editable_panel.add(new JLabel(res.getString("txn_memo") + ": ", JLabel.LEFT), AwtUtil.getConstraints(0, 3, 0, 0, 1, 1, true, true));
		// The memo area sits in row 4 beside the splits button.
		this.add(memo_panel, AwtUtil.getConstraints(0, 4, 1, 1, 3, 1, true, true));
		// layout the memo panel
			JScrollPane sPane = new JScrollPane(memoField);
			sPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
			sPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			memo_panel.add(sPane, AwtUtil.getConstraints(0, 0, 1, 2, 1, 1, true, true));
			memo_panel.add(splitsButton, AwtUtil.getConstraints(1, 0, 0, 1, 1, 1, true, false, 15));
		
		// The background color comes from the gui.txn_edit_bg preference, falling back to the
		// built-in default.
		setBackground(new Color(prefs.getIntSetting("gui.txn_edit_bg", 0x65FFFF)));
		
		// The sub-panels are non-opaque so the panel's own background shows through.
		date_chknum_panel.setOpaque(false);
		non_editable_panel.setOpaque(false);
		chknum_acct_panel.setOpaque(false);
		editable_panel.setOpaque(false);
		memo_panel.setOpaque(false);
		
		splitsButton.addActionListener(this);
		splitsButton.setMnemonic('s');
		// Ctrl+S opens the split editor whenever the window has focus, not only when the button
		// does.
		splitsButton.registerKeyboardAction(this, "edit_transaction_splits", KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
		
		descriptionField.addFocusListener(this);
		checkNumField.addFocusListener(this);
		memoField.addFocusListener(this);
		secondaryAccountModel.addItemListener(this);
		checkNumField.addItemListener(this);
		primaryAccountModel.addItemListener(this);
	}
	

}
