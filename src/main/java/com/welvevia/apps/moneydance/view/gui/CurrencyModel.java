/*
 * Keeps a sorted snapshot of a CurrencyTable's currencies that serves as both a JList model and a
 * combo box model. The constructor registers the model as a listener on the table, and every table
 * change rebuilds the snapshot, sorts it by ID and fires a change event. goneAway must be called
 * to unregister it. The selection is held separately in selectedType and survives a rebuild.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.model.CurrencyListener;
import com.welvevia.apps.moneydance.model.CurrencyTable;
import com.welvevia.apps.moneydance.model.CurrencyType;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Maintains the set of <code>CurrencyType</code>s that a
 * <code>JList</code> should reflect.
 */ 
public class CurrencyModel extends AbstractListModel implements
	ComboBoxModel, CurrencyListener {
	/**
	 * Replaced with a fresh Vector on each resynchronize rather than edited in place.
	 */
	private Vector currencies;
	private CurrencyTable currencyTable;
	private CurrencyType selectedType = null;

	public void goneAway() {
		currencyTable.removeCurrencyListener(this);
	}

	// copy current data from the table
	public synchronized void resynchronize() {
		currencies = new Vector();

		Enumeration values = currencyTable.getAllValues();

		while (values.hasMoreElements()) {
			currencies.addElement(values.nextElement());
		}

		sortCurrencies();
	}

	// CurrencyListener interface
	public void currencyTableModified(CurrencyTable table) {
		resynchronize();
	}

	// ListModel interface
	public int getSize() {
		return currencies.size();
	}

	// ListModel interface
	public Object getElementAt(int index) {
		return currencies.elementAt(index);
	}

	// sort the currency table
	private void sortCurrencies() {
		// An empty vector gives high = -1, so the sort does nothing.
		quicksortAscending(0, currencies.size() - 1);

		fireContentsChanged(this, 0, currencies.size() - 1);
	}

	/**
	 * Partitions around a middle pivot, then sorts [low, middle-1] and [middle, high] recursively
	 * until the ranges shrink to one element.
	 */
	private void quicksortAscending(int low, int high) {
		int middle;

		if (low < high) {
			middle = partitionAscending(low, high);
			quicksortAscending(low, middle - 1);
			quicksortAscending(middle, high);
		}
	}

	private int partitionAscending(int low, int high) {
		int left;
		int right;
		CurrencyType pivotItem;
		CurrencyType temp;

		left = low;
		right = high;
		// For example, IDs C, A, B take A as the pivot. Left stops at C and right stops at A, so
		// they swap to A, C, B and index 1 is returned. Elements equal to the pivot stop both
		// scans and get swapped, which keeps the indices moving.
		pivotItem = (CurrencyType) currencies.elementAt((left + right) / 2);

		while (left <= right) {
			while (((CurrencyType) currencies.elementAt(left)).getID().
				compareTo(pivotItem.getID()) < 0) {
				left++;
			}

			while (((CurrencyType) currencies.elementAt(right)).getID().
				compareTo(pivotItem.getID()) > 0) {
				right--;
			}

			if (left <= right) {
				temp = (CurrencyType) currencies.elementAt(left);
				currencies.setElementAt(currencies.elementAt(right), left);
				currencies.setElementAt(temp, right);

				left++;
				right--;
			}
		}

		return left;
	}

	// ComboBoxModel
	public Object getSelectedItem() {
		return selectedType;
	}

	// ComboBoxModel
	public void setSelectedIndex(int index) {
		if (index < 0 || index >= currencies.size()) {
			setSelectedItem(null);
		} else {
			setSelectedItem((CurrencyType) currencies.elementAt(index));
		}
	}

	// convenience method
	public int getIndexOfCurrency(Object object) {
		return currencies.indexOf(object);
	}

	// ComboBoxModel
	public void setSelectedItem(Object item) {
		selectedType = (CurrencyType) item;
		// The index range -1, -1 tells a listening JComboBox that only the selection changed.
		fireContentsChanged(this, -1, -1);
	}

	public CurrencyModel(CurrencyTable table) {
		currencyTable = table;
		resynchronize();

		// The first currency in ID order is preselected.
		if (currencies.size() > 0) {
			selectedType = (CurrencyType) currencies.elementAt(0);
		}

		currencyTable.addCurrencyListener(this);
	}
}
