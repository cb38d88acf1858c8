package com.welvevia.apps.moneydance.view.gui.reporttool;

/**
 * One row of a report: for each column its label and codes for its alignment
 * (2 right, 4 centered, else left), colour (2 red, 4 blue, else black), style
 * (2 bold, 4 italic, else plain) and total line (1 draws one).  An array may be
 * null or shorter than the row; missing entries read as empty or 0.
 */
public class RecordRow {
    /**
     * Its fields are public, so assigning one changes the row every BlankReport hands out.
     */
    public static final RecordRow BLANK_ROW = new RecordRow(null, null, null, null, null);

    public String[] labels;
    public byte[] align;
    public byte[] color;
    public byte[] style;
    public byte[] total;
    /** What the row was made from, such as its transaction. */
    public Object reference;

    public RecordRow(String[] labels, byte[] align, byte[] color, byte[] style, byte[] total) {
        this.labels = labels;
        this.align = align;
        this.color = color;
        this.style = style;
        this.total = total;
    }

    /**
     * A null entry reads as "" too, so callers never get null.
     */
    public String getLabel(int column) {
        if (labels == null || column < 0 || column >= labels.length || labels[column] == null)
            return "";
        return labels[column];
    }

    public byte getAlignment(int column) {
        return get(align, column);
    }

    public byte getColor(int column) {
        return get(color, column);
    }

    public byte getStyle(int column) {
        return get(style, column);
    }

    public byte getTotal(int column) {
        return get(total, column);
    }

    /**
     * Negative or out-of-range columns read as 0: left, black, plain, no total line.
     */
    private static byte get(byte[] values, int column) {
        if (values == null || column < 0 || column >= values.length)
            return 0;
        return values[column];
    }
}
