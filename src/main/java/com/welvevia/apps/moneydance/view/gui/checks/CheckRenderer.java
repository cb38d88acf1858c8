/*
 * Base class for check printers. It loads margin and font settings for one check type from the
 * user preferences, turns the margins into a clipped printable rectangle, and hands the drawing to
 * a subclass through printCheckOnPage. getRenderer picks the subclass from the stored
 * "print.check_type" value. getConfigComponent builds a Swing panel once. In that panel, sliders
 * and text fields are kept in step by SliderFieldLink, which writes the margin fields and then
 * notifies the registered CheckListeners. saveSettings writes the same six keys that
 * refreshProperties reads.
 */
package com.welvevia.apps.moneydance.view.gui.checks;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.controller.UserPreferences;
import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.apps.moneydance.model.BankTransaction;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.apps.moneydance.view.gui.MoneydanceGUI;
import com.welvevia.awt.AwtUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class CheckRenderer {

  /** Common user-configurable properties */  
  protected int fontSize;
  protected String fontName;

  protected UserPreferences prefs;
  protected MoneydanceGUI mdGUI;

  abstract public int getMaxChecksPerPage();
  
  /**
   * Scales fontSize when a non-sample check is printed. Sample printing ignores it.
   */
  void setFontSizeMultiplier(double fontSizeMultiplier) {
      this.fontSizeMultiplier = fontSizeMultiplier;
  }
  
    /**
     * If the font can't be built, the Graphics keeps its previous font, and the failure is only
     * logged in debug mode. The border is drawn after the subclass has finished and spans the
     * whole page, not just the clip. Example: fontSize 11 with a multiplier of 1.5 gives 16.5,
     * which rounds to 17.
     */
    public final void printCheck(Graphics g, BankTransaction trans, Account acc,
                               Dimension page, int pageCount, boolean showBorder, boolean sample) {
    try {
      if (sample) {
       g.setFont(new Font("SansSerif", Font.PLAIN, 6));
      } else {
       g.setFont(new Font(fontName, Font.PLAIN, (int)Math.round(fontSize*fontSizeMultiplier)));
      }
    } catch (Exception e) {
      if (Main.DEBUG) {
        System.err.println("Warning:  unable to set font: " + e);
      }
     }
    FontMetrics fm = g.getFontMetrics();

    Rectangle printPage = getPrintablePage(page);
    g.setClip(printPage.x, printPage.y, printPage.width, printPage.height);
    printCheckOnPage(g, fm, trans, acc, printPage, pageCount, showBorder, sample);
    
    if (showBorder) {
      g.setColor(Color.gray);
      g.drawLine(printPage.x, 0, printPage.x, page.height);
      g.drawLine(printPage.x + printPage.width, 0, printPage.x + printPage.width, page.height);
      g.drawLine(0, printPage.y, page.width, printPage.y);
      g.drawLine(0, printPage.y + printPage.height, page.width, printPage.y + printPage.height);
    }
  }

  /**
   * Margins are stored in thousandths of the page size. The bottom default of 50 therefore
   * reserves 5% of the page height.
   */
  protected void refreshProperties() {
      
    topMargin = prefs.getCheckIntSetting(checkType, "print.top-margin", 0);
    bottomMargin = prefs.getCheckIntSetting(checkType, "print.bottom-margin", 50);
    leftMargin = prefs.getCheckIntSetting(checkType, "print.left-margin", 0);
    rightMargin = prefs.getCheckIntSetting(checkType, "print.right-margin", 0);    
    fontSize = prefs.getCheckIntSetting(checkType, "print.default_font_size", 11);
    fontName = prefs.getCheckSetting(checkType, "print.default_font_name", "Serif");
  }

  public void saveSettings() {
      
    prefs.setCheckSetting(checkType, "print.top-margin", topMargin);
    prefs.setCheckSetting(checkType, "print.bottom-margin", bottomMargin);
    prefs.setCheckSetting(checkType, "print.left-margin", leftMargin);
    prefs.setCheckSetting(checkType, "print.right-margin", rightMargin);
    prefs.setCheckSetting(checkType, "print.default_font_size", fontSize);
    prefs.setCheckSetting(checkType, "print.default_font_name", fontName);
  }

  /**
   * The decimal separator comes from the preferences. com is set to whichever of '.' and ',' is
   * not dec.
   */
  protected char dec;
  protected char com;
  private JSlider topMarginSlider, bottomMarginSlider;
  private JSlider leftMarginSlider, rightMarginSlider;
  private JComboBox fontNameChoice;
  private JComboBox fontSizeChoice;
  protected int decimalPlaces;
  /**
   * The next GridBag row in the config panel. Each added row increments it.
   */
  protected int currentY = 0;
  protected int topMargin;
  protected int bottomMargin;
  protected int leftMargin;
  protected int rightMargin;
  protected int checkType;
  /**
   * Stays null until getConfigComponent builds it. initConfigComponent and addSlider add into it,
   * so they need it to be non-null.
   */
  protected JPanel configComponent = null;
  private Vector listeners;
  protected double fontSizeMultiplier = 1.0;

  /**
   * Each margin is scaled by page size / 1000, with integer division. Example: a 600x800 page with
   * topMargin 100 and bottomMargin 50 gives top 80, bottom 40 and height 680. Margins that add up
   * to more than 1000 give a negative width or height.
   */
  private Rectangle getPrintablePage(Dimension page) {
    int realTop = (topMargin * page.height) / 1000;
    int realBottom = (bottomMargin * page.height) / 1000;
    int realLeft = (leftMargin * page.width) / 1000;
    int realRight = (rightMargin * page.width) / 1000;

    return new Rectangle(realLeft, realTop, page.width - (realLeft + realRight), page.height - (realTop + realBottom));
  }

  /**
   * The page argument is the margin-reduced rectangle, and the clip is already set to it.
   */
  abstract public void printCheckOnPage(Graphics g, FontMetrics fm, BankTransaction trans, Account acc, Rectangle page, int pageCount, boolean showShading, boolean sample);

  /**
    Returns the appropriate renderer based on the values
    set in the preferences for the given check type.
    */
    
  public static final CheckRenderer getRenderer(MoneydanceGUI gui, CurrencyType currType, int checkType) {
      
    UserPreferences prefs = Main.getMainController().getPreferences();
    // "voucher", "standard" and any unrecognized value all produce a StandardCheckRenderer. Only
    // "checks_with_stubs" selects StubCheckRenderer.
    String checkTypeStr = prefs.getCheckSetting(checkType, "print.check_type", "standard");
    
    if (checkTypeStr.equals("voucher")) {
        return new StandardCheckRenderer(gui, currType, checkType);
    }
    else if (checkTypeStr.equals("checks_with_stubs")) {
        return new StubCheckRenderer(gui, currType, checkType);
    }
    return new StandardCheckRenderer(gui, currType, checkType);

  }

  /**
   * Synchronized lazy creation. Later calls return the same panel, so initConfigComponent runs at
   * most once per renderer.
   */
  public synchronized JPanel getConfigComponent() {
    if (configComponent != null) {
      return configComponent;
    }
       
    // Assigned before initConfigComponent, because that method and addSlider add their rows into
    // this panel.
    configComponent = new JPanel(new GridBagLayout());
    initConfigComponent();
    return configComponent;
  }

  protected void initConfigComponent() {
    fontNameChoice = new JComboBox(Toolkit.getDefaultToolkit().getFontList());
    fontSizeChoice = new JComboBox();

    // The font size choices are the strings "10" to "40".
    for (int loop = 10; loop <= 40; loop++) {
      fontSizeChoice.addItem(String.valueOf(loop));
    }

    configComponent.add(new JLabel(mdGUI.getResources().getString("font"), JLabel.RIGHT),
      AwtUtil.getConstraints(1, currentY, 0f, 0f, 1, 1, true, true));

    JPanel temp = new JPanel();

    temp.add(fontNameChoice);
    temp.add(fontSizeChoice);
    // The initial selections are made before the item listeners are attached at the end of this
    // method, so they don't pass through those listeners.
    fontSizeChoice.setSelectedItem(String.valueOf(fontSize));
    fontNameChoice.setSelectedItem(String.valueOf(fontName));

    configComponent.add(temp, AwtUtil.getConstraints(2, currentY++, 1f, 0f, 2, 1, false, true));

    // Each slider covers 0 to 800 thousandths of the page and gets its own row.
    topMarginSlider = addSlider(0, 800, 10, "printadj_topmarg", topMargin);
    bottomMarginSlider = addSlider(0, 800, 10, "printadj_botmarg", bottomMargin);
    leftMarginSlider = addSlider(0, 800, 10, "printadj_leftmarg", leftMargin);
    rightMarginSlider = addSlider(0, 800, 10, "printadj_rightmarg", rightMargin);

    fontNameChoice.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        // Only the field changes here. Listeners aren't notified, and saveSettings is what
        // persists the value.
        fontName = String.valueOf(fontNameChoice.getSelectedItem());
      }
      });
    fontSizeChoice.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        try {
          // A value that won't parse leaves the previous fontSize in place.
          fontSize = Integer.parseInt(String.valueOf(fontSizeChoice.getSelectedItem()));
        } catch (Exception ex) {}
      }
      });
  }

  /**
   * equals compares renderers through this value.
   */
  protected int getCheckIndex() {
    return checkType;
  }

  /**
   * Builds one row: a right-aligned label (4 is SwingConstants.RIGHT), the slider and a 3-column
   * text field. The majspace argument sets the minor tick spacing, but ticks are not painted.
   */
  protected JSlider addSlider(int lowbound, int highbound, int majspace, String label, int default_setting) {
    JSlider newSlider = new JSlider(lowbound, highbound);

    newSlider.setValue(default_setting);

    JTextField newField = new JTextField("", 3);

    newSlider.setPaintTicks(false);
    newSlider.setMinorTickSpacing(majspace);
    configComponent.add(new JLabel((new StringBuffer(String.valueOf(mdGUI.getResources().getString(label)))).append(" ").toString(), 4),
      AwtUtil.getConstraints(1, currentY, 0.0F, 0.0F, 1, 1, true, true));
    configComponent.add(newSlider, AwtUtil.getConstraints(2, currentY, 1.0F, 0.0F, 1, 1, true, true));
    configComponent.add(newField, AwtUtil.getConstraints(3, currentY++, 0.0F, 0.0F, 1, 1, true, true));
    // The link registers itself on the slider and field, which keep it reachable. No reference is
    // kept here.
    new SliderFieldLink(this, newSlider, newField);
    return newSlider;
  }

  public void addCheckListener(CheckListener list) {
    listeners.addElement(list);
  }

  public void removeCheckListener(CheckListener list) {
    listeners.removeElement(list);
  }

  protected void valueUpdated() {
    listeners.size();

    // Walks from the last listener to the first, so a listener that removes itself during its
    // callback doesn't shift the ones still to be called.
    for (int loop = listeners.size() - 1; loop >= 0; loop--) {
      ((CheckListener)listeners.elementAt(loop)).checkUpdated(this);
    }

  }

  /**
   * Maps a margin slider to its margin field. Any other component is ignored.
   */
  protected void valueUpdated(JComponent comp, int newValue) {
    if (comp == topMarginSlider) {
      topMargin = newValue;
    } else if (comp == bottomMarginSlider) {
      bottomMargin = newValue;
    } else if (comp == leftMarginSlider) {
      leftMargin = newValue;
    } else if (comp == rightMarginSlider) {
      rightMargin = newValue;
    }
  }

  public String toString() {
    // Shows the stored configuration name, or "???" if none is set.
    return prefs.getCheckSetting(checkType, "print.config_name", "???");
  }

  /**
   * Renderers are equal only when they share the same concrete class and check type.
   */
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    } else if (! obj.getClass().equals(getClass())) {
      return false;
    }
    return ((CheckRenderer)obj).getCheckIndex() == checkType;
  }

  /**
   * prefs and checkType must be set before refreshProperties runs, because it reads through both.
   */
  protected CheckRenderer(MoneydanceGUI gui, CurrencyType currType, int checkType) {
    mdGUI = gui;
    this.checkType = checkType;
    prefs = Main.getMainController().getPreferences();
    decimalPlaces = currType.getDecimalPlaces();
    dec = prefs.getDecimalChar();
    com = dec == '.' ? ',' : '.';
    listeners = new Vector();
    refreshProperties();
  }

  /**
   * Keeps a slider and its text field in step in both directions and pushes every change to the
   * renderer.
   */
  private static class SliderFieldLink extends KeyAdapter implements ChangeListener, FocusListener {

    /**
     * A slider move copies the value into the field, stores it in the matching margin, then
     * notifies listeners.
     */
    public void stateChanged(ChangeEvent event) {
      int val = slider.getValue();
      textField.setText(String.valueOf(val));
      renderer.valueUpdated(slider, val);
      renderer.valueUpdated();
    }

    /**
     * Parses the typed text. setValue also fires stateChanged when the value changes, so the
     * margin update and notification can run twice. Text that isn't a number is ignored.
     */
    public void keyReleased(KeyEvent event) {
	  int newVal2 = 0;	  

      try {
        newVal2 = Integer.parseInt(textField.getText().trim());
        slider.setValue(newVal2);
        renderer.valueUpdated(slider, newVal2);
        renderer.valueUpdated();
      } catch (Exception e) {}
    }

    public void focusGained(FocusEvent focusevent) {}

    /**
     * Reuses keyReleased so a value typed without a key release is applied when focus leaves. The
     * null event is never read.
     */
    public void focusLost(FocusEvent focusevent) {
      keyReleased(null);
    }

    private final CheckRenderer renderer;
    private JSlider slider;
    private JTextField textField;

    SliderFieldLink(CheckRenderer renderer1, JSlider slider1, JTextField field) {
      renderer = renderer1;
      slider = slider1;
      textField = field;
      slider.addChangeListener(this);
      textField.addKeyListener(this);
      textField.addFocusListener(this);
      // The field starts out showing the slider's initial value.
      textField.setText(String.valueOf(slider.getValue()));
    }
  }

}
