package com.welvevia.apps.moneydance.view.gui;

import com.welvevia.awt.JDateField;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Listen for specific keystroke events that need special handling
 * during transaction editing.
 *
 */
class BankTransactionEditorKeyListener extends KeyAdapter {
  /** The BankTransactionEditor that this listener is listening to */
  private final BankTransactionEditor editor;
  
  /**
   * Listens for special keys being pressed and does the
   * appropriate correction.
   *
   * @param evt The keystroke event to be handled. Only keystrokes
   * from a date field are handled.
   */
  public final void keyPressed(KeyEvent evt) {
    // Only keystrokes from the editor's two date fields are acted on. Other sources fall through.
    if ((evt.getSource() == editor.getFirstDateField())
        || (evt.getSource() == editor.getSecondDateField())) {
    // Y and T count only with Alt, Control or Meta held, so plain typing of those letters in a
    // date field is not intercepted.
    if ((evt.getKeyCode() == KeyEvent.VK_Y)
        && (evt.isAltDown() || evt.isControlDown() || evt.isMetaDown())) {
      editor.onYKeyPressed();
    } else if ((evt.getKeyCode() == KeyEvent.VK_T)
        && (evt.isAltDown() || evt.isControlDown() || evt.isMetaDown())) {
      // The source is passed on so the editor knows which of the two date fields the key came
      // from.
      editor.onTKeyPressed((JDateField)evt.getSource());
    }
  }
  }

  /**
   * Create a new Listener that listens to the base editor
   *
   * @param theEditor The BankTransactionEditor that's being listened to
   */
  public BankTransactionEditorKeyListener(final BankTransactionEditor theEditor) {
    super();
    this.editor = theEditor;
    // Called from the constructor after the editor field is set, so an override can rely on the
    // editor being assigned.
    init(this.editor);
  }
  
  /**
   * Does nothing.
   *
   * @param theEditor The BankTransactionEditor that's being listened to
   */
  public void init(final BankTransactionEditor theEditor) {
    
  }
}
