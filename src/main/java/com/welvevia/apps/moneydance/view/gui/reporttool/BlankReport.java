/*
 * Empty report with no titles, rows or columns, for showing before any real report exists.
 */
package com.welvevia.apps.moneydance.view.gui.reporttool;

/**
 * The report shown before any other: no rows and no columns.
 */
public class BlankReport extends Report {
    public String getTitle1() {
        return "";
    }

    public String getTitle2() {
        return "";
    }

    public int getRowCount() {
        return 0;
    }

    public int getColumnCount() {
        return 0;
    }

    public String getColumnName(int columnIndex) {
        return "";
    }

    public int getColumnWeight(int columnIndex) {
        return 0;
    }

    /**
     * Any row asked for is the shared blank row, whose labels read as empty and whose codes read
     * as 0.
     */
    public RecordRow getRow(int rowIndex) {
        return RecordRow.BLANK_ROW;
    }
}
