/*
 * Paints each row of a transactions JList into fixed columns and supplies a header component that
 * draws the matching titles, lets borders be dragged and lets a title click choose the sort. The
 * column widths live in the cwidths array that the renderer, the header and both header listeners
 * read and change in place. getListCellRendererComponent stores the row's transaction and state.
 * setBounds and reshape compute or grow the widths, and paint dispatches on the transaction's
 * exact class and on register or reconciler mode. Register mode lays out eight columns and
 * reconciler mode five, and the description column (index 2) absorbs every change in overall
 * width. Widths must be set before painting, because that step also sets the static font metrics
 * all painters use.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.BankTransaction;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.apps.moneydance.model.SplitTransaction;
import com.welvevia.apps.moneydance.model.Transaction;
import com.welvevia.util.StringUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * List cell renderer that paints register transactions in fixed columns.
 */
public class TransactionRenderer extends Component implements ListCellRenderer
{
  /**
   * Height of one text line. The row painters draw in 18-pixel bands matching it: the first line
   * above y 18 and the second below.
   */
  private final static int rowHeight = 18;

  /**
   * Shared by every instance. It is set by setDefaultFieldWidths and read by every painter for
   * text widths and baselines.
   */
  private static FontMetrics fm = null;
  /**
   * Filled lazily on the first paint and cached for all instances.
   */
  private static Class bankTransactionClass, splitTransactionClass;

  /**
   * Row state overwritten by each getListCellRendererComponent call and read by the paint that
   * follows.
   */
  private Transaction transaction = null;
  private int index   = 0;
  private boolean isSelected = false;
  private boolean hasFocus   = false;

  /**
   * The last positive bounds. w is the fill width in paint, and it is the old width that setBounds
   * and reshape compare against.
   */
  private int x = 0;
  private int y = 0;
  private int w = 0;
  private int h = 0;

  private Account       account;
  private CurrencyType  currencyType;
  private int           accountNum;
  private RootAccount   rootAccount;
  private DateFormat    shortDateFormat;

  private int           numDecimals;
  /**
   * 10 to the power numDecimals, for example 100 for a currency with 2 decimal places. It is
   * passed to every currency format call.
   */
  private int           centMult;
  private String        splitLabel;
  private boolean       isReconciler = false;

  private char          decimalChar;
  /**
   * Always the opposite separator to decimalChar: '.' when the decimal character is ',', otherwise
   * ','.
   */
  private char          groupChar;

  /**
   * color1 fills rows with an even index and color2 rows with an odd index.
   */
  private Color         color1 = Color.white;
  private Color         color2 = Color.cyan;

  /**
   * Created on the first getHeaderRenderer call and reused after that.
   */
  private HeaderComponent headerRenderer = null;

  /**
   * Five titles in reconciler mode. In register mode it holds twelve, and the header's second line
   * takes titles from indexes 9 to 11.
   */
  private String[]      columnNames;

  private boolean       twoLines = false;

  private MoneydanceGUI gui;
  private boolean       showFullAccountPath = false;
  private Transaction   highlightTransaction = null;
  /**
   * -1 means no sort column is underlined.
   */
  private int           sortField = -1;
  /**
   * The setting that keeps the column widths dragged in the header, as "w0,w1,...", or null.
   */
  private String        columnWidthsSetting = null;
  /**
   * When it is null, column clicks do not change the sort.
   */
  private TransactionSortListener sortListener = null;

  /**
   * The sort key (AccountTransactionSet) of each register column, and of each reconciler column;
   * -1 for the balance column, which is not sorted on.
   */
  private static final int[] COLUMN_SORT_KEYS = { 0, 9, 2, 5, 4, 3, 3, -1 };
  /**
   * One entry for each reconciler column: date, check number, description, cleared status and
   * amount. Status uses key 4 and amount key 3, the keys their register counterparts use.
   */
  private static final int[] REC_COLUMN_SORT_KEYS = { 0, 9, 2, 4, 3 };

  /**
   * The cleared-status marks as the rows draw them: a dash for cleared ('x') and a check mark for
   * reconciled ('X').
   */
  public static final Image reconcilingIcon = createStatusIcon( 'x' );
  public static final Image clearedIcon = createStatusIcon( 'X' );

  /**
   * Draws on an 18×18 transparent image. 'X' gives a doubled diagonal stroke forming a check mark,
   * and any other character a horizontal dash at y 9.
   */
  private static Image createStatusIcon( char status )
  {
    BufferedImage image = new BufferedImage( 18, 18, BufferedImage.TYPE_INT_ARGB );
    Graphics g = image.getGraphics();
    g.setColor( Color.black );
    if ( status == 'X' )
    {
      g.drawLine( 2, 11, 6, 16 );
      g.drawLine( 2, 11, 6, 15 );
      g.drawLine( 6, 15, 16, 1 );
      g.drawLine( 6, 16, 16, 2 );
    }
    else
    {
      g.drawLine( 2, 9, 14, 9 );
    }
    g.dispose();
    return image;
  }

  public void setColor1( Color color )
  {
    color1 = color;
  }

  public void setColor2( Color color )
  {
    color2 = color;
  }

  public void setShowFullAccountPath( boolean showFullAccountPath )
  {
    this.showFullAccountPath = showFullAccountPath;
  }

  /**
   * The reconciler marks the transaction last clicked as it marks a selected one.
   */
  public void setHighlightTransaction( Transaction transaction )
  {
    highlightTransaction = transaction;
  }

  /**
   * The sort key the list is in; the header underlines the column sorted on.
   */
  public void setSortField( int sortField )
  {
    // Only the header is repainted, so the underline moves; the rows are not repainted here.
    this.sortField = sortField;
    if ( headerRenderer != null ) headerRenderer.repaint();
  }

  /**
   * A click on a column title asks the sort listener to sort on that column.
   */
  void columnClicked( int x )
  {
    // Walks the columns left to right, adding widths until x is left of a right edge. Example:
    // widths {80,60,...} and x=100 fails at 80 and matches at 140, so column 1 and key 9. A click
    // on the balance column (-1), or right of the last column, changes nothing.
    int[] keys = isReconciler ? REC_COLUMN_SORT_KEYS : COLUMN_SORT_KEYS;
    int right = 0;
    for ( int i = 0; i < keys.length; i++ )
    {
      right += cwidths[i];
      if ( x < right )
      {
        if ( keys[i] >= 0 && sortListener != null )
        {
          sortListener.setSortKey( keys[i] );
          setSortField( keys[i] );
        }
        return;
      }
    }
  }

  private final void underlineSortColumn( Graphics g, Dimension size )
  {
    // The key is matched against the column key table of the current mode.
    int[] keys = isReconciler ? REC_COLUMN_SORT_KEYS : COLUMN_SORT_KEYS;
    // date then status, amount or check number are marked on the date column
    int key = (sortField >= 6 && sortField <= 8) ? 0 : sortField;
    int xpos = 0;
    // The header painters leave the clip narrowed to their last column, so it is reset to the
    // whole header before the underline is drawn.
    g.setClip( 0, 0, size.width, size.height );
    g.setColor( Color.black );
    for ( int i = 0; i < keys.length; i++ )
    {
      // The first match wins. In register mode debit and credit both have key 3, so the debit
      // column is underlined.
      if ( key >= 0 && keys[i] == key )
      {
        // The underline sits 4 pixels above the bottom edge and is inset 3 pixels from each side
        // of the column.
        g.drawLine( xpos + 3, size.height - 4, xpos + cwidths[i] - 3, size.height - 4 );
        return;
      }
      xpos += cwidths[i];
    }
  }

  /**
   * Takes the column widths stored under the widths setting, if there are any for every column;
   * the description column takes up the difference to the width w.
   */
  private final void restoreFieldWidths( int w )
  {
    // Without a setting name the computed default widths stay.
    if ( columnWidthsSetting == null ) return;
    String stored = Main.getMainController().getPreferences().getSetting( columnWidthsSetting );
    int count = isReconciler ? 5 : 8;
    // A missing setting, or one whose last expected field is empty, leaves the defaults.
    if ( stored == null || StringUtils.fieldIndex( stored, ',', count - 1 ).length() == 0 ) return;
    // All fields are parsed into a scratch array first, so a bad field leaves cwidths as it was.
    int[] widths = new int[count];
    int total = 0;
    for ( int i = 0; i < count; i++ )
    {
      try
      {
        widths[i] = Integer.parseInt( StringUtils.fieldIndex( stored, ',', i ).trim() );
      }
      catch ( NumberFormatException e )
      {
        // One non-numeric field rejects the whole stored list.
        return;
      }
      // Widths under 2 are rejected, the same minimum a border drag keeps.
      if ( widths[i] < 2 ) return;
      total += widths[i];
    }
    System.arraycopy( widths, 0, cwidths, 0, count );
    // The description column takes up the difference from the current width. Example: stored
    // widths totalling 700 with w=800 make the description 100 pixels wider than stored.
    cwidths[2] += w - total;
  }

  /**
   * Stores the column widths under the widths setting.
   */
  void saveFieldWidths()
  {
    // A description width below 0 means the widths were never computed (still -1) or it has been
    // squeezed negative; in both cases nothing is stored.
    if ( columnWidthsSetting == null || cwidths[2] < 0 ) return;
    StringBuffer s = new StringBuffer();
    // Writes 5 or 8 widths joined by commas, for example "80,60,200,18,90", which
    // restoreFieldWidths reads back.
    for ( int i = 0; i < (isReconciler ? 5 : 8); i++ )
    {
      if ( i > 0 ) s.append( ',' );
      s.append( cwidths[i] );
    }
    Main.getMainController().getPreferences().setSetting( columnWidthsSetting, s.toString() );
  }

  /**
   * Pixel width of each column in display order. -1 marks widths not yet computed, and setBounds,
   * reshape and the header's paint test index 2 for that. In reconciler mode only the first five
   * entries are set.
   */
  int[] cwidths = {-1, -1, -1, -1, -1, -1, -1, -1};

  /* (non-Javadoc)
   * @see java.awt.Component#getPreferredSize()
   */
  public Dimension getPreferredSize()
  {
    // The width of 50 is only nominal; the real width comes through setBounds.
    if ( twoLines )
      return new Dimension( 50, rowHeight * 2 );
    return new Dimension( 50, rowHeight );
  }

  public void setDisplayTwoLines( boolean twoLines )
  {
    this.twoLines = twoLines;
  }

  /* (non-Javadoc)
   * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
   */
  public Component getListCellRendererComponent( JList list, Object value,
                                                 int index, boolean isSelected,
                                                 boolean hasFocus )
  {
    // Every list value must be a Transaction, or this cast throws. The same instance serves every
    // cell, so the state is overwritten for each row.
    transaction = (Transaction)value;
    this.index = index;
    this.isSelected = isSelected;
    this.hasFocus   = hasFocus;
    return this;
  }

  /* (non-Javadoc)
   * @see java.awt.Component#setBounds(int, int, int, int)
   */
  public void setBounds( int x, int y, int w, int h )
  {
    // A zero or negative width is ignored altogether, including the superclass call, so the last
    // widths and bounds stay.
    if ( w <= 0 ) return;
    // The first positive width computes the default column layout from this component's graphics.
    if ( cwidths[2] < 0 && w > 0 )
    {
      setDefaultFieldWidths( getGraphics(), w );
    }
    else if ( w != this.w )
    {
      // A later width change moves only the description column. Example: 800 to 900 widens it by
      // 100.
      adjustFieldWidths( this.w, w );
    }
    // this.w is updated before super.setBounds, which in AWT calls reshape. The overridden reshape
    // then sees no width change and does not adjust the columns a second time.
    this.x = x;
    this.y = y;
    this.w = w;
    this.h = h;
    super.setBounds( x, y, w, h );
  }

  /* (non-Javadoc)
   * @see java.awt.Component#reshape(int, int, int, int)
   */
  public void reshape( int x, int y, int w, int h )
  {
    // Mirrors setBounds, so a width change reaching the component by either route updates the
    // columns once.
    if ( w <= 0 ) return;
    if ( cwidths[2] < 0 && w > 0 )
    {
      setDefaultFieldWidths( getGraphics(), w );
    }
    else if ( w != this.w )
    {
      adjustFieldWidths( this.w, w );
    }
    this.x = x;
    this.y = y;
    this.w = w;
    this.h = h;
    super.reshape( x, y, w, h );
  }

  /* (non-Javadoc)
   * @see java.awt.Component#paint(java.awt.Graphics)
   */
  public void paint( Graphics g )
  {
    // A selected row, and the highlight transaction, get light gray. The other rows alternate
    // colors by index parity.
    if ( isSelected || (transaction == highlightTransaction && transaction != null) )
    {
      g.setColor( Color.lightGray );
    }
    else if ( index % 2 == 0 )
    {
      g.setColor( color1 );
    }
    else
    {
      g.setColor( color2 );
    }
    g.fillRect( 0, 0, w, h );

    // The focus rectangle is drawn only in register mode.
    if ( hasFocus && !isReconciler )
    {
      g.setColor( Color.black );
      g.drawRect( 0, 0, w, h );
    }
    // The test is exact class equality, not instanceof, so subclasses of these two classes fall
    // through to the default painter. Each class is looked up by name once and cached in the
    // statics. The four branches pair bank or split rows with register or reconciler mode.
    if ( transaction.getClass() == (bankTransactionClass != null
         ? bankTransactionClass : (bankTransactionClass = loadClass( "com.welvevia.apps.moneydance.model.BankTransaction" ))) &&
        !isReconciler )
    {
      paintBankTransaction( g, (BankTransaction)transaction );
    }
    else if ( transaction.getClass() == (bankTransactionClass != null
         ? bankTransactionClass : (bankTransactionClass = loadClass( "com.welvevia.apps.moneydance.model.BankTransaction" ))) )
    {
      paintRecBankTransaction( g, (BankTransaction)transaction );
    }
    else if ( transaction.getClass() == (splitTransactionClass != null
               ? splitTransactionClass : (splitTransactionClass = loadClass( "com.welvevia.apps.moneydance.model.SplitTransaction" ))) &&
                !isReconciler )
    {
      paintSplitTransaction( g, (SplitTransaction)transaction );
    }
    else if ( transaction.getClass() == (splitTransactionClass != null
         ? splitTransactionClass : (splitTransactionClass = loadClass( "com.welvevia.apps.moneydance.model.SplitTransaction" ))) )
    {
      paintRecSplitTransaction( g, (SplitTransaction)transaction );
    }
    else
    {
      paintDefaultTransaction( g, transaction );
    }
  }

  private final void setDefaultFieldWidths( Graphics g, int w )
  {
    // The static font metrics are taken from this graphics context, so every painter after this
    // point measures with this font.
    fm = g.getFontMetrics();

    // The amount columns are sized to fit 1000000000 formatted in this account's currency
    // settings.
    int wtmp = fm.stringWidth( StringUtils.formatCurrency( 1000000000L,
              false, decimalChar, groupChar, numDecimals, centMult ) );

    if ( isReconciler )
    {
      // Today's date in the short format plus two underscores gives the date column its width and
      // some padding.
      cwidths[0] = fm.stringWidth( shortDateFormat.format( new Date() ) + "__" );
      cwidths[1] = fm.stringWidth( "10000000" );
      // 18 pixels fits the cleared-status mark.
      cwidths[3] = 18;
      cwidths[4] = wtmp;
      wtmp = cwidths[4] + cwidths[0] + cwidths[3] + cwidths[1];
      // The description column gets whatever is left of w after the fixed columns.
      cwidths[2] = w - wtmp;
    }
    else
    {
      cwidths[0] = fm.stringWidth( shortDateFormat.format( new Date() ) + "__" );
      cwidths[1] = fm.stringWidth( "10000000" );
      cwidths[4] = 18;
      cwidths[5] = wtmp;
      cwidths[6] = wtmp;
      cwidths[7] = wtmp;
      wtmp = cwidths[4] + cwidths[0] + 3 * wtmp + cwidths[1];
      // The remainder is split 2:1 between description and account. Example: w=900 with 600 pixels
      // of fixed columns gives 200 and 100; integer division can drop a pixel.
      cwidths[2] = 2 * (w-wtmp) / 3;
      cwidths[3] = (w-wtmp) / 3;
    }
    // Stored widths, when there are valid ones, replace all the values just computed.
    restoreFieldWidths( w );
  }

  private final void adjustFieldWidths( int oldWidth, int newWidth )
  {
    // Only the description column changes, so shrinking by more than its width makes it negative.
    cwidths[2] += newWidth - oldWidth;
  }

  private final void paintHeader( Graphics g, Dimension size )
  {
    int w   = size.width;
    int h   = size.height;
    int hh  = h;

    // In two-line mode the borders after the debit and credit columns stop halfway down, leaving
    // room for the second line.
    if ( twoLines ) hh = h / 2;
    g.setColor( Color.white );
    g.fillRect( 0, 0, w, h );
    g.setColor( Color.lightGray );
    g.fillRect( 2, 2, w-4, h-4 );
    g.setColor( Color.darkGray );
    // A dark double edge at the bottom and right gives the header a raised look.
    g.drawLine( 0, h-1, w-1, h-1 );
    g.drawLine( 1, h-2, w-3, h-2 );
    g.drawLine( w-1, 0, w-1, h-1 );
    g.drawLine( w-2, 1, w-2, h-2 );

    int xpos = 0;
    g.setColor( Color.darkGray );
    // Borders follow columns 0 to 6; the balance column ends at the header's edge.
    xpos += cwidths[0]; g.drawLine( xpos, 0, xpos, h );
    xpos += cwidths[1]; g.drawLine( xpos, 0, xpos, h );
    xpos += cwidths[2]; g.drawLine( xpos, 0, xpos, h );
    xpos += cwidths[3]; g.drawLine( xpos, 0, xpos, h );
    xpos += cwidths[4]; g.drawLine( xpos, 0, xpos, h );
    xpos += cwidths[5]; g.drawLine( xpos, 0, xpos, hh );
    xpos += cwidths[6]; g.drawLine( xpos, 0, xpos, hh );
    if ( twoLines ) g.drawLine( 0, h/2, size.width, h/2 );

    Shape clip = g.getClip();
    // basey is the baseline of the bottom line. basey0 is the baseline of the single line, or of
    // the top line in two-line mode.
    int basey = h - 2 - fm.getMaxDescent();
    int basey0 = basey;
    if ( twoLines ) basey0 = h/2 - fm.getMaxDescent();
    else basey0 = h - fm.getMaxDescent() - 2;

    g.setColor( Color.black );

    xpos = 0;
    // Each title is clipped to its column and centered. Example: a column 80 wide and text 30 wide
    // starts at offset 25.
    g.setClip( clip ); g.clipRect( xpos, 0, cwidths[0], h );
    int wtmp = fm.stringWidth( columnNames[0] );
    g.drawString( columnNames[0], xpos + (cwidths[0]/2 - wtmp/2), basey0 );
    if ( twoLines )
    {
      // The second-line titles are index 10 under date, 9 under description and 11 under account,
      // matching what the row painters draw below those columns.
      wtmp = fm.stringWidth( columnNames[10] );
      g.drawString( columnNames[10], xpos + (cwidths[0]/2 - wtmp/2), basey );
    }
    xpos += cwidths[0];
    g.setClip( clip ); g.clipRect( xpos, 0, cwidths[1], h );
    wtmp = fm.stringWidth( columnNames[1] );
    g.drawString( columnNames[1], xpos + (cwidths[1]/2 - wtmp/2), basey0 );
    xpos += cwidths[1];
    g.setClip( clip ); g.clipRect( xpos, 0, cwidths[2], h );
    wtmp = fm.stringWidth( columnNames[2] );
    g.drawString( columnNames[2], xpos + (cwidths[2]/2 - wtmp/2), basey0 );
    if ( twoLines )
    {
      wtmp = fm.stringWidth( columnNames[9] );
      g.drawString( columnNames[9], xpos + (cwidths[2]/2 - wtmp/2), basey );
    }
    xpos += cwidths[2];
    g.setClip( clip ); g.clipRect( xpos, 0, cwidths[3], h );
    wtmp = fm.stringWidth( columnNames[3] );
    g.drawString( columnNames[3], xpos + (cwidths[3]/2 - wtmp/2), basey0 );
    if ( twoLines )
    {
      wtmp = fm.stringWidth( columnNames[11] );
      g.drawString( columnNames[11], xpos + (cwidths[3]/2 - wtmp/2), basey );
    }
    xpos += cwidths[3];
    g.setClip( clip ); g.clipRect( xpos, 0, cwidths[4], h );
    wtmp = fm.stringWidth( columnNames[4] );
    g.drawString( columnNames[4], xpos + (cwidths[4]/2 - wtmp/2), basey0 );

    xpos += cwidths[4];
    g.setClip( clip ); g.clipRect( xpos, 0, cwidths[5], h );
    wtmp = fm.stringWidth( columnNames[5] );
    g.drawString( columnNames[5], xpos + (cwidths[5]/2 - wtmp/2), basey0 );

    xpos += cwidths[5];
    g.setClip( clip ); g.clipRect( xpos, 0, cwidths[6], h );
    wtmp = fm.stringWidth( columnNames[6] );
    g.drawString( columnNames[6], xpos + (cwidths[6]/2 - wtmp/2), basey0 );

    xpos += cwidths[6];
    g.setClip( clip ); g.clipRect( xpos, 0, cwidths[7], h );
    wtmp = fm.stringWidth( columnNames[7] );
    g.drawString( columnNames[7], xpos + (cwidths[7]/2 - wtmp/2), basey0 );

    xpos += cwidths[7];
  }

  /**
   * Paints the reconciler header: five centered single-line titles with the same bevel as the
   * register header.
   */
  private final void paintRecHeader( Graphics g, Dimension size )
  {
    int w   = size.width;
    int h   = size.height;
    int hh  = h;

    if ( twoLines ) hh = h / 2;
    g.setColor( Color.white );
    g.fillRect( 0, 0, w, h );
    g.setColor( Color.lightGray );
    g.fillRect( 2, 2, w-4, h-4 );
    g.setColor( Color.darkGray );
    g.drawLine( 0, h-1, w-1, h-1 );
    g.drawLine( 1, h-2, w-3, h-2 );
    g.drawLine( w-1, 0, w-1, h-1 );
    g.drawLine( w-2, 1, w-2, h-2 );

    int xpos = 0;
    g.setColor( Color.darkGray );
    // Borders follow columns 0 to 3; the amount column runs to the edge.
    xpos += cwidths[0]; g.drawLine( xpos, 0, xpos, h );
    xpos += cwidths[1]; g.drawLine( xpos, 0, xpos, h );
    xpos += cwidths[2]; g.drawLine( xpos, 0, xpos, h );
    xpos += cwidths[3]; g.drawLine( xpos, 0, xpos, h );

    Shape clip = g.getClip();
    // Only a single title line is drawn in this mode.
    int basey0 = h - fm.getMaxDescent() - 2;

    g.setColor( Color.black );

    xpos = 0;
    g.clipRect( xpos, 0, cwidths[0], h );
    int wtmp = fm.stringWidth( columnNames[0] );
    g.drawString( columnNames[0], xpos + (cwidths[0]/2 - wtmp/2), basey0 );
    xpos += cwidths[0];
    g.setClip( clip ); g.clipRect( xpos, 0, cwidths[1], h );
    wtmp = fm.stringWidth( columnNames[1] );
    g.drawString( columnNames[1], xpos + (cwidths[1]/2 - wtmp/2), basey0 );
    xpos += cwidths[1];
    g.setClip( clip ); g.clipRect( xpos, 0, cwidths[2], h );
    wtmp = fm.stringWidth( columnNames[2] );
    g.drawString( columnNames[2], xpos + (cwidths[2]/2 - wtmp/2), basey0 );
    xpos += cwidths[2];
    g.setClip( clip ); g.clipRect( xpos, 0, cwidths[3], h );
    wtmp = fm.stringWidth( columnNames[3] );
    g.drawString( columnNames[3], xpos + (cwidths[3]/2 - wtmp/2), basey0 );
    xpos += cwidths[3];
    g.setClip( clip ); g.clipRect( xpos, 0, cwidths[4], h );
    wtmp = fm.stringWidth( columnNames[4] );
    g.drawString( columnNames[4], xpos + (cwidths[4]/2 - wtmp/2), basey0 );
  }

  /**
   * Draws a bank transaction in register mode. The top band holds date, check number, description,
   * account, status, debit, credit and balance. The second band holds taxable date, memo and the
   * exchange rate.
   */
  private final void paintBankTransaction( Graphics g, BankTransaction t )
  {
    g.setColor( Color.gray );
    g.drawLine( 0, 18, w, 18 );
    g.drawLine( 0, h-1, w, h-1 );

    int xpos = 0;
    // Columns 0 to 3 carry second-line content, so their borders run the full height; the amount
    // borders stop at the first band.
    xpos += cwidths[0]; g.drawLine( xpos, 0, xpos, h );
    xpos += cwidths[1]; g.drawLine( xpos, 0, xpos, h );
    xpos += cwidths[2]; g.drawLine( xpos, 0, xpos, h );
    xpos += cwidths[3]; g.drawLine( xpos, 0, xpos, h );
    xpos += cwidths[4]; g.drawLine( xpos, 0, xpos, 18 );
    xpos += cwidths[5]; g.drawLine( xpos, 0, xpos, 18 );
    xpos += cwidths[6]; g.drawLine( xpos, 0, xpos, 18 );

    g.setColor( Color.black );

    xpos = 0;
    Shape clip = g.getClip();
    g.clipRect( xpos, 0, cwidths[0], 18 );
    g.drawString( shortDateFormat.format( new Date( t.getDate() ) ), xpos + 2, 16 );
    g.setClip( clip ); g.clipRect( xpos, 18, cwidths[0], 18 );
    // Baseline h-2 puts this text on the second line, clipped to the band starting at y 18.
    g.drawString( shortDateFormat.format( new Date( t.getTaxableDate() ) ), xpos + 2, h-2 );
    xpos += cwidths[0];
    g.setClip( clip ); g.clipRect( xpos, 0, cwidths[1], 18 );
    g.drawString( t.getCheckNumber(), xpos + 2, 16 );
    xpos += cwidths[1];
    g.setClip( clip ); g.clipRect( xpos, 0, cwidths[2], 18 );
    g.drawString( t.getDescription(), xpos + 2, 16 );
    g.setClip( clip ); g.clipRect( xpos, 18, cwidths[2], 18 );
    g.drawString( t.getMemo(), xpos + 2, h-2 );
    xpos += cwidths[2];
    g.setClip( clip ); g.clipRect( xpos, 0, cwidths[3], 18 );
    String s = "";
    Account acct;
    // an unknown account id of -1 marks a split
    if ( t.getSourceAccountId() != accountNum )
    {
      acct = rootAccount.getAccountById( t.getSourceAccountId() );
      if ( acct == null && t.getSourceAccountId() == -1 )
      {
        s = splitLabel;
      }
    }
    else
    {
      acct = rootAccount.getAccountById( t.getDestAccountId() );
      if ( acct == null && t.getDestAccountId() == -1 )
      {
        s = splitLabel;
      }
    }
    String accountName = null;
    if ( acct == null )
    {
      accountName = s;
    }
    else
    {
      // s is empty whenever an account was found, so only the account name is shown.
      accountName = s + (showFullAccountPath ? acct.getFullAccountName() : acct.getAccountName());
    }
    g.drawString( accountName, xpos + 2, 16 );
    if ( twoLines )
    {
      g.setClip( clip ); g.clipRect( xpos, 18, cwidths[3], 18 );
      // The rate is shown only when it differs from 1.0, right-aligned in the account column.
      double rate = t.getRate( accountNum );
      if ( rate != 1.0 )
      {
        String sl = StringUtils.formatRate( rate, decimalChar );
        g.drawString( sl, xpos + cwidths[3] - fm.stringWidth( sl ), h - 2 );
      }
    }
    xpos += cwidths[3];
    g.setClip( clip ); g.clipRect( xpos, 0, cwidths[4], 18 );
    char c = t.getClearedStatus( accountNum );
    // 'X' = reconciled (check mark), 'x' = cleared (dash)
    if ( c == 'X' )
    {
      g.drawLine( xpos + 2, 11, xpos + 6, 16 );
      g.drawLine( xpos + 2, 11, xpos + 6, 15 );
      g.drawLine( xpos + 6, 15, xpos + 17, -5 );
      g.drawLine( xpos + 6, 16, xpos + 17, -6 );
    }
    else if ( c == 'x' )
    {
      g.drawLine( xpos + 2, 9, xpos + cwidths[4] - 2, 9 );
    }
    xpos += cwidths[4];
    // The amount's sign picks the column. Zero or negative values go to debit (column 5) negated,
    // and positive ones to credit (column 6). Example: -2500 is formatted as 2500 under debit.
    long l = t.getAmount( accountNum );
    g.setClip( clip ); g.clipRect( xpos, 0, cwidths[5], 18 );
    if ( l <= 0 )
    {
      s = StringUtils.formatCurrency( l * -1, false, decimalChar, groupChar, numDecimals, centMult );
      // The +2 and -2 cancel, so the text ends flush at the column's right edge.
      g.drawString( s, xpos + 2 + cwidths[5] - fm.stringWidth( s ) - 2, 16 );
    }
    xpos += cwidths[5];
    g.setClip( clip ); g.clipRect( xpos, 0, cwidths[6], 18 );
    if ( l > 0 )
    {
      s = StringUtils.formatCurrency( l, false, decimalChar, groupChar, numDecimals, centMult );
      g.drawString( s, xpos + 2 + cwidths[6] - fm.stringWidth( s ) - 2, 16 );
    }
    xpos += cwidths[6];
    g.setClip( clip ); g.clipRect( xpos, 0, cwidths[7], 18 );
    l = t.getBalance( accountNum );
    s = StringUtils.formatCurrency( l, false, decimalChar, groupChar, numDecimals, centMult );
    // A balance of zero or more is blue, a negative one red. The color is reset to black
    // afterwards.
    if ( l >= 0 )
      g.setColor( Color.blue );
    else
      g.setColor( Color.red );
    g.drawString( s, xpos + 2 + cwidths[7] - fm.stringWidth( s ) - 2, 16 );
    g.setColor( Color.black );
  }

  /**
   * Draws a bank transaction in reconciler mode. It is a single line with the date, check number,
   * description and cleared status, and one signed amount column in place of debit, credit and
   * balance.
   */
  private final void paintRecBankTransaction( Graphics g, BankTransaction t )
  {
    g.setColor( Color.gray );
    g.drawLine( 0, 18, w, 18 );
    int xpos = 0;
    xpos += cwidths[0]; g.drawLine( xpos, 0, xpos, 18 );
    xpos += cwidths[1]; g.drawLine( xpos, 0, xpos, 18 );
    xpos += cwidths[2]; g.drawLine( xpos, 0, xpos, 18 );
    xpos += cwidths[3]; g.drawLine( xpos, 0, xpos, 18 );
    xpos += cwidths[4]; g.drawLine( xpos, 0, xpos, 18 );

    g.setColor( Color.black );

    xpos = 0;
    Shape clip = g.getClip();
    g.clipRect( xpos, 0, cwidths[0], 18 );
    g.drawString( shortDateFormat.format( new Date( t.getDate() ) ), xpos + 2, 16 );
    xpos += cwidths[0];
    g.setClip( clip ); g.clipRect( xpos, 0, cwidths[1], 18 );
    g.drawString( t.getCheckNumber(), xpos + 2, 16 );
    xpos += cwidths[1];
    g.setClip( clip ); g.clipRect( xpos, 0, cwidths[2], 18 );
    g.drawString( t.getDescription(), xpos + 2, 16 );
    xpos += cwidths[2];
    g.setClip( clip ); g.clipRect( xpos, 0, cwidths[3], 18 );
    drawClearedStatus( g, xpos, t.getClearedStatus( accountNum ) );
    xpos += cwidths[3];
    long l = t.getAmount( accountNum );
    g.setClip( clip ); g.clipRect( xpos, 0, cwidths[4], 18 );
    String s = StringUtils.formatCurrency( l, false, decimalChar, groupChar, numDecimals, centMult );
    g.drawString( s, xpos + 2 + cwidths[4] - fm.stringWidth( s ) - 2, 16 );
  }

  /**
   * Draws the cleared-status mark for the reconciler painters, the same marks the register
   * painters draw inline.
   */
  private final void drawClearedStatus( Graphics g, int xpos, char c )
  {
    // 'X' = reconciled (check mark), 'x' = cleared (dash)
    if ( c == 'X' )
    {
      g.drawLine( xpos + 2, 11, xpos + 6, 16 );
      g.drawLine( xpos + 2, 11, xpos + 6, 15 );
      g.drawLine( xpos + 6, 15, xpos + 17, -5 );
      g.drawLine( xpos + 6, 16, xpos + 17, -6 );
    }
    else if ( c == 'x' )
    {
      // The dash spans the width of column 4 less 2 pixels at each end.
      g.drawLine( xpos + 2, 9, xpos + cwidths[4] - 2, 9 );
    }
  }

  /**
   * Draws a split line in register mode. The check number column stays blank, and the account
   * column shows "[split]" followed by the parent transaction's destination account, or "???" when
   * that id resolves to no account. The taxable date is drawn only in two-line mode.
   */
  private final void paintSplitTransaction( Graphics g, SplitTransaction t )
  {
    g.setColor( Color.gray );
    g.drawLine( 0, 18, w, 18 );

    int xpos = 0;
    xpos += cwidths[0]; g.drawLine( xpos, 0, xpos, h );
    xpos += cwidths[1]; g.drawLine( xpos, 0, xpos, h );
    xpos += cwidths[2]; g.drawLine( xpos, 0, xpos, h );
    xpos += cwidths[3]; g.drawLine( xpos, 0, xpos, h );
    xpos += cwidths[4]; g.drawLine( xpos, 0, xpos, 18 );
    xpos += cwidths[5]; g.drawLine( xpos, 0, xpos, 18 );
    xpos += cwidths[6]; g.drawLine( xpos, 0, xpos, 18 );

    g.setColor( Color.black );

    xpos = 0;
    Shape clip = g.getClip();
    g.clipRect( xpos, 0, cwidths[0], 18 );
    g.drawString( shortDateFormat.format( new Date( t.getDate() ) ), xpos + 2, 16 );
    if ( twoLines )
    {
      g.setClip( clip ); g.clipRect( xpos, 18, cwidths[0], 18 );
      g.drawString( shortDateFormat.format( new Date( t.getTaxableDate() ) ), xpos + 2, h-2 );
    }
    // Skips the check number column.
    xpos += cwidths[0] + cwidths[1];
    g.setClip( clip ); g.clipRect( xpos, 0, cwidths[2], 18 );
    g.drawString( t.getDescription(), xpos + 2, 16 );
    xpos += cwidths[2];
    g.setClip( clip ); g.clipRect( xpos, 0, cwidths[3], 18 );
    String s = "";
    Account acct = rootAccount.getAccountById( t.getParent().getDestAccountId() );
    String splitAccount = null;
    if ( acct == null )
    {
      splitAccount = "???";
    }
    else
    {
      splitAccount = showFullAccountPath ? acct.getFullAccountName() : acct.getAccountName();
    }
    g.drawString( "[split]" + splitAccount, xpos + 2, 16 );
    if ( twoLines )
    {
      g.setClip( clip ); g.clipRect( xpos, 18, cwidths[3], 18 );
      double rate = t.getRate( accountNum );
      if ( rate != 1.0 )
      {
        String sl = StringUtils.formatRate( rate, decimalChar );
        g.drawString( sl, xpos + cwidths[3] - fm.stringWidth( sl ) - 2, h - 2 );
      }
    }
    xpos += cwidths[3];
    g.setClip( clip ); g.clipRect( xpos, 0, cwidths[4], 18 );
    char c = t.getClearedStatus( accountNum );
    // 'X' = reconciled (check mark), 'x' = cleared (dash)
    if ( c == 'X' )
    {
      g.drawLine( xpos + 2, 11, xpos + 6, 16 );
      g.drawLine( xpos + 2, 11, xpos + 6, 15 );
      g.drawLine( xpos + 6, 15, xpos + 17, -5 );
      g.drawLine( xpos + 6, 16, xpos + 17, -6 );
    }
    else if ( c == 'x' )
    {
      g.drawLine( xpos + 2, 9, xpos + cwidths[4] - 2, 9 );
    }
    xpos += cwidths[4];
    long l = t.getAmount( accountNum );
    g.setClip( clip ); g.clipRect( xpos, 0, cwidths[5], 18 );
    if ( l <= 0 )
    {
      s = StringUtils.formatCurrency( l * -1, false, decimalChar, groupChar, numDecimals, centMult );
      // The amount is right-aligned with no inset, flush with the column edge.
      g.drawString( s, xpos + cwidths[5] - fm.stringWidth( s ), 16 );
    }
    xpos += cwidths[5];
    g.setClip( clip ); g.clipRect( xpos, 0, cwidths[6], 18 );
    if ( l > 0 )
    {
      s = StringUtils.formatCurrency( l, false, decimalChar, groupChar, numDecimals, centMult );
      g.drawString( s, xpos + cwidths[6] - fm.stringWidth( s ), 16 );
    }
    xpos += cwidths[6];
    g.setClip( clip ); g.clipRect( xpos, 0, cwidths[7], 18 );
    l = t.getBalance( accountNum );
    // The same blue or red balance coloring as bank rows, but the color is not reset afterwards.
    if ( l >= 0 )
      g.setColor( Color.blue );
    else
      g.setColor( Color.red );
    s = StringUtils.formatCurrency( l, false, decimalChar, groupChar, numDecimals, centMult );
    g.drawString( s, xpos + cwidths[7] - fm.stringWidth( s ), 16 );
  }

  /**
   * Draws a split line in reconciler mode: date, description, cleared status and signed amount,
   * with the check number column left blank.
   */
  private final void paintRecSplitTransaction( Graphics g, SplitTransaction t )
  {
    g.setColor( Color.gray );
    g.drawLine( 0, 18, w, 18 );
    int xpos = 0;
    xpos += cwidths[0]; g.drawLine( xpos, 0, xpos, 18 );
    xpos += cwidths[1]; g.drawLine( xpos, 0, xpos, 18 );
    xpos += cwidths[2]; g.drawLine( xpos, 0, xpos, 18 );
    xpos += cwidths[3]; g.drawLine( xpos, 0, xpos, 18 );
    xpos += cwidths[4]; g.drawLine( xpos, 0, xpos, 18 );

    g.setColor( Color.black );

    xpos = 0;
    Shape clip = g.getClip();
    g.clipRect( xpos, 0, cwidths[0], 18 );
    g.drawString( shortDateFormat.format( new Date( t.getDate() ) ), xpos + 2, 16 );
    xpos += cwidths[0] + cwidths[1];
    g.setClip( clip ); g.clipRect( xpos, 0, cwidths[2], 18 );
    g.drawString( t.getDescription(), xpos + 2, 16 );
    xpos += cwidths[2];
    g.setClip( clip ); g.clipRect( xpos, 0, cwidths[3], 18 );
    drawClearedStatus( g, xpos, t.getClearedStatus( accountNum ) );
    xpos += cwidths[3];
    long l = t.getAmount( accountNum );
    g.setClip( clip ); g.clipRect( xpos, 0, cwidths[4], 18 );
    String s = StringUtils.formatCurrency( l, false, decimalChar, groupChar, numDecimals, centMult );
    g.drawString( s, xpos + cwidths[4] - fm.stringWidth( s ), 16 );
    xpos += cwidths[4];
  }

  private final void paintDefaultTransaction( Graphics g, Transaction t )
  {
    // Any other Transaction class gets this fixed marker text in place of columns.
    g.drawString( ">>>>>>>>????<<<<<<<<<", 3, 16 );
  }

  public JComponent getHeaderRenderer( JList l )
  {
    // One header for each renderer. A later call with a different list still returns the header
    // built for the first list.
    if ( headerRenderer == null )
      headerRenderer = new HeaderComponent( this, l );
    return headerRenderer;
  }

  /**
   * Looks up a class by name, turning a missing class into an error.
   */
  private static Class loadClass( String classNamePath )
  {
    try 
    {
      // The checked ClassNotFoundException is rethrown as a NoClassDefFoundError, so paint has no
      // checked exception to handle.
      return Class.forName( classNamePath );
    } 
    catch ( ClassNotFoundException e ) 
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Column header for the transaction list; column borders can be dragged
   * to resize the columns.
   */
  static class HeaderComponent extends JComponent
  {
    /**
     * The header reads and writes the renderer's widths directly, including the private width and
     * mode fields.
     */
    final TransactionRenderer renderer;

    JList             txnList;
    /**
     * Shared with the two resize listeners. The press sets resizeColumn, and a release clears both
     * fields.
     */
    boolean           isDragging = false;
    int               resizeColumn = -1;

    void repaintList()
    {
      // Runs when a drag ends. The widths are stored first, then the rows repaint with them, since
      // during the drag only the header repaints.
      renderer.saveFieldWidths();
      txnList.repaint();
    }

    /**
     * A click that is no resize sorts on the clicked column.
     */
    protected void processMouseEvent( MouseEvent e )
    {
      // Listeners run first. A click within 3 pixels of a border counts as a resize and does not
      // sort.
      super.processMouseEvent( e );
      if ( e.getID() == MouseEvent.MOUSE_CLICKED && isOverBorder( e.getX() ) < 0 )
        renderer.columnClicked( e.getX() );
    }
    
    int isOverBorder( int x )
    {
      // Borders after columns 0 to 6 are tested with a tolerance of 3 pixels, and the index of the
      // column left of the hit border is returned. Example: cwidths[0]=80 and x=78 lies in 77..83,
      // so 0. x=50 is left of 77, and since later borders lie further right the loop stops with
      // -1.
      int b = 0;
      int boff = 3;
      for ( int i = 0; i < 8; i++ )
      {
        if ( i == 0 ) b += renderer.cwidths[0];
        else if ( i == 1 ) b += renderer.cwidths[1];
        else if ( i == 2 ) b += renderer.cwidths[2];
        else if ( i == 3 ) b += renderer.cwidths[3];
        else if ( i == 4 ) b += renderer.cwidths[4];
        else if ( i == 5 ) b += renderer.cwidths[5];
        else if ( i == 6 ) b += renderer.cwidths[6];
        else return -1;
        if ( x < b - boff ) break;
        if ( x <= b + boff ) return i;
      }
      return -1;
    }

    public Dimension getPreferredSize()
    {
      // The width of 100 is nominal; the height matches the row height in each mode.
      if ( renderer.twoLines )
        return new Dimension( 100, rowHeight * 2 );
      return new Dimension( 100, rowHeight );
    }

    public void paint( Graphics g )
    {
      Dimension size = getSize();
      // Widths are computed here when no row has laid them out yet, or when the font metrics are
      // still unset. renderer.w takes the header's width, so a later row setBounds adjusts against
      // it.
      if ( ( renderer.cwidths[2] < 0  && size.width > 0 ) || fm == null )
      {
        renderer.setDefaultFieldWidths( g, size.width );
        renderer.w = size.width;
      }
      if ( renderer.isReconciler )
        renderer.paintRecHeader( g, size );
      else
        renderer.paintHeader( g, size );
      // Runs after the titles on the same graphics, and it resets the clip those left narrowed.
      renderer.underlineSortColumn( g, size );
    }

    HeaderComponent( TransactionRenderer renderer, JList txnList )
    {
      this.renderer = renderer;
      this.isDragging = false;
      this.resizeColumn = -1;
      this.txnList = txnList;
      // The click listener starts and ends a drag, and the motion listener moves the border in
      // between.
      this.addMouseListener( new HeaderResizeMouseListener( this ) );
      this.addMouseMotionListener( new HeaderResizeMotionListener( this ) );
    }
  }

  public TransactionRenderer( Account acct, MoneydanceGUI gui, boolean twoLines,
                              boolean isReconciler )
  {
    // Uses cyan for even-index rows and white for odd-index rows, and keeps no widths setting and
    // no sort listener.
    this( acct, gui, twoLines, isReconciler, Color.cyan, Color.white  );
  }

  public TransactionRenderer( Account acct, MoneydanceGUI gui, boolean twoLines,
                              boolean isReconciler, String columnWidthsSetting,
                              TransactionSortListener sortListener )
  {
    this( acct, gui, twoLines, isReconciler, Color.cyan, Color.white, columnWidthsSetting, sortListener );
  }

  public TransactionRenderer( Account acct, MoneydanceGUI gui, boolean twoLines,
                              boolean isReconciler, Color odd, Color even,
                              String columnWidthsSetting, TransactionSortListener sortListener )
  {
    // The base constructor runs first, then the widths setting and sort listener are added.
    // Nothing run in the base constructor depends on these two fields.
    this( acct, gui, twoLines, isReconciler, odd, even );
    this.columnWidthsSetting = columnWidthsSetting;
    this.sortListener = sortListener;
  }

  public TransactionRenderer( Account acct, MoneydanceGUI gui, boolean twoLines,
                              boolean isReconciler, Color odd, Color even )
  {
    this.gui = gui;
    account = acct;
    // The account number selects this account's side of each transaction for amount, balance, rate
    // and cleared status.
    accountNum = acct.getAccountNum();
    currencyType = acct.getRootAccount().getCurrencyTable().
                                  getCurrencyType( acct.getCurrencyType() );
    this.twoLines = twoLines;
    this.isReconciler = isReconciler;
    color1 = odd;
    color2 = even;
    decimalChar = Main.getMainController().getPreferences().getDecimalChar();
    groupChar   = (decimalChar == ',' ? '.' : ',');
    rootAccount = acct.getRootAccount();
    shortDateFormat = Main.getMainController().getPreferences().getShortDateFormatter();
    numDecimals = currencyType.getDecimalPlaces();
    // Rounds 10^numDecimals to an int, for example 2 decimal places giving 100.
    centMult = (int)Math.round( Math.pow( 10, numDecimals ) );
    setLabels();
  }

  /**
   * Takes the column titles and the split label from the current dictionary.
   */
  public void setLabels()
  {
    // Can be called again to relabel, but it does not repaint the header itself.
    splitLabel = gui.resources.getString( "split_label" );
    if ( isReconciler )
    {
      columnNames = new String[] { gui.resources.getString( "table_column_date" ),
                                   gui.resources.getString( "table_column_checknum" ),
                                   gui.resources.getString( "table_column_description" ),
                                   gui.resources.getString( "table_column_clearedchar" ),
                                   gui.resources.getString( "table_column_amount" ) };
    }
    else
    {
      // Indexes 0 to 7 follow the register columns in order, and the entries after them supply the
      // second-line titles.
      columnNames = new String[] { gui.resources.getString( "table_column_date" ),
                                   gui.resources.getString( "table_column_checknum" ),
                                   gui.resources.getString( "table_column_description" ),
                                   gui.resources.getString( "table_column_account" ),
                                   gui.resources.getString( "table_column_clearedchar" ),
                                   gui.resources.getString( "table_column_debit" ),
                                   gui.resources.getString( "table_column_credit" ),
                                   gui.resources.getString( "table_column_balance" ),
                                   gui.resources.getString( "table_column_balance" ),
                                   gui.resources.getString( "table_column_memo" ),
                                   gui.resources.getString( "table_column_taxdate" ),
                                   gui.resources.getString( "table_column_rate" ) };
    }
  }
}
