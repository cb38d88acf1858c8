/*
 * Builds a RootAccount tree from a directory of older-format data. That data is an optional
 * tab-separated category.tab plus .REG register files, and each register becomes one BankAccount.
 * readAccountsFromFile reads categories first, filling the categories map from file category
 * numbers to expense account numbers. It then loads each register, whose first-line header picks
 * the mdv1 or mdv2 line parser. Both parsers turn each tab-separated line into a BankTransaction
 * added to the root's transaction set, and mdv2 also maps category ids and reads splits. Positive
 * amounts are booked to income accounts that mirror expense categories by name, created on demand.
 * Unknown mdv2 ids go to shared "???" accounts held in fields across all registers.
 */
package com.welvevia.apps.moneydance.model.io;

import com.welvevia.apps.moneydance.controller.StatusMonitor;
import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.BankAccount;
import com.welvevia.apps.moneydance.model.BankTransaction;
import com.welvevia.apps.moneydance.model.CurrencyTable;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.apps.moneydance.model.ExpenseAccount;
import com.welvevia.apps.moneydance.model.IncomeAccount;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.apps.moneydance.model.SplitTransaction;
import com.welvevia.util.StringUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class OldDataReader implements DataReader {
    private File rootDir;
    /**
     * Maps each category number from category.tab (Integer) to the account number (Integer) of the
     * expense account or subaccount built for it. It is rebuilt on every readCategories call and
     * consulted only by the mdv2 and split parsers.
     */
    private Hashtable categories;
    private Hashtable incomeCategories;
    private boolean separateCategories = false;

    /**
     * Lazily created "???" expense account under the root. It receives mdv2 entries whose category
     * id is not in categories and whose amount is zero or negative, and it lives as long as the
     * reader so every register shares one.
     */
    private ExpenseAccount defaultExpenseCategory = null;
    /**
     * Lazily created "???" income account under the root, the positive-amount counterpart of
     * defaultExpenseCategory.
     */
    private IncomeAccount defaultIncomeCategory = null;

    /**
     * Its ID is given to the root and to every account created here; its decimal places fix
     * decimalMult.
     */
    private CurrencyType currency;
    private CurrencyTable currencyTable;

    private CurrencyType oldCurrency;
    /**
     * Factor applied to every stored amount before rounding, so file amounts are read as if they
     * had two decimal places. It defaults to 1.0 and is set in the constructor.
     */
    private double decimalMult = 1.0;

    /**
     * Categories must be read before any register, because the mdv2 parsers resolve category ids
     * through the map that readCategories fills. rootDir must be a listable directory: File.list
     * returns null otherwise, and the length check would then throw.
     */
    public RootAccount readAccountsFromFile(StatusMonitor monitor)
            throws Exception {
        RootAccount rootAccount = new RootAccount(this.currency.getID(), this.currencyTable);

        // First read the category file
        readCategories(rootAccount, monitor);

        String[] moneydancefiles = rootDir.list();
        Vector regFiles = new Vector();

        for (int i = 0; i < moneydancefiles.length; i++) {
            // The suffix test ignores case and surrounding spaces, so "savings.Reg" and
            // "Checking.REG" both match while "notes.txt" does not.
            if (moneydancefiles[i].toUpperCase().trim().endsWith(".REG")) {
                regFiles.addElement(new File(rootDir, moneydancefiles[i]));
            }
        }

        // Registers load in the order File.list returned their names, which the platform does not
        // fix. That order decides the order in which bank accounts and "???" accounts are added to
        // the root.
        for (int i = 0; i < regFiles.size(); i++) {
            loadAccountFromFile((File) regFiles.elementAt(i), monitor,
                    rootAccount);
        }

        return rootAccount;
    }

    /**
     * Each data line holds, tab-separated: category number, top-level name, subcategory name,
     * taxable flag and deductible flag. When the file is missing both maps stay empty, so every
     * mdv2 category id later falls through to the "???" accounts.
     */
    private void readCategories(RootAccount rootAccount,
            StatusMonitor monitor) throws Exception {
        this.categories = new Hashtable();
        this.incomeCategories = new Hashtable();
        File categoryFile = new File(rootDir, "category.tab");

        if (!categoryFile.exists()) {
            this.separateCategories = false;

            return;
        } else {
            this.separateCategories = true;
        }

        BufferedReader reader = new BufferedReader(new FileReader(categoryFile));

        // Skip the first line.
        reader.readLine();

        String line = null;
        int categoryNum; // The number on the left side of the file
        Account category;
        String categoryName; // The name of the top level category
        String subCatName; // The name of the subcategory, if any
        boolean taxable;
        boolean deductible;
        int currentCategory;
        
        while ((line = reader.readLine()) != null) {
            // A non-numeric first field makes parseInt throw, which aborts the whole import.
            categoryNum = Integer.parseInt(StringUtils.fieldIndex(line, '\t',
                    0));
            categoryName = StringUtils.fieldIndex(line, '\t', 1);
            subCatName = StringUtils.fieldIndex(line, '\t', 2);

            // Only an exact "t" after trimming counts as taxable, so "T" or "yes" reads as false;
            // the deductible flag likewise needs exactly "d".
            taxable = (StringUtils.fieldIndex(line, '\t', 3).trim().equals("t")) ? true
                    : false;
            deductible = (StringUtils.fieldIndex(line, '\t', 4).trim()
                    .equals("d")) ? true : false;

            categoryName = categoryName.trim();
            // An existing top-level expense account with the same name is reused, so repeated
            // names across lines share one account rather than making duplicates.
            category = rootAccount.getAccountByName(categoryName, Account.ACCOUNT_TYPE_EXPENSE);

            if (category == null) {
                category = new ExpenseAccount(categoryName, -1,
                        this.currency.getID(), null, null, rootAccount);
                rootAccount.addSubAccount(category);
            }

            // Defaults to the top-level account's number; a non-blank subcategory name replaces it
            // with the subcategory's number.
            currentCategory = category.getAccountNum();

            subCatName = subCatName.trim();

            // Taxable and deductible flags are applied only on lines without a subcategory, and
            // only to the top-level account; flags on subcategory lines are dropped.
            if (subCatName.length() > 0) {
                Account subCategory = category.getAccountByName(subCatName, Account.ACCOUNT_TYPE_EXPENSE);

                if (subCategory == null) {
                    subCategory = new ExpenseAccount(subCatName, -1,
                            this.currency.getID(), null, null, category);
                    category.addSubAccount(subCategory);
                }

                currentCategory = subCategory.getAccountNum();
            } else {
                if(category instanceof ExpenseAccount) {
                    ((ExpenseAccount)category).setTaxable(taxable);
                    ((ExpenseAccount)category).setDeductible(deductible);
                }
            }

            // A repeated category number overwrites the earlier mapping. For example, the line
            // "12\tAuto\tFuel\t\t" maps 12 to the account number of Auto:Fuel.
            categories.put(new Integer(categoryNum),
                    new Integer(currentCategory));
        }
    }

    /**
     * The account is named after the file minus its last four characters, so "Checking.reg"
     * becomes "Checking". It is added to the root before any content is read, so an empty file
     * still yields an account with no transactions.
     */
    private void loadAccountFromFile(File regFile, StatusMonitor monitor,
            RootAccount root) throws Exception {
        DataInputStream rawData = new DataInputStream(new FileInputStream(
                regFile));
        Vector accounts = null;
        BankAccount account = null;
        account = new BankAccount(regFile.getName().substring(0,
                regFile.getName().length() - 4), -1, this.currency.getID(),
                new Hashtable(), new Vector(), root, 0L);

        root.addSubAccount(account);

        // DataInputStream.readLine turns each byte into one char without charset decoding. The
        // header looks like "mdv1 <count>" or "mdv2 <count>", split on spaces.
        String firstLine = rawData.readLine();

        if (firstLine != null) {
            if (StringUtils.fieldIndex(firstLine, ' ', 0).equals("mdv1")) {
                String numTransStr = StringUtils.fieldIndex(firstLine, ' ', 1);
                int numTrans = -1;

                // A missing or non-numeric count is ignored and leaves -1.
                try {
                    numTrans = Integer.parseInt(numTransStr);
                } catch (Exception e) {
                }
                ;

                readMDV1File(rawData, numTrans, root, monitor, account);
            } else if (StringUtils.fieldIndex(firstLine, ' ', 0).equals("mdv2")) {
                // mdv2
                String numTransStr = StringUtils.fieldIndex(firstLine, ' ', 1);
                int numTrans = -1;

                try {
                    numTrans = Integer.parseInt(numTransStr);
                } catch (Exception e) {
                }
                ;

                readMDV2File(rawData, numTrans, root, monitor, account);
            } else {
                // This exception propagates out of readAccountsFromFile and stops all remaining
                // registers. Accounts and transactions added before it stay in the root.
                throw new Exception(" Unknown file type: " + firstLine
                        + ", reading file \"" + regFile + "\"");
            }
        }
    }

    /**
     * Each line holds tab fields 0 to 9: number, date posted, description, check number, category
     * id, amount, cleared status, source cleared date, encoded memo and encoded splits. Every
     * non-empty field that gets parsed must be numeric, or the import aborts.
     */
    private void readMDV2File(DataInputStream rawData, int numTrans,
            RootAccount root, StatusMonitor monitor, Account depositoryAccount)
            throws Exception {
        BankTransaction transaction = null;
        String line = null;
        long num;
        long datePosted;
        String description;
        String checkNo;
        int categoryId;
        long originalAmount;
        long amount;
        String destClearedStatusStr;
        char destClearedStatus = ' ';
        String srcClearedStatusStr;
        long srcClearedDate;
        String memo;
        Account categoryAccount;
        int cat;

        while ((line = rawData.readLine()) != null) {
            num = Long.parseLong(StringUtils.fieldIndex(line, '\t', 0));

            datePosted = Long.valueOf(StringUtils.fieldIndex(line, '\t', 1))
                    .longValue();
            description = StringUtils.fieldIndex(line, '\t', 2);
            checkNo = StringUtils.fieldIndex(line, '\t', 3);
            categoryId = Integer.parseInt(StringUtils.fieldIndex(line, '\t', 4));
            originalAmount = Long
                    .parseLong(StringUtils.fieldIndex(line, '\t', 5));

            // With decimalMult 10.0 a stored 1234 becomes 12340; with 0.01 it becomes round(12.34)
            // = 12.
            amount = Math.round(this.decimalMult * originalAmount);

            if (this.categories.containsKey(new Integer(categoryId))) {
                cat = ((Integer) this.categories
                        .get(new Integer(categoryId))).intValue();

                // The mapped number must resolve to an account; getParentAccount is called on it
                // below when the amount is positive.
                categoryAccount = root.getAccountById(cat);

                // if this is an income category, see if we have to create an
                // account for it.
                if (amount > 0) {
                    Account parent = categoryAccount.getParentAccount();
                    Account incomeAccount;

                    // A parent equal to the root means the category is top-level with no
                    // subcategory.
                    if (parent.getAccountNum() == root.getAccountNum()) {
                        // top level category with no subcategory
                        // Find the income account if one exists.
                        incomeAccount = root.getAccountByName(
                                categoryAccount.getAccountName(), Account.ACCOUNT_TYPE_INCOME);

                        if (incomeAccount == null) {
                            incomeAccount = new IncomeAccount(
                                    categoryAccount.getAccountName(), -1,
                                    this.currency.getID(), null, null, root);

                            root.addSubAccount(incomeAccount);
                        }

                        cat = incomeAccount.getAccountNum();
                    } else {
                        // Find first level category (parent) first.
                        Account topCategoryAccount = root
                                .getAccountByName(
                                        parent.getAccountName(), Account.ACCOUNT_TYPE_INCOME);

                        if (topCategoryAccount == null) {
                            topCategoryAccount = new IncomeAccount(
                                    parent.getAccountName(), -1,
                                    this.currency.getID(), null, null, root);
                            root.addSubAccount(topCategoryAccount);
                        }

                        // First level category is found/created. Now find
                        // subcat
                        incomeAccount = topCategoryAccount
                                .getAccountByName(
                                        categoryAccount.getAccountName(), Account.ACCOUNT_TYPE_INCOME);

                        if (incomeAccount == null) {
                            incomeAccount = new IncomeAccount(
                                    categoryAccount.getAccountName(), -1,
                                    this.currency.getID(), null, null,
                                    topCategoryAccount);
                            topCategoryAccount.addSubAccount(incomeAccount);
                        }

                        cat = incomeAccount.getAccountNum();
                    }
                }
            } else {
                // Can't find the id, create a dummy category.
                if (amount > 0) { // income category
                    if (this.defaultIncomeCategory == null) {
                        this.defaultIncomeCategory = new IncomeAccount("???",
                                -1, this.currency.getID(), null, null, root);
                        root.addSubAccount(this.defaultIncomeCategory);
                    }

                    cat = this.defaultIncomeCategory.getAccountNum();
                } else { // expense category
                    if (this.defaultExpenseCategory == null) {
                        this.defaultExpenseCategory = new ExpenseAccount("???",
                                -1, this.currency.getID(), null, null, root);
                        root.addSubAccount(this.defaultExpenseCategory);
                    }

                    cat = this.defaultExpenseCategory.getAccountNum();
                }
            }

            destClearedStatusStr = StringUtils.fieldIndex(line, '\t', 6);

            // Only 'X' and 'x' survive; any other first character, or an empty field, becomes a
            // blank status.
            if (destClearedStatusStr.length() > 0) {
                destClearedStatus = destClearedStatusStr.charAt(0);

                switch (destClearedStatus) {
                case 'X':
                    destClearedStatus = 'X';
                    break;

                case 'x':
                    destClearedStatus = 'x';
                    break;

                default:
                    destClearedStatus = ' ';
                }
            } else {
                destClearedStatus = ' ';
            }

            srcClearedStatusStr = StringUtils.fieldIndex(line, '\t', 7).trim();

            // A blank source cleared date falls back to the posting date, so parseLong below sees
            // a number.
            if (srcClearedStatusStr.trim().length() <= 0) {
                srcClearedStatusStr = "" + datePosted;
            }

            srcClearedDate = Long.parseLong(srcClearedStatusStr);

            memo = StringUtils.fieldIndex(line, '\t', 8);
            // Memo and splits fields are stored encoded and must pass through StringUtils.decode
            // before use.
            memo = StringUtils.decode(memo);
            // The posting date fills both date slots and the one parsed status fills both status
            // slots.
            transaction = new BankTransaction(-1, cat, depositoryAccount
                    .getAccountNum(), description, amount, datePosted, datePosted,
                    srcClearedDate, destClearedStatus, destClearedStatus,
                    checkNo, null, memo);

            // read in the splits.
            readSplits(StringUtils.decode(StringUtils.fieldIndex(line, '\t', 9)), transaction,
                    depositoryAccount, root);

            // Must run after readSplits, because adding splits is what sets the source id that
            // this resets.
            if (transaction.getSplitCount() > 0) {
                // Overriding the default value that's automatically set by
                // adding a split transaction.
                transaction.setSourceAccountId(-1);
            }

            // The transaction is registered only after its splits are attached.
            root.getTransactionSet().addNewTransaction(transaction);
        }
    }

    /**
     * The decoded splits text holds one split per newline, each with tab fields: number, memo,
     * category id and amount. Null or blank text adds no splits. Each split resolves its category
     * exactly like a transaction line, with its own amount's sign choosing income or expense.
     */
    private void readSplits(String splitsStr, BankTransaction transaction,
            Account depositoryAccount, RootAccount root) throws Exception {
        if ((splitsStr == null) || (splitsStr.trim().length() <= 0)) {
            return;
        }

        splitsStr = splitsStr.trim();

        StringTokenizer splitsTokenizer = new StringTokenizer(splitsStr, "\n");
        String split = null;
        Integer num;
        String memo;
        int catnum;
        long amount;
        SplitTransaction splitTrans;
        Account categoryAccount;
        int cat;
        Vector splitList = new Vector();

        while (splitsTokenizer.hasMoreTokens()) {
            split = splitsTokenizer.nextToken();

            // Blank lines between splits are skipped rather than parsed.
            if (split.trim().length() <= 0) {
                continue;
            }

            num = Integer.valueOf(StringUtils.fieldIndex(split, '\t', 0));
            memo = StringUtils.fieldIndex(split, '\t', 1);
            catnum = Integer.parseInt(StringUtils.fieldIndex(split, '\t', 2));
            amount = Math.round(this.decimalMult
                    * Long.parseLong(StringUtils.fieldIndex(split, '\t', 3)));

            if (this.categories.containsKey(new Integer(catnum))) {
                cat = ((Integer) this.categories
                        .get(new Integer(catnum))).intValue();

                categoryAccount = root.getAccountById(cat);

                // if this is an income category, see if we have to create an
                // account for it.
                if (amount > 0) {
                    Account parent = categoryAccount.getParentAccount();
                    Account incomeAccount;

                    if (parent.getAccountNum() == root.getAccountNum()) {
                        // top level category with no subcategory
                        // Find the income account if one exists.
                        incomeAccount = root.getAccountByName(
                                categoryAccount.getAccountName(), Account.ACCOUNT_TYPE_INCOME);

                        if (incomeAccount == null) {
                            incomeAccount = new IncomeAccount(
                                    categoryAccount.getAccountName(), -1,
                                    this.currency.getID(), null, null, root);

                            root.addSubAccount(incomeAccount);
                        }

                        cat = incomeAccount.getAccountNum();
                    } else {
                        // Find first level category (parent) first.
                        Account topCategoryAccount = root
                                .getAccountByName(
                                        parent.getAccountName(), Account.ACCOUNT_TYPE_INCOME);

                        if (topCategoryAccount == null) {
                            topCategoryAccount = new IncomeAccount(
                                    parent.getAccountName(), -1,
                                    this.currency.getID(), null, null, root);
                            root.addSubAccount(topCategoryAccount);
                        }

                        // First level category is found/created. Now find
                        // subcat
                        incomeAccount = topCategoryAccount
                                .getAccountByName(
                                        categoryAccount.getAccountName(), Account.ACCOUNT_TYPE_INCOME);

                        if (incomeAccount == null) {
                            incomeAccount = new IncomeAccount(
                                    categoryAccount.getAccountName(), -1,
                                    this.currency.getID(), null, null,
                                    topCategoryAccount);
                            topCategoryAccount.addSubAccount(incomeAccount);
                        }

                        cat = incomeAccount.getAccountNum();
                    }
                }
            } else {
                // Can't find the id, create a dummy category.
                if (amount > 0) { // income category
                    if (this.defaultIncomeCategory == null) {
                        this.defaultIncomeCategory = new IncomeAccount("???",
                                -1, this.currency.getID(), null, null, root);
                        root.addSubAccount(this.defaultIncomeCategory);
                    }

                    cat = this.defaultIncomeCategory.getAccountNum();
                } else { // expense category
                    if (this.defaultExpenseCategory == null) {
                        this.defaultExpenseCategory = new ExpenseAccount("???",
                                -1, this.currency.getID(), null, null, root);
                        root.addSubAccount(this.defaultExpenseCategory);
                    }

                    cat = this.defaultExpenseCategory.getAccountNum();
                }
            }

            // The split takes its date and cleared status from the parent, so the parent must
            // already be fully built.
            splitTrans = new SplitTransaction(-1, cat, memo, amount, transaction.getDate(), transaction.getDestClearedStatus(), transaction);
            transaction.addSplit(splitTrans);
            splitTrans.resetDirty();
        }
    }

    /**
     * This format has no category ids. Field 4 names the category directly as "Category" or
     * "Category:Subcategory", matched by name against income or expense accounts chosen by the
     * amount's sign. Blank lines are skipped, memos are empty and there are no splits.
     */
    private void readMDV1File(DataInputStream rawData, long numTrans,
            RootAccount root, StatusMonitor monitor, Account depositoryAccount)
            throws Exception {
        BankTransaction transaction = null;
        String line = null;
        int num;
        long datePosted;
        String description;
        String checkNo;
        String payee;
        long originalAmount;
        long amount;
        String destClearedStatusStr;
        char destClearedStatus = ' ';
        String srcClearedStatusStr;
        long srcClearedDate;
        int cat;
        Account category;
        Account subCategory;
        String categoryName;
        String subCategoryName;

        while ((line = rawData.readLine()) != null) {
            if (line.trim().length() <= 0) {
                continue;
            }

            num = Integer.parseInt(StringUtils.fieldIndex(line, '\t', 0));
            datePosted = Long.parseLong(StringUtils.fieldIndex(line, '\t', 1));
            description = StringUtils.fieldIndex(line, '\t', 2);
            checkNo = StringUtils.fieldIndex(line, '\t', 3);
            payee = StringUtils.fieldIndex(line, '\t', 4);
            originalAmount = Long
                    .parseLong(StringUtils.fieldIndex(line, '\t', 5));

            amount = Math.round(this.decimalMult * originalAmount);

            // Check to see if there is a subaccount
            int index = payee.indexOf(':');
            categoryName = "";
            subCategoryName = "";

            if (index >= 0) {
                // Found it.
                categoryName = payee.substring(0, index).trim();
                subCategoryName = payee.substring(index + 1).trim();
            } else {
                categoryName = payee;
            }

            category = null;
            subCategory = null;

            // A zero amount counts as an expense, as in the mdv2 parser.
            if (amount > 0) {
                category = root.getAccountByName(categoryName, Account.ACCOUNT_TYPE_INCOME);
    
                if (category == null) {
                    category = new IncomeAccount(categoryName, -1, this.currency
                            .getID(), null, null, root);
    
                    root.addSubAccount(category);
                }
            } else {
                category = root.getAccountByName(categoryName, Account.ACCOUNT_TYPE_EXPENSE);
    
                if (category == null) {
                    category = new ExpenseAccount(categoryName, -1,
                            this.currency.getID(), null, null, root);
    
                    root.addSubAccount(category);
                }
            }

            // Refers to the top-level account unless a subcategory is resolved below.
            cat = category.getAccountNum();

            subCategoryName = subCategoryName.trim();

            if (subCategoryName.length() > 0) {
                if (amount > 0) {
                    subCategory = category.getAccountByName(subCategoryName, Account.ACCOUNT_TYPE_INCOME);
    
                    if (subCategory == null) {
                        subCategory = new IncomeAccount(subCategoryName, -1,
                                this.currency.getID(), null, null, category);
    
                        category.addSubAccount(subCategory);
                    }
                } else {
                    subCategory = category.getAccountByName(subCategoryName, Account.ACCOUNT_TYPE_EXPENSE);
    
                    if (subCategory == null) {
                        subCategory = new ExpenseAccount(subCategoryName, -1,
                                this.currency.getID(), null, null, category);
    
                        category.addSubAccount(subCategory);
                    }
                }

                cat = subCategory.getAccountNum();
            }

            destClearedStatusStr = StringUtils.fieldIndex(line, '\t', 6);

            if (destClearedStatusStr.length() > 0) {
                destClearedStatus = destClearedStatusStr.charAt(0);

                switch (destClearedStatus) {
                case 'X':
                    destClearedStatus = 'X';
                    break;

                case 'x':
                    destClearedStatus = 'x';
                    break;

                default:
                    destClearedStatus = ' ';
                }
            } else {
                destClearedStatus = ' ';
            }

            // Unlike the mdv2 parser, a non-blank value is passed to parseLong untrimmed, so
            // surrounding spaces make it throw.
            srcClearedStatusStr = StringUtils.fieldIndex(line, '\t', 7);

            if (srcClearedStatusStr.trim().length() <= 0) {
                srcClearedDate = datePosted;
            } else {
                srcClearedDate = Long.parseLong(srcClearedStatusStr);
            }

            // mdv1 lines carry no memo, so an empty one is passed.
            transaction = new BankTransaction(-1, cat, depositoryAccount
                    .getAccountNum(), description, amount, datePosted, datePosted,
                    srcClearedDate, destClearedStatus, destClearedStatus,
                    checkNo, null, "");

            root.getTransactionSet().addNewTransaction(transaction);
        }
    }

    /**
     * currency must be non-null. decimalMult is 10^(places - 2): 2 places give 1.0, 3 give 10.0
     * and 0 give 0.01.
     */
    public OldDataReader(File rootDir, CurrencyType currency,
            CurrencyTable table) {
        this.currency = currency;
        this.currencyTable = table;
        this.rootDir = rootDir;
        this.decimalMult = Math.pow(10, currency.getDecimalPlaces() - 2);
    }
}
