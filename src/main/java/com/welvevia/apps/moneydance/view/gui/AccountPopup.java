package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.RootAccount;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * JComboBox containing a list of accounts
 */
public class AccountPopup extends JComboBox implements ItemListener{
	
	/**
	 * Set by init() from getModel(). It is still null while the JComboBox constructor runs, and
	 * addItemListener checks for that.
	 */
	AccountListModel accountListModel = null;
	protected AccountListModel getAccountListModel(){
		return accountListModel;
	}
	
	private MoneydanceGUI moneydanceGUI;
	
	private AccountTreeCellRenderer cellRenderer;

	JTextField accountEditor = null;
	
	private boolean allowKeyEntry = false;
	
	private boolean ignoreSelections = false;
	
	/**
	 * Account the editor text was last completed or set to. focusLost pushes it back into the
	 * combo so a typed completion sticks.
	 */
	Account lastSelection = null;
	
  private boolean isMac = false;
	
	/**
	 * constructor
	 */
	public AccountPopup(Account container, MoneydanceGUI moneydanceGUI){
		this(container, moneydanceGUI, false, false);		
	}

	/**
	 * @param allowKeyEntry allow the user to edit the text in the account selector
	 */
	public AccountPopup(Account container, MoneydanceGUI moneydanceGUI, boolean includeHiddenAccounts, boolean allowKeyEntry){
		super(new AccountListModel(container.getRootAccount(), includeHiddenAccounts));
		this.moneydanceGUI = moneydanceGUI;
		this.allowKeyEntry = allowKeyEntry;
		// init() must run before setContainerAccount and setEditable below, because both use
		// accountListModel.
		init();
		
		if(container != null){
			accountListModel.setContainerAccount(container);
		}

		// set height of popup
		setMaximumRowCount(16);

		if(allowKeyEntry){
			setEditable(true);
		}
	}

	/**
	 * constructor
	 */
	public AccountPopup(MoneydanceGUI moneydanceGUI, RootAccount accountBook){
		super(new AccountListModel(accountBook));
		this.moneydanceGUI = moneydanceGUI;
		init();
	}
	
	
/**
 * called by the constructors
 */
private void init(){

	accountListModel =(AccountListModel) getModel();

	//set my own pop-up renderer - it renders accounts
	cellRenderer = new AccountTreeCellRenderer(moneydanceGUI);
	cellRenderer.setRealBackground(getBackground());
	setRenderer(cellRenderer);
	setKeySelectionManager(new AccountKeySelectionManager(this));
	
	// The "XXX" defaults keep startsWith from being called on a null when a property is absent.
	// Both vendor and OS must match for key entry to be turned off.
	isMac = System.getProperty("java.vendor","XXX").startsWith("Apple")
        && System.getProperty("os.name","XXX").startsWith("Mac");

}


public void setEditable(boolean eatable){
  // Returning when nothing changes stops repeated setEditable(true) calls from stacking extra key
  // and focus listeners on the editor.
  if(isEditable() == eatable){
    return;
  }
  
  // key entry is not enabled on the Mac
  if (eatable && isMac) {
    // This returns before super.setEditable, so on the Mac the combo stays non-editable and
    // accountEditor stays null. That turns the completion code into no-ops.
    return;
  }

	// get the text editor
	accountEditor = (JTextField)getEditor().getEditorComponent();

	if(eatable){
	
		//add listeners to do the autocompletion
		addItemListener(this);
		// The addItemListener(this) call above goes to the list model through the override below.
		// Each call adds a new completer, and the early return at the top keeps it to one.
		accountEditor.addKeyListener(new AccountCompleter(this));

		// make a normal edit font
		Font font = accountEditor.getFont();
		if(font != null){
			// Keeps the editor's face and size and forces only the style to plain.
			accountEditor.setFont(new Font(font.getName(), Font.PLAIN, font.getSize()));
    }
    
		// we need to know when the account editor loses focus so that we can push the text string back into the combo
		accountEditor.addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent fe){
				if(accountEditor == null){
					return;
				}
				// select the text when you click on the field (handy)
				accountEditor.select(0, accountEditor.getText().length());
			}
			public void focusLost(FocusEvent fe){
				
				// A completed account is pushed into the combo. Otherwise the text is reset to the
				// model's selection, or cleared, so half-typed text is not left showing.
				if(lastSelection != null){
					setSelectedItem(lastSelection);
				}else{

					Account currentAccount = (Account)accountListModel.getSelectedItem();
					if(currentAccount == null){
						accountEditor.setText("");
					}else{
						accountEditor.setText(currentAccount.getFullAccountName());
					}
				}					
			}
		});
	}
	else{
		removeItemListener(this);
	}
	//pass the update on to our superclass
	super.setEditable(eatable);
}

public void itemStateChanged(ItemEvent e) {
	// AccountCompleter sets this while it pushes its own match into the model, so this handler
	// does not rewrite the text and undo the selection range the completer just made.
	if (ignoreSelections == true) {
		return;
	}

	// only do this for editable controls
	if (accountEditor != null) {
		lastSelection = (Account)accountListModel.getSelectedItem();
		if(lastSelection != null){
			accountEditor.setText(lastSelection.getFullAccountName());
		}
	}
}

/**
 * KeyAdapter that automatically selects an account based on the string that's been typed into the edit field
 */
static class AccountCompleter extends KeyAdapter{

	private final AccountPopup accountPopup;

	AccountCompleter(AccountPopup accountPopup){
		this.accountPopup = accountPopup;
	}

	// this class is invoked as a key listener on each keypress. If the result of a keypress
	// is a match on the names in the list, the edit control is autofilled
	public void keyReleased (KeyEvent kevt){
		if(accountPopup.accountEditor == null){
			return;
		}
		
		// Only ASCII letters, digits, space, quotes, hyphen, ampersand and colon trigger
		// completion. Other keys, such as backspace or arrows, leave the text as the user edited
		// it.
		char ch = kevt.getKeyChar();			
		// special handler to walk down the account list when user types :
		if(((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || ch == '\'' || ch=='"' || ch==' ' || (ch >= '0' && ch <= '9') || ch == '-'|| ch == '&' || ch == ':')){

			//############special handling of colon follows here
			// when the pressed key is a colon, it means get us the next account
			if(ch == ':' && accountPopup.lastSelection != null)	{
				// we got a colon, now we step into the selected account by one level if we can
				// if the selected account has subaccounts, together with the viewability of such subaccounts, we select the
				// first displayable subaccount
					for(int i = 0; i < accountPopup.lastSelection.getSubAccountCount(); i++)  {
						// loop over all sub accounts and select the first one that's viewable
						Account nextAccount = accountPopup.lastSelection.getSubAccount(i);
						// Steps into the first viewable subaccount only. If none is viewable, the
						// loop ends and the text, now ending in the colon, goes through normal
						// name matching below.
						if(accountPopup.accountListModel.isAccountViewable(nextAccount)){
							accountPopup.lastSelection = nextAccount;
							// select the text that's in the account editor (not going to rehighlight the string
							String fullAccountPath	= accountPopup.lastSelection.getFullAccountName();
							String actualName	= accountPopup.lastSelection.getAccountName();
							// Only the account's own name ends up selected: a 13-character full
							// name with a 4-character account name selects characters 9 to 13.
							accountPopup.accountEditor.setText(fullAccountPath);
							// select the actualName only, not the entire fullAccountPath
							accountPopup.accountEditor.select(fullAccountPath.length() - actualName.length(), fullAccountPath.length());
							// since we're coming out of autofill, we need to ignore any setSelectedItems
							accountPopup.ignoreSelections = true;
							// The flag is cleared in finally so an exception from the model cannot
							// leave itemStateChanged switched off.
							try{
								accountPopup.accountListModel.setSelectedItem(accountPopup.lastSelection);
							}finally{
								accountPopup.ignoreSelections = false;
							}
							return;
						}
					}
				} // end of handling of colon
				
								

				// keyReleased runs after the character is in the field, so this text already
				// includes it.
				String editString = accountPopup.accountEditor.getText();
				// do we have an equivalent string in the list?
				Account match = accountPopup.accountListModel.matchAccountName(editString);
				if(match != null){
					// found a match - record that this was the last selected account
					accountPopup.lastSelection = match;
					
					// select the text that's in the account editor
					int pos = accountPopup.accountEditor.getCaretPosition();
					// put the text and select the new stuff
					accountPopup.accountEditor.setText(match.getFullAccountName());
					// Selecting from the old caret to the end highlights only the completed part,
					// so the next keystroke replaces it. Caret 3 in a 12-character name selects 3
					// to 12.
					accountPopup.accountEditor.select(pos, accountPopup.accountEditor.getText().length());

					accountPopup.ignoreSelections = true;
					try{
						accountPopup.accountListModel.setSelectedItem(match);
					}finally{
						accountPopup.ignoreSelections = false;
					}
				}else{
					// could not find a match, must have been user error - disallow the keypress
					kevt.consume();
					// reset the edit control back to its previous value
					accountPopup.lastSelection = (Account)accountPopup.accountListModel.getSelectedItem();
					// With no match, fall back to the model's current selection, or to empty text
					// when nothing is selected.
					if(accountPopup.lastSelection != null){
						accountPopup.accountEditor.setText(accountPopup.lastSelection.getFullAccountName());
					}else{
						accountPopup.accountEditor.setText("");
					}
				}
		}
	}
}

/**
 * select the default account.
 */
public void selectDefaultAccount(){
	accountListModel.selectDefaultAccount();
	if(accountEditor != null){
		accountEditor.repaint();
	}
	repaint();
}


	/**
	 * this version ensures that the renderer's background copies the normal one for the editor
	 */
	public void setBackground(Color color){
		super.setBackground(color);
		// The renderer is null until init() runs, so an earlier call only sets the combo's own
		// color.
		if(cellRenderer != null){
			cellRenderer.setRealBackground(color);
		}
	}

	/**
	 * this version ensures that the renderer's foreground copies the normal one for the editor
	 */
	public void setForeground(Color color){
		super.setForeground(color);
		// Same guard as in setBackground.
		if(cellRenderer != null){
			cellRenderer.setRealForeground(color);
		}
	}


	/**
	 * set the selected account and show its name in the edit field, if there is one.
	 */
	public void setSelectedAccount(Account account){
		// Set before updating the model so focusLost restores this account rather than an older
		// completion.
		lastSelection = account;
		accountListModel.setSelectedAccount(account);
		if(accountEditor != null){
			if(account == null){
				accountEditor.setText("");
			}else{
		  accountEditor.setText(account.getFullAccountName());
			}
		}else{
			repaint();
		}
	}
	
	/**
	 * set the selected account item to be the nth element of the list (0 is first element).
	 */
	public void setSelectedAccountIndex(int selectedIndex){
		accountListModel.setSelectedAccountIndex(selectedIndex);
		// Read back from the model rather than derived from the index, so lastSelection matches
		// whatever the model actually selected.
		lastSelection = getSelectedAccount();
		if(accountEditor != null){
			if(lastSelection == null){
				accountEditor.setText("");
			}else{
		  	accountEditor.setText(lastSelection.getFullAccountName());
			}
		}else{
			repaint();
		}
	}
	
	/**
	 * get the selected account that is currently being shown (in the control itself)
	 */
	public Account getSelectedAccount(){
		return (Account)accountListModel.getSelectedItem();
	}
	
	/**
	 * gets the account at the specified index.
	 */
	public Account getAccountAt(int index){
		return accountListModel.getAccountAt(index);
	}
	
	/**
	 * override the addItemListener to connect up to the account list
	 */
	public void addItemListener(ItemListener l){
		// A listener registered while the JComboBox constructor is still running arrives before
		// init() has set the model field, so it goes to the combo box itself. Later listeners go
		// to the model.
		if(accountListModel != null){
			addAccountSelectionListener(l);
		}else{
			super.addItemListener(l);
		}
	}
	
	/**
	 * adds an account selection listener
	 */
	public void addAccountSelectionListener(ItemListener l){
		accountListModel.addItemListener(l);
	}
	
	/**
	 * removes an account selection listener
	 */
	public void removeAccountSelectionListener(ItemListener l){
		accountListModel.removeItemListener(l);
	}	
	
	
	public void clearDontShowAccounts(){
		accountListModel.clearDontShowAccounts();
	}
	
	public void setShowAccount(Account account, boolean showIt){
		accountListModel.setShowAccount(account, showIt);
	}
	
	public void setShowAccountsOfType(int theType, boolean showIt){
		accountListModel.setShowAccountsOfType(theType, showIt);
	}
	
	/**
	 * notify the model that we'll not need it anymore. Call this when you're getting rid of
	 * the AccountPopup
	 */
	public void goneAway(){
		accountListModel.goneAway();
	}
	
}
