package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.awt.AwtUtil;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * a dialog that displays a question to the user, allowing him/her to choose
 * yes or no (or click the X in the corner to cancel). The program waits
 * for the user's response before proceeding.
 */
public class QuestionDialog extends JDialog implements ActionListener {
    private MoneydanceGUI moneydanceGUI;
    /**
     * Defaults to false so that closing the dialog with the window's close box, which skips both
     * buttons, counts as no.
     */
    private boolean answer = false;
    private JButton yesButton;
    private JButton noButton;

    /**
     * Only forwards to JDialog; because the dialog is modal, setVisible(true) blocks until a
     * button or the close box hides it.
     */
    public void setVisible(boolean isVisible) {
        super.setVisible(isVisible);
    }

    private final void yesPressed() {
        answer = true;
        setVisible(false);
        dispose();
    }

    private final void noPressed() {
        answer = false;
        setVisible(false);
        dispose();
    }

    /**
     * Get the answer to the dialog question once it's been answered.
     *
     * @return true if the user clicked yes, false otherwise.
     */
    public boolean getAnswer() {
        return answer;
    }

    /**
     * A static method to ask the user a question and wait for the answer.
     *
     * @param question the question to ask the user
     * @param moneydance the moneydance gui object, for locale information.
     * @return true if the user clicked yes, false otherwise.
     */
    public static boolean askQuestion(final String question, final MoneydanceGUI moneydance) {
        return askQuestion(moneydance.resources.getString("question"), question, moneydance);
    }

    /**
     * A static method to ask the user a question and wait for the answer.
     *
     * @param title the title of the dialog window to ask
     * @param question the question to ask the user
     * @param moneydance the moneydance gui object, for locale information.
     * @return true if the user clicked yes, false otherwise.
     */
    public static boolean askQuestion(
            final String title, final String question, final MoneydanceGUI moneydance) {
        // The dialog is modal, so this call returns only after the user answers, and getAnswer
        // then holds the result.
        QuestionDialog qd = new QuestionDialog(moneydance, title, question);
        qd.setVisible(true);
        return qd.getAnswer();
    }

    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == yesButton) {
            yesPressed();
        } else if (evt.getSource() == noButton) {
            noPressed();
        }
    }

    public QuestionDialog(final MoneydanceGUI moneydanceGUI, final String title, final String question) {
        super(moneydanceGUI.getTopLevelFrame(), title, true);
        this.moneydanceGUI = moneydanceGUI;
        JPanel mainPanel = new JPanel(new GridBagLayout());
        getContentPane().add(mainPanel);
        yesButton = new JButton(moneydanceGUI.resources.getString("yes"));
        noButton = new JButton(moneydanceGUI.resources.getString("no"));
        int irow = 0;
        // A read-only text area, not a label, is used so multi-line questions wrap on their
        // newlines; its background is matched to the dialog so it reads as plain text.
        JTextArea text = new JTextArea(question);
        text.setEditable(false);
        text.setBackground(this.getBackground());
        text.setBorder(null);
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        mainPanel.add(text, AwtUtil.getConstraints(0,irow, 1.0f, 1.0f,1,1,false, false));
        mainPanel.add(buttonPanel, AwtUtil.getConstraints(0,irow+1, 1.0f, 0.0f,1,1,true, true));
        buttonPanel.add(yesButton, AwtUtil.getConstraints(0, 0, 1.0f,0.0f,1,1,false,false));
        buttonPanel.add(noButton, AwtUtil.getConstraints(1, 0, 1.0f,0.0f,1,1,false,false));
        yesButton.addActionListener(this);
        noButton.addActionListener(this);
        Dimension prefDims = this.getPreferredSize();
        // Extra height is added around the packed size, e.g. 250x80 preferred becomes 280x180,
        // leaving room for longer questions.
        Dimension dims = new Dimension(prefDims.width + 30, prefDims.height + 100);
        this.setSize(dims);
        Dimension frameDims = this.getToolkit().getScreenSize();
        // Centred on the screen rather than the parent frame, using the padded size computed
        // above.
        this.setLocation(
                (frameDims.width/2) - (dims.width/2),
                (frameDims.height/2) - (dims.height/2));
    }
}
