/*
 * Shows a transaction's splits as an editable table, with one row of account, description, cleared
 * status and amount fields per split, plus an exchange-rate field when built for a foreign
 * currency. SplitPanel owns the row list and one shared array of column rectangles. Each TableRow
 * places its fields from those rectangles, and HeaderComponent paints the column titles from them
 * and lets the user drag column borders. Widths are worked out in adjustColumns whenever the panel
 * is validated or laid out, and are saved to preferences as fractions of the panel width. Edits
 * reach the SplitTransaction objects only when viewToModel runs, which getSplits, getSplitAt and
 * stopEditing trigger.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.CurrencyTable;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.apps.moneydance.model.SplitTransaction;
import com.welvevia.awt.AwtUtil;
import com.welvevia.awt.JCurrencyField;
import com.welvevia.awt.JRateField;
import com.welvevia.util.StringUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SplitPanel extends javax.swing.JPanel {
	//fixed column numbers for the tables
	private static final int
		COL_ACCOUNT = 0,
		COL_PAYEE = 1,
		COL_STATUS = 2,
		COL_AMOUNT = 3,
		COL_RATE = 4
		;

	private static final byte
		ALIGN_RIGHT  = (byte)0,
		ALIGN_LEFT   = (byte)1,
		ALIGN_CENTER = (byte)2
		;
	
		
	/**
	 * Shared by every row and the header, one rectangle per column: four, or five when rates are
	 * shown. Only width is set directly; x is always rebuilt by calculateColumnPositions.
	 */
	Rectangle columnRects[] = null;
	private static final int rowHeight = 22;
	/**
	 * Always holds five titles; the header paints only as many as there are column rectangles, so
	 * the rate title shows only in rate mode.
	 */
	private String columnNames[] = null;

	private Vector rows;
	private int nextRow = 1;
	/**
	 * Running total of width already handed to the non-status columns; adjustColumns compares it
	 * with the current width to find how much is left to spread.
	 */
	private int lastWidth = 0;
	private CurrencyTable currencyTable = null;
	private CurrencyType currencyType = null;
	private Account containerAcct;
	private MoneydanceGUI mdGUI;
	private char dec;
	/**
	 * Gives the amount and rate fields both separators, with dec from preferences as the primary
	 * one.
	 */
	private char altDecimalChar; //a comma or a period, whichever dec is not
	/**
	 * Next grid row for an added row; it only grows, since setSplits and removeSplitAt never reset
	 * it.
	 */
	private int rowNum = 0;
	/**
	 * Index of the highlighted row, or -1 for none; it may briefly be out of range, which
	 * getSelectedRow hides.
	 */
	private int selectedRow = -1;
	private boolean showRates;
	
	HeaderComponent header = null;

	//used external to set the focus
	public synchronized void setSelectedRow(int selectedRow) {
		((TableRow)rows.elementAt(selectedRow)).requestFocus();
	}

	/**
	 * Each row first copies its field values into its split, so the list holds the same split
	 * objects that were added, now carrying the user's edits, in row order.
	 */
	public synchronized Vector getSplits() {
		Vector splitList = new Vector();
		for(int i = 0; i < rows.size(); i++) {
			((TableRow)rows.elementAt(i)).viewToModel();
		
			splitList.addElement(((TableRow)rows.elementAt(i)).split);
		}
		
		return splitList;
	}

	/**
	 * Only the last addSplit call validates and recolors, so loading n splits lays out once
	 * instead of n times; an empty vector just clears the rows without relaying out.
	 */
	public synchronized void setSplits(Vector splits) {
		for(int r = 0; r < rows.size(); r++) {
			remove((TableRow)rows.elementAt(r));
		}
		rows.removeAllElements();
	
		for(int s = 0; s < splits.size(); s++) {
			addSplit((SplitTransaction)splits.elementAt(s), s == splits.size() - 1);
		}
	}
	
	public synchronized void addSplit(SplitTransaction split) {
		addSplit(split, true);
	}
	
	/**
	 * The row's index is its position in rows at the time it is added; removeSplitAt renumbers the
	 * rows afterwards.
	 */
	private void addSplit(SplitTransaction split, boolean doColoring) {
		TableRow row = new TableRow(this, split, rows.size());
		rows.addElement(row);
		add(row, AwtUtil.getConstraints(0, rowNum++, 1.0f, 0, 5, 1, true, true));
		row.setFieldWidths();

		if(doColoring) {
			if(header != null) header.repaint();
			validate();
			colorSelectedRow();
		}
					
	}
	
	/**
	 * Rows after the removed one are renumbered so that their focus events report the right index.
	 * If the selection was below the removed row it moves up by one; if the removed row itself was
	 * the last and selected, the selection moves to the new last row, or to -1 when the list is
	 * now empty.
	 */
	public synchronized void removeSplitAt(int rowIndex) {
		TableRow row = ((TableRow)rows.elementAt(rowIndex));
		rows.removeElementAt(rowIndex);
		remove(row);
		
		for(int i = 0; i < rows.size(); i++) {
			((TableRow)rows.elementAt(i)).rowIndex = i;
		}
		
		if(selectedRow > rowIndex && selectedRow < rows.size()) 
			selectedRow--;
		else if(selectedRow == rowIndex && selectedRow >= rows.size())
			selectedRow--;
			
		colorSelectedRow();
		
		validate();
		repaint();
	}
	
	private void colorSelectedRow() {
	
		for(int r = 0; r < rows.size(); r++) {
			((TableRow)rows.elementAt(r)).setBackground(
		
				selectedRow == r ? Color.gray : Color.white
			);
		}
	
	}

	public int getSelectedRow() {
		// Maps any out-of-range selection to -1, so callers never see a stale index.
		return (selectedRow >= 0 && selectedRow < rows.size()) ? selectedRow : -1;
	}

	public void editingStarted(int row) {
		selectedRow = row;
		colorSelectedRow();
	}
	
	public synchronized int getSplitCount() {
		return rows.size();
	}
	
	public synchronized SplitTransaction getSplitAt(int rowIndex) {
		TableRow row = (TableRow)rows.elementAt(rowIndex);
		row.viewToModel();
		return row.split;
	}

	public synchronized void stopEditing() {
		for(int i = 0; i < rows.size(); i++) { //tell the cells to finish editing
			((TableRow)rows.elementAt(i)).viewToModel();
		}
	
	}
	
	private Vector totalListeners;
	
	public void addTotalListener(TotalListener tl) {
		totalListeners.addElement(tl);
	}
	
	public void removeTotalListener(TotalListener tl) {
		totalListeners.removeElement(tl);
	} 
	
	private void notifyTotalListeners() {
		for(int i = 0; i < totalListeners.size(); i++) {
			((TotalListener)totalListeners.elementAt(i)).totalUpdated();
		}	
	}
	
	/**
	 * Listeners hear only about amount edits, on focus loss, since only amounts change the totals.
	 */
	public void editingStopped(int rowIndex, int col) {
		//only the amount fields affect the totals
		if(col == COL_AMOUNT) {
			notifyTotalListeners();
		}
	}
	
    /**
     * Column widths are recomputed before the standard validation, so rows get field bounds that
     * match the current width and the header is repainted to match.
     */
    public void validate() {
    	adjustColumns();
    	super.validate();
    	if(header != null) header.repaint();
    }

    public void doLayout() {
    	adjustColumns();
    	super.doLayout();
    	if(header != null) header.repaint();
    }

	/**
	 * Stores each width as a fraction of the panel width, formatted with '.' so adjustColumns can
	 * parse it whatever decimal character the user has set; for example 234 of 600 pixels is
	 * stored as about 0.39. The trailing comma makes every field end the same way.
	 */
	final synchronized void saveColWidths() {
		if(columnRects[COL_ACCOUNT].width <= 0) return; //columns not laid out yet
		StringBuffer s = new StringBuffer();
		double w = getWidth();
		
		for(int i = 0; i < columnRects.length; i++) {
			s.append(StringUtils.formatRate(((double)columnRects[i].width) / w, '.'));
			s.append(',');
		}
	
		Main.getMainController().getPreferences().setSetting("gui.split_column_widths" + (showRates ? "_w/rates" : ""), s.toString());
	}

	private synchronized void adjustColumns() {
	    int tabW = getWidth();
		if(tabW <= 0) return; //this may be called before the table is laid out

		// A status width of zero means no sizing has happened yet, so this branch runs only on
		// resizes after the first.
		if(columnRects[COL_STATUS].width != 0) { //columns are already sized: spread the change in width
			// Worked example with four columns at 600 pixels: status 22 and lastWidth 578.
			// Widening to 700 gives floor((700 - 22 - 578) / 3) = 33, so account and payee each
			// gain 33 and the last column takes whatever makes the sum exactly 700. lastWidth
			// becomes 677, so a later 700-pixel pass gives floor(1/3) = 0 and returns early.
			int colW = (int)Math.floor((float)(tabW - columnRects[COL_STATUS].width - lastWidth) /
				(columnRects.length - 1));     //the status column keeps its width
			if(colW == 0) return;
			
			int x = 0;
			for(int i = 0; i < columnRects.length; i++) {
				// The last column absorbs the rounding remainder, so the columns always sum to the
				// panel width.
				if(i == columnRects.length - 1) columnRects[i].width = tabW - x;
				else if(i != COL_STATUS) { //the status column keeps its width
					columnRects[i].width += colW;
				}
				x += columnRects[i].width;
			}
			              
			lastWidth += (colW * (columnRects.length - 1)); //track the width handed out to the columns
		}
		else {
   			//first sizing: load the widths from the settings, or use the defaults
			String s = Main.getMainController().getPreferences().getSetting("gui.split_column_widths" 
				+ (showRates ? "_w/rates" : ""));
			// Saved widths are used only if the field for the last column is non-empty, which
			// guards against a setting saved with fewer columns.
			if(s != null && StringUtils.fieldIndex(s, ',', columnRects.length - 1).length() > 0) {
				int x = 0;
				for(int i = 0; i < columnRects.length; i++) {
					String ws = StringUtils.fieldIndex(s, ',', i);			
					int w = 5;
					try {
						// A fraction that fails to parse leaves that column at 5 pixels; for
						// example 0.39 at 600 pixels gives 234.
						w = Math.max((int)(tabW * new java.lang.Double(ws).doubleValue()), 5); //at least 5 pix
					}
					catch (Exception e) {}
									
					columnRects[i].width = w;
					columnRects[i].x = x;
					x += w;
				}
			}
			else { //initial or default settings			
				//fixed widths for status, amount and rate; account and description share the rest
				columnRects[COL_STATUS].width = 22;
				columnRects[COL_AMOUNT].width = 110;
                if (showRates) columnRects[COL_RATE].width = 110;
				// With four columns at 600 pixels, status 22 and amount 110 leave 468, so payee
				// and account each get 234.
				columnRects[COL_PAYEE].width = (tabW
						- (columnRects[COL_STATUS].width + columnRects[COL_AMOUNT].width + (showRates ? columnRects[COL_RATE].width : 0))) / 2;
				columnRects[COL_ACCOUNT].width = (tabW - (columnRects[COL_STATUS].width + columnRects[COL_AMOUNT].width + (showRates ? columnRects[COL_RATE].width : 0))) / 2;
			}

        	// Treats the width outside the status column as handed out so the next resize only spreads the difference.
        	lastWidth = tabW - columnRects[COL_STATUS].width;

		}
						
		//we don't repaint the whole table, because that makes the risk of problems higher
		//we only need to repaint the header, which we'll do outside
		calculateColumnPositions();
		// Rows are re-sized here, so every path through adjustColumns leaves the fields placed at
		// the new column bounds.
		adjustRows();
						
	}
	
    final void adjustRows() {
    	for(int i = 0; i < rows.size(); i++) {
    		((TableRow)rows.elementAt(i)).setFieldWidths();
    	}
    }
 
	public synchronized HeaderComponent getHeader() {
		if(header == null) {
			// The panel is passed in both constructor parameters, so outer and splitPanel name the
			// same panel; the header is created once and reused.
			header = new HeaderComponent(this, this);
		}
		
		return header;
	}
	
	
	/**
	 * x values are cumulative: widths 234, 234, 22, 110 give x = 0, 234, 468, 490.
	 */
	final void calculateColumnPositions() {
		for(int i = 0; i < columnRects.length; i++) {
			if(i == 0) columnRects[i].x = 0;
			else columnRects[i].x = 
				(columnRects[i - 1].x + columnRects[i - 1].width);
		}
	
	}

	public SplitPanel(MoneydanceGUI mdGUI, Account containerAcct, boolean forForeignCurrency) {
		super();
		
		this.containerAcct = containerAcct;
		this.mdGUI = mdGUI;
		// Amounts and rates are expressed against the currency of the account that holds the
		// splits.
		currencyTable = containerAcct.getRootAccount().getCurrencyTable();
		currencyType  = currencyTable.getCurrencyType(containerAcct.getCurrencyType());
		showRates = forForeignCurrency;
		
		totalListeners = new Vector();
		
		// Each rectangle starts with zero width, which the width checks in adjustColumns,
		// saveColWidths and setFieldWidths treat as not yet sized.
		columnRects = new Rectangle[forForeignCurrency ? 5 : 4];
		for(int i = 0; i < columnRects.length; i++) {
			columnRects[i] = new Rectangle(0, 0, 0, rowHeight);
		}

		java.util.ResourceBundle res = this.mdGUI.getResources();

		columnNames = new String[] {
			res.getString("table_column_account"),
			res.getString("table_column_description"),
			res.getString("table_column_clearedchar"),
			res.getString("table_column_amount"),
			res.getString("table_column_rate")
		};

		setLayout(new GridBagLayout());
		
		dec = Main.getMainController().getPreferences().getDecimalChar();
		altDecimalChar = dec == ',' ? '.' : ','; //if comma is main, alt is decimal--vice versa
		
		rows = new Vector();
		setLayout(new java.awt.GridBagLayout());

		// The blank label is added at a grid row far below any split row so far; it sits in the
		// panel's component list and is not one of the rows vector.
		add(new javax.swing.JLabel(" "), AwtUtil.getConstraints
			(0, 100, 1.0f, 1.0f, 1, 1, false, false)
		);

	}
	

	/**
	 * One split's editors, placed by absolute bounds taken from the shared column rectangles. The
	 * row listens to the focus of every field and to account changes, so it can report selection
	 * and amount edits to the panel and refresh the rate.
	 */
	static class TableRow extends JPanel implements FocusListener, ItemListener {
		AccountPopup accountChoice;
		JTextField   payeeField;
		StatusButton statusButton;
		JCurrencyField amountField;
		JRateField   rateField;
		
		SplitTransaction split;
		int rowIndex; //which SplitPanel row this is
		
		private final SplitPanel outer;
		
		/**
		 * Any rate found in the split is applied only for a stored split (id of at least 0) with a
		 * known account; for a new split the rate set by updateRate stays.
		 */
		public void modelToView() {
			Account source =
				outer.containerAcct.getRootAccount().getAccountById(split.getSourceAccountId());
		
			if(source == null) {
				accountChoice.selectDefaultAccount();
			}
			else {
				accountChoice.setSelectedAccount(source);
			}
			
			updateRate();
		
			payeeField.setText(split.getDescription());
			statusButton.setStatus(split.getSourceClearedStatus());

			amountField.setValue(split.getAmount());

			if(outer.showRates && source != null) {
				CurrencyType myCT = outer.currencyTable.getCurrencyType(source.getCurrencyType());
				if(split.getId() >= 0) {
					double rate = CurrencyType.getXRelativeRate(outer.currencyType, myCT, split.getRate());
					rateField.setValue(rate);
				}	
								
			}
		}
	
		/**
		 * The account popup must have an account selected here, since its number and currency are
		 * read without a null check. The rate is converted with the currency arguments in the
		 * reverse order from modelToView, so the split stores it relative to the account currency.
		 */
		public void viewToModel() {
			Account acc = accountChoice.getSelectedAccount();
			split.setSourceAccountId(acc.getAccountNum());
			
    		split.setDescription(payeeField.getText());

    		split.setAmount(amountField.getValue());
    		split.setSourceClearedStatus(statusButton.getStatus());
			
			if(outer.showRates) {
				CurrencyType myCT = outer.currencyTable.getCurrencyType(acc.getCurrencyType());
				double rate = CurrencyType.getXRelativeRate(myCT, outer.currencyType, rateField.getValue());
				split.setRate(rate);
			}
			
		}
	
		public void setFieldWidths() {
			// Until the first adjustColumns pass the rectangles have zero width, so placement is
			// skipped rather than giving the fields empty bounds.
			if(outer.columnRects[COL_ACCOUNT].width <= 0) return; //this may occur during construction
			accountChoice.setBounds(outer.columnRects[COL_ACCOUNT]);
			payeeField.setBounds(outer.columnRects[COL_PAYEE]);
			statusButton.setBounds(outer.columnRects[COL_STATUS]);
			amountField.setBounds(outer.columnRects[COL_AMOUNT]);

			if(outer.showRates) {
				rateField.setBounds(outer.columnRects[COL_RATE]);
			}
			
			repaint();
		}
	
		public void focusGained(FocusEvent evt) {
			outer.editingStarted(rowIndex);
		}
		
		/**
		 * A focus loss from any field other than the five known ones gives -1 and is not reported.
		 */
		public void focusLost(FocusEvent evt) {
			Object src = evt.getSource();
			int col = -1;
			if(src == accountChoice) col = COL_ACCOUNT;
			else if(src == payeeField) col = COL_PAYEE;
			else if(src == statusButton) col = COL_STATUS;
			else if(src == amountField) col = COL_AMOUNT;
			else if(src == rateField) col = COL_RATE;
		
			if(col >= 0) {
				outer.editingStopped(rowIndex, col);
			}
		}
	
		/**
		 * The rate can be edited only when the selected account's currency differs from the
		 * panel's currency; otherwise it is pinned at 1.0 and disabled. In rate mode a new split
		 * takes the current table rate, and a stored split keeps its own saved rate.
		 */
		private void updateRate() {
			if(rateField == null) return;
			
			Account a = accountChoice.getSelectedAccount();
			if(a == null) {
				rateField.setValue(1.0D); //no account selected
				rateField.setEnabled(false);
			}
			else {
				CurrencyType myCurrency = outer.currencyTable.getCurrencyType(a.getCurrencyType());
			
				if(myCurrency != null && !myCurrency.getID().equals(outer.currencyType.getID())) {
					if(split.getId() < 0) { //it's a new split; set the rates from the currency table
						rateField.setValue(outer.currencyTable.getRate(myCurrency, outer.currencyType));
					}
					else { //this is an old split: set the rate from the stored value
						rateField.setValue(CurrencyType.getXRelativeRate(outer.currencyType, myCurrency, split.getRate()));
					}

					rateField.setEnabled(true);
				}
				else {
					rateField.setValue(1.0D);
					rateField.setEnabled(false);
				}
			}
		}
		
		public void itemStateChanged(ItemEvent evt) {
			if(!outer.showRates) return;
			
			updateRate();
		}
	
		/**
		 * One pixel taller than the column rectangles, so rows stacked in the grid keep a 1-pixel
		 * gap.
		 */
		public Dimension getMinimumSize() {	                    
			return new Dimension(20, rowHeight + 1); 
		}
        
		public Dimension getPreferredSize() {               
			return new Dimension(500, rowHeight + 1); 
		}

		TableRow(SplitPanel outer, SplitTransaction split, int rowIndex) {
			super();
			
			this.outer = outer;
			// Stays null when rates are hidden, which makes updateRate return at once.
			rateField = null;
			
			this.split = split;
			this.rowIndex = rowIndex;

			accountChoice = new AccountPopup(outer.containerAcct, outer.mdGUI, false, true);
			accountChoice.selectDefaultAccount();
			payeeField = new javax.swing.JTextField("", 10);
			statusButton = new StatusButton();
			amountField = new JCurrencyField(outer.currencyType, outer.currencyTable, outer.dec, outer.altDecimalChar);
			if(outer.showRates) {
				rateField = new JRateField(outer.dec);
				rateField.setEnabled(false);
			}

			// No layout manager here: the fields show only where setFieldWidths puts them.
			setLayout(null);
	
			add(accountChoice); add(payeeField); add(statusButton); add(amountField);
			if(outer.showRates) add(rateField);
		
			accountChoice.addFocusListener(this); accountChoice.addItemListener(this);
			payeeField.addFocusListener(this);
			statusButton.addFocusListener(this);
			amountField.addFocusListener(this);
			if(outer.showRates ) rateField.addFocusListener(this);
			
			// Runs last, after every field exists, because it fills all of them and calls
			// updateRate.
			modelToView();
		}

	}
	
	/**
	 * Paints the column titles and border lines from the panel's column rectangles and resizes a
	 * column when the border to its right is dragged. The drag state is kept in isDragging and
	 * resizeColumn between mouse events.
	 */
	static class HeaderComponent extends JComponent {
		SplitPanel splitPanel;
		boolean isDragging = false;
		int resizeColumn = -1;
		
		private FontMetrics fm = null;

		final SplitPanel outer;

    	//if x is over the border, it returns the number of the col to the left of the border
    	//otherwise -1.  It ignores the right edge of the last column
    	final int isOverBorder(int x) {
    		// Tolerance in pixels on each side of a border; for borders at 234 and 468, x = 236
    		// returns 0 and x = 100 returns -1.
    		int b = 3;
    		int pt = 0;
    		for(int i = 0; i < outer.columnRects.length; i++) {
    			if(i == 0) pt += outer.columnRects[0].width;
    			else if(i < outer.columnRects.length - 1) pt += outer.columnRects[i].width;
    			else return -1;
    			
    			if(x < pt - b) return -1;
    			if(x <= pt + b) return i;
    		}        
    		return -1;
    	}

		public Dimension getPreferredSize() {return new Dimension(100, 22);}
		public Dimension getMinimumSize()   {return new Dimension(20, 22);}

		public void paint(Graphics g) {
			int w = getWidth();
			int h = getHeight();
			
			//box the header
			int by = h;
			
			g.setColor(Color.lightGray);
			g.fillRect(0, 0, w, h);
			
			g.setColor(Color.white);
			g.drawLine(0, 0, w, 0);
			g.drawLine(0, 0, 0, h);
			
			g.setColor(Color.darkGray);
			g.drawLine(0, h - 1, w - 1, h - 1);
			g.drawLine(w - 1, 0, w - 1, h - 1);
			
			g.setColor(Color.darkGray);
			
			//draw cols
			for(int i = 1; i < outer.columnRects.length; i++) {
				g.drawLine(outer.columnRects[i].x, 0, outer.columnRects[i].x, h);
			}

			// Kept so that paintField can restore the full clip before narrowing it to each
			// column.
			Shape clip = g.getClip();
			
			// fm is set here before any paintField call, because paintField measures the text with
			// it.
			fm = g.getFontMetrics();
			
			g.setColor(Color.black);
			
			//header column names
			for(int i = 0; i < outer.columnRects.length; i++) {
				paintField(g, clip, outer.columnRects[i], outer.columnNames[i], ALIGN_CENTER);
			}
		}

		private final void paintField(Graphics g, java.awt.Shape in_clip, Rectangle r, String str, byte alignment) {
			g.setClip(in_clip);
			// Narrowing the clip to the column cuts a long title at the column's edge instead of
			// letting it run into its neighbour.
			g.clipRect(r.x, r.y, r.width, r.height);
	
			switch(alignment) {
				case ALIGN_RIGHT:
					g.drawString(str, r.x + r.width - fm.stringWidth(str) - 2, r.y + r.height - 4);
					break;

				case ALIGN_CENTER:
					// Centered: column x 234, width 234 and text width 60 give 234 + 117 - 30 =
					// 321.
					g.drawString(str, (int)(r.x + ((double)r.width) / 2 - ((double)fm.stringWidth(str)) / 2), r.y + r.height - 4);
					break;

				default:
				case ALIGN_LEFT:
					g.drawString(str, r.x + 2, r.y + r.height - 4);
					break;
			}	
		}



		HeaderComponent(final SplitPanel outer, SplitPanel splitPanel) {
			super();
			
			this.outer = outer;
			this.splitPanel = splitPanel;

    		this.addMouseListener(new MouseAdapter() {
    			//drag = press ? cursor becomes {resize, move, whatever} ; release = new drawing of main thing
	
    			public void mouseClicked(MouseEvent evt) {
    			}

    			public void mousePressed(MouseEvent evt) {
	    			// A press starts a resize only when it lands within the tolerance of a column
	    			// border; isDragging is later checked by mouseDragged and mouseReleased.
	    			resizeColumn = isOverBorder(evt.getX());
    				if(resizeColumn >= 0) { //dragging within the column-resize border
        				isDragging = true;
    				}
    				else { 
    					isDragging = false;
    				}
    			}

    			// Positions and rows are refreshed on every release. Only a real resize
    			// revalidates, resets the cursor and stores the new widths.
    			public void mouseReleased(MouseEvent evt) {
    				outer.calculateColumnPositions();
    				outer.adjustRows();
    				if(isDragging) {
    					splitPanel.validate();
    					outer.header.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    					
    					outer.saveColWidths();
    				}
    				
    				isDragging = false;
	    			resizeColumn = -1;
    			}
    			
    			public void mouseExited(MouseEvent evt) {
    				if(!isDragging) {
						outer.header.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
     				}
    			}
    		});  // end addMouseListener

    		this.addMouseMotionListener(new MouseMotionListener() {
    			public void mouseMoved(MouseEvent evt) {

    				// Moving the mouse over a border only changes the cursor; the move counts as
    				// dragging only if a press has already chosen a column.
    				if(isOverBorder(evt.getX()) >= 0) {
						outer.header.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
	    				if(resizeColumn >= 0) { //dragging within the column-resize border
	        				isDragging = true;
	    				}
	    				else { 
	    					isDragging = false;
	    				}
    				}
	    			else {
						outer.header.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    					isDragging = false;
		    			resizeColumn = -1;
	    			}

    			}

    			public void mouseDragged(MouseEvent evt) {
    				if(!isDragging) {
						outer.header.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    					return;
   					}
   					
   					int x = evt.getX();
   					int left = 0;
   					for(int i = 0; i < resizeColumn; i++) left += outer.columnRects[i].width; //the left-side border
   					
   					// The new border is kept at least 2 pixels inside both columns next to it.
   					// With left 0 and widths 234 and 234, x is clamped to between 2 and 466.
   					if(x < left + 2) x = left + 2;
   					if(x > left + outer.columnRects[resizeColumn].width + outer.columnRects[resizeColumn + 1].width - 2) 
   						x = left + outer.columnRects[resizeColumn].width + outer.columnRects[resizeColumn + 1].width - 2;
   					
   					int lw = outer.columnRects[resizeColumn].width;
	    			outer.columnRects[resizeColumn].width = x - left;
					// Whatever the left column gains, the right column loses, so the total width
					// stays the same; dragging from 234 to 300 leaves the right column at 168.
					outer.columnRects[resizeColumn + 1].width += (lw - outer.columnRects[resizeColumn].width); //keep the total width the same, but the rightside column must have it
					
						
    				outer.calculateColumnPositions();
    				repaint();
    			} 	
    		});   // end addMouseMotionListener

		}

	}


}
