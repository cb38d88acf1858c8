/*
 * Tracks pointer motion over the transaction column header, showing the resize cursor near a
 * column border and moving that border while a drag is active. It shares isDragging and
 * resizeColumn on the header with the click listener, which sets resizeColumn on press and clears
 * both on release. mouseDragged relies on that press having stored a border index. It changes the
 * two widths on either side of the border in the renderer's width array, so the total width never
 * changes.
 */
package com.welvevia.apps.moneydance.view.gui;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

/**
 * This class handles the mouse events over the resize handle for the
 * transaction column headers.
 */
class HeaderResizeMotionListener implements MouseMotionListener {
    private final TransactionRenderer.HeaderComponent header;
    private final TransactionRenderer renderer;

    /**
     * This method shows the resize cursor while over a column border.
     */
    public final void mouseMoved(MouseEvent mouseevent) {
        // isOverBorder gives the index of the column left of the border within 3 pixels of x, or
        // -1 when there is none.
        int over = header.isOverBorder(mouseevent.getX());
        if (over >= 0) {
            header.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
            // resizeColumn is only set by a press, so plain hovering over a border shows the
            // cursor but does not start a drag.
            if (header.resizeColumn >= 0)
                header.isDragging = true;
            else
                header.isDragging = false;
        }
        else {
            header.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            header.isDragging = false;
            header.resizeColumn = -1;
        }
    }

    /**
     * This method actually resizes the columns.
     */
    public final void mouseDragged(MouseEvent mouseevent) {
        // A drag that did not begin on a border resizes nothing.
        if (!header.isDragging) {
            header.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            return;
        }
        int x = mouseevent.getX();
        // cuts is the left edge of the column being resized, the sum of the widths before it.
        int cuts = 0;
        for (int k = 0; k < header.resizeColumn; k++)
            cuts += renderer.cwidths[k];

        // The border is kept at least 2 pixels right of the column's left edge and 2 pixels left
        // of the right edge of the next column, so neither column can shrink below 2 pixels.
        // Example: widths {80,60,200}, resizeColumn 1 gives cuts 80, so x is kept between 82 and
        // 80+60+200-2=338.
        if (x < cuts + 2)
            x = cuts + 2;
        if (x > (cuts + renderer.cwidths[header.resizeColumn]) + renderer.cwidths[header.resizeColumn + 1] - 2)
            x = (cuts + renderer.cwidths[header.resizeColumn]) + renderer.cwidths[header.resizeColumn + 1] - 2;
        // The width the left column gains is taken from the right column. Continuing the example,
        // x=150 makes column 1 70 wide and column 2 200-10=190, so their sum stays 260.
        // isOverBorder returns at most 6, so index resizeColumn+1 stays inside the eight-entry
        // array.
        int tmp = renderer.cwidths[header.resizeColumn];
        renderer.cwidths[header.resizeColumn] = x - cuts;
        renderer.cwidths[header.resizeColumn + 1] += tmp - renderer.cwidths[header.resizeColumn];
        header.repaint();
    }

    public void init(TransactionRenderer.HeaderComponent headercomponent) {
    }

    public HeaderResizeMotionListener(TransactionRenderer.HeaderComponent headercomponent) {
        header = headercomponent;
        // The listener writes straight into the same width array the renderer paints rows from.
        renderer = header.renderer;
        init(headercomponent);
    }
}
