/*
 * One Swing label serves as both tree and list cell renderer for accounts. Each
 * getXCellRendererComponent call stores the account, the selection flag and a caption built from
 * the account name and a localized type label, then returns this same object. Swing then calls
 * paint, which draws only that stored state. Icons and row height are static and shared, loaded
 * once when the class loads.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.awt.AwtUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class AccountTreeCellRenderer extends JLabel implements TreeCellRenderer, ListCellRenderer {
  private static ImageIcon defaultIcon = null;
  private static ImageIcon registerIcon = null;
  private static ImageIcon investmentIcon = null;
  /**
   * Stays 5 if loading throws before any icon height is read.
   */
  private static int preferredHeight = 5;

  private int selectedAccountID = -1;

  private MoneydanceGUI moneydanceGUI;

  private boolean isListItem = false;
  private boolean isSelected = false;
  private Account account = null;
  private String text;

  /**
   * paint draws with these fields rather than the label's own colors, so colors must be set
   * through setRealBackground and setRealForeground.
   */
  private Color background = Color.gray;
  private Color foreground = Color.black;

  static {
    try {
      registerIcon = new ImageIcon(AwtUtil.loadImage("/com/welvevia/apps/moneydance/images/md_tree_account_icon.gif"));
      investmentIcon = new ImageIcon(AwtUtil.loadImage("/com/welvevia/apps/moneydance/images/md_tree_invaccount_icon.gif"));
      defaultIcon = new ImageIcon(AwtUtil.loadImage("/com/welvevia/apps/moneydance/images/md_tree_uneditable_account_icon.gif"));
      
      // what height do we want?
      preferredHeight = registerIcon.getIconHeight();
      // Row height becomes the tallest of the three icons, e.g. heights 16, 18 and 16 give 18.
      if (investmentIcon.getIconHeight() > preferredHeight) {
        preferredHeight = investmentIcon.getIconHeight();
      }
      if (defaultIcon.getIconHeight() > preferredHeight) {
        preferredHeight = defaultIcon.getIconHeight();
      }
    } catch (Exception e) {
      // A loading failure is only logged, so the class still loads.
      e.printStackTrace(System.err);
    }
  }


  public void setRealBackground(Color c) {
    background = c;
    super.setBackground(c);
  }
  public void setRealForeground(Color c) {
    foreground = c;
    super.setForeground(c);
  }

  public void setSelectedAccoundID(int accountID) {
    this.selectedAccountID = accountID;
    repaint();
  }

  /*
   * Return the preferred size for this.
   * @return A new, non-null Dimension for the preferred size
   */
  public Dimension getPreferredSize() {
    // Width is a fixed 300 whatever the caption length.
    return new Dimension(300, preferredHeight);
  }

  /*
   * Render this account.
   * @param g A Graphics context used for rendering.
   */
  public void paint(Graphics g) {
    if (g == null) {
      return;
    }
    ImageIcon icon = defaultIcon;
    // register and investment accounts get their own icons
    FontMetrics fm = g.getFontMetrics();
    // A null account or a non-register account keeps the default icon.
    if ((account != null) && account.isRegisterAccount()) {
      if (account.getAccountType() == Account.ACCOUNT_TYPE_INVESTMENT) {
        icon = investmentIcon;
      } else {
        icon = registerIcon;
      }
    }
    // indent list items by depth
    int indent = 0;
    if (account != null) {
      // Only list items are indented, by 10 pixels per depth level, so depth 3 gives 30; tree rows
      // get no indent here.
      indent = (isListItem)? 10*account.getDepth(): 0;
    }
    Image image = icon.getImage();
    Dimension size = getSize();
    // Centers the icon vertically, e.g. a row height of 20 and an icon of 16 give y = 2.
    int imageY = (size.height - image.getHeight(null))/2;
    // Places the baseline near the middle, e.g. height 20 and max ascent 12 give 10 + 6 = 16.
    int textY = size.height/2+(fm.getMaxAscent())/2;
    // A null background is replaced by the label's current background, and that color is kept for
    // later paints.
    if (background == null) {
      background = getBackground();
    }

    g.setColor(background);
    g.fillRect(0,0,size.width, size.height);
    g.drawImage(image, indent, imageY, null, null);
    if (isSelected) {
      // A selected row is marked by red text, not by a highlighted background.
      g.setColor(Color.red);
    } else {
      g.setColor(foreground);
    }
    // The caption starts 5 pixels to the right of the icon.
    g.drawString(text, indent+image.getWidth(null)+5, textY);
  }

  
  public Component getListCellRendererComponent(JList list,Object value,int index,
              boolean isChosen,boolean cellHasFocus) {
    isListItem = true;
    account = (Account)value;
    isSelected = isChosen;
    if (account != null) {
      // The resource key is "acct_type" followed by the type number and "s"; moneydanceGUI must be
      // set here.
      text = account.getAccountName() + " ("+
             moneydanceGUI.resources.getString("acct_type"+account.getAccountType()+'s') + ")";
    } else {
      // A null value paints an empty caption with the default icon.
      text = "";
    }
    return this;
  }
  
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    // Tree rows turn list indentation off, because this one object may also serve a list.
    isListItem = false;
    account = (Account)value;
    isSelected = sel;
    if (account != null) {
      text = account.getAccountName() + " ("+
             moneydanceGUI.resources.getString("acct_type"+account.getAccountType()+'s') + ")";
    } else {
      text = "";
    }
    return this;
  }

  
  public AccountTreeCellRenderer(MoneydanceGUI moneydanceGUI) {
    this.moneydanceGUI = moneydanceGUI;
  }
}
