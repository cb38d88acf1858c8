/*
 * Modal dialog for calibrating check printing. A combo box holds one CheckRenderer per configured
 * check profile, and choosing one passes it to a CheckPrinter preview and shows its configuration
 * component in a scroll pane. The dialog listens only to the selected renderer, so edits to its
 * settings re-render and repaint the preview. The test button prints through the same
 * CheckPrinter, OK calls saveSettings on every profile before closing, and Cancel closes without
 * calling it.
 */
package com.welvevia.apps.moneydance.view.gui.checks;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.apps.moneydance.view.gui.MoneydanceGUI;
import com.welvevia.awt.AwtUtil;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class CalibratePrinterWindow 
  extends JDialog
  implements ActionListener, ItemListener, CheckListener 
{
  private MoneydanceGUI mdGUI;
  private JComboBox checkTypeChoice;
  private CheckPrinter printer;
  /**
   * The renderer currently selected and listened to; null before the first selection or when the
   * combo box is empty.
   */
  private CheckRenderer renderer = null;
  private JScrollPane settingsPanel;
  private JButton printTestButton, okButton, cancelButton;


  /**
   * Moves the dialog's listener from the previous renderer to the newly selected one, so a
   * deselected renderer's updates no longer reach the preview. The printer is updated even when
   * nothing is selected, and the settings view is then left as it was.
   */
  private void showSettingsPanel() {
    // remove the listener from the current renderer if it exists
    if(renderer != null)
      renderer.removeCheckListener(this);

    renderer = (CheckRenderer)checkTypeChoice.getSelectedItem();

    // set the new renderer
    printer.setCheckType(renderer);

    if(renderer == null)
      return;

    // show settings panel for renderer
    settingsPanel.setViewportView(renderer.getConfigComponent());

    // register to listen for check renderer updates
    renderer.addCheckListener(this);
  }


  /**
   * JComboBox sends item events for both the deselection and the selection, and no state check is
   * made here, so the panel is rebuilt for each; the size is reset because the new settings
   * component can change the preferred width.
   */
  public void itemStateChanged(ItemEvent e) {
    if(e.getSource() == checkTypeChoice) {
      showSettingsPanel();
      setSize(getPreferredSize().width + 50, 400);
    }
  }


  public void actionPerformed(ActionEvent e) {
    Object src = e.getSource();

    if(src == printTestButton) {
      printer.printTestPage();

    } else if(src == okButton) {
      // save the settings of every check profile
      for(int i = 0; i < checkTypeChoice.getItemCount(); i++) {
        ((CheckRenderer)checkTypeChoice.getItemAt(i)).saveSettings();
      }

      setVisible(false);
      dispose();

    } else if(src == cancelButton) {
      setVisible(false);
      dispose();

    }
  }


  /**
   * Event handler for renderer updates.  Just updates the preview printer
   *
   * @param r The renderer whose settings changed.
   */
  public void checkUpdated(CheckRenderer r) {
    // The argument is ignored; the printer redraws with whichever renderer it was last given.
    printer.render();
    printer.repaint();
  }


  public CalibratePrinterWindow(MoneydanceGUI mdGUI, CurrencyType currType) {
    super(mdGUI.getTopLevelFrame(), 
          mdGUI.getResources().getString("calibrate_printer_title"), 
          true);
    this.mdGUI = mdGUI;

    // init components
    checkTypeChoice = new JComboBox();
    // One renderer per profile index, from 0 to count minus one; with no profiles the combo box
    // stays empty and nothing is selected.
    for(int i = 0, count = 
          Main.getMainController().getPreferences().getCheckProfileCount(); 
        i < count; i++) 
    {
      checkTypeChoice.addItem(CheckRenderer.getRenderer(mdGUI, currType, i));
    }
    printer = new CheckPrinter(mdGUI, currType);

    printTestButton = 
      new JButton(mdGUI.getResources().getString("print_test_check"));

    okButton = new JButton(mdGUI.getResources().getString("ok"));
    cancelButton = new JButton(mdGUI.getResources().getString("cancel"));


    // lay out components
    GridBagLayout gbl1 = new GridBagLayout();
    JPanel mainPanel1 = new JPanel(gbl1);
    JPanel mainPanel2 = new JPanel(gbl1);

    settingsPanel = 
      new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
                      JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);


    // this is JUST for padding
    mainPanel2.add(new JLabel("   "), AwtUtil.getConstraints(0, 1, 0, 0, 1, 1, 
                                                              true, true));
    mainPanel2.add(new JLabel("   "), AwtUtil.getConstraints(2, 1, 0, 0, 1, 1, 
                                                              true, true));

    mainPanel2.add(printer, 
                   AwtUtil.getConstraints(1, 2, 1, 1, 1, 1, true, true));

    mainPanel2.add(printTestButton, 
                   AwtUtil.getConstraints(1, 3, 1, 0, 1, 1, false, false));

    mainPanel2.add(okButton, 
                   AwtUtil.getConstraints(1, 4, 1, 0, 1, 1, false, false));
    mainPanel2.add(cancelButton, 
                   AwtUtil.getConstraints(1, 5, 1, 0, 1, 1, false, false));
    
    // yoffset is post-incremented only on the last component of each row, so the label and combo
    // box share one: spacer at row 0, label and combo at row 1, settings pane at row 2, spacer at
    // row 3.
    int xoffset = 0, yoffset = 0;
    mainPanel1.add(mainPanel2, 
                   AwtUtil.getConstraints(0, 0, 0, 1, 1, 20, false, false));

    mainPanel1.add(new JLabel(" "), 
                   AwtUtil.getConstraints(xoffset + 3, yoffset++, 0, 0, 
                                          1, 1, true, true));
    mainPanel1.add(new JLabel(mdGUI.getResources().getString("check_type") + 
                              " ", SwingConstants.RIGHT),
                   AwtUtil.getConstraints(xoffset + 1, yoffset, 0, 0, 1, 1, 
                                          true, true));
    mainPanel1.add(checkTypeChoice, 
                   AwtUtil.getConstraints(xoffset + 2, yoffset++, 1, 0, 1, 1, 
                                          true, true));
    mainPanel1.add(settingsPanel, 
                   AwtUtil.getConstraints(xoffset + 1, yoffset++, 1, 1, 2, 1, 
                                          true, true));
    mainPanel1.add(new JLabel(" "), 
                   AwtUtil.getConstraints(xoffset + 3, yoffset++, 0, 0, 
                                          1, 1, true, true));


    // add panels
    getContentPane().add(mainPanel1);


    // make sure that the minimum set of panels are initialized
    showSettingsPanel();


    // display the window
    pack();
    Dimension wnd_size = getPreferredSize();
    setSize(wnd_size.width + 50, 400);
    // A failure to read the parent's geometry is logged only in debug mode, and the dialog keeps
    // its default location.
    try {
      // try to center this window over the parent
      Frame parent = mdGUI.getTopLevelFrame();
      Dimension parent_size = parent.getSize();
      Point parent_loc = parent.getLocation();

      setLocation(parent_loc.x + (parent_size.width / 2) - (wnd_size.width/2),
                  parent_loc.y + (parent_size.height / 2) - 
                  (wnd_size.height/2));
    }
    catch(Exception exp) {
      if(Main.DEBUG) exp.printStackTrace(System.err);
    }


    // register all of the listeners
    printTestButton.addActionListener(this);
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    // Added only after the combo box is filled and the first settings panel is shown, so selecting
    // the first item during construction fires no event here.
    checkTypeChoice.addItemListener(this);
  }

}
