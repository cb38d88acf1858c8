package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.model.Reminder;
import com.welvevia.apps.moneydance.model.ReminderListener;
import com.welvevia.apps.moneydance.model.ReminderSet;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractListModel;

/**
 * A model for a reminder list.
 */
public class ReminderListModel extends AbstractListModel
                               implements ReminderListener {

    /**
     * The reminder set that we're watching.
     */
    private ReminderSet reminderSet;

    /**
     * The reminders in this list, sorted by description.
     */
    private Vector currentReminders;


    /**
     * Will sort the reminders this list refers
     * to and fire a content change event.
     */
    public synchronized void sortReminders() {
        // Redundant inner lock; the method already holds this monitor. The event is fired after
        // sorting, and with an empty list the range is 0..-1.
        synchronized (this) {
            sortReminders(currentReminders);
        }
        fireContentsChanged(this, 0, currentReminders.size() - 1);
    }

    /**
     * Returns the size of the list.
     *
     * @return the size of the list
     */
    public int getSize() {
        return currentReminders.size();
    }

    /**
     * Removes our listener from the reminder set we
     * were watching so that we don't leak memory.
     */
    public void goneAway() {
        // Must be called when the list is discarded; otherwise the reminder set keeps this model
        // reachable and keeps calling it.
        reminderSet.removeReminderListener(this);
    }

    /**
     * Marks the reminder as modified.
     *
     * @param modifiedReminder the reminder that was modified.
     */
    public void recordModifiedReminder(Reminder modifiedReminder) {
        // These two methods only forward to the reminder set; the list itself changes through the
        // listener callbacks that follow.
        reminderSet.reminderModified(modifiedReminder);
    }

    /**
     * Marks the reminder as deleted.
     *
     * @param deletedReminder the reminder that was deleted.
     */
    public void recordDeletedReminder(Reminder deletedReminder) {
        reminderSet.removeReminder(deletedReminder);
    }

    /**
     * Gets called when a reminder is removed.
     *
     * @param r the reminder that was removed.
     */
    public synchronized void reminderRemoved(Reminder r) {
        int index = this.currentReminders.indexOf(r);
        if (index >= 0) {
            removeReminderAt(index);
        }
    }

    /**
     * Gets called when a reminder is added.
     *
     * @param r the reminder that was added.
     */
    public synchronized void reminderAdded(Reminder r) {
        insertReminder(r, -1);
    }

    /**
     * Gets called when a reminder is modified.
     *
     * @param r the reminder that was modified.
     */
    public void reminderModified(Reminder r) {
        // An index of -1 means the reminder is not in the list, and it is then inserted as new.
        insertReminder(r, currentReminders.indexOf(r));
    }

    /**
     * Inserts the reminder at the appropriate location if
     * it will not be in the correct order where it is.  Updates
     * the list.
     *
     * @param insert the reminder to be inserted
     * @param currentIndex the index of the reminder in the
     *                     currentReminders vector.  If the
     *                     reminder is not in that vector this
     *                     parameter should be -1.
     * @see #currentReminders
     */
    private void insertReminder(Reminder insert, int currentIndex) {
        if (currentIndex < 0) {
            insertSortedReminder(insert);
            // insertReminderAt already fired intervalAdded; this event also covers the whole list,
            // and its upper bound is one past the last index.
            fireContentsChanged(this, 0, currentReminders.size());
        } else if (! isReminderSorted(currentIndex, insert)) {
            // Remove and reinsert only when a neighbour is out of order; a description edit that
            // keeps the order leaves the row where it is.
            removeReminderAt(currentIndex);
            insertSortedReminder(insert);
        }
    }

    private synchronized void insertSortedReminder(Reminder r) {
        // Scan from the end so equal descriptions are placed after existing ones, which keeps
        // insertion order among ties. Descriptions b, d with new c gives index 2.
        for (int i = currentReminders.size() - 1; i >= 0; i--) {
            Reminder toCompare = (Reminder) currentReminders.elementAt(i);

            // Reminders are ordered by description.
            int compareResult = toCompare.getDescription().compareTo(r.getDescription());

            if (compareResult <= 0) {
                insertReminderAt(r, i + 1);
                return;
            }
        }
        insertReminderAt(r, 0);
    }

    /**
     * Updates the current list of reminders and
     * fires a notification.
     *
     * @param insert the reminder to be added at the
     *               specified index to the currentReminders
     *               Vector
     * @param index the index at which to insert.
     * @see #currentReminders
     */
    private void insertReminderAt(Reminder insert, int index) {
        currentReminders.insertElementAt(insert, index);
        fireIntervalAdded(this, index, index);
    }

    /**
     * Determines if a reminder has the correct index in
     * the currentReminders Vector by comparing its description
     * to the descriptions of surrounding reminders.
     *
     * @param index the index of the reminder in the
     *              current reminders vector.
     * @param r a reminder to test
     * @return true if r is sorted correctly in the current reminder
     *         vector.
     */
    private boolean isReminderSorted(int index, Reminder r) {
        // Checks only the immediate neighbours, which is enough because the rest of the list is
        // assumed to be sorted already.
        if (index > 0 && ((Reminder)currentReminders.elementAt(index - 1)).getDescription().compareTo(r.getDescription()) > 0) {
            return false;
        }
        if (index < currentReminders.size() - 1 && ((Reminder)currentReminders.elementAt(index + 1)).getDescription().compareTo(r.getDescription()) < 0) {
            return false;
        }
        return true;
    }

    /**
     * Updates the currentReminders vector and fires
     * a notification.
     *
     * @param index the index of the reminder in the current
     *              reminders vector.
     * @see #currentReminders
     */
    private void removeReminderAt(int index) {
        currentReminders.removeElementAt(index);
        fireIntervalRemoved(this, index, index);
    }

    /**
     * Sorts the provided vector of reminders by description
     * in ascending order.
     *
     * @param r a vector of reminders
     */
    public static void sortReminders(Vector r) {
        quicksortAscending(r, 0, r.size() - 1);
    }

    /**
     * Sorts the given range of reminders by description in
     * ascending order using quicksort.
     *
     * @param r a vector of reminders
     * @param leftIndex the lowest index to consider
     * @param rightIndex the highest index to consider
     * @see #partitionAscending
     */
    private static void quicksortAscending(Vector r, int leftIndex, int rightIndex) {
        int index;

        // Ranges of zero or one element are already sorted. The right half starts at index, not
        // index+1, because the pivot is not fixed in place by this partition scheme.
        if (leftIndex < rightIndex) {
            index = partitionAscending(r, leftIndex, rightIndex);
            quicksortAscending(r, leftIndex, index - 1);
            quicksortAscending(r, index, rightIndex);
        }
    }

    /**
     * Implements the partition step of the quicksort
     * algorithm.  Sorts by description in ascending order.
     *
     * @param v a vector of reminder objects
     * @return an index
     */
    private static int partitionAscending(Vector v, int leftIndex, int rightIndex) {
        Reminder pivot = (Reminder) v.elementAt((leftIndex + rightIndex) / 2);

        // Hoare-style scan from both ends; the pivot value stops both inner loops, so neither runs
        // past the range.
        while (leftIndex <= rightIndex) {
            while (((Reminder)v.elementAt(leftIndex)).getDescription().compareTo(pivot.getDescription()) < 0) {
                leftIndex++;
            }
            while (((Reminder)v.elementAt(rightIndex)).getDescription().compareTo(pivot.getDescription()) > 0) {
                rightIndex--;
            }
            if (leftIndex <= rightIndex) {
                Reminder temp = (Reminder) v.elementAt(leftIndex);
                v.setElementAt(v.elementAt(rightIndex), leftIndex);
                v.setElementAt(temp, rightIndex);
                leftIndex++;
                rightIndex--;
            }
        }
        // Every element left of the returned index is at most the pivot, and every element from it
        // on is at least the pivot.
        return leftIndex;
    }

    /**
     * Returns the number of rows in this list.
     *
     * @return the number of reminders in this list
     */
    public int getRowCount() {
        return currentReminders.size();
    }

    /**
     * Returns the reminder at the given index location.
     *
     * @param index the location of the reminder
     * @return a reminder
     */
    public Object getElementAt(int index) {
        return currentReminders.elementAt(index);
    }


    public ReminderListModel(ReminderSet reminders) {
        this.reminderSet = reminders;
        this.currentReminders = new Vector();

        // Copy the reminders, then sort them.
        for (Enumeration e = reminders.getAllReminders(); e.hasMoreElements(); ) {
            this.currentReminders.addElement(e.nextElement());
        }

        // Listen before sorting so no change is missed. sortReminders fires its own change event,
        // so the one that follows repeats it.
        this.reminderSet.addReminderListener(this);
        this.sortReminders();
        fireContentsChanged(this, 0, currentReminders.size() - 1);
    }


}
