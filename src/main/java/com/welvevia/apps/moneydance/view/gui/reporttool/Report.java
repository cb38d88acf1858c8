package com.welvevia.apps.moneydance.view.gui.reporttool;

/**
 * The rows and columns of a report, as ReportViewer shows, prints and saves them.
 */
public abstract class Report {
    /**
     * getTitle1 and getTitle2 give two title lines; either may be empty, as BlankReport returns
     * for both.
     */
    public abstract String getTitle1();
    public abstract String getTitle2();
    public abstract int getRowCount();
    public abstract int getColumnCount();
    public abstract String getColumnName(int columnIndex);
    /** The column's share of the report's width. */
    public abstract int getColumnWeight(int columnIndex);
    public abstract RecordRow getRow(int rowIndex);

    // return -1 for "no max width"
    public int getMaxColumnWidth(int columnIndex) {
        return -1;
    }
}
