/*
 * Modal dialog that lists the given checks in a multi-select list, preselecting those of
 * defaultChecks that are also in allChecks. OK stores the list's selected values and Cancel clears
 * them, and both then hide and dispose the dialog. Because the window's close box does nothing,
 * these two buttons are the only ways out. Once the modal dialog has been shown and has returned,
 * the caller reads the outcome through getSelectedChecks.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.model.Account;
import com.welvevia.awt.AwtUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SelectChecksWindow extends JDialog implements ActionListener {

    private JButton okButton, cancelButton;
    private JList checkList;
    private Vector allChecks;
    /**
     * Null until OK is pressed, and set back to null by Cancel, so null means no confirmed choice.
     */
    private Object[] selectedValues = null;
    private MoneydanceGUI mdGUI;

    public Vector getSelectedChecks() {
        // Null signals cancel, while OK with nothing selected gives an empty Vector, because
        // getSelectedValues then returns an empty array.
        if (selectedValues == null)
            return null;

        Vector v = new Vector();
        for (int i = 0; i < selectedValues.length; i++) {
            v.addElement(selectedValues[i]);
        }
        return v;
    }
    
    public void actionPerformed(ActionEvent a) {
        if (a.getSource() == okButton) {
            // The selection is read before dispose so that it outlives the list component.
            selectedValues = checkList.getSelectedValues();
            setVisible(false);
            dispose();
        } else if (a.getSource() == cancelButton) {
            selectedValues = null;
            setVisible(false);
            dispose();
        }
    }
    
    public SelectChecksWindow(MoneydanceGUI mdGUI, Account account,
                              Vector allChecks, Vector defaultChecks) {
        super(mdGUI.getTopLevelFrame(),
              mdGUI.getResources().getString("printchk_select_checks"),
              true);
        this.allChecks = allChecks;
        this.mdGUI = mdGUI;
        
        // Without this the close box would dismiss the dialog without setting selectedValues
        // through either button path.
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        GridBagLayout gb = new GridBagLayout();
        Container body = new JPanel(gb);
        this.getContentPane().add(body);

        checkList = new JList(allChecks);

        TransactionRenderer cr = new TransactionRenderer(account, mdGUI,
                                                         false, true,
                                                         Color.white, Color.white,
                                                         "", null);
        checkList.setCellRenderer(cr);
	checkList.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

	JScrollPane checkPane = new JScrollPane(checkList);
        checkPane.setColumnHeaderView(cr.getHeaderRenderer(checkList));

        // first set up default selected values
        Vector selectedIndices = new Vector();
        // Defaults that are not in allChecks are removed from the caller's defaultChecks vector,
        // and i-- re-examines the element that shifts into slot i; repeated defaults add their
        // index only once. Example: allChecks [A,B,C] and defaults [C,X,C] remove X, add index 2
        // once, and select only C.
        for (int i = 0; i < defaultChecks.size(); i++) {
            int index = allChecks.indexOf(defaultChecks.elementAt(i));
            if (index < 0) {
                defaultChecks.removeElementAt(i);
                i--;
            } else if (! selectedIndices.contains(new Integer(index))) {
                selectedIndices.addElement(new Integer(index));
            }
        }
        int[] selectedIndicesInt = new int[selectedIndices.size()];
        for (int i = 0; i < selectedIndicesInt.length; i++) {
            selectedIndicesInt[i] = ((Integer)selectedIndices.elementAt(i)).intValue();
        }
        checkList.setSelectedIndices(selectedIndicesInt);
        
        okButton = new JButton(mdGUI.getResources().getString("ok"));
        cancelButton = new JButton(mdGUI.getResources().getString("cancel"));
        
        // Blank labels in cells (0,0), (1,3) and (3,5) pad the grid; the title and the list span
        // columns 1 and 2 above the two buttons in row 4.
        body.add(new JLabel("   "), AwtUtil.getConstraints(0, 0, 0f, 0f, 1, 1, true, true));
        body.add(new JLabel(mdGUI.getResources().getString("printchk_select_checks")),
                 AwtUtil.getConstraints(1, 1, 1f, 0f, 2, 1, true, false));
        // Only the scroll pane takes both horizontal and vertical weight, so extra height goes to
        // the list.
        body.add(checkPane, AwtUtil.getConstraints(1, 2, 1f, 1f, 2, 1, true, true));
        body.add(new JLabel("   "), AwtUtil.getConstraints(1, 3, 0f, 0f, 1, 1, true, true));
        body.add(okButton, AwtUtil.getConstraints(1, 4, 1f, 1f, 1, 1, false, false));
        body.add(cancelButton, AwtUtil.getConstraints(2, 4, 1f, 1f, 1, 1, false, false));
        body.add(new JLabel("   "), AwtUtil.getConstraints(3, 5, 0f, 0f, 1, 1, true, true));
        
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        
        pack();
	Dimension d = this.getPreferredSize();
	// Width is fixed at 400 pixels, and the height is the packed preferred height plus 40.
	this.setSize(400, d.height + 40);        

	try {
            Component parent = mdGUI.getTopLevelFrame();
	    Dimension id = parent.getSize();
	    Point pt = parent.getLocation();
	    // Centering uses the packed preferred size d against the frame's size and location.
	    this.setLocation(pt.x + (id.width / 2) - (d.width / 2),
			     pt.y + (id.height / 2) - (d.height /2));
	} catch (Exception e) {
	    // A failure here leaves the dialog at its default location, and the trace is printed only
	    // when Main.DEBUG is set.
	    if (Main.DEBUG) {
		e.printStackTrace(System.err);
	    }
	}
    }
}
