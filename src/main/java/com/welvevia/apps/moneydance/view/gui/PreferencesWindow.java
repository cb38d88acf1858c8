/*
 * Shows a modal dialog that copies the user's preferences into check boxes, combo boxes and colour
 * buttons, lets the user edit them, and writes them back only when OK is pressed. The constructor
 * builds a General tab and a Colours tab, registers the dialog as the listener for its buttons,
 * fills the widgets through populateFields and centres itself over the parent frame.
 * actionPerformed routes each click. A colour button opens a chooser and keeps the result as that
 * button's background. OK runs saveFields, which turns the widget state into settings, switches
 * the Swing look and feel if it changed, then writes the settings and notifies listeners. Cancel
 * disposes the dialog without touching the preferences, because the widgets hold the only working
 * copy of the edits.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.controller.Common;
import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.controller.UserPreferences;
import com.welvevia.awt.AwtUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * One actionPerformed handles OK, Cancel and all six colour buttons. It tells them apart by
 * comparing the event source by identity with the fields below.
 */
public class PreferencesWindow
    extends JDialog
    implements ActionListener
{
    /**
     * Used only at the end of the constructor to centre the dialog. It must not be null, because
     * its size and location are read there.
     */
    private JFrame parentFrame;

    private JCheckBox confirmTxnChangesCheckBox;
    private JCheckBox checkVersionCheckBox;
    private JCheckBox beepOnTxnChangeCheckBox;
    private JCheckBox restoreDesktopCheckBox;
    private JCheckBox fullAcctPathCheckBox;
    private JCheckBox seekRecordedTxnCheckBox;
    private JCheckBox newTxnOnRecordCheckBox;

    private JComboBox dateFormatChoice;
    private JComboBox timeFormatChoice;
    private JComboBox decimalCharChoice;
    /**
     * The selected index of this box indexes localeCountries and localeLanguages directly, because
     * the box is built from localeNames in the same order.
     */
    private JComboBox localeChoice;
    /**
     * Index 0, 1 and 2 are taken to mean metal, motif and windows in both populateFields and
     * saveFields.
     */
    private JComboBox lookAndFeelChoice;

    /**
     * These buttons show no text. The chosen colour lives only in each button's background, which
     * saveFields reads back.
     */
    private JButton acctBgButton;
    private JButton acctFgButton;
    private JButton hpBgButton;
    private JButton txnList1BgButton;
    private JButton txnList2BgButton;
    private JButton txnEditBgButton;

    private JButton okButton;
    private JButton cancelButton;
    private JPanel buttonPanel;

    /**
     * Three parallel arrays, where entry i of each describes one locale choice. They must keep the
     * same length and order, or saving would store a country and language that don't match the
     * shown name.
     */
    private String[] localeCountries = { "us", "fr", "br", "uk", "it", "de" };
    private String[] localeLanguages = { "EN", "FR", "PT", "EN", "IT", "DE" };
    private String[] localeNames = { "US English", "French", "Brazil/Portuguese", "UK English", "Italian", "German" };
    /**
     * Built in the constructor from the resource bundle. Its order has to stay in step with the
     * index mapping used when loading and saving the look and feel.
     */
    private String[] lookAndFeelNames;

    private MoneydanceGUI moneydanceGUI;
    private ResourceBundle resources;

    /**
     * Copies every stored setting into its widget, using the given default when a key is absent.
     * It must run after the constructor has created all widgets.
     */
    private void populateFields()
    {
        UserPreferences prefs = Main.getMainController().getPreferences();

        // Color(int) uses only the low 24 bits, so a value saved with its alpha byte set reads
        // back as the same colour.
        acctFgButton.setBackground(new Color(prefs.getIntSetting("gui.acct_header_fg", 16776960)));
        acctBgButton.setBackground(new Color(prefs.getIntSetting("gui.acct_header_bg", 7931521)));
        hpBgButton.setBackground(new Color(prefs.getIntSetting("gui.homepage_bg", 16777215)));
        txnList1BgButton.setBackground(new Color(prefs.getIntSetting("gui.txn_list_color1", 16777215)));
        txnList2BgButton.setBackground(new Color(prefs.getIntSetting("gui.txn_list_color2", 6684671)));
        txnEditBgButton.setBackground(new Color(prefs.getIntSetting("gui.txn_edit_bg", 6684671)));

        // Only the exact string "y" selects a box. Any other stored value, including "Y", clears
        // it.
        if (prefs.getSetting("gui.register_follows_txns", "y").equals("y")) {
            seekRecordedTxnCheckBox.setSelected(true);
        } else {
            seekRecordedTxnCheckBox.setSelected(false);
        }

        if (prefs.getSetting("confirm_transaction_changes", "y").equals("y")) {
            confirmTxnChangesCheckBox.setSelected(true);
        } else {
            confirmTxnChangesCheckBox.setSelected(false);
        }

        if (prefs.getSetting("show_full_account_path", "n").equals("y")) {
            fullAcctPathCheckBox.setSelected(true);
        } else {
            fullAcctPathCheckBox.setSelected(false);
        }

        if (prefs.getSetting("check_version_at_startup", "n").equals("y")) {
            checkVersionCheckBox.setSelected(true);
        } else {
            checkVersionCheckBox.setSelected(false);
        }

        if (prefs.getSetting("beep_on_transaction_change", "y").equals("y")) {
            beepOnTxnChangeCheckBox.setSelected(true);
        } else {
            beepOnTxnChangeCheckBox.setSelected(false);
        }

        if (prefs.getSetting("restore_desktop_on_startup", "y").equals("y")) {
            restoreDesktopCheckBox.setSelected(true);
        } else {
            restoreDesktopCheckBox.setSelected(false);
        }

        if (prefs.getSetting("gui.new_txn_on_record", "y").equals("y")) {
            newTxnOnRecordCheckBox.setSelected(true);
        } else {
            newTxnOnRecordCheckBox.setSelected(false);
        }

        // The box holds Character objects, so the stored decimal character is boxed to match by
        // equals. A character other than '.' or ',' leaves the current selection unchanged.
        decimalCharChoice.setSelectedItem(new Character(prefs.getDecimalChar()));
        // Because these boxes are not editable, a stored format missing from the list leaves the
        // first entry selected. Pressing OK would then save that first entry over the stored
        // value.
        dateFormatChoice.setSelectedItem(prefs.getSetting("date_format", "MM/dd/yyyy"));
        timeFormatChoice.setSelectedItem(prefs.getSetting("time_format", "h:mm a"));

        String currentCountry = prefs.getSetting("locale.country", "us");
        String currentLanguage = prefs.getSetting("locale.language", "EN");

        // stop at an exact country and language match, otherwise keep the last matching country
        int languageIndex = -1;
        // For example, country "uk" with language "EN" stops at index 3. Country "fr" with
        // language "EN" finds no exact pair, so it keeps index 1 from the country match alone.
        for (int loopIndex = 0; loopIndex < localeCountries.length; loopIndex++) {
            if (localeCountries[loopIndex].equals(currentCountry)) {
                languageIndex = loopIndex;
                if (localeLanguages[loopIndex].equals(currentLanguage)) {
                    languageIndex = loopIndex;
                    break;
                }
            }
        }

        // An unknown country leaves the index at -1, and the first entry, US English, is shown
        // instead.
        if (languageIndex < 0) {
            localeChoice.setSelectedIndex(0);
        } else {
            localeChoice.setSelectedIndex(languageIndex);
        }

        // Any value other than "windows" or "motif", including an unknown one, shows the first
        // entry.
        String lookAndFeelSetting = prefs.getSetting("look_and_feel", "metal");
        if (lookAndFeelSetting.equals("windows")) {
            lookAndFeelChoice.setSelectedIndex(2);
        } else if (lookAndFeelSetting.equals("motif")) {
            lookAndFeelChoice.setSelectedIndex(1);
        } else {
            lookAndFeelChoice.setSelectedIndex(0);
        }
    }

    /**
     * Writes each widget's state into the preferences. The look-and-feel step comes before the
     * single writeSettings call, so a failed switch still lets the other settings be saved.
     */
    private void saveFields()
    {
        UserPreferences prefs = Main.getMainController().getPreferences();

        // Check boxes are stored as "y" or "n", which is the form populateFields tests for.
        if (seekRecordedTxnCheckBox.isSelected()) {
            prefs.setSetting("gui.register_follows_txns", "y");
        } else {
            prefs.setSetting("gui.register_follows_txns", "n");
        }

        if (confirmTxnChangesCheckBox.isSelected()) {
            prefs.setSetting("confirm_transaction_changes", "y");
        } else {
            prefs.setSetting("confirm_transaction_changes", "n");
        }

        if (fullAcctPathCheckBox.isSelected()) {
            prefs.setSetting("show_full_account_path", "y");
        } else {
            prefs.setSetting("show_full_account_path", "n");
        }

        if (checkVersionCheckBox.isSelected()) {
            prefs.setSetting("check_version_at_startup", "y");
        } else {
            prefs.setSetting("check_version_at_startup", "n");
        }

        if (beepOnTxnChangeCheckBox.isSelected()) {
            prefs.setSetting("beep_on_transaction_change", "y");
        } else {
            prefs.setSetting("beep_on_transaction_change", "n");
        }

        if (restoreDesktopCheckBox.isSelected()) {
            prefs.setSetting("restore_desktop_on_startup", "y");
        } else {
            prefs.setSetting("restore_desktop_on_startup", "n");
        }

        if (newTxnOnRecordCheckBox.isSelected()) {
            prefs.setSetting("gui.new_txn_on_record", "y");
        } else {
            prefs.setSetting("gui.new_txn_on_record", "n");
        }

        // getSelectedItem can return null when nothing is selected. In that case the stored value
        // is left as it was instead of being overwritten.
        String dateFormat = (String)dateFormatChoice.getSelectedItem();
        if (dateFormat != null) {
            prefs.setSetting("date_format", dateFormat);
        }

        String timeFormat = (String)timeFormatChoice.getSelectedItem();
        if (timeFormat != null) {
            prefs.setSetting("time_format", timeFormat);
        }

        Character decimalCharacter = (Character)decimalCharChoice.getSelectedItem();
        if (decimalCharacter != null) {
            prefs.setSetting("decimal_character", decimalCharacter.toString());
        }

        // An index of -1 means no selection and skips both locale keys. Any index from 0 to 5
        // picks the matching country and language pair.
        int languageIndex = localeChoice.getSelectedIndex();
        if (languageIndex >= 0) {
            prefs.setSetting("locale.country", localeCountries[languageIndex]);
            prefs.setSetting("locale.language", localeLanguages[languageIndex]);
        }

        // getRGB sets the alpha byte, so values are stored as signed ints. For example, 16777215
        // with alpha 0xFF000000 becomes -1, and Color(int) drops that top byte again when loading.
        prefs.setSetting("gui.acct_header_fg", String.valueOf(acctFgButton.getBackground().getRGB()));
        prefs.setSetting("gui.acct_header_bg", String.valueOf(acctBgButton.getBackground().getRGB()));
        prefs.setSetting("gui.homepage_bg", String.valueOf(hpBgButton.getBackground().getRGB()));
        prefs.setSetting("gui.txn_list_color1", String.valueOf(txnList1BgButton.getBackground().getRGB()));
        prefs.setSetting("gui.txn_list_color2", String.valueOf(txnList2BgButton.getBackground().getRGB()));
        prefs.setSetting("gui.txn_edit_bg", String.valueOf(txnEditBgButton.getBackground().getRGB()));

        // A missing selection is treated as index 0, the metal choice.
        int laf = lookAndFeelChoice.getSelectedIndex();
        String originalLaf = prefs.getSetting("look_and_feel", "metal");
        if (laf < 0) {
            laf = 0;
        }
        try {
            String newLookAndFeel = originalLaf;
            // The look and feel is installed and every window refreshed only when the choice
            // differs from the stored one, so picking the current one costs nothing.
            if (laf == 0) {
                newLookAndFeel = "metal";
                if (!originalLaf.equals("metal")) {
                    UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
                    updateOpenWindows();
                }
                prefs.setSetting("look_and_feel", "metal");
            } else if (laf == 1) {
                if (!originalLaf.equals("motif")) {
                    UIManager.setLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
                    updateOpenWindows();
                }
                prefs.setSetting("look_and_feel", "motif");
            } else if ((laf == 2) && (!originalLaf.equals("windows"))) {
                if (!originalLaf.equals("windows")) {
                    UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
                    updateOpenWindows();
                }
                prefs.setSetting("look_and_feel", "windows");
            }
        } catch(Exception e) {
            // setLookAndFeel throws before setSetting runs, so look_and_feel keeps its previous
            // value. Execution then goes on to write the other settings.
            moneydanceGUI.showErrorMessage(resources.getString("unable_to_set_laf"));
        }
        try {
            // Settings are written before listeners are notified, so listeners see the values
            // already saved. A failure in either step is reported and logged but does not stop the
            // dialog from closing.
            prefs.writeSettings();
            prefs.firePreferencesUpdated();
        } catch(Exception exc) {
            moneydanceGUI.showErrorMessage("Error saving preferences: " + exc.getMessage());
            exc.printStackTrace(System.err);
        }
    }

    /**
     * Shows every open window in the new look and feel.
     */
    private void updateOpenWindows()
    {
        // Window.getWindows returns every window the application owns, including this dialog, so
        // the dialog is repainted in the new style too.
        java.awt.Window[] windows = java.awt.Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            SwingUtilities.updateComponentTreeUI(windows[i]);
        }
    }

    /**
     * Called for OK, Cancel and all six colour buttons. Events from any other source are ignored.
     */
    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        // saveFields runs before dispose, because it reads the widgets that disposing tears down.
        if (source == okButton) {
            saveFields();
            setVisible(false);
            dispose();
        } else if (source == cancelButton) {
            setVisible(false);
            dispose();
        } else if (source == acctFgButton) {
            editColor((JButton)source, resources.getString("pref_acct_fg_col"));
        } else if (source == acctBgButton) {
            editColor((JButton)source, resources.getString("pref_acct_bg_col"));
        } else if (source == hpBgButton) {
            editColor((JButton)source, resources.getString("pref_hp_bg_col"));
        } else if (source == txnList1BgButton) {
            editColor((JButton)source, resources.getString("pref_txn_list1_bg_col"));
        } else if (source == txnList2BgButton) {
            editColor((JButton)source, resources.getString("pref_txn_list2_bg_col"));
        } else if (source == txnEditBgButton) {
            editColor((JButton)source, resources.getString("pref_txn_edit_bg_col"));
        }
    }

    /**
     * Shows a modal colour chooser titled with the localised chooser label and the setting name,
     * starting from the button's current background.
     */
    private void editColor(JButton colorButton, String name)
    {
        Color originalColor = colorButton.getBackground();
        Color newColor = JColorChooser.showDialog(this, resources.getString("pref_col_chooser") + ": " + name, originalColor);
        // the chooser returns null when cancelled; keep the current colour then
        if (newColor != null) {
            colorButton.setBackground(newColor);
        }
        // Repaints even when the dialog was cancelled, which is harmless because the background is
        // then unchanged.
        colorButton.repaint();
    }

    /**
     * Passing true to the JDialog constructor makes the dialog modal, so setVisible(true) blocks
     * the caller until OK or Cancel disposes it.
     */
    public PreferencesWindow(JFrame parent, MoneydanceGUI moneydanceGUI)
    {
        super(parent, moneydanceGUI.getResources().getString("pref_header"), true);
        parentFrame = parent;
        this.moneydanceGUI = moneydanceGUI;
        this.resources = moneydanceGUI.getResources();

        // Resources are read only after the super call, because nothing may run before it in a
        // constructor.
        lookAndFeelNames = new String[] { resources.getString("java_laf"), resources.getString("motif_laf"), resources.getString("windows_laf") };

        confirmTxnChangesCheckBox = new JCheckBox(resources.getString("confirm_txn_changes"));
        checkVersionCheckBox = new JCheckBox(resources.getString("check_version_at_startup"));
        beepOnTxnChangeCheckBox = new JCheckBox(resources.getString("beep_on_txn_change"));
        restoreDesktopCheckBox = new JCheckBox(resources.getString("restore_settings_on_startup"));
        fullAcctPathCheckBox = new JCheckBox(resources.getString("show_full_account_path"));
        newTxnOnRecordCheckBox = new JCheckBox(resources.getString("new_transaction_on_record"));
        seekRecordedTxnCheckBox = new JCheckBox(resources.getString("seek_to_recorded_txns"));

        acctBgButton = new JButton("");
        acctFgButton = new JButton("");
        hpBgButton = new JButton("");
        txnList1BgButton = new JButton("");
        txnList2BgButton = new JButton("");
        txnEditBgButton = new JButton("");

        // The decimal characters are Character objects rather than strings, which saveFields
        // relies on when it casts the selection.
        decimalCharChoice = new JComboBox(new Character[] { new Character('.'), new Character(',') });
        dateFormatChoice = new JComboBox(new String[] {
            "MM/dd/yyyy",
            "MM.dd.yyyy",
            "MM-dd-yyyy",
            "yyyy/MM/dd",
            "yyyy.MM.dd",
            "yyyy-MM-dd",
            "dd/MM/yyyy",
            "dd.MM.yyyy",
            "dd-MM-yyyy",
        });
        timeFormatChoice = new JComboBox(new String[] {
            "h:mm a",
            "H:mm",
        });
        // Built from localeNames, so its indexes line up with the other two locale arrays.
        localeChoice = new JComboBox(localeNames);
        lookAndFeelChoice = new JComboBox(lookAndFeelNames);

        okButton = new JButton(resources.getString("ok"));
        cancelButton = new JButton(resources.getString("cancel"));
        buttonPanel = new JPanel(new GridBagLayout());

        JPanel generalGridPanel = new JPanel(new GridBagLayout());
        JPanel colorGridPanel = new JPanel(new GridBagLayout());

        int gridX = 0;
        int gridY = 0;

        // The post-increments make the spacer use gridX 0 and gridY 0. The header and every check
        // box after it then share gridX 1, and gridY goes up by one per component.
        generalGridPanel.add(new JLabel("  "), AwtUtil.getConstraints(gridX++, gridY++, 0.0f, 0.0f, 1, 1, true, true));
        generalGridPanel.add(new JLabel(resources.getString("pref_header"), JLabel.CENTER), AwtUtil.getConstraints(gridX, gridY++, 1.0f, 0.0f, 3, 1, true, true));
        generalGridPanel.add(confirmTxnChangesCheckBox, AwtUtil.getConstraints(gridX, gridY++, 1.0f, 0.0f, 1, 1, true, false));
        generalGridPanel.add(checkVersionCheckBox, AwtUtil.getConstraints(gridX, gridY++, 1.0f, 0.0f, 1, 1, true, false));
        generalGridPanel.add(beepOnTxnChangeCheckBox, AwtUtil.getConstraints(gridX, gridY++, 1.0f, 0.0f, 1, 1, true, false));
        generalGridPanel.add(restoreDesktopCheckBox, AwtUtil.getConstraints(gridX, gridY++, 1.0f, 0.0f, 1, 1, true, false));
        generalGridPanel.add(fullAcctPathCheckBox, AwtUtil.getConstraints(gridX, gridY++, 1.0f, 0.0f, 1, 1, true, false));
        generalGridPanel.add(newTxnOnRecordCheckBox, AwtUtil.getConstraints(gridX, gridY++, 1.0f, 0.0f, 1, 1, true, false));
        generalGridPanel.add(seekRecordedTxnCheckBox, AwtUtil.getConstraints(gridX, gridY++, 1.0f, 0.0f, 1, 1, true, false));
        // The last filler label is the only one in this column given a non-zero fourth argument,
        // following the pattern of the weight-like float arguments.
        generalGridPanel.add(new JLabel(" "), AwtUtil.getConstraints(gridX, gridY++, 0.0f, 1.0f, 1, 1, true, true));
        
        // The label and combo rows restart at gridY 2, the same row as the first check box. Labels
        // go in gridX 2, combos in gridX 3, and a spacer in gridX 4.
        gridX++;
        gridY = 2;
        generalGridPanel.add(new JLabel(resources.getString("date_format") + ": ", JLabel.RIGHT), AwtUtil.getConstraints(gridX, gridY, 0.0f, 0.0f, 1, 1, true, true)); 
        generalGridPanel.add(dateFormatChoice, AwtUtil.getConstraints(gridX + 1, gridY++, 1.0f, 0.0f, 1, 1, true, false)); 
        generalGridPanel.add(new JLabel(resources.getString("time_format") + ": ", JLabel.RIGHT), AwtUtil.getConstraints(gridX, gridY, 0.0f, 0.0f, 1, 1, true, true)); 
        generalGridPanel.add(timeFormatChoice, AwtUtil.getConstraints(gridX + 1, gridY++, 1.0f, 0.0f, 1, 1, true, false)); 
        generalGridPanel.add(new JLabel(resources.getString("decimal_char") + ": ", JLabel.RIGHT), AwtUtil.getConstraints(gridX, gridY, 0.0f, 0.0f, 1, 1, true, true)); 
        generalGridPanel.add(decimalCharChoice, AwtUtil.getConstraints(gridX + 1, gridY++, 1.0f, 0.0f, 1, 1, true, false)); 
        generalGridPanel.add(new JLabel(resources.getString("locale") + ": ", JLabel.RIGHT), AwtUtil.getConstraints(gridX, gridY, 0.0f, 0.0f, 1, 1, true, true)); 
        generalGridPanel.add(localeChoice, AwtUtil.getConstraints(gridX + 1, gridY++, 1.0f, 0.0f, 1, 1, true, false)); 
        generalGridPanel.add(new JLabel(resources.getString("look_and_feel") + ": ", JLabel.RIGHT), AwtUtil.getConstraints(gridX, gridY, 0.0f, 0.0f, 1, 1, true, true)); 
        generalGridPanel.add(lookAndFeelChoice, AwtUtil.getConstraints(gridX + 1, gridY++, 1.0f, 0.0f, 1, 1, true, false)); 
        generalGridPanel.add(new JLabel("  "), AwtUtil.getConstraints(gridX + 2, gridY, 0.0f, 0.0f, 1, 1, true, true));

        // The colour tab restarts at 0,0, with each row pairing a right-aligned label with its
        // colour button.
        gridX = 0;
        gridY = 0;
        
        colorGridPanel.add(new JLabel(resources.getString("pref_acct_bg_col") + ": ", JLabel.RIGHT), AwtUtil.getConstraints(gridX, gridY, 0.0f, 1.0f, 1, 1, true, true));
        colorGridPanel.add(acctBgButton, AwtUtil.getConstraints(gridX + 1, gridY++, 1.0f, 0.0f, 1, 1, true, true));
        colorGridPanel.add(new JLabel(resources.getString("pref_acct_fg_col") + ": ", JLabel.RIGHT), AwtUtil.getConstraints(gridX, gridY, 0.0f, 1.0f, 1, 1, true, true));
        colorGridPanel.add(acctFgButton, AwtUtil.getConstraints(gridX + 1, gridY++, 1.0f, 0.0f, 1, 1, true, true));
        colorGridPanel.add(new JLabel(resources.getString("pref_hp_bg_col") + ": ", JLabel.RIGHT), AwtUtil.getConstraints(gridX, gridY, 0.0f, 1.0f, 1, 1, true, true));
        colorGridPanel.add(hpBgButton, AwtUtil.getConstraints(gridX + 1, gridY++, 1.0f, 0.0f, 1, 1, true, true));
        colorGridPanel.add(new JLabel(resources.getString("pref_txn_list1_bg_col") + ": ", JLabel.RIGHT), AwtUtil.getConstraints(gridX, gridY, 0.0f, 1.0f, 1, 1, true, true));
        colorGridPanel.add(txnList1BgButton, AwtUtil.getConstraints(gridX + 1, gridY++, 1.0f, 0.0f, 1, 1, true, true));
        colorGridPanel.add(new JLabel(resources.getString("pref_txn_list2_bg_col") + ": ", JLabel.RIGHT), AwtUtil.getConstraints(gridX, gridY, 0.0f, 1.0f, 1, 1, true, true));
        colorGridPanel.add(txnList2BgButton, AwtUtil.getConstraints(gridX + 1, gridY++, 1.0f, 0.0f, 1, 1, true, true));
        colorGridPanel.add(new JLabel(resources.getString("pref_txn_edit_bg_col") + ": ", JLabel.RIGHT), AwtUtil.getConstraints(gridX, gridY, 0.0f, 1.0f, 1, 1, true, true));
        colorGridPanel.add(txnEditBgButton, AwtUtil.getConstraints(gridX + 1, gridY++, 1.0f, 0.0f, 1, 1, true, true));

        // Tab order decides which panel shows first. General comes first because it is added
        // first.
        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.addTab(resources.getString("pref_general"), null, generalGridPanel);
        tabbedPane.addTab(resources.getString("pref_colors"), null, colorGridPanel);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(tabbedPane, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // buttonPanel was created with a GridBagLayout, so its two buttons take constraints from
        // the same helper.
        buttonPanel.add(okButton, AwtUtil.getConstraints(0, 0, 1.0f, 1.0f, 1, 1, false, false));
        buttonPanel.add(cancelButton, AwtUtil.getConstraints(1, 0, 1.0f, 1.0f, 1, 1, false, false));

        // Only the buttons get listeners. Check boxes and combo boxes are read once, in
        // saveFields.
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        acctFgButton.addActionListener(this);
        acctBgButton.addActionListener(this);
        hpBgButton.addActionListener(this);
        txnList1BgButton.addActionListener(this);
        txnList2BgButton.addActionListener(this);
        txnEditBgButton.addActionListener(this);

        // Widgets are filled before sizing, so the preferred size reflects their loaded contents.
        populateFields();

        // The preferred size is padded by 40 pixels of width and 60 of height.
        Dimension d1 = getPreferredSize();
        setSize(d1.width + 40, d1.height + 60);

        // The dialog is centred over the parent. For a parent at (100,100) sized 800x600 and a
        // dialog sized 400x300, x = 100 + 400 - 200 = 300 and y = 100 + 300 - 150 = 250.
        Dimension d2 = getSize();
        Dimension pd = parentFrame.getSize();
        Point p = parentFrame.getLocation();
        setLocation(p.x + pd.width / 2 - d2.width / 2,
                    p.y + pd.height / 2 - d2.height / 2);
    }
}
