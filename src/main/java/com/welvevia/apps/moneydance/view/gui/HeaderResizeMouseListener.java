package com.welvevia.apps.moneydance.view.gui;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * This class handles the clicks on the resize handle for the transaction
 * column headers, including changing the cursor and deciding whether a
 * click starts a resize.
 */
class HeaderResizeMouseListener extends MouseAdapter {
    private final TransactionRenderer.HeaderComponent header;

    /**
     * This method starts a resize or not.
     */
    public final void mousePressed(MouseEvent mouseevent) {
        // A press starts a drag only within 3 px of a column border.
        header.resizeColumn = header.isOverBorder(mouseevent.getX());
        // isOverBorder gives a negative index when the press is off every border, and then no drag
        // starts.
        if (header.resizeColumn >= 0)
            header.isDragging = true;
        else
            header.isDragging = false;
    }

    /**
     * This method stops any resize.
     */
    public final void mouseReleased(MouseEvent mouseevent) {
        // Only a finished drag repaints and resets the cursor; a plain click leaves both alone.
        if (header.isDragging) {
            // The list is repainted only on release, so rows show the new widths once the drag
            // ends.
            header.repaintList();
            header.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        header.isDragging = false;
        // Clearing resizeColumn too means a later move cannot restart a drag without a new press.
        header.resizeColumn = -1;
    }

    /**
     * This method changes the cursor back to default unless a resize is in progress.
     */
    public final void mouseExited(MouseEvent mouseevent) {
        // During a drag the cursor stays as it is when the mouse leaves the header, since the drag
        // lasts until release.
        if (!header.isDragging)
            header.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Runs at the end of the constructor, after header is set; here it does nothing.
     */
    public void init(TransactionRenderer.HeaderComponent headercomponent) {
    }

    public HeaderResizeMouseListener(TransactionRenderer.HeaderComponent headercomponent) {
        header = headercomponent;
        init(headercomponent);
    }
}
