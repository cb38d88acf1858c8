/*
 * Modal dialog for viewing and editing the splits of a bank transaction in a table, one row per
 * split, with account, description, cleared status, amount and an optional exchange-rate column.
 * The constructor builds the nested table model and the column editors; callers then pass a split
 * vector to setSplits, show the dialog, and read wasCancelled and getSplits afterwards. Cell edits
 * reach the model's setValueAt, which writes straight onto the transaction objects in that vector.
 * The model reads the dialog's currency, decimal characters, root account and showRates flag
 * through a back reference, and a debit or credit total is refreshed after amount edits, deletions
 * and setSplits.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.BankTransaction;
import com.welvevia.apps.moneydance.model.CurrencyTable;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.apps.moneydance.model.SplitTransaction;
import com.welvevia.apps.moneydance.model.Transaction;
import com.welvevia.awt.AwtUtil;
import com.welvevia.awt.JCurrencyField;
import com.welvevia.awt.JRateField;
import com.welvevia.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The dialog is its own listener for all four buttons, and actionPerformed tells them apart by
 * event source.
 */
public class SplitEditor extends JDialog
    implements ActionListener
{
	private JTable splitTable;
	private SplitTableModel dataModel;
    private JButton okButton;
    private JButton deleteButton;
    private JButton newButton;
    private JButton cancelButton;
    private BankTransaction parentTransaction;
    private RootAccount rootAccount;
    private CurrencyTable currencyTable;
	private JTextField descTextField;
    private JLabel totalLabel;
	private DefaultCellEditor accountEditor;
	private DefaultCellEditor descriptionEditor;
	private DefaultCellEditor clearedEditor;
    private DefaultCellEditor amountEditor;
    private DefaultCellEditor rateEditor;
    /**
     * Starts true, so hiding the dialog any way other than the OK button leaves it reported as
     * cancelled.
     */
    private boolean wasCancelled = true;
    private MoneydanceGUI moneydanceGUI;
    private Account account;
    private CurrencyType currency;
    /**
     * Comes from the user's preferences, and altDecimalChar is whichever of ',' and '.' this is
     * not.
     */
    private char decimalChar;
    private char altDecimalChar;
    private AccountPopup accountChoice;
    /**
     * Decides whether the fifth column, the rate, exists at all; the model's getColumnCount reads
     * it, and it must be set before the JTable is built.
     */
    private boolean showRates = true;

    /**
     * ************************************************************************
     * Packed Column Stuff
     * ************************************************************************
     */
    private void initColumnSizes(JTable table, SplitTableModel model)
    {

        TableColumn column = null;
        Component comp = null;
        int headerWidth = 0;
        int cellWidth = 0;
        // Each entry is a sample of the widest content expected in that column, used only for
        // measuring.
        Object[] longValues = model.longValues;
        for (int i = 0; i < model.getColumnCount(); i++)
        {
            // Loops only to the model's column count, so with rates hidden the rate sample is
            // never measured.
            column = table.getColumnModel().getColumn(i);
            TableCellRenderer headerRenderer = column.getHeaderRenderer();
            if (headerRenderer == null)
            {
                headerRenderer = table.getTableHeader().getDefaultRenderer();
            }
            comp = headerRenderer.
                getTableCellRendererComponent(table, column.getHeaderValue(),
                                              false, false, 0, 0);
            headerWidth = comp.getPreferredSize().width;
            comp = table.getDefaultRenderer(model.getColumnClass(i)).
                getTableCellRendererComponent(table, longValues[i],
                                              false, false, 0, i);
            cellWidth = comp.getPreferredSize().width;
            // The minimum width is the larger of the rendered header and the rendered sample, so
            // neither gets clipped.
            column.setMinWidth(Math.max(headerWidth, cellWidth));
        }
        table.sizeColumnsToFit(-1);

    }
	
	/**
	 * Column indices 0 to 4 are fixed and must match the order used by the model's getValueAt and
	 * setValueAt. The editors capture account, currency, currencyTable and the decimal characters
	 * when they are built, so all of these must already be set.
	 */
	public void setUpEditors(TableColumnModel colModel)
	{
		TableColumn accountColumn = colModel.getColumn(0);
        accountChoice = new AccountPopup(account, moneydanceGUI);
        accountEditor = new DefaultCellEditor(accountChoice);
		// One click starts editing instead of the default double click.
		accountEditor.setClickCountToStart(1);
		accountColumn.setCellEditor(accountEditor);
		TableColumn descriptionColumn = colModel.getColumn(1);
		descTextField = new JTextField();
		descriptionEditor = new DefaultCellEditor(descTextField);
		descriptionEditor.setClickCountToStart(1);
		descriptionColumn.setCellEditor(descriptionEditor);
		TableColumn clearedColumn = colModel.getColumn(2);
        // The items are the same localized strings that getValueAt returns for column 2, so a
        // chosen item matches the comparisons in setValueAt.
        JComboBox clearedCombo = new JComboBox();
        clearedCombo.addItem(
            moneydanceGUI.getResources().getString("uncleared"));
        clearedCombo.addItem(
            moneydanceGUI.getResources().getString("reconciling"));
        clearedCombo.addItem(
            moneydanceGUI.getResources().getString("cleared"));
        clearedEditor = new DefaultCellEditor(clearedCombo);
		clearedEditor.setClickCountToStart(1);
		clearedColumn.setCellEditor(clearedEditor);
        TableColumn amountColumn = colModel.getColumn(3);
        JCurrencyField amountTextField = new JCurrencyField(
            currency, currencyTable, decimalChar, altDecimalChar);
        amountEditor = new DefaultCellEditor(amountTextField);
        amountEditor.setClickCountToStart(1);
        amountColumn.setCellEditor(amountEditor);
		// One right-aligned renderer is shared by the amount and rate columns.
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		amountColumn.setCellRenderer(renderer);
        // Column 4 exists only when rates are shown, and asking the column model for it otherwise
        // would fail.
        if (showRates)
        {
            TableColumn rateColumn = colModel.getColumn(4);
            JRateField rateField = new JRateField(decimalChar);
            rateEditor = new DefaultCellEditor(rateField);
            rateEditor.setClickCountToStart(1);
            rateColumn.setCellEditor(rateEditor);
            rateColumn.setCellRenderer(renderer);
        }
	}
	

	/**
	 * The model keeps this vector itself rather than a copy, so edits, new rows and deletions
	 * change the caller's vector directly.
	 */
	public synchronized void setSplits(Vector txns)
	{
		dataModel.setTransactions(txns);
        setTotalLabel();
	}

    private void setTotalLabel()
    {
        Vector txnVector = dataModel.getTransactions();
        // Sums every split amount, then shows a negative sum as a debit and anything else as a
        // credit. For example, splits of -500 and 200 give -300, shown as debit 300 and credit 0,
        // and a zero sum shows as zero credit.
        long total = 0;
        if (txnVector != null)
        {
            for (int i = 0; i < txnVector.size(); i++)
            {
                total += ((Transaction)txnVector.elementAt(i)).getAmount();
            }
        }
        long debit = 0;
        long credit = 0;
        if (total < 0)
        {
            debit = -total;
        } else
        {
            credit = total;
        }
        String dr;
        String cr;
        dr = moneydanceGUI.getResources().getString("txn_debit");
        dr += ": ";
        // The prefix and number are joined with a space and then trimmed, so an empty prefix
        // leaves no leading space.
        dr += (currency.getPrefix() + ' ' + StringUtils.formatCurrency(
            debit,
            true,
            decimalChar,
            altDecimalChar,
            currency.getDecimalPlaces())).trim();

        cr = moneydanceGUI.getResources().getString("txn_credit");
        cr += ": ";
        cr += (currency.getPrefix() + ' ' + StringUtils.formatCurrency(
            credit,
            true,
            decimalChar,
            altDecimalChar,
            currency.getDecimalPlaces())).trim();

        String txt = dr + "   " + cr;
        totalLabel.setText(txt);
    }

	/**
	 * Returns the same vector the model edits, including rows added or removed in the dialog.
	 */
	public Vector getSplits()
	{
		return dataModel.getTransactions();
	}

	public boolean wasCancelled()
	{
		return wasCancelled;
	}

    /**
     * ****************************************************************************
     * Button Listeners
     * ****************************************************************************
     */
    public void actionPerformed(ActionEvent event)
    {
        if (event.getSource() == okButton)
        {
            // Stopping each editor commits any value still being typed through setValueAt, so a
            // half-entered amount is kept. The rate editor is created only when rates are shown.
            accountEditor.stopCellEditing();
            descriptionEditor.stopCellEditing();
            amountEditor.stopCellEditing();
            clearedEditor.stopCellEditing();
            if (showRates)
            {
                rateEditor.stopCellEditing();
            }
            wasCancelled = false;
            setVisible(false);
        } else if (event.getSource() == cancelButton)
        {
            // Only records the flag; changes already written into the transactions are not rolled
            // back here.
            wasCancelled = true;
            setVisible(false);
        } else if (event.getSource() == newButton)
        {
            // just add an empty transaction, and let the user edit it.
            // For this, we'll make it split in whatever account is
            // at the top of the account list popup.
            Account acc = accountChoice.getAccountAt(0);
            // The new row is appended at the end, tied to the parent transaction and to the
            // account listed first in the popup.
            dataModel.addTransaction(
                new SplitTransaction(
                    -1,
                    acc.getAccountNum(),
                    "",
                    0,
                    new Date().getTime(),
                    ' ',
                    parentTransaction));
        } else if (event.getSource() == deleteButton)
        {
            // With no row selected this is -1, so nothing is removed, but the total is still
            // refreshed.
            int curRow = splitTable.getSelectedRow();
            if (curRow >= 0)
            {
                // Pending edits are committed before removal, so they land on the row being edited
                // rather than on a row that shifts up afterwards.
                accountEditor.stopCellEditing();
                descriptionEditor.stopCellEditing();
                amountEditor.stopCellEditing();
                clearedEditor.stopCellEditing();
                if (showRates)
                {
                    rateEditor.stopCellEditing();
                }
                dataModel.removeTransaction(curRow);
            }
            setTotalLabel();
        }
    }

	/**
	 * Table model holding the split transactions being edited.
	 */
	static class SplitTableModel
		extends AbstractTableModel
	{
        /**
         * Back reference to the dialog, through which the model reads the currency, decimal
         * characters, root account, resources and showRates.
         */
        private final SplitEditor splitEditor;	    
		final String[] columnNames;
		private Vector transactions;
		// That is, the most recently edited one
		private int lastEditedRow;
        /**
         * Both are taken from the dialog's currency in the constructor; for example, 2 decimal
         * places give a centMult of round(10^2) = 100.
         */
        private int numDecimals;
        private int centMult;
        public final Object[] longValues;
        
        // Getters and setters	    
        public int getLastEditedRow() { return lastEditedRow; }
		public Vector getTransactions() { return transactions; }

		public void setTransactions(Vector txns)
		{
			transactions = txns;
			fireTableDataChanged();
		}

		// Table methods needed for concrete subclass
		public int getColumnCount()
		{
            // The rate name is last in columnNames, so dropping the final column hides only the
            // rate.
            if (splitEditor.showRates)
            {
                return columnNames.length;
            } else
            {
                return columnNames.length - 1;
            }
		}
		public int getRowCount() { return transactions.size(); }
		public String getColumnName(int col) { return columnNames[col]; }
		public Object getValueAt(int row, int col)
		{

			SplitTransaction txn = (SplitTransaction)transactions.elementAt(row);
			// Column 0 returns the Account object itself, not its name, to match the Account
			// column class and feed the account popup editor.
			if (col == 0)
			{
				Account acc = splitEditor.rootAccount.getAccountById(txn.getSourceAccountId());
				return acc;
			} else if (col == 1)
			{
				return txn.getDescription();
			} else if (col == 2)
			{
				// 'x' maps to reconciling and 'X' to cleared; any other character is shown as
				// uncleared.
				char status = txn.getSourceClearedStatus();
				if (status == 'x')
				{
					return splitEditor.moneydanceGUI.getResources().getString("reconciling");
				} else if (status == 'X')
				{
					return splitEditor.moneydanceGUI.getResources().getString("cleared");
				} else
				{
					return splitEditor.moneydanceGUI.getResources().getString("uncleared");
				}
			} else if (col == 3)
			{
				return StringUtils.formatCurrency(txn.getAmount(),
						 					  false, // no prefix
											  splitEditor.decimalChar,
											  splitEditor.altDecimalChar,
											  numDecimals,
                                              centMult);
			} else if (col == 4)
            {
                // Stays 1.0 when the split's account id finds no account.
                double displayRate = 1.0;
                Account acc = splitEditor.rootAccount.getAccountById(txn.getSourceAccountId());
                if (acc != null)
                {
                    CurrencyType txCurr;
                    txCurr = splitEditor.currencyTable.getCurrencyType(acc.getCurrencyType());
                    displayRate = CurrencyType.getXRelativeRate(splitEditor.currency,
                                                      txCurr,
                                                      txn.getRate());
                }
                return StringUtils.formatRate(displayRate, splitEditor.decimalChar);
            }
			// Returned for any column index beyond those handled above.
			return "???";
		}

		/**
		 * Get the column class of the column.
		 * @param col	- JTable column number.
		 * @return The class of objects in this column.
		 */
	   public Class getColumnClass(int col)
	   {
		   // These have to match whatever we return using getValueAt()!
		   if (col == 0)
		   {
               // The class is loaded by name once and cached in a static field shared by every
               // model instance, and the String cache is used the same way below.
               if (accountClass != null)
               {
                   return accountClass;
               } else
               {
                   accountClass = loadClass("com.welvevia.apps.moneydance.model.Account");
                   return accountClass;
               }
		   } else if (col == 1)
		   {
               if (stringClass != null)
               {
                   return stringClass;
               } else
               {
                   stringClass = loadClass("java.lang.String");
                   return stringClass;
               }
		   } else if (col == 2)
		   {
               if (stringClass != null)
               {
                   return stringClass;
               } else
               {
                   stringClass = loadClass("java.lang.String");
                   return stringClass;
               }
		   } else if (col == 3)
		   {
               if (stringClass != null)
               {
                   return stringClass;
               } else
               {
                   stringClass = loadClass("java.lang.String");
                   return stringClass;
               }
		   } else if (col == 4)
		   {
               if (stringClass != null)
               {
                   return stringClass;
               } else
               {
                   stringClass = loadClass("java.lang.String");
                   return stringClass;
               }
		   }
           // Any column number not handled above is also reported as String.
           if (stringClass != null)
           {
               return stringClass;
           } else
           {
               stringClass = loadClass("java.lang.String");
               return stringClass;
           }
		}

		// JTables uses this method to determine what is editable
		public boolean isCellEditable(int row, int col)
		{
            // Only the rate column has a condition; every other cell is always editable.
            if (col == 4)
            {
                // The rate is only editable if the split account uses a
                // different currency than this dialog's account.
                SplitTransaction txn = (SplitTransaction)transactions.elementAt(row);
                Account acc = splitEditor.rootAccount.getAccountById(txn.getSourceAccountId());
                if (splitEditor.currency.getID().equals(acc.getCurrencyType()))
                {
                    return false;
                }
            }
			return true;
		}

		// JTables use this method to set the data the user edited
		public void setValueAt(Object value, int row, int col)
		{

			// Recorded before any parsing, so it changes even when the edit is not applied.
			lastEditedRow = row;
			try
			{
				SplitTransaction txn = (SplitTransaction)transactions.elementAt(row);
				if (col == 0)
				{
					// Values that are not Account objects are ignored for this column.
					if (value instanceof Account)
					{
						Account newAcc = (Account)value;
						// The rate is recomputed only when the account really changes, so picking
						// the same account again keeps a hand-edited rate.
						if (txn.getSourceAccountId() != newAcc.getAccountNum())
						{
                            // recalculate the rate for the new account's currency
                            CurrencyType newCur = splitEditor.currencyTable.getCurrencyType(newAcc.getCurrencyType());
                            double rate = splitEditor.currencyTable.getRate(splitEditor.currency, newCur);
                            txn.setRate(CurrencyType.getXRelativeRate(newCur, splitEditor.currency, rate));
						}
						txn.setSourceAccountId(((Account)value).getAccountNum());
						// Fired so the rest of the row, including the rate, is redrawn for the new
						// account.
						fireTableRowsUpdated(row, row);
					}
				} else if (col == 1)
				{
					txn.setDescription(value.toString());
				} else if (col == 2)
				{
					String valStr = value.toString();
					// Accepts either the raw status character or the localized label; anything
					// else becomes ' ' (uncleared).
					if (valStr.equals("x") ||
                    	valStr.equals(splitEditor.moneydanceGUI.getResources().getString("reconciling")))
					{
						txn.setSourceClearedStatus('x');
					} else if (valStr.equals("X") ||
                    	valStr.equals(splitEditor.moneydanceGUI.getResources().getString("cleared")))
					{
						txn.setSourceClearedStatus('X');
					} else
					{
						txn.setSourceClearedStatus(' ');
					}
				} else if (col == 3)
				{
                    // Parsed with the dialog currency's decimal places and multiplier, and then
                    // the dialog's total label is refreshed.
                    long newDollarAmount = StringUtils.parseCurrency(
						(String) value,
						splitEditor.decimalChar,
                        numDecimals,
                        centMult);
		  			txn.setAmount(newDollarAmount);
                    splitEditor.setTotalLabel();
				} else if (col == 4)
				{
                    Account acc = splitEditor.rootAccount.getAccountById(txn.getSourceAccountId());
                    double newRate = StringUtils.parseRate(
                        (String)value, splitEditor.decimalChar);
                    // The currency arguments are in reverse order to the display conversion in
                    // getValueAt, so the typed value is stored in the same form the transaction
                    // already holds.
                    txn.setRate(CurrencyType.getXRelativeRate(splitEditor.currencyTable.getCurrencyType(acc.getCurrencyType()),
                                                              splitEditor.currency,
                                                              newRate));
				}
			} catch (Exception e)
			{
			}
		}

		// Transaction methods
		public synchronized void addTransaction(Transaction txn)
		{
			transactions.addElement(txn);
			// The new row is the last one, at index size - 1.
			fireTableRowsInserted(transactions.size() -1, transactions.size() - 1);
		}

		public synchronized void removeTransaction(int row)
		{
			// Out-of-range rows, including -1, are ignored without firing any event.
			if (row >= 0 && row < transactions.size())
			{
				transactions.removeElementAt(row);
				fireTableRowsDeleted(row, row);
			}
		}

		public SplitTableModel(SplitEditor splitEditor)
		{
		    this.splitEditor = splitEditor;
            // This order fixes the column indices used throughout the model and by setUpEditors.
            columnNames = new String[] {
                splitEditor.moneydanceGUI.getResources().getString("txn_account"),
                splitEditor.moneydanceGUI.getResources().getString("txn_payee"),
                splitEditor.moneydanceGUI.getResources().getString("txn_status"),
                splitEditor.moneydanceGUI.getResources().getString("txn_amount"),
                splitEditor.moneydanceGUI.getResources().getString("txn_rate")};
			lastEditedRow = -1;
			// Used only by initColumnSizes for width measurement, never as data.
			longValues = 
                new Object[] {
	                "Maximum Length Account-----------",
	                "Maximum Length Payee-----",
	                "Status-----",
	                new Integer(20),
	                "8.888888888"};
            numDecimals = splitEditor.currency.getDecimalPlaces();
            centMult = (int)Math.round(Math.pow(10.0, numDecimals));
			// Starts empty so the table can ask for its row count before setSplits is called.
			transactions = new Vector();
		}
	}

	/**
	 * Lazily filled caches for getColumnClass, shared by all model instances.
	 */
	private static Class accountClass;
    private static Class stringClass;

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so
     * getColumnClass needs no exception handling.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        } catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

   /**
    * The order below matters. Currency, decimal characters and showRates must be set before the
    * model and JTable are built, and setUpEditors needs them to build its fields.
    */
   public SplitEditor(Frame parentFrame,
                      BankTransaction parentTransaction,
                      RootAccount rootAccount,
                      MoneydanceGUI moneydanceGUI,
                      Account account,
                      boolean showRates)
   {
	    // Modal, so showing the dialog blocks the caller until OK or Cancel hides it.
	    super(parentFrame, moneydanceGUI.getResources().getString("split_win_title"), true);
        this.parentTransaction = parentTransaction;
        this.rootAccount = rootAccount;
        this.moneydanceGUI = moneydanceGUI;
        this.account = account;
        currencyTable = rootAccount.getCurrencyTable();
        currency = currencyTable.getCurrencyType(account.getCurrencyType());
        this.showRates = showRates;
        decimalChar = Main.getMainController().getPreferences().getDecimalChar();
        altDecimalChar = decimalChar == ',' ? '.' : ',';
        totalLabel = new JLabel(" ", JLabel.RIGHT);
        totalLabel.setBorder(new EtchedBorder());
	    // Built only after currency is known, because its constructor reads the currency's decimal
	    // places.
	    dataModel = new SplitTableModel(this);
		splitTable = new JTable(dataModel);
		// Initialize the table specially to make sure the column widths
		// look good
		splitTable.setPreferredScrollableViewportSize(new Dimension(500, 70));
		// Adds 4 pixels to the table's default row height.
		splitTable.setRowHeight(splitTable.getRowHeight() + 4);
		// Minimum widths are set first, and the editors are attached to the resulting column model
		// afterwards.
		initColumnSizes(splitTable, dataModel);
		setUpEditors(splitTable.getColumnModel());
		JScrollPane scrollPane = new JScrollPane(splitTable);
		// Create control panel
		okButton = new JButton(this.moneydanceGUI.getResources().getString("ok"));
		cancelButton = new JButton(this.moneydanceGUI.getResources().getString("cancel"));
        deleteButton = new JButton(this.moneydanceGUI.getResources().getString("delete_split"));
        newButton = new JButton(this.moneydanceGUI.getResources().getString("new_split"));
		GridBagLayout controlLayout = new GridBagLayout();
		JPanel controlPanel = new JPanel(controlLayout);
        // add our fields to the content pane
        JPanel cp = new JPanel(new BorderLayout());
        setContentPane(cp);
        cp.add(scrollPane, BorderLayout.CENTER);
        cp.add(controlPanel, BorderLayout.SOUTH);
        controlPanel.add(totalLabel, AwtUtil.getConstraints(0, 0, 1, 0, 5, 1, true, true));
        controlPanel.add(newButton, AwtUtil.getConstraints(0, 1, 0, 0, 1, 1, true, true));
        controlPanel.add(deleteButton, AwtUtil.getConstraints(1, 1, 0, 0, 1, 1, true, true));
		controlPanel.add(new JLabel(""), AwtUtil.getConstraints(2, 1, 1, 0, 1, 1, true, true)); // Spacer
		controlPanel.add(cancelButton, AwtUtil.getConstraints(3, 1, 0, 0, 1, 1, true, true)); // Cancel
		controlPanel.add(okButton, AwtUtil.getConstraints(4, 1, 0, 0, 1, 1, true, true)); // OK
		// Add action listeners
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
        newButton.addActionListener(this);
        deleteButton.addActionListener(this);
        setSize(700, 300);
        splitTable.sizeColumnsToFit(3);

        // position in the center of the parentFrame
        getPreferredSize();
        // Centers the dialog on the parent frame; for example, a parent at (100, 50) sized 1000 by
        // 600 and a dialog of 700 by 300 give x = 100 + 500 - 350 = 250 and y = 50 + 300 - 150 =
        // 200.
        Dimension size = getSize();
        Dimension parentSize = parentFrame.getSize();
        Point loc = parentFrame.getLocation();
        setLocation(loc.x + (parentSize.width / 2) - (size.width / 2),
                    loc.y + (parentSize.height / 2) - (size.height / 2));
    }

}
