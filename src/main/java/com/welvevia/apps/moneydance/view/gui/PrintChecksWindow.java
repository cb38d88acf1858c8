/*
 * Shows a modal dialog that prints a chosen subset of an account's pending bank-transaction checks
 * and then numbers the ones that printed correctly. The constructor builds the controls, fills the
 * check-type list from the stored check profiles, and sizes the per-page list from the chosen
 * profile. Radio buttons choose all checks, checks through a date, or a hand-picked set. Printing
 * filters the shared pending vector, sends the chosen checks to a CheckPrinter, asks which ones
 * printed correctly, then gives those sequential numbers and drops them from the pending vector.
 * The dialog hides itself once nothing remains pending.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.controller.UserPreferences;
import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.BankTransaction;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.apps.moneydance.model.Transaction;
import com.welvevia.apps.moneydance.view.gui.checks.CalibratePrinterWindow;
import com.welvevia.apps.moneydance.view.gui.checks.CheckPrinter;
import com.welvevia.apps.moneydance.view.gui.checks.CheckRenderer;
import com.welvevia.awt.AwtUtil;
import com.welvevia.awt.JDateField;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class PrintChecksWindow
	extends JDialog
	implements ActionListener, ItemListener
{
	private JTextField firstCheckNumField;
	private JRadioButton allChecksRadioButton;
	private JRadioButton checksThroughRadioButton;
	private JRadioButton selectedChecksRadioButton;
	private JButton selectChecksButton;
	private JDateField checksDateField;
	private JComboBox checkTypeChoice;
	private JComboBox numChecksChoice;
	private JButton printButton;
	private JButton doneButton;
	private JButton calibrateButton;
	private MoneydanceGUI mdGUI;
	private Account account;
	/**
	 * toBePrinted is the caller's vector held by reference, so removals here change the caller's
	 * list. selectedChecks starts as a copy of it and is replaced as a whole by the selection
	 * window.
	 */
	private Vector toBePrinted, selectedChecks;
	private UserPreferences prefs;

	/**
	 * Refills the check-type list with one renderer per stored check profile. It keeps the old
	 * selection index, or falls back to index 0 when nothing was selected (-1). The per-page list
	 * depends on the selected type, so its rebuild is queued on the event thread to run after this
	 * refill.
	 */
	private synchronized void rebuildCheckTypes()
	{
		int lastSelectedIndex = checkTypeChoice.getSelectedIndex();

		try
		{
			// Clearing is guarded by the item count and wrapped in a catch, so a failure while
			// emptying the list is only logged and the refill still proceeds.
			if (checkTypeChoice.getItemCount() > 0)
				checkTypeChoice.removeAllItems();
		} catch (Exception e)
		{
			System.err.println("Swing bug: " + e);
		}

		int numTypes = prefs.getCheckProfileCount();
		CurrencyType currencyType =
			account.getRootAccount().getCurrencyTable().getCurrencyType(
				account.getCurrencyType());

		for (int i = 0; i < numTypes; i++)
		{
			checkTypeChoice.addItem(CheckRenderer.getRenderer(mdGUI, currencyType, i));
		}
		checkTypeChoice.setSelectedIndex(Math.max(0, lastSelectedIndex));
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				rebuildNumChecks();
			}
		});
	}

	private void checkTypeSelected()
	{
		rebuildNumChecks();
	}

	/**
	 * Offers 1..N checks per page, where N is the profile's "print.checks_per_page" setting (3 if
	 * unset). The old index is kept when it is still in range; otherwise the largest count is
	 * chosen. For example, index 3 (four checks) with a new profile allowing three selects index
	 * 2. Returns early while no check type is selected.
	 */
	private synchronized void rebuildNumChecks()
	{
		int lastSelectedIndex = numChecksChoice.getSelectedIndex();
		int selectedCheckType = checkTypeChoice.getSelectedIndex();
		if (selectedCheckType < 0)
			return;

		int maxNumChecks =
			prefs.getCheckIntSetting(selectedCheckType, "print.checks_per_page", 3);

		try
		{
			if (numChecksChoice.getItemCount() > 0)
				numChecksChoice.removeAllItems();
		} catch (Exception e)
		{
			System.err.println("Swing bug: " + e);
		}
		for (int i = 0; i < maxNumChecks; i++)
			numChecksChoice.addItem(String.valueOf(i + 1));
		if (lastSelectedIndex >= 0 && lastSelectedIndex < numChecksChoice.getItemCount())
			numChecksChoice.setSelectedIndex(lastSelectedIndex);
		else
			numChecksChoice.setSelectedIndex(numChecksChoice.getItemCount() - 1);
	}

	private void printChecks()
	{
		long firstCheckNum = -1, lastCheckNum;

		try
		{
			// Any parse failure, including blank text, shows a message and prints nothing.
			firstCheckNum = Long.parseLong(firstCheckNumField.getText().trim());
		} catch (Exception e)
		{
			mdGUI.showInfoMessage(mdGUI.getResources().getString("invalid_checknum"));
			return;
		}

		Vector checksToPrint = new Vector();

		// Entries that are not bank transactions or no longer need printing are removed from the
		// pending vector itself. i is decremented so the element shifted into slot i is not
		// skipped.
		for (int i = 0; i < toBePrinted.size(); i++)
		{
			Transaction tx = (Transaction) toBePrinted.elementAt(i);
			if (!(tx instanceof BankTransaction))
			{
				if (Main.DEBUG)
					System.err.println("cannot print non-bank transactions!!!");
				toBePrinted.removeElementAt(i);
				i--;
				continue;
			}

			if (!tx.needsToBePrinted())
			{
				toBePrinted.removeElementAt(i);
				i--;
				continue;
			}

			// Only checks that pass the active radio-button mode go to checksToPrint; the rest
			// stay pending for a later run.
			if (allChecksRadioButton.isSelected())
			{
				checksToPrint.addElement(tx);
			} else if (checksThroughRadioButton.isSelected())
			{
				// KLUDGE: fixed margin added past the start of the chosen date
				if (checksDateField.getDate().getTime() + 33200000L > tx.getDate())
				{
					checksToPrint.addElement(tx);
				}
			} else
			{
				if (selectedChecks.contains(tx))
					checksToPrint.addElement(tx);
			}
		}

		if (checksToPrint.size() <= 0)
		{
			mdGUI.showInfoMessage(mdGUI.getResources().getString("no_checks_to_print"));
			return;
		}

		// The per-page count is the chosen position plus one, capped at the renderer's own
		// maximum. For example, index 3 (four) with a renderer maximum of three prints three per
		// page.
		CheckRenderer renderer = (CheckRenderer) checkTypeChoice.getSelectedItem();
		int maxNumChecks = renderer.getMaxChecksPerPage();
		int checksPerPage =
			Math.min(numChecksChoice.getSelectedIndex() + 1, maxNumChecks);
		CurrencyType currencyType =
			account.getRootAccount().getCurrencyTable().getCurrencyType(
				account.getCurrencyType());

		CheckPrinter cp = new CheckPrinter(mdGUI, currencyType);
		cp.setAccount(account);
		cp.setCheckType(renderer);
		// A false result from initialize ends the run with nothing numbered or removed.
		if (!cp.initialize(checksPerPage))
			return;

		for (int i = 0; i < checksToPrint.size(); i++)
			cp.printCheck((BankTransaction) checksToPrint.elementAt(i), false);
		cp.end();

		// The dialog is given the range firstCheckNum..firstCheckNum+count-1 and is queried right
		// after setVisible returns for the first check that failed.
		LastPrintedCheckWindow lpcw =
			new LastPrintedCheckWindow(mdGUI, firstCheckNum, firstCheckNum
				+ checksToPrint.size() - 1);
		lpcw.setVisible(true);
		lastCheckNum = firstCheckNum + checksToPrint.size() - 1;

		long lastGoodCheckNum = lastCheckNum;
		if (!lpcw.allChecksPrinted())
			lastGoodCheckNum = lpcw.getFirstErrorCheck() - 1;

		// The stored next number and the field both move past every check sent to the printer,
		// whichever ones were reported bad.
		account.setParameter("next_check_to_print", String.valueOf(lastCheckNum + 1));
		firstCheckNumField.setText(String.valueOf(lastCheckNum + 1));

		// Checks are numbered in print order. Only those at or below lastGoodCheckNum are
		// numbered, saved through the transaction set and removed from pending. For example, with
		// first number 100, three checks and first error 101, lastGoodCheckNum is 100, so only the
		// first check gets number 100 and the other two stay pending.
		for (int i = 0; i < checksToPrint.size(); i++)
		{
			BankTransaction tx = (BankTransaction) checksToPrint.elementAt(i);
			if (i + firstCheckNum <= lastGoodCheckNum)
			{
				tx.setCheckNumber(String.valueOf(firstCheckNum + i));
				account.getRootAccount().getTransactionSet().transactionModified(tx);
				toBePrinted.removeElement(tx);
			}
		}

		if (toBePrinted.size() <= 0)
			setVisible(false);
	}

	/**
	 * Check profiles can change during calibration, so the type list (and with it the per-page
	 * list) is rebuilt after the calibration window returns.
	 */
	private void calibratePrinter()
	{
		CurrencyType currencyType =
			account.getRootAccount().getCurrencyTable().getCurrencyType(
				account.getCurrencyType());

		CalibratePrinterWindow cpw =
			new CalibratePrinterWindow(mdGUI, currencyType);
		cpw.setVisible(true);
		rebuildCheckTypes();
	}

	private void selectChecksToPrint()
	{
		SelectChecksWindow scw =
			new SelectChecksWindow(mdGUI, account, toBePrinted, selectedChecks);
		scw.setVisible(true);

		Vector newSelection = scw.getSelectedChecks();
		// A null result leaves the previous selection untouched.
		if (newSelection == null)
			return;

		selectedChecks = newSelection;
	}

	/**
	 * Both mode-specific controls are disabled first, then only the one belonging to the selected
	 * mode is enabled. At most one of them is active, and none in "all checks" mode.
	 */
	private void refreshCheckSelection()
	{
		selectChecksButton.setEnabled(false);
		checksDateField.setEnabled(false);

		if (allChecksRadioButton.isSelected())
			{ /* do nothing */
		} else if (checksThroughRadioButton.isSelected())
		{
			checksDateField.setEnabled(true);
		} else
		{
			selectChecksButton.setEnabled(true);
		}
	}

	//+
	/*** ActionListener interface ***/
	//-
	public void actionPerformed(ActionEvent evt)
	{
		Object src = evt.getSource();
		if (src == printButton)
		{
			printChecks();
		} else if (src == calibrateButton)
		{
			calibratePrinter();
		} else if (src == doneButton)
		{
			// The chosen check type is saved to preferences only on Done.
			prefs.setSetting("print.last_check_type", checkTypeChoice.getSelectedIndex());
			setVisible(false);
		} else if (src == selectChecksButton)
		{
			selectChecksToPrint();
		}
	}

	//+
	/*** ItemListener interface ***/
	//-
	public void itemStateChanged(ItemEvent e)
	{
		// Item events arrive for both the newly selected and the deselected button, so the refresh
		// may run twice per change. It reads only the current state, so repeats give the same
		// result.
		Object src = e.getSource();
		if (src == selectedChecksRadioButton
			|| src == allChecksRadioButton
			|| src == checksThroughRadioButton)
		{
			refreshCheckSelection();
		}
	}

	/*** Constructor ***/

	public PrintChecksWindow(MoneydanceGUI mdGUI, Account account, Vector toBePrinted)
	{
		super(mdGUI.getTopLevelFrame(), mdGUI.getResources().getString("print_checks"), true);

		this.mdGUI = mdGUI;
		this.toBePrinted = toBePrinted;
		this.account = account;
		selectedChecks = new Vector();

		// With a null vector the initial selection is simply empty.
		for (int i = 0; toBePrinted != null && i < toBePrinted.size(); i++)
		{
			selectedChecks.addElement(toBePrinted.elementAt(i));
		}

		prefs = Main.getMainController().getPreferences();

		checkTypeChoice = new JComboBox();
		numChecksChoice = new JComboBox();
		// A stored next-to-print number takes precedence; the account's own next check number is
		// used only when none was stored.
		String nextCheckNum = account.getParameter("next_check_to_print");
		if (nextCheckNum == null)
			nextCheckNum = account.getNextCheckNumber();
		firstCheckNumField = new JTextField(nextCheckNum);
		allChecksRadioButton = new JRadioButton(mdGUI.getResources().getString("all_checks"), true);
		checksThroughRadioButton =
			new JRadioButton(mdGUI.getResources().getString("checks_through_date"), false);
		selectedChecksRadioButton =
			new JRadioButton(mdGUI.getResources().getString("selected_checks"), false);
		ButtonGroup bg = new ButtonGroup();
		bg.add(allChecksRadioButton);
		bg.add(checksThroughRadioButton);
		bg.add(selectedChecksRadioButton);
		checksDateField = new JDateField(prefs.getShortDateFormatter());
		checksDateField.setDate(new Date());
		selectChecksButton =
			new JButton(mdGUI.getResources().getString("select_checks"));
		printButton = new JButton(mdGUI.getResources().getString("print_all_checks"));
		calibrateButton = new JButton(mdGUI.getResources().getString("calibrate_printer"));
		doneButton = new JButton(mdGUI.getResources().getString("done"));

		GridBagLayout gbl = new GridBagLayout();
		JPanel topPanel, firstCheckNumPanel, checksGroupPanel, checkTypePanel, buttonPanel;
		topPanel = new JPanel(gbl);
		firstCheckNumPanel = new JPanel(gbl);
		checksGroupPanel = new JPanel(gbl);
		checkTypePanel = new JPanel(gbl);
		buttonPanel = new JPanel(gbl);

		checksGroupPanel.setBorder(
			BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(),
				mdGUI.getResources().getString("select_checks")));
		checkTypePanel.setBorder(BorderFactory.createEtchedBorder());

		getContentPane().add(topPanel);
		firstCheckNumPanel.add(
			new JLabel(mdGUI.getResources().getString("1st_chk_num") + ":  ", SwingConstants.RIGHT),
			AwtUtil.getConstraints(0, 0, 0.5f, 0, 1, 1, true, true));
		firstCheckNumPanel.add(
			firstCheckNumField,
			AwtUtil.getConstraints(1, 0, 1, 0, 1, 1, true, true));

		checksGroupPanel.add(
			allChecksRadioButton,
			AwtUtil.getConstraints(0, 0, 1, 1, 1, 1, true, false));
		checksGroupPanel.add(
			checksThroughRadioButton,
			AwtUtil.getConstraints(0, 1, 1, 1, 1, 1, true, false));
		checksGroupPanel.add(
			checksDateField,
			AwtUtil.getConstraints(1, 1, 1, 1, 1, 1, true, false));
		checksGroupPanel.add(
			selectedChecksRadioButton,
			AwtUtil.getConstraints(0, 2, 1, 1, 1, 1, true, false));
		checksGroupPanel.add(
			selectChecksButton,
			AwtUtil.getConstraints(1, 2, 1, 1, 1, 1, true, false));

		checkTypePanel.add(
			new JLabel(
				mdGUI.getResources().getString("check_type") + ": ",
				SwingConstants.RIGHT),
			AwtUtil.getConstraints(0, 0, 1, 1, 1, 1, true, false));
		checkTypePanel.add(
			checkTypeChoice,
			AwtUtil.getConstraints(1, 0, 1, 1, 1, 1, true, false, GridBagConstraints.WEST));
		checkTypePanel.add(
			new JLabel(
				mdGUI.getResources().getString("checks_on_1st_page") + ": ",
				SwingConstants.RIGHT),
			AwtUtil.getConstraints(0, 1, 1, 1, 1, 1, true, false));
		checkTypePanel.add(
			numChecksChoice,
			AwtUtil.getConstraints(1, 1, 1, 1, 1, 1, true, false, GridBagConstraints.WEST));

		buttonPanel.add(printButton, AwtUtil.getConstraints(0, 0, 1, 0, 1, 1, false, false));
		buttonPanel.add(calibrateButton, AwtUtil.getConstraints(1, 0, 1, 0, 1, 1, false, false));
		buttonPanel.add(doneButton, AwtUtil.getConstraints(2, 0, 1, 0, 1, 1, false, false));

		topPanel.add(
			new JLabel(" "),
			AwtUtil.getConstraints(0, 0, 0, 0, 1, 1, true, true));
		topPanel.add(
			firstCheckNumPanel,
			AwtUtil.getConstraints(1, 1, 1, 0, 1, 1, true, true));
		topPanel.add(
			new JLabel(" "),
			AwtUtil.getConstraints(1, 2, 0, 0, 1, 1, true, true));
		topPanel.add(
			checksGroupPanel,
			AwtUtil.getConstraints(1, 3, 1, 1, 1, 1, true, true));
		topPanel.add(
			new JLabel(" "),
			AwtUtil.getConstraints(1, 4, 0, 0, 1, 1, true, true));
		topPanel.add(
			checkTypePanel,
			AwtUtil.getConstraints(1, 5, 1, 1, 1, 1, true, true));
		topPanel.add(
			new JLabel(" "),
			AwtUtil.getConstraints(1, 6, 0, 0, 1, 1, true, true));
		topPanel.add(
			buttonPanel,
			AwtUtil.getConstraints(1, 7, 1, 0, 1, 1, true, true));

		calibrateButton.addActionListener(this);
		printButton.addActionListener(this);
		doneButton.addActionListener(this);
		selectChecksButton.addActionListener(this);
		allChecksRadioButton.addItemListener(this);
		checksThroughRadioButton.addItemListener(this);
		selectedChecksRadioButton.addItemListener(this);
		// Changing the check type rebuilds the per-page list so its range matches the new profile.
		checkTypeChoice.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				checkTypeSelected();
			}
		});

		rebuildCheckTypes();
		try
		{
			// setSelectedIndex throws on an out-of-range index, and the catch then leaves in place
			// the index chosen by rebuildCheckTypes.
			checkTypeChoice.setSelectedIndex(prefs.getIntSetting("print.last_check_type", 0));
		} catch (Exception e)
		{
		} // the stored check type may no longer exist
		// Starts at the largest per-page count in the current list.
		numChecksChoice.setSelectedIndex(numChecksChoice.getItemCount() - 1);
		// Applies the initial radio state, so the date field and select button start disabled with
		// "all checks" chosen.
		refreshCheckSelection();

		pack();

		// Centers the dialog on the main frame. For example, a frame at x=100 with width 800 and a
		// dialog of width 300 gives x = 100 + 400 - 150 = 350. Any failure reading the frame
		// leaves the default position and prints a trace only in debug mode.
		Dimension prefsize = getPreferredSize();
		setSize(prefsize);
		try
		{
			Frame mdFrame = mdGUI.getTopLevelFrame();
			Dimension mdsize = mdFrame.getSize();
			Point mdpos = mdFrame.getLocation();
			setLocation(
				mdpos.x + mdsize.width / 2 - prefsize.width / 2,
				mdpos.y + mdsize.height / 2 - prefsize.height / 2);
		} catch (Exception sce)
		{
			if (Main.DEBUG)
				sce.printStackTrace(System.err);
		}
	}
}
