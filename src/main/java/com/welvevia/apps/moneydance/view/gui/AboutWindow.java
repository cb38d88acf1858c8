/*
 * Builds a modal about dialog over the top-level frame, with a bold title label, a read-only HTML
 * pane filled from the about_html resource string and a localized OK button. The constructor only
 * builds, sizes and centres the dialog, so the caller must make it visible. The OK button hides
 * and disposes it through actionPerformed.
 */
package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.awt.AwtUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AboutWindow extends JDialog implements ActionListener
{
	private MoneydanceGUI moneydanceGUI;
	private JButton okButton;
	
	public void actionPerformed(ActionEvent event) {
	    // Only the OK button is registered with this listener; dispose releases the dialog's
	    // native resources once it is hidden.
	    if (event.getSource() == this.okButton) {
	        this.setVisible(false);
	        this.dispose();
	    }
	}
	
	public AboutWindow (MoneydanceGUI moneydanceGUI) {
		super(moneydanceGUI.getTopLevelFrame(), "Moneydance 2.0b5", true);
		this.moneydanceGUI = moneydanceGUI;
		
		JPanel tmpPanel = new JPanel(new GridBagLayout());
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		JEditorPane htmlPane = new JEditorPane("text/html", "");
		htmlPane.setEditable(false);
		htmlPane.setText(moneydanceGUI.resources.getString("about_html"));
		this.okButton = new JButton(moneydanceGUI.resources.getString("ok"));
		JLabel topLabel = new JLabel("Moneydance 2.0b5", JLabel.CENTER);
		// The title font is the label's default made bold and 5 points larger, so 12 becomes 17;
		// if this fails the exception is swallowed and the default font stays.
		try {
			Font titleFont = topLabel.getFont();
			titleFont = new Font(titleFont.getName(), Font.BOLD, titleFont.getSize() + 5);
			topLabel.setFont(titleFont);
		} catch (Exception exception) {
		}
		topLabel.setOpaque(true);
		topLabel.setBackground(Color.white);
		tmpPanel.add(topLabel, AwtUtil.getConstraints(0, 0, 1, 0, 1, 1, true, true));
		tmpPanel.add(htmlPane, AwtUtil.getConstraints(0, 1, 1, 1, 1, 1, true, true));
		tmpPanel.add(buttonPanel, AwtUtil.getConstraints(0, 2, 1, 0, 1, 1, true, true));
		buttonPanel.add(this.okButton, AwtUtil.getConstraints(0, 0, 1, 0, 1, 1, false, false));

		this.okButton.addActionListener(this);
        
        getContentPane().setLayout(new BorderLayout());		
		getContentPane().add(tmpPanel, BorderLayout.CENTER);
		Component frameParent = moneydanceGUI.getTopLevelFrame(); 
		// Width is the preferred width plus 20 pixels, and height is fixed at 250.
		this.setSize(this.getPreferredSize().width + 20, 250);
		Dimension myDim = this.getSize();
        Dimension frameDim = frameParent.getSize();
        Point framePos = frameParent.getLocation();
        // Centres on the frame: a frame at (100, 50) sized 800x600 with a 300x250 dialog gives
        // (100+400-150, 50+300-125) = (350, 225).
        this.setLocation(framePos.x + frameDim.width/2 - myDim.width/2, framePos.y + frameDim.height/2 - myDim.height/2);
	}
}
