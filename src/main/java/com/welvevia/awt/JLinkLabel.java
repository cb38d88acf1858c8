/*
 * Blue, hand-cursor label that passes its link id to every registered listener on each mouse
 * click.
 */
package com.welvevia.awt;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * Underlined label that tells its JLinkListeners its link id when clicked.
 */
public class JLinkLabel extends JUnderlineLabel {
  private Object linkID;
  private Vector listeners = new Vector();

  public JLinkLabel(String label, Object linkID, int alignment) {
    super(label, alignment);
    this.linkID = linkID;
    setForeground(Color.blue);
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    // Clicks of any mouse button count.
    addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        fireLinkActivated();
      }
    });
  }

  public void addLinkListener(JLinkListener listener) {
    listeners.addElement(listener);
  }

  public void removeLinkListener(JLinkListener listener) {
    listeners.removeElement(listener);
  }

  private void fireLinkActivated() {
    // Iterates a copy so a listener that adds or removes listeners during the callback does not
    // disturb this loop; the change counts from the next click.
    Vector copy = (Vector) listeners.clone();
    for (int i = 0; i < copy.size(); i++) {
      ((JLinkListener) copy.elementAt(i)).linkActivated(linkID);
    }
  }
}
