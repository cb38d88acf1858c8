/*
 * Shows a report as a titled table in a panel, and can write it to an HTML file or send it to an
 * AWT print job. The viewer keeps the current report in one field. The nested table model and cell
 * renderer each hold a back-reference and read that field on every call, so swapping the report
 * only needs table events fired. Each RecordRow supplies the cell text plus alignment, colour,
 * style and total-line codes. The renderer maps those codes on screen and on paper, and matching
 * switch statements map them for HTML. Saving and printing take the title, date and column order
 * from the live widgets.
 */
package com.welvevia.apps.moneydance.view.gui.reporttool;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.view.gui.MoneydanceGUI;
import com.welvevia.awt.AwtUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.PrintJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintStream;
import java.util.Date;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel with a header of two centred labels above a scrolling JTable. The header labels also
 * supply the title and date when the report is saved or printed.
 */
public class ReportViewer extends JPanel
{
    /**
     * Supplies localized strings, the wait and default cursors and error dialogs for saving and
     * printing.
     */
    private MoneydanceGUI mdGUI;
    private ReportTableModel tableModel = null;
    private ReportCellRenderer reportCellRenderer = null;
    private JLabel titleLabel;
    private JLabel dateLabel;
    private JTable reportTable;
    /**
     * Current report, read directly by both nested helpers. It is a BlankReport until setReport is
     * first called.
     */
    private Report report;
    /**
     * Owner of the file dialog, the print job and the error messages.
     */
    private JFrame parentFrame;
    private JPanel headerPanel;
    private JPanel reportPanel;

    /**
     * Swaps in a new report and refreshes the view. The structure event must come first: with
     * auto-created columns the JTable rebuilds its TableColumn objects, discarding earlier
     * renderers and widths. setColumnWidths therefore runs afterwards to put the renderer and
     * weighted widths on the new columns. The argument must not be null, since its titles are read
     * at once.
     */
    public void setReport(Report report)
    {
        this.report = report;
        titleLabel.setText(report.getTitle1());
        dateLabel.setText(report.getTitle2());
        tableModel.fireTableStructureChanged();
        tableModel.fireTableDataChanged();
        setColumnWidths();
        reportTable.sizeColumnsToFit(-1);
    }

    /**
     * Gives each column a width in proportion to its weight, installs the shared report renderer
     * and applies any maximum width. If the weights add up to zero or less nothing changes, and
     * the columns also keep the table's default renderer. Example: weights 1, 2, 1 on a table not
     * yet laid out (width 0) use the 600 pixel floor, giving 150, 300 and 150.
     */
    private void setColumnWidths()
    {
        getFontMetrics(getFont());

        int widtotal = 0;
        for( int i = 0; i < report.getColumnCount(); i++ )
        {
            widtotal += report.getColumnWeight(i);
        }

        if( widtotal > 0 )
        {
            for( int i = 0; i < report.getColumnCount(); i++ )
            {
                TableColumn column = reportTable.getColumnModel().getColumn(i);
                column.setCellRenderer(reportCellRenderer);
                // Each column's share of the table's width follows its weight; sizeColumnsToFit in
                // setReport then fits the columns to the table.
                int width = report.getColumnWeight(i) * Math.max(reportTable.getWidth(), 600) / widtotal;
                column.setPreferredWidth(width);
                column.setWidth(width);
                int maxwid = report.getMaxColumnWidth(i);
                // A maximum of zero or less means the column is left uncapped.
                if( maxwid > 0 )
                    column.setMaxWidth(maxwid);
            }
        }

    }

    /**
     * Escapes a label for the HTML export. Each space becomes a non-breaking space entity, so runs
     * of spaces survive in the browser, and angle brackets become entities, so label text cannot
     * open a tag. A null argument throws from the StringBuffer constructor.
     */
    private String htmlify(String str) {
      StringBuffer out = new StringBuffer(str);
      for( int i=0; i<out.length(); i++ ) {
        char c = out.charAt(i);
        if( c == ' ' ) {
          out.setCharAt(i,'&');
          out.insert(i+1,"nbsp;");
          // Skip past the inserted entity text so the loop does not rescan it; the for-increment
          // then steps over the last inserted char. Example: "a b" becomes "a&nbsp;b" with i
          // landing on 'b'.
          i += "nbsp;".length();
        } else if( c == '<' ) {
          out.setCharAt(i,'&');
          out.insert(i+1,"lt;");
          i += "lt;".length();
        } else if( c == '>' ) {
          out.setCharAt(i,'&');
          out.insert(i+1,"gt;");
          i += "gt;".length();
        }
      }
      return out.toString();
    }

    /**
     * Asks for a target file, then writes the header labels, the column names and every report row
     * as an HTML 4.0 table. Cancelling the dialog returns before the wait cursor is set. The
     * default cursor is restored after the try, so it comes back both on success and after an
     * exception, which is shown to the user rather than thrown.
     */
    public void saveReport() {
      FileDialog fd = new FileDialog(parentFrame, mdGUI.getResources().getString("choose_report_file_title"), FileDialog.SAVE);
      fd.setFilenameFilter(new HtmlFilenameFilter());
      fd.setVisible(true);
      String filename = fd.getFile();
      String dir = fd.getDirectory();
      if( filename == null || dir == null )
        return; // the cancel button must have been hit

      mdGUI.setWaitCursor();
      try {
        File reportFile = new File(dir, filename);
        // print the report to that file
        PrintStream out = new PrintStream(new FileOutputStream(reportFile), false, "ISO-8859-1");
        out.println("");
        out.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional\">");
        out.println("<HTML><HEAD>");
        out.println("   <META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html;"
                     +" charset=iso-8859-1\">");
        out.println("   <META NAME=\"GENERATOR\" CONTENT=\"Moneydance\">");
        out.println("   <TITLE>Moneydance Report</TITLE>");
        out.println("</HEAD>");
        out.println("<BODY TEXT=\"#000000\" BGCOLOR=\"#FFFFFF\" LINK=\"#0000FF\""
                     +" VLINK=\"#0000AA\" ALINK=\"#FFFF00\">");
        out.println("&nbsp;");
        out.println("<CENTER>");
        out.println("  <H1>" + htmlify(titleLabel.getText()) + "</H1>");
        out.println("  <H3>" + htmlify(dateLabel.getText()) + "</H3>");
        out.println("</CENTER>\n<P>");
        out.println("<TABLE WIDTH=\"100%\" CELLSPACING=\"0\">");
        out.println(" <TR>");
        // Header names are taken from the table in view order.
        for( int i=0; i<reportTable.getColumnCount(); i++) {
          out.println("  <TH BGCOLOR=\"#AAAAAA\" ALIGN=\"CENTER\">" +
                      htmlify(reportTable.getColumnName(i)) +
                      "</TH>");
        }
        out.println(" </TR>");
        for( int row=0; row<report.getRowCount(); row++ ) {
          out.println(" <TR>");
          RecordRow rec = report.getRow(row);
          // Rows are written in the table's view order, matching the header row above, so
          // dragged columns stay under their headers.
          for( int vcol=0; vcol<report.getColumnCount(); vcol++ ) {
            int col = reportTable.convertColumnIndexToModel(vcol);
            // The model index selects the label and its style codes from the record.
            String cell = rec.getLabel(col);
            String alignStr;
            // Uses the same alignment and colour codes as ReportCellRenderer, so HTML cells look
            // the way they do on screen.
            switch( rec.getAlignment(col) ) {
              case 2: // right aligned
                alignStr = "RIGHT"; break;
              case 4: // centered
                alignStr = "CENTER"; break;
              default:
                alignStr = "LEFT"; break;
            }
            Object bgColorSpec = null;
            String colorStr;
            switch( rec.getColor(col) ) {
              case 2:  colorStr = "#FF0000"; break; // red
              case 4:  colorStr = "#0000FF"; break; // blue
              default: colorStr = null;      break;
            }
            // Only style 2 changes the HTML output; the italic code the renderer knows is written
            // as plain text.
            boolean isBold = (rec.getStyle(col)==2);
            String bgColorStr = "#FFFFFF";
            // print column
            out.print("  <TD ALIGN=\"" + alignStr + "\">");
            if( colorStr != null ) out.print("<FONT COLOR=\""+colorStr+"\">");
            if( isBold ) out.print("<B>");
            // Every cell starts with a non-breaking space, which pads the text off the border and
            // keeps an empty label from giving an empty cell.
            out.print("&nbsp;" + htmlify(cell));
            if( isBold ) out.print("</B>");
            if( colorStr != null ) out.print("</FONT>");
            out.println("</TD>");
          }
          out.println(" </TR>");
        }
        out.println("</TABLE>");
        out.println("<HR>");
        // The footer stamps the localized generated label and the current time in Date.toString
        // form.
        out.println("<i>" +
                    htmlify(mdGUI.getResources().getString("report_generated")) + ": " +
                    htmlify(String.valueOf(new Date())) + "<br>");
       out.println(htmlify("Moneydance 2.0.3 (28)") + "</i>");
       out.println("</BODY>");
       out.println("</HTML>");
       out.close();
      } catch( Exception ex ) {
        mdGUI.showErrorMessage(parentFrame,
           mdGUI.getResources().getString("err_save_report")+": "+ex);
      }
      mdGUI.setDefaultCursor();

    }
    /**
     * Accepts only names ending in .html, in any letter case, so .htm names and names without an
     * extension are rejected.
     */
    class HtmlFilenameFilter implements FilenameFilter {
      public boolean accept(File dir, String name) {
        if( name == null ) return false;
        if( name.toUpperCase().endsWith(".HTML") ) {
          return true;
        } else {
          return false;
        }
      }
    }

    /**
     * Prints the report on as many pages as the rows need. The first page gets the centred title
     * and date. Every page then gets a grey header bar with the column names, followed by rows
     * until the bottom margin is reached. Cancelling the print dialog gives a null job, and the
     * method returns before the wait cursor is set.
     */
    public void printReport()
    {
        PrintJob pjob = getToolkit().getPrintJob(parentFrame, mdGUI.getResources().getString("report"), new Properties());
        if( pjob == null )
            return;

        mdGUI.setWaitCursor();
        Dimension pageDim = pjob.getPageDimension();

        int xcolskip = 5;
        int xindent  = 40;
        // The page width minus xindent and xmargin is the width the on-screen columns are scaled
        // to.
        int xmargin  = 40;
        int ytopmargin = 20;
        int ybotmargin = 20;
        int ytopindent = 20;

        Graphics pg = pjob.getGraphics();

        if( Main.DEBUG )
        {
            System.err.println(" printer resolution: " + pjob.getPageResolution());
        }

        Font oldFont     = getFont();
        int fontScale = 1;
        // Fonts are scaled only when the job reports more than 80 pixels per inch. At 300 the
        // integer division gives 300/55 = 5, so a 12 point base yields 64, 62, 60 and 58 for
        // title, date, subtitle and body. At 80 or below the sizes are 16, 14, 12 and 10.
        if (pjob.getPageResolution() > 80)
            fontScale = pjob.getPageResolution()/55;
        Font titleFont   = new Font(oldFont.getName(), Font.BOLD,  oldFont.getSize() * fontScale + 4);
        Font dateFont    = new Font(oldFont.getName(), Font.BOLD,  oldFont.getSize() * fontScale + 2);
        Font subtitleFont= new Font(oldFont.getName(), Font.BOLD,  oldFont.getSize() * fontScale);
        Font normalFont  = new Font(oldFont.getName(), Font.PLAIN, oldFont.getSize() * fontScale -2);

        if( Main.DEBUG )
        {
            System.err.println(" title font size: " + titleFont.getSize());
            System.err.println(" date font size: " + dateFont.getSize());
            System.err.println(" subtitle font size: " + subtitleFont.getSize());
            System.err.println(" normal font size: " + normalFont.getSize());
        }

        Font rowFont    = subtitleFont;

        // print the title

        int ypos = ytopindent;
        pg.setColor(Color.black);
        pg.setFont(titleFont);
        FontMetrics fm = pg.getFontMetrics();
        // Each text line takes its font's ascent plus descent plus 5. ypos moves to the bottom of
        // that band first, and the baseline is placed one pixel above the descent, so the text
        // ends just inside the band.
        int height = fm.getMaxDescent() + fm.getMaxAscent() + 5;
        ypos += height;
        String tstr = titleLabel.getText();
        pg.drawString(tstr, (pageDim.width/2) - (fm.stringWidth(tstr)/2), ypos - fm.getMaxDescent() - 1);

        pg.setFont(dateFont);
        fm = pg.getFontMetrics();
        height = fm.getMaxDescent() + fm.getMaxAscent() + 5;
        ypos += height;
        String dstr = dateLabel.getText();
        pg.drawString(dstr, (pageDim.width/2) - (fm.stringWidth(dstr)/2), ypos - fm.getMaxDescent() - 1);

        // A fixed 30 unit gap separates the titles from the first header bar.
        ypos += 30;

        ///////////////////////////////////////
        // print the header row


        reportTable.getTableHeader();
        TableColumnModel model = reportTable.getColumnModel();

        int firstrow = 0;
        // One pass per page: draw the header bar, then rows until the page is full. A new Graphics
        // from the job begins the next page.
        while( firstrow < report.getRowCount() )
        {
            pg.setFont(rowFont);
            fm = pg.getFontMetrics();
            height = fm.getMaxDescent() + fm.getMaxAscent() + 5;
            ypos += height;

            pg.setColor(Color.lightGray);
            // The bar is filled grey, then outlined in black over the same rectangle, spanning the
            // page width less xindent on each side.
            pg.fillRect(xindent, ypos-(fm.getMaxAscent()+fm.getMaxDescent()+5),
                        pageDim.width-(xindent*2), fm.getMaxDescent() + fm.getMaxAscent() + 5);
            pg.setColor(Color.black);
            pg.drawRect(xindent, ypos-(fm.getMaxAscent()+fm.getMaxDescent()+5),
                        pageDim.width-(xindent*2), fm.getMaxDescent() + fm.getMaxAscent() + 5);

            // Scales on-screen column widths to paper. For example, with a 612 unit page and a 700
            // pixel table, (612 - 40 - 40) / 700 is about 0.76, so a 140 pixel column prints 106
            // wide.
            double xratio = ( pageDim.width - xindent - xmargin ) / (double)reportTable.getSize().width;

            // print the column headers
            int xpos = xindent;
            for( int i=0; i<model.getColumnCount(); i++ )
            {
                TableColumn col = model.getColumn(reportTable.convertColumnIndexToModel(i));
                int width = (int)(col.getWidth() * xratio);
                int headHeight = fm.getMaxAscent()+fm.getMaxDescent()+5;

                String str = reportTable.getColumnName(i);
                // Clipping to the header cell cuts off a name wider than its scaled column instead
                // of letting it run into the next one.
                pg.setClip(xpos, ypos-headHeight, width, headHeight);
                pg.drawString(str, xpos + width/2 - fm.stringWidth(str)/2, ypos - fm.getMaxDescent() - 1);
                xpos += width;
            }

            // print the rows
            pg.setClip(0,0,pageDim.width,pageDim.height);
            pg.setFont(normalFont);
            // The fullness check looks at ypos, the top of the next row, before that row is drawn.
            while( firstrow < report.getRowCount() && ypos < pageDim.height-ybotmargin )
            {
                xpos = xindent;
                height = fm.getMaxAscent() + fm.getMaxDescent();
                height += 5;

                for( int i=0; i<model.getColumnCount(); i++ )
                {
                    int viewcol = reportTable.convertColumnIndexToModel(i);
                    TableColumn col = model.getColumn(viewcol);
                    int width = (int)(col.getWidth() * xratio);
                    TableCellRenderer renderer = reportTable.getCellRenderer(firstrow, i);
                    // The renderer is asked for its component as the JTable would ask, then sized
                    // to the scaled cell and painted by hand.
                    Component comp = renderer.getTableCellRendererComponent(reportTable,
                            tableModel.getValueAt(firstrow, viewcol),
                            false, false, firstrow, viewcol);
                    comp.setSize(width, height);
                    // pg.create gives a Graphics translated to the cell's corner and clipped to
                    // it, so the renderer's paint can draw from 0,0 as it does on screen.
                    comp.paint(pg.create(xpos, ypos, width, height));
                    xpos += width;
                }
                ypos += height;
                firstrow++;
            }
            // A fresh page is started only while rows remain. The title is not repeated there, and
            // the next header bar starts below ytopindent.
            if( firstrow < report.getRowCount() )
            {
                pg.dispose();
                pg = pjob.getGraphics();
                ypos = ytopindent;
            }
        }

        // Disposing the last page's Graphics and ending the job sends the output to the printer.
        pg.dispose();
        pjob.end();
        mdGUI.setDefaultCursor();
    }

    /**
     * Builds the header labels and the scrolling table. The report starts as a BlankReport so the
     * model and renderer have something to query before setReport is first called.
     */
    public ReportViewer(MoneydanceGUI mdGUI, JFrame frame)
    {
        this.mdGUI = mdGUI;
        this.parentFrame = frame;
        setBackground(Color.white);
        report = new BlankReport();
        tableModel = new ReportTableModel(this);
        reportTable = new JTable(tableModel);
        // With auto-created columns, every structure change rebuilds the TableColumns from the
        // model, which is why setReport re-runs setColumnWidths.
        reportTable.setAutoCreateColumnsFromModel(true);
        reportTable.setRowSelectionAllowed(false);
        reportTable.setShowGrid(false);
        reportCellRenderer = new ReportCellRenderer(this);
        // one layout instance is shared by this panel and both sub panels
        GridBagLayout layout = new GridBagLayout();
        setLayout(layout);

        headerPanel = new JPanel(layout);
        headerPanel.setBackground(Color.white);
        add(headerPanel, AwtUtil.getConstraints(0, 0, 1, 0, 1, 1, true, true));

        reportPanel = new JPanel(layout);
        reportPanel.setBackground(Color.white);
        add(reportPanel, AwtUtil.getConstraints(0, 1, 1, 1, 2, 1, true, true));

        titleLabel = new JLabel("", JLabel.CENTER);
        dateLabel = new JLabel("", JLabel.CENTER);

        Font origfont = titleLabel.getFont();
        int fontsize = origfont.getSize();
        // The title is bold and 6 points above the default label size; the date label keeps the
        // default font.
        titleLabel.setFont(new Font(origfont.getName(), Font.BOLD, fontsize+6));

        headerPanel.add(titleLabel, AwtUtil.getConstraints(0, 0, 1, 0, 1, 1, true, true));
        headerPanel.add(dateLabel, AwtUtil.getConstraints(0, 1, 1, 0, 1, 1, true, true));
        reportPanel.add(new JScrollPane(reportTable), AwtUtil.getConstraints(0, 0, 1, 1, 1, 1, true, true));
    }

    /**
     * A single shared component draws every cell. getTableCellRendererComponent copies the cell's
     * label and style codes into fields, and paint draws from those fields, so each paint must
     * follow the matching get call.
     */
    static class ReportCellRenderer extends DefaultTableCellRenderer
    {
        /**
         * Draws the selection fill, the focus outline and an optional total rule along the top
         * edge. It then draws the label in its font and colour, with the baseline just above the
         * bottom edge.
         */
        public void paint(Graphics g)
        {
            Dimension dim = getSize();

            if( isSelected )
            {
                g.setColor(Color.lightGray);
                g.fillRect(0, 0, dim.width, dim.height);
            }
            if( hasFocus )
            {
                g.setColor(Color.gray);
                g.drawRect(0,0,dim.width-1,dim.height-1);
            }
            g.setColor(Color.black);
            if( total )
                g.drawLine(0, 0, getSize().width+1, 0);

            FontMetrics fm = getFontMetrics(theFont);
            g.setFont(theFont);
            g.setColor(fgColor);
            // Left and right text keep 2 pixels from the cell edge; centred text starts half the
            // string width left of the middle.
            if( alignment == 4 ) // centered
                g.drawString(label, dim.width/2 - fm.stringWidth(label)/2, dim.height - fm.getMaxDescent() - 1);
            else if( alignment == 2 ) // right aligned
                g.drawString(label, dim.width - fm.stringWidth(label) - 2, dim.height - fm.getMaxDescent() - 1);
            else
                g.drawString(label, 2, dim.height - fm.getMaxDescent() - 1);
        }

        /**
         * Ignores the value passed in and reads the label from the report row, using row and
         * column directly as report indices. Style 2 gives bold, 4 italic and anything else plain;
         * total code 1 turns on the top rule.
         */
        public Component getTableCellRendererComponent(JTable jtab, Object o, boolean isSel, boolean hasFoc, int row, int column)
        {
            isSelected = isSel;
            hasFocus = hasFoc;
            RecordRow rec = viewer.report.getRow(row);

            label = rec.getLabel(column);
            switch( rec.getTotal(column) )
            {
            case 1: // total line
                total = true;
                break;
            default:
                total = false;
                break;
            }
            switch( rec.getStyle(column) )
            {
            case 2: // bold
                theFont = boldFont;
                break;
            case 4: // italic
                theFont = italicFont;
                break;
            default:
                theFont = normalFont;
                break;
            }
            alignment = rec.getAlignment(column);

            switch( rec.getColor(column) )
            {
            case 2: // red
                fgColor = Color.red;
                break;
            case 4: // blue
                fgColor = Color.blue;
                break;
            default:
                fgColor = Color.black;
                break;
            }
            return this;
        }

        /**
         * Fixed 12 point fonts in the default font's family, created once in the constructor.
         * theFont points to one of them for the current cell.
         */
        Font boldFont;
        Font normalFont;
        Font italicFont;
        Font theFont;
        String label;
        boolean isSelected;
        boolean hasFocus;
        Color fgColor;
        byte alignment;
        boolean total;

        private final ReportViewer viewer;

        public ReportCellRenderer(ReportViewer viewer)
        {
            this.viewer = viewer;
            Font oldFont = getFont();
            boldFont = new Font(oldFont.getName(), Font.BOLD, 12);
            normalFont = new Font(oldFont.getName(), Font.PLAIN, 12);
            italicFont = new Font(oldFont.getName(), Font.ITALIC, 12);
        }
    }

    /**
     * Exposes the viewer's current report to the JTable. Row and column counts and names are read
     * live from viewer.report, so firing events after the field changes is enough to refresh the
     * table.
     */
    static class ReportTableModel extends AbstractTableModel {

      private final ReportViewer viewer;
      
      public int getRowCount()
      {
        return viewer.report.getRowCount();
      }

      public String getColumnName(int col)
      {
        return viewer.report.getColumnName(col);
      }

      public int getColumnCount()
      {
        return viewer.report.getColumnCount();
      }

      /**
       * Only the label is a cell value. A null row gives the placeholder "???" instead of failing.
       */
      public Object getValueAt(int row, int col)
      {
        RecordRow line = viewer.report.getRow(row);
        if( line == null )
          return "???";
        return line.getLabel(col);
      }

      ReportTableModel(ReportViewer viewer)
      {
          this.viewer = viewer;
      }
}
}
