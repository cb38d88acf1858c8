/*
 * Imports a QIF text file into the account tree under a RootAccount, creating accounts, categories
 * and transactions as it goes. readTransactions reads the file line by line and hands each section
 * header to a reader for that section: category lists, account lists, bank-style registers or
 * investment registers. Each section reader consumes lines until the next header and returns that
 * header, or null at end of file, so the main loop can dispatch again. Records are gathered by
 * readBasicTxn or readBankTxn into TxnEntry objects keyed by their first letter, and addNewAccount
 * resolves colon-separated category paths to accounts. The fields lastAccountRead and
 * accountToImportTo carry the target account from one section to the next register section.
 */
package com.welvevia.apps.moneydance.model.io;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.controller.StatusMonitor;
import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.AccountUtil;
import com.welvevia.apps.moneydance.model.BankAccount;
import com.welvevia.apps.moneydance.model.BankTransaction;
import com.welvevia.apps.moneydance.model.CurrencyTable;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.apps.moneydance.model.ExpenseAccount;
import com.welvevia.apps.moneydance.model.IncomeAccount;
import com.welvevia.apps.moneydance.model.InvestmentAccount;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.apps.moneydance.model.SplitTransaction;
import com.welvevia.apps.moneydance.model.Transaction;
import com.welvevia.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An instance holds state for one file: readTransactions resets autoSwitch and lastAccountRead,
 * but accountToImportTo is cleared once used, so a second call would no longer import into it.
 */
public class QIFDataReader {

	private RootAccount rootAccount;
	private File qifFile;

	private ExpenseAccount defaultExpenseCategory = null;
	private IncomeAccount defaultIncomeCategory   = null;

	private boolean autoSwitch = false;
	private boolean matchTransactions = false;
	private boolean accountsOnly = false;

	/**
	 * Account from the latest account-list record; the next bank or investment register reads into
	 * it if it is a register account, and then clears it.
	 */
	private Account lastAccountRead            = null;
	/**
	 * Account chosen by the caller for the first register in the file; whichever register reader
	 * runs first uses it and sets it to null, so later registers fall back to lastAccountRead or a
	 * new account.
	 */
	private Account accountToImportTo          = null;

	/**
	 * Currency for new accounts and for parsing amounts when no existing target is used;
	 * readInvstRegister replaces it with the target account's currency when importing into
	 * accountToImportTo, and that value then applies to all later sections.
	 */
	private CurrencyType currency = null;
	private CurrencyTable currencyTable = null;
	
	/**
	 * Format code handed to parseQuickenDate; codes 1 to 9 fix the separator and field order, any
	 * other value makes it guess from each date string.
	 */
	private byte dateFormat;

	public QIFDataReader(RootAccount rootAccount,
			File qifFile,
			CurrencyType importCur,
			boolean accountsOnly,
			byte qifDateFormat) {
		// Delegates with no target account and transaction matching turned off, so every register
		// goes to lastAccountRead or a new account and every non-duplicate record is added.
		this(rootAccount, qifFile, importCur, null, false, accountsOnly, qifDateFormat);
	}

	/**
	 * create a QIF reader that will read the specified file into the specified
	 * account hierarchy.  if readInTo != null, the first register read from
	 * the file goes into this account.
	 */
	public QIFDataReader(RootAccount rootAccount,
			File qifFile,
			CurrencyType importCur,
			Account readInTo,
			boolean matchTransactions,
			boolean accountsOnly,
			byte qifDateFormat) {

		this.qifFile = qifFile;
		this.rootAccount = rootAccount;
		this.currency = importCur;
		this.currencyTable = rootAccount.getCurrencyTable();
		this.accountToImportTo = readInTo;
		this.matchTransactions = matchTransactions;
		this.accountsOnly = accountsOnly;
		this.dateFormat = qifDateFormat;

	}

	/**
	 * Opens the file with the platform default charset and loops while a header line is pending:
	 * each branch consumes its section and returns the next header, and the loop ends when a
	 * reader returns null at end of file. The finally block re-sorts the root's accounts even when
	 * parsing throws, so accounts added before a failure stay ordered.
	 */
	public void readTransactions(StatusMonitor sysMon) throws Exception {
		try {
			BufferedReader qulicken = new BufferedReader(
					new InputStreamReader(
							new FileInputStream(qifFile)));

			autoSwitch = false;
			lastAccountRead = null;

			// Skips anything before the first header line; a file with no header returns null and
			// imports nothing.
			String nextSection = readUpToSectionStart(qulicken);

			while (nextSection != null) {
				// scan through the file and add new accounts/categories
				if (nextSection.length() <= 0) {
					// An empty line in header position aborts the import with an exception; the
					// finally block still sorts accounts.
					throw new Exception("Invalid section "
							+ "start: "+nextSection);
				}

				// Both the !Type: form and a bare Type: form are accepted, case-insensitively.
				if (nextSection.toUpperCase().startsWith("!TYPE:")||
						nextSection.toUpperCase().startsWith("TYPE:")) {
					// Example: "!Type:Bank" yields "Bank", which getAccountType maps to BANK; the
					// text after the colon must equal one of the names below once trimmed and
					// upper-cased.
					String accountType = nextSection.substring(nextSection.indexOf(':') + 1).trim();
					String qaType = getAccountType(accountType);
					// Class lists carry nothing this reader uses, so their lines are skipped up to
					// the next header.
					if (qaType.equals("CLASS")) {
						nextSection = readUpToSectionStart(qulicken);
					} else if (qaType.equals("BANK")) {
						// Bank, credit card, cash, other asset and other liability registers share
						// readBankRegister; only the name given to a newly created account
						// differs.
						nextSection = readBankRegister("Imported Bank Account", qulicken);
					} else if (qaType.equals("INVST")) {
						// Investment and mutual fund registers both go through readInvstRegister,
						// which creates an InvestmentAccount when it needs a new target.
						nextSection = readInvstRegister("Imported Investment Account", qulicken);
					} else if (qaType.equals("MUTUAL")) {
						nextSection = readInvstRegister("Imported Mutual Account", qulicken);
					} else if (qaType.equals("CCARD")) {
						nextSection = readBankRegister("Imported Credit Card Account", qulicken);
					} else if (qaType.equals("CASH")) {
						nextSection = readBankRegister("Imported Cash Account", qulicken);
					} else if (qaType.equals("OTH A")) {
						nextSection = readBankRegister("Imported Asset", qulicken);
					} else if (qaType.equals("OTH L")) {
						nextSection = readBankRegister("Imported Liability", qulicken);
					} else if (qaType.equals("CAT")) {
						nextSection = readCategoryDefinitions(qulicken);
					} else {
						System.err.println("QIF: ignoring unknown account type: "+accountType);
						nextSection = readUpToSectionStart(qulicken);
					}
				} else if (nextSection.toUpperCase().startsWith("!ACCOUNT")) {
					// Account lists set lastAccountRead, which steers the register section that
					// follows.
					nextSection = readAccountDefinitions(qulicken);
				} else if (nextSection.toUpperCase().startsWith("!OPTION:")) {
					// Offset 8 is the length of "!OPTION:"; e.g. "!Option:AutoSwitch" gives
					// AUTOSWITCH.
					String option = nextSection.substring(8).trim().toUpperCase();
					if (option.equals("AUTOSWITCH")) {
						autoSwitch = true;
					}
					// The next line is taken as the next header without skipping, so a non-header
					// line here falls to the unknown-section branch, which then skips forward.
					nextSection = qulicken.readLine();
				} else if (nextSection.toUpperCase().startsWith("!CLEAR:")) {
					// Offset 7 is the length of "!CLEAR:"; clearing AutoSwitch also forgets the
					// account from the last account-list record.
					String option = nextSection.substring(7).trim().toUpperCase();
					if (option.equals("AUTOSWITCH")) {
						autoSwitch = false;
						lastAccountRead = null;
					}
					nextSection = qulicken.readLine();
				} else {
					System.err.println("Unknown section type: "+nextSection);
					// Unknown headers are logged and their contents skipped.
					nextSection = readUpToSectionStart(qulicken);
				}
			}

		} finally {
			rootAccount.sortAccounts();
		}
	}

	/**
	 * Reads category records separated by ^ lines, creating an expense or income account under the
	 * root for each unless one of that type and name exists. A record is flushed when its ^ or a
	 * following ! header is reached, and its fields are reset so values never carry into the next
	 * record. Returns the ! header that ended the section, or null at end of file; a last record
	 * followed by neither is dropped.
	 */
	private String readCategoryDefinitions(BufferedReader qulicken) throws Exception {
		String line = "";

		String catName = "";
		String taxable = "";
		String catType = "";
		String catDesc = "";

		while ((line = qulicken.readLine()) != null) {
			line = line.trim();
			if (line.startsWith("^") || line.startsWith("!")) {
				// A record with only a T line is ignored; it needs a name, type or description.
				if (catName.length() > 0 || catType.length() > 0 ||
						catDesc.length() > 0) {

					Account newCat = null;
					if (catType.equals("E")) {
						// Lookup is by name and type, so an expense and an income category may
						// share a name.
						newCat = rootAccount.getAccountByName(catName, Account.ACCOUNT_TYPE_EXPENSE);
						if (newCat == null) {
							// A name like "Auto:Fuel" finds or creates Auto and then Fuel under it
							// through addNewAccount.
							newCat = addNewAccount(catName, currency.getID(), rootAccount, catDesc, Account.ACCOUNT_TYPE_EXPENSE, false, -1);
						}
					} else if (catType.equals("I")) {
						newCat = rootAccount.getAccountByName(catName, Account.ACCOUNT_TYPE_INCOME);
						if (newCat == null) {
							newCat = addNewAccount(catName, currency.getID(), rootAccount, catDesc, Account.ACCOUNT_TYPE_INCOME, false, -1);
						}
					} else {
						System.err.println("QIF Import: Unrecognized "+
								"category type: "+catType);
					}

					// Any T line, whatever its text, marks the category taxable or deductible; its
					// absence clears the flag.
					if (newCat != null) {
						if (newCat instanceof IncomeAccount) {
							((IncomeAccount)newCat).setTaxable(taxable.length() > 0);
						} else if (newCat instanceof ExpenseAccount) {
							((ExpenseAccount)newCat).setDeductible(taxable.length() > 0);
						}
					}
				}

				catName = "";
				catType = "";
				catDesc = "";
				taxable = "";

				// The header is returned to readTransactions rather than consumed, so it is
				// dispatched next.
				if (line.startsWith("!")) {
					break;
				}
				continue;
			}

			if (line.startsWith("D")) {
				catDesc = line.substring(1).trim();
			} else if (line.startsWith("N")) {
				catName = line.substring(1).trim();
			} else if (line.startsWith("R")) {
				String cat = line.substring(1).trim();
			} else if (line.startsWith("I")) {
				catType = line.trim().toUpperCase();
			} else if (line.startsWith("E")) {
				catType = line.trim().toUpperCase();
			} else if (line.startsWith("T")) {
				taxable = line.trim().toUpperCase();
			}
		}

		return line;
	}

	/**
	 * Reads account-list records, each with a T type, N name and D description, and finds or
	 * creates a top-level account of the mapped kind: cash, credit card and other asset or
	 * liability types become bank accounts, mutual funds investment accounts. Each record
	 * overwrites lastAccountRead, with null for an unrecognized type, so only the last record
	 * decides where the following register goes. Returns the line that stopped the loop, usually a
	 * ! header or null.
	 */
	private String readAccountDefinitions(BufferedReader qulicken) throws Exception {

		String acctName = null;
		String acctType = null;
		String acctDesc = "";

		TxnEntry accountAttr = null;

		String line = qulicken.readLine();
		// The line is read ahead so readBasicTxn can tell whether a new record or a header
		// follows; readBasicTxn consumes through the record's ^ line.
		while ((accountAttr = readBasicTxn(qulicken, line)) != null) {
			acctType = accountAttr.getRecord("T").toUpperCase();
			acctName = accountAttr.getRecord("N");
			acctDesc = accountAttr.getRecord("D");

			Account newAcct = null;

			if (acctType.equals("BANK")) {
				newAcct = rootAccount.getAccountByName(acctName, Account.ACCOUNT_TYPE_BANK);
				if (newAcct == null) {
					newAcct = addNewAccount(acctName, currency.getID(), rootAccount, acctDesc, Account.ACCOUNT_TYPE_BANK, false, -1);
				}
			} else if (acctType.equals("INVST")) {
				newAcct = rootAccount.getAccountByName(acctName, Account.ACCOUNT_TYPE_INVESTMENT);
				if (newAcct == null) {
					newAcct = addNewAccount(acctName, currency.getID(), rootAccount, acctDesc, Account.ACCOUNT_TYPE_INVESTMENT, false, -1);
				}
			} else if (acctType.equals("MUTUAL")) {
				newAcct = rootAccount.getAccountByName(acctName, Account.ACCOUNT_TYPE_INVESTMENT);
				if (newAcct == null) {
					newAcct = addNewAccount(acctName, currency.getID(), rootAccount, acctDesc, Account.ACCOUNT_TYPE_INVESTMENT, false, -1);
				}
			} else if (acctType.equals("CASH")) {
				newAcct = rootAccount.getAccountByName(acctName, Account.ACCOUNT_TYPE_BANK);
				if (newAcct == null) {
					newAcct = addNewAccount(acctName, currency.getID(), rootAccount, acctDesc, Account.ACCOUNT_TYPE_BANK, false, -1);
				}
			} else if (acctType.equals("OTH A")) {
				newAcct = rootAccount.getAccountByName(acctName, Account.ACCOUNT_TYPE_BANK);
				if (newAcct == null) {
					newAcct = addNewAccount(acctName, currency.getID(), rootAccount, acctDesc, Account.ACCOUNT_TYPE_BANK, false, -1);
				}
			} else if (acctType.equals("CCARD")) {
				newAcct = rootAccount.getAccountByName(acctName, Account.ACCOUNT_TYPE_BANK);
				if (newAcct == null) {
					newAcct = addNewAccount(acctName, currency.getID(), rootAccount, acctDesc, Account.ACCOUNT_TYPE_BANK, false, -1);
				}
			} else if (acctType.equals("OTH L")) {
				newAcct = rootAccount.getAccountByName(acctName, Account.ACCOUNT_TYPE_BANK);
				if (newAcct == null) {
					newAcct = addNewAccount(acctName, currency.getID(), rootAccount, acctDesc, Account.ACCOUNT_TYPE_BANK, false, -1);
				}
			} else {
				System.err.println("QIF Import: Unrecognized "+
						"account type: "+acctType);
			}

			if (newAcct != null && newAcct.getAccountNum() < 0) {
				rootAccount.addSubAccount(newAcct);
			}

			lastAccountRead = newAcct;

			line = qulicken.readLine();
		}

		return line;
	}

	/**
	 * Imports one bank-style register into accountToImportTo, else lastAccountRead if it is a
	 * register account, else a new BankAccount named defaultName under the root; the first two are
	 * used once and cleared. Amounts are parsed in the target's currency. Each record becomes a
	 * BankTransaction whose other side comes from its L record or its splits; transfers already
	 * present are skipped, and with matchTransactions a matching uncleared transaction is updated
	 * instead of adding one. Returns the line that ended the register.
	 */
	private String readBankRegister(String defaultName, BufferedReader qulicken) throws Exception {

		Account readInto = null;
		CurrencyType cur = currency;
		if (accountToImportTo != null) {
			readInto = accountToImportTo;
			cur = currencyTable.getCurrencyType(readInto.getCurrencyType());
			accountToImportTo = null;
		} else if (lastAccountRead != null && lastAccountRead.isRegisterAccount()) {
			readInto = lastAccountRead;
			cur = currencyTable.getCurrencyType(readInto.getCurrencyType());
			lastAccountRead = null;
		}

		if (readInto == null) {
			readInto = new BankAccount(
					defaultName,
					-1,
					cur.getID(),
					null,
					null,
					rootAccount,
					0);

			rootAccount.addSubAccount(readInto);
		}

		String line = "";

		BankTxnEntry txn = null;

		// Built once per register and sorted; matchTransaction removes each match from it, so two
		// imported records never pair with the same existing transaction.
		Vector preExistingTxns = null;
		if (matchTransactions) {
			preExistingTxns = rootAccount.getTransactionSet().getTransactionsForAccount(readInto);
			AccountUtil.sortTransactions(preExistingTxns, 0, readInto.getAccountNum(), rootAccount);
		}

		line = qulicken.readLine();
		// Each call consumes a record through its ^ line; the line read next starts the following
		// record or is the next header.
		while ((txn = readBankTxn(qulicken, line)) != null) {
			line = qulicken.readLine();

			// cat/acct, $, date, status, payee, mem, contraAcct
			String category = null;
			long totalAmount = txn.getAmount("T", cur);
			long date        = txn.getDate("D");
			char status      = txn.getStatus("C");
			category                = txn.getRecord("L");

			int contraAcctNum = -1;
			int cAcctNum = readInto.getAccountNum();

			// Stays 1.0 when the record has splits, since the block below runs only without
			// splits; each split's rate is then derived from 1.0.
			double contraRate = 1.0;

			boolean transfer = false;

			// Without splits, the L record alone sets the contra account; bracketed names are
			// transfers to bank accounts, otherwise negative amounts file as expense accounts and
			// others as income accounts.
			if (txn.getNumSplits() <= 0) {
				int catAcctNum = -1;

				boolean taxAcct = false;

				// Example: L[Savings] becomes Savings, looked up as a bank account and flagged as
				// a transfer; LGroceries with T-42.10 becomes an expense account, with T42.10 an
				// income account.
				if (category.startsWith("[") && category.endsWith("]")) {
					category = category.substring(1, category.length()-1).trim();
					taxAcct = true;
					transfer = true;
				}

				// guessAtExistance is true, so an existing account with this name matches whatever
				// its type, and passing the target's number makes a transfer to itself fall back
				// to a name+X account.
				Account catAcct  = addNewAccount(
						category,
						cur.getID(),
						rootAccount,
						"",
						(taxAcct ? 
								Account.ACCOUNT_TYPE_BANK : 
									(totalAmount < 0 ?
											Account.ACCOUNT_TYPE_EXPENSE :
				Account.ACCOUNT_TYPE_INCOME)),
				true, readInto.getAccountNum());

				CurrencyType catCur = currencyTable.getCurrencyType(catAcct.getCurrencyType());

				catAcctNum = catAcct.getAccountNum();
				contraAcctNum = catAcctNum;

				// Rate between the category's currency and the register's currency, starting from
				// 1.0.
				contraRate = CurrencyType.getXRelativeRate(
						catCur, 
						cur,
						contraRate);
			}

			// With splits, contraAcctNum is still -1 and the splits below supply the other
			// accounts; the N record is passed in the check-number position and the memo goes
			// through StringUtils.decode.
			BankTransaction txAct = new BankTransaction(
					-1,
					contraAcctNum,
					cAcctNum,
					contraRate,
					txn.getRecord("P"),
					totalAmount,
					date,
					date,
					date,
					txn.getStatus("C"),
					txn.getStatus("C"),
					txn.getRecord("N"),
					null,
					StringUtils.decode(txn.getRecord("M")));

			for (int i=0;i<txn.getNumSplits();i++) {
				TxnEntry split = txn.getSplit(i);

				// Each split's amount is its $ record in the register currency; its sign alone
				// picks expense or income for an unbracketed S category.
				long amount = split.getAmount("$", cur);
				String splitCat = split.getRecord("S");
				int splitCatAcctNum = -1;

				boolean taxAcct = false;

				if (splitCat.startsWith("[") && splitCat.endsWith("]")) {
					splitCat = splitCat.substring(1, splitCat.length()-1).trim();
					taxAcct = true;
					transfer = true;
				}

				Account splitAcct  = addNewAccount(
						splitCat,
						cur.getID(), // the currency of the acct we're importing to
						rootAccount,
						"",
						(taxAcct ? 
								Account.ACCOUNT_TYPE_BANK : 
									(amount < 0 ?
											Account.ACCOUNT_TYPE_EXPENSE :
				Account.ACCOUNT_TYPE_INCOME)),
				true, readInto.getAccountNum());

				splitCatAcctNum = splitAcct.getAccountNum();
				double rate = CurrencyType.getXRelativeRate(
						currencyTable.getCurrencyType(splitAcct.getCurrencyType()), 
						cur,
						contraRate);

				SplitTransaction splitTx = new SplitTransaction(
						-1,
						splitCatAcctNum,
						rate,
						split.getRecord("E"),
						amount,
						date,
						status,
						txAct);

				txAct.addSplit(splitTx);
			}

			// With accountsOnly set, records still create their categories and transfer accounts
			// above, but no transaction is stored or matched.
			if (!accountsOnly) {

				boolean duplicateTxFound = false;

				// A candidate counts as a duplicate only when its other account, amount and
				// description equal the new one's and the dates are at most 46400000 ms apart;
				// each failed test continues to the next candidate.
				if (transfer) {	
					int rAcctNum = readInto.getAccountNum();
					int rCatNum = txAct.getAccountId(rAcctNum);

					// This reads the live transaction set, not preExistingTxns, so transactions
					// added earlier in the same import are also checked.
					Vector transactions = rootAccount.getTransactionSet().getTransactionsForAccount(readInto);
					Enumeration txs = transactions.elements();
					while (txs.hasMoreElements()) {
						Transaction t = (Transaction)txs.nextElement();

						if (t.getAccountId(rAcctNum) != rCatNum) {
							continue;
						}

						if (totalAmount != t.getAmount(rAcctNum)) {
							continue;
						}

						if (Math.abs(date - t.getDate()) > 46400000L) {
							continue;
						}

						if (t.getDescription().equals(txAct.getDescription())) {
							duplicateTxFound = true;
							break;
						}
					}
				}

				if (!duplicateTxFound) {
					Transaction matchedTx = null;
					if (preExistingTxns != null) {
						// A returned transaction is also removed from preExistingTxns.
						matchedTx = matchTransaction(preExistingTxns, txAct, readInto.getAccountNum());
					}
					// A match that is not a BankTransaction leaves the record neither added nor
					// applied.
					if (matchedTx == null) {
						rootAccount.getTransactionSet().addNewTransaction(txAct);
					} else if (matchedTx instanceof BankTransaction) {
						BankTransaction mtx = (BankTransaction)matchedTx;
						int importAcct = readInto.getAccountNum();

						// if clearedStatus is ' ', we should
						// try to set it to the new clearedStatus
						if (mtx.getClearedStatus(importAcct) == ' ') {
							mtx.setClearedStatus(
									txAct.getClearedStatus(importAcct),
									importAcct);
						}

						// The set is notified even when the cleared status was already set and
						// nothing changed.
						rootAccount.getTransactionSet().transactionModified(mtx);
					}
				}
			}
		}

		return line;
	}

	/**
	 * Imports one investment register into accountToImportTo, else lastAccountRead if it is a
	 * register account, else a new InvestmentAccount named defaultName. Each record becomes a
	 * single BankTransaction against the category or transfer account in its L record; split lines
	 * are not interpreted here. The duplicate-transfer test and matching follow readBankRegister.
	 * Returns the line that ended the register.
	 */
	private String readInvstRegister(String defaultName, BufferedReader qulicken) throws Exception {

		Account readInto = null;

		if (accountToImportTo != null) {
			readInto = accountToImportTo;
			// This replaces the shared currency field, so later sections keep parsing and creating
			// accounts in this account's currency; taking lastAccountRead leaves the field
			// unchanged.
			currency = currencyTable.getCurrencyType(readInto.getCurrencyType());
			accountToImportTo = null;
		} else if (lastAccountRead != null && lastAccountRead.isRegisterAccount()) {
			readInto = lastAccountRead;
			lastAccountRead = null;
		}

		if (readInto == null) {
			readInto = new InvestmentAccount(
					defaultName,
					-1,
					currency.getID(),
					null,
					null,
					rootAccount,
					0);

			rootAccount.addSubAccount(readInto);
		}

		String line = "";

		TxnEntry txn = null;

		Vector preExistingTxns = null;
		if (matchTransactions) {
			preExistingTxns = rootAccount.getTransactionSet().getTransactionsForAccount(readInto);
			AccountUtil.sortTransactions(preExistingTxns, 0, readInto.getAccountNum(), rootAccount);
		}

		line = qulicken.readLine();
		while ((txn = readBasicTxn(qulicken, line)) != null) {
			line = qulicken.readLine();

			long date         = txn.getDate("D");
			double price      = txn.getRate("I");
			double quantity   = txn.getRate("Q");
			long oldBalance   = txn.getAmount("O",currency);
			String category   = txn.getRecord("L"); 
			// these will go in memo
			String action     = txn.getRecord("N");
			String payee      = txn.getRecord("P");

			String ticker     = txn.getRecord("Y");

			String memo       = StringUtils.decode(txn.getRecord("M"));
			// The $ amount is used, falling back to T when $ parses to zero, e.g. a record
			// carrying only T1500.00.
			long totalAmount  = txn.getAmount("$",currency);

			if (totalAmount == 0) {
				totalAmount = txn.getAmount("T",currency);
			}
			char status       = txn.getStatus("C");

			int contraAcctNum = -1;

			boolean taxAcct = false;

			boolean transfer = false;
			if (category.startsWith("[") && category.endsWith("]")) {
				category = category.substring(1, category.length()-1).trim();
				taxAcct = true;
				transfer = true;
			}

			Account contraAcct  = addNewAccount(
					category,
					currency.getID(),
					rootAccount,
					"",
					(taxAcct ? 
							Account.ACCOUNT_TYPE_BANK : 
								(totalAmount < 0 ?
										Account.ACCOUNT_TYPE_EXPENSE :
				Account.ACCOUNT_TYPE_INCOME)),
				true, readInto.getAccountNum());
			contraAcctNum      = contraAcct.getAccountNum();

			CurrencyType ca = currencyTable.getCurrencyType(contraAcct.getCurrencyType());

			String sharesPurchaseDescription = "";
			// Example: I10.50 with Q3 gives "Purchase 3.0 shares", Q-3 gives "Sell -3.0 shares"; a
			// price of exactly 1 adds no text.
			if (price != 1 && quantity > 0) {
				sharesPurchaseDescription = "Purchase "+quantity+" shares";
			} else if (price != 1 && quantity < 0) {
				sharesPurchaseDescription = "Sell "+quantity+" shares";
			}
			double contraRate = 1.0;
			contraRate = CurrencyType.getXRelativeRate(
					ca, 
					currency,
					contraRate);

			// SELLX amounts are negated before the transaction is built, so the duplicate and
			// match checks compare the negated value.
			if (action.toUpperCase().equals("SELLX")) {
				totalAmount = totalAmount * -1;
			}
			// Fields sit differently than in bank registers: the Y ticker takes the slot where a
			// bank register puts the payee, the N action the check-number slot, and payee, memo
			// and share text joined by newlines the memo slot.
			BankTransaction tx = new BankTransaction(
					-1,
					contraAcctNum,
					readInto.getAccountNum(),
					contraRate, ticker,
					totalAmount,
					date,
					date,
					date,
					status,
					status,
					action,
					null,
					((payee+"\n"+memo).trim()+"\n"+sharesPurchaseDescription).trim());

			int rAcctNum = readInto.getAccountNum();
			// rCatNum is the new transaction's other account as seen from the target, compared
			// against each existing transaction.
			int rCatNum = tx.getAccountId(rAcctNum);

			boolean duplicateTxFound = false;

			// Same duplicate test as in readBankRegister, against the live transaction set.
			if (transfer) {
				Vector transactions = rootAccount.getTransactionSet().getTransactionsForAccount(readInto);
				Enumeration txs = transactions.elements();
				while (txs.hasMoreElements()) {
					Transaction t = (Transaction)txs.nextElement();

					if (t.getAccountId(rAcctNum) != rCatNum) {
						continue;
					}

					if (totalAmount != t.getAmount(rAcctNum)) {
						continue;
					}

					if (Math.abs(date - t.getDate()) > 46400000L) {
						continue;
					}

					if (t.getDescription().equals(tx.getDescription())) {
						duplicateTxFound = true;
						break;
					}
				}

			}

			if (!duplicateTxFound) {
				Transaction matchedTx = null;
				if (preExistingTxns != null) {
					matchedTx = matchTransaction(preExistingTxns, tx, readInto.getAccountNum());
				}
				if (matchedTx == null) {
					rootAccount.getTransactionSet().addNewTransaction(tx);
				} else if (matchedTx instanceof BankTransaction) {
					BankTransaction mtx = (BankTransaction)matchedTx;
					int importAcct = readInto.getAccountNum();

					// if clearedStatus is ' ', we should
					// try to set it to the new clearedStatus
					if (mtx.getClearedStatus(importAcct) == ' ') {
						mtx.setClearedStatus(
								tx.getClearedStatus(importAcct),
								importAcct);
					}

					rootAccount.getTransactionSet().transactionModified(mtx);
				}
			}
		}

		return line;
	}

	/* pass in A COPY of list containing transactions to match against */
	private Transaction matchTransaction(
			Vector toMatchAgainst,
			BankTransaction toMatch,
			int iAcct) {

		// Looks for an existing uncleared transaction dated from 90 days before to 2 days after
		// toMatch. If toMatch has an all-digit check number, only a candidate with the identical
		// check number matches; otherwise candidates with an all-digit check number are left out
		// and the first remaining one with the same amount in iAcct wins. The returned transaction
		// is removed from toMatchAgainst, which is why the caller's list must not be the live one.
		long txDate = toMatch.getDate();
		long aMnt   = toMatch.getAmount(iAcct);
		String checkString = toMatch.getCheckNumber().trim();

		// Example: "1042" counts as a check number; "", "EFT" or "10-42" do not, and the record is
		// then matched by amount.
		boolean hasCheckNum = checkString.length() > 0;
		// check to see if it's numeric
		for (int i = 0; i < checkString.length(); i++) {
			char c = checkString.charAt(i);
			if (c < '0' || c > '9') {
				hasCheckNum = false;
				break;
			}
		}

		Vector potentialMatches = new Vector();

		// first just grab potential matches:
		//   uncleared transactions within the date window
		Transaction t;
		for (int i = 0; i < toMatchAgainst.size(); i++) {
			t = (Transaction)toMatchAgainst.elementAt(i);

				// from 90 days before up to 2 days after
				if (t.getDate() >= txDate - 1000L*60L*60L*24L*90L && 
						t.getDate() <= txDate + 1000L*60L*60L*24L*2L) {
					if (t.getClearedStatus(iAcct) == ' ') {
						if (hasCheckNum) {
							if (t instanceof BankTransaction) {
								// if checkNum == ours, it's a match!
								// regardless of amount or date
								String checkString2 = 
									((BankTransaction)t).getCheckNumber().trim();
								if (checkString2.equals(checkString)) {
									// Example: imported check 1042 against an uncleared check 1042
									// dated 30 days earlier with a different amount still matches.
									toMatchAgainst.removeElement(t);
									return t;
								}
							}
						} else {

							if (t instanceof BankTransaction) {
								String checkString2 = 
									((BankTransaction)t).getCheckNumber().trim();

								// Candidates carrying their own numeric check number are skipped,
								// so a record without one never claims a check.
								boolean dontMatch = checkString2.length() > 0;

								// check to see if it's numeric
								for (int j = 0; j < checkString2.length(); j++) {
									char c = checkString2.charAt(j);
									if (c < '0' || c > '9') {
										dontMatch = false;
										break;
									}
								}

								if (dontMatch) {
									continue;
								}
							}

							potentialMatches.addElement(t);
						}
					}
				}
		}

		// with a numeric check #, only a matching check # counts; without one
		// we only take an exact amount match among those with no numeric chk #
		if (hasCheckNum) {
			// No candidate had the same check number.
			return null;
		}

		/*
		 * eliminate those not exactly matching this transaction by amount
		 */
		int i = 0;
		// i-- after a removal keeps i on the element that shifted into the removed slot.
		while (i < potentialMatches.size()) {
			t = (Transaction)potentialMatches.elementAt(i);
			if (t.getAmount(iAcct) != toMatch.getAmount(iAcct)) {
				potentialMatches.removeElementAt(i);
				i--;
			}
			i++;
		}

		// take the first remaining match
		if (potentialMatches.size() > 0) {

			// The first survivor in toMatchAgainst's order is taken.
			t = (Transaction)potentialMatches.elementAt(0);
			toMatchAgainst.removeElement(t);
			return t;
		}

		return null;
	}

	/***********************************************************************
	 * TxnEntry - Stores a "basic" transaction entry.  It has records which
	 * can be referenced by keys
	 ***********************************************************************/
	class TxnEntry {
		/**
		 * Maps each one-letter record code to the text after it; a repeated code keeps only its
		 * last value.
		 */
		private Hashtable records = new Hashtable();

		void setRecord(String key, String value) {
			records.put(key, value);
		}

		/**
		 * Missing records read as "", so callers can use string methods without null checks.
		 */
		String getRecord(String key) {
			String value = (String)records.get(key);
			return (value == null ? "" : value);
		}

		/**
		 * The decimal separator is guessed from the text itself and the value is scaled to cur's
		 * decimal places, so the same text can yield different longs for different currencies.
		 */
		long getAmount(String key, CurrencyType cur) {
			String rawStr = getRecord(key);
			char dec = StringUtils.guessDecimalType(rawStr);
			return StringUtils.parseCurrency(rawStr, dec, cur.getDecimalPlaces());
		}

		double getRate(String key) {
			String rawStr = getRecord(key);
			char dec = StringUtils.guessDecimalType(rawStr);
			return StringUtils.parseRate(rawStr, dec);
		}

		/**
		 * X or x gives 'X', * gives 'x', anything else including a missing record gives ' ', the
		 * value matchTransaction treats as uncleared.
		 */
		char getStatus(String key) {
			String val = getRecord(key).trim();
			if (val.startsWith("x") || val.startsWith("X")) {
				return 'X';
			} else if (val.startsWith("*")) {
				return 'x';
			} else {
				return ' ';
			}
		}

		long getDate(String key) {
			String rawStr = getRecord(key);
			// Uses the enclosing reader's dateFormat.
			return parseQuickenDate(rawStr, dateFormat);
		}

		void takeLine(String txnLine) {
			if (txnLine == null) return;
			txnLine = txnLine.trim();
			if (txnLine.length() <= 0) return;
			// The code letter is upper-cased but the value is not trimmed, e.g. "m  note" is
			// stored under M as "  note".
			setRecord(txnLine.toUpperCase().substring(0,1), txnLine.substring(1));
		}
	}

	/***********************************************************************
	 * BankTxnEntry - Stores a "bank" transaction entry.  It is a special
	 * type of txn entry in that it has splits as well as "standard"
	 * records.
	 ***********************************************************************/
	class BankTxnEntry extends TxnEntry {
		/**
		 * Splits in file order; each S line starts a new one and E and $ lines attach to the
		 * latest.
		 */
		private Vector splits = new Vector();

		int getNumSplits() {
			return splits.size();
		}

		TxnEntry getSplit(int index) {
			return (TxnEntry)splits.elementAt(index);
		}

		/**
		 * Unlike the base version, a null line is not accepted here; readBankTxn never passes one.
		 */
		void takeLine(String txnLine) {
			txnLine = txnLine.trim();
			if (txnLine.length() <= 0) return;
			char type = 63;
			
			switch (type = txnLine.toUpperCase().charAt(0)) {
			case 'S':
				TxnEntry newSplit = new TxnEntry();
				splits.addElement(newSplit);
				newSplit.setRecord("S", txnLine.substring(1).trim());
				break;
			case 'E':
				// An E or $ before any S has no split to go to and is reported and dropped.
				if (splits.size() > 0) {
					((TxnEntry)splits.elementAt(splits.size()-1)).setRecord("E",
							txnLine.substring(1).trim());
				} else {
					System.err.println("QIF Import Error: record "+
							"out of context: \""+txnLine+"\"");
				}
				break;
			case '$':
				if (splits.size() > 0) {
					((TxnEntry)splits.elementAt(splits.size()-1)).setRecord("$",
							txnLine.substring(1).trim());
				} else {
					System.err.println("QIF Import Error: record "+
							"out of context: \""+txnLine+"\"");
				}
				break;
			default:
				// Other codes, including T, L and D, go to the transaction's own records.
				setRecord(String.valueOf(type), txnLine.substring(1));
				break;
			}
		}
	}

	/**
	 * Finds or creates the account for a colon-separated path below parent, one level per call:
	 * the part before the first colon is matched among parent's direct subaccounts and the rest is
	 * resolved recursively under it. With guessAtExistance a name match of any type is accepted;
	 * otherwise type and name must both match. If the leaf found is the account numbered
	 * preExisting, a sibling named name+X is created and returned instead. New accounts take the
	 * given currency; description becomes a bank name or investment description.
	 */
	private Account addNewAccount(
			String acctName,
			String currency,
			Account parent,
			String description,
			int accountType,
			boolean guessAtExistance,
			int preExisting) {

		// A leading colon is dropped only at the root, so ":Food" resolves like "Food".
		if (acctName.indexOf(':') == 0 && 
				parent.getAccountType() == Account.ACCOUNT_TYPE_ROOT) {
			acctName = acctName.substring(1);
		}

		String name = acctName;
		String subName = null;

		// Example: "Auto:Fuel:Diesel" gives name Auto and subName "Fuel:Diesel"; the recursion
		// then handles Fuel and Diesel.
		int colon = acctName.indexOf(':');
		if (colon >= 0) {
			subName  = acctName.substring(colon+1);
			name = acctName.substring(0,colon);
		}

		Account subAcct = null;

		// find the account
		for (int i=0;i<parent.getSubAccountCount();i++) {
			Account current = parent.getSubAccount(i);
			// The first match in subaccount order wins.
			if ((guessAtExistance && current.getAccountName().equals(name)) || 
					(current.getAccountType() == accountType &&
							current.getAccountName().equals(name))) {
				subAcct = current;
				break;
			}
		}

		// Intermediate levels are created with the leaf's type, e.g. a missing Auto in "Auto:Fuel"
		// imported as expense becomes an expense account.
		if (subAcct == null) {
			if (accountType == Account.ACCOUNT_TYPE_EXPENSE) {
				subAcct = new ExpenseAccount(
						name,
						-1,
						currency,
						null,
						null,
						parent);
			} else if (accountType == Account.ACCOUNT_TYPE_INCOME) {
				subAcct = new IncomeAccount(
						name,
						-1,
						currency,
						null,
						null,
						parent);
			} else if (accountType == Account.ACCOUNT_TYPE_BANK) {
				subAcct = new BankAccount(
						name,
						-1,
						currency,
						null,
						null,
						parent, 0);
				((BankAccount)subAcct).setBankName(description);
			} else if (accountType == Account.ACCOUNT_TYPE_INVESTMENT) {
				subAcct = new InvestmentAccount(
						name,
						-1,
						currency,
						null,
						null,
						parent, 0);
				((InvestmentAccount)subAcct).setAccountDescription(description);
			}

			parent.addSubAccount(subAcct);
		}

		if (subName == null) {
			// Only a leaf reaches this check. Example: a register for root-level Checking with
			// L[Checking] finds Checking itself, so an income account CheckingX is added beside
			// it.
			if (subAcct.getAccountNum() == preExisting) {
				// uh-oh, this subAcct is pre-existing and is not Able to be
				// transferred to from Account "preExisting" so we'll have to
				// add a sub-account of the same type of name+X as a workaround
				if (accountType == Account.ACCOUNT_TYPE_EXPENSE) {
					subAcct = new ExpenseAccount(
							name+"X",
							-1,
							currency,
							null,
							null,
							parent);
					parent.addSubAccount(subAcct);
				} else if (accountType == Account.ACCOUNT_TYPE_INCOME) {
					subAcct = new IncomeAccount(
							name+"X",
							-1,
							currency,
							null,
							null,
							parent);
					parent.addSubAccount(subAcct);
				} else if (accountType == Account.ACCOUNT_TYPE_BANK) {
					// Directly under the root, a bank fallback becomes an income account rather
					// than a bank account.
					if (parent == rootAccount) {
						subAcct = new IncomeAccount(
								name+"X",
								-1,
								currency,
								null,
								null,
								parent);
					} else {
						subAcct = new BankAccount(
								name+"X",
								-1,
								currency,
								null,
								null,
								parent, 0);
						((BankAccount)subAcct).setBankName(description);
					}
					parent.addSubAccount(subAcct);
				}
			}
		} else {
			// The found or created account becomes the parent; type, flags and preExisting pass
			// through unchanged.
			subAcct = addNewAccount(subName,
					currency,
					subAcct,
					description,
					accountType, guessAtExistance, preExisting);
		}

		return subAcct;
	}


	/**
	 * Joins every record starting with key, each prefixed by a newline; e.g. records "Mx" and "My"
	 * with key M give "\nMx\nMy".
	 */
	private String getValueForKey(String key, Vector records) {
		StringBuffer buff = new StringBuffer();
		for (int i=0;i<records.size();i++) {
			String record = (String)records.elementAt(i);
			if (record.startsWith(key)) {
				buff.append("\n").append(record);
			}
		}
		return buff.toString();
	}

	/*-********************************************************************
	 * this will read until it reaches the start of the next "section"
	 * (a line starting with '!' or a section keyword)
	 ***********************************************************************/
	private String readUpToSectionStart(BufferedReader qulicken) 
	throws Exception {
		String line = "";
		while (line != null) {
			// Reading starts with the next line, so the header that opened the current section is
			// never returned again; bare keywords such as ACCOUNT also stop here, and
			// readTransactions skips the ones it does not dispatch.
			line = qulicken.readLine();
			if (line == null) {
				// Null ends readTransactions' loop.
				return null;
			} else if  (line.startsWith("!")
					|| line.toUpperCase().startsWith("TYPE:")
					|| line.toUpperCase().startsWith("ACCOUNT")
					|| line.toUpperCase().startsWith("OPTION:")
					|| line.toUpperCase().startsWith("AUTOSWITCH")
					|| line.toUpperCase().startsWith("CLEAR:")
			) {
				break;
			}
		}

		return line;
	}

	/**
	 * Collects lines into one entry until a ^ line or end of file; the ^ line is consumed and not
	 * returned. Returns null when line is null or already a ^ or ! line, which is how register
	 * readers detect their end. Only the first line is checked for !, so a header inside an
	 * unterminated record is read as a record line.
	 */
	BankTxnEntry readBankTxn(BufferedReader qulicken, String line) throws Exception {
		if (line != null && (line.startsWith("^") || line.startsWith("!"))) {
			return null;
		}

		BankTxnEntry ret = null;
		while (line != null) {
			if (line.startsWith("^")) {
				break;
			}
			if (ret == null) {
				ret = new BankTxnEntry();
			}
			ret.takeLine(line);
			line = qulicken.readLine();
		}

		return ret;
	}

	/**
	 * Same as readBankTxn but builds a plain TxnEntry, so S, E and $ lines are stored as ordinary
	 * records.
	 */
	TxnEntry readBasicTxn(BufferedReader qulicken, String line) throws Exception {
		if (line != null && (line.startsWith("^") || line.startsWith("!"))) {
			return null;
		}

		TxnEntry ret = null;
		while (line != null) {
			if (line.startsWith("^")) {
				break;
			}
			if (ret == null) {
				ret = new TxnEntry();
			}
			ret.takeLine(line);
			line = qulicken.readLine();
		}

		return ret;
	}

	/**
	 * Trims and upper-cases; BANCARIO maps to BANK and everything else passes through, e.g. "
	 * Invst " gives INVST.
	 */
	public static String getAccountType(String txtType) {
		txtType = txtType.trim().toUpperCase();
		if (txtType.equals("BANK")||txtType.equals("BANCARIO")) {
			return "BANK";
		} else {
			return txtType;
		}
	}

	
	/**
	 * Returns epoch milliseconds for the date at noon local time. Codes 1 to 3 read month, day,
	 * year; 4 to 6 day, month, year; 7 to 9 year, month, day; each group uses /, . and - in turn.
	 * Any other code guesses the separator from the first non-digit character, then reads
	 * month-day-year for / or -, but day-month-year for a dot.
	 */
	public static long parseQuickenDate(String rawStr, byte dateFormat) {
		//Possible date formats:
		// MDY
		// M/D/Y
		// M.D.Y
		// M-D-Y
		// DMY
		// D/M/Y
		// D.M.Y
		// D-M-Y
		// YMD
		// Y/M/D
		// Y.M.D
		// Y-M-D

		//Possible seperators:
		//  /
		//  .
		//  -


		rawStr = rawStr.trim();

		// Starting from the current time means any part that fails to parse keeps today's value,
		// since each parse error below is swallowed.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 12);
		cal.set(Calendar.MINUTE, 00);
		cal.set(Calendar.SECOND, 00);


		String sMonth = null,
		sDay   = null,
		sYear  = null;

		char sep = '/';
		switch (dateFormat) {
		default:
			// guess the separator from the first non-digit character
			char c;
			for (int i=0;i<rawStr.length();i++) {
				c = rawStr.charAt(i);
				// Example: "15.03.2021" with code 0 finds '.', switches to code 5 and reads day
				// 15, month 3, year 2021.
				if (c < '0' || c > '9') {
					sep = c;
					if (sep == '.') {
						dateFormat = 5;
					} else if (sep == '-') {
						dateFormat = 3;
					} else {
						dateFormat = 1;
					}
					break;
				}
			}
			break;
		case 1: sep = '/';
		break;
		case 2: sep = '.';
		break;
		case 3: sep = '-';
		break;
		case 4: sep = '/';
		break;
		case 5: sep = '.';
		break;
		case 6: sep = '-';
		break;
		case 7: sep = '/';
		break;
		case 8: sep = '.';
		break;
		case 9: sep = '-';
		break;
		}

		// Code 0 survives only when the string has no non-digit character, and the month-day-year
		// split on '/' is then used.
		if (dateFormat == 0 && Main.DEBUG) {
			System.err.println("had a hard time guessing date format for: "+rawStr+
					" using default: MM"+sep+"DD"+sep+"YY");
		}

		switch (dateFormat) {
		default:
			sMonth = StringUtils.fieldIndex(rawStr, sep, 0).trim();
			sDay   = StringUtils.fieldIndex(rawStr, sep, 1).trim();
			sYear  = StringUtils.fieldIndex(rawStr, sep, 2).trim();
			break;
		case 4: case 5: case 6:
			sDay   = StringUtils.fieldIndex(rawStr, sep, 0).trim();
			sMonth = StringUtils.fieldIndex(rawStr, sep, 1).trim();
			sYear  = StringUtils.fieldIndex(rawStr, sep, 2).trim();
			break;
		case 7: case 8: case 9:
			sYear  = StringUtils.fieldIndex(rawStr, sep, 0).trim();
			sMonth = StringUtils.fieldIndex(rawStr, sep, 1).trim();
			sDay   = StringUtils.fieldIndex(rawStr, sep, 2).trim();
			break;
		}

		try {
			// Calendar months start at 0, hence the -1; a default lenient calendar rolls
			// out-of-range values into later months.
			cal.set(Calendar.MONTH, Integer.parseInt(sMonth)-1);
		} catch (Exception e) {
		}

		try {
			cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(sDay));
		} catch (Exception e) {
		}

		// Two-digit years pivot at 50: 49 gives 2049, 50 gives 1950, 99 gives 1999; above 1800 the
		// year is taken as written.
		try {
			int year = Integer.parseInt(sYear);
			if (year > 1800) {
				cal.set(Calendar.YEAR, year);
			} else if (year < 50) {
				cal.set(Calendar.YEAR, year + 2000);
			} else {
				cal.set(Calendar.YEAR, year + 1900);
			}
		} catch (Exception e) {
		}

		return cal.getTime().getTime();
	}

}
