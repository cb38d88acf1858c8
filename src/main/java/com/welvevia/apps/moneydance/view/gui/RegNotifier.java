/*
 * Modal dialog, owned by the application's top-level frame, that shows the localized registration
 * message above an OK button. Pressing OK, or Enter through the default button, only hides the
 * dialog; it is not disposed.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.awt.AwtUtil;
import com.welvevia.awt.JTextPanel;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class RegNotifier extends JDialog implements ActionListener {
    private MoneydanceGUI mdGUI;

    private JButton okButton;

    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == okButton) {
            this.setVisible(false);
        }
    }


    public RegNotifier(MoneydanceGUI mdGUI) {
        super(mdGUI.getTopLevelFrame(), "", true);
        this.mdGUI = mdGUI;

        // The button label and the message text both come from the application's resource strings.
        okButton = new JButton(mdGUI.getResources().getString("ok"));

        JPanel pan = new JPanel(new GridBagLayout());
        pan.add(new JTextPanel(mdGUI.getResources().getString("reg_msg")),
                AwtUtil.getConstraints(0, 0, 1, 1, 1, 1, true, true));
        pan.add(okButton,
                AwtUtil.getConstraints(0, 1, 1, 0, 1, 1, false, false));

        this.getContentPane().add(pan);
        // Any exception from pack is ignored, and the size is then set from the preferred size.
        try {
            this.pack();
        } catch (Exception ex) {
        }
     
        this.setSize(this.getPreferredSize());
        AwtUtil.setWindowPosition(this, 4);
        this.getRootPane().setDefaultButton(okButton);
        this.okButton.addActionListener(this);
    }
}
