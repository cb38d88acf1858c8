package com.welvevia.apps.moneydance;

import static org.junit.Assert.fail;

import com.welvevia.apps.moneydance.controller.Main;
import com.welvevia.apps.moneydance.model.RootAccount;
import com.welvevia.apps.moneydance.view.gui.CreateFileWindow;
import com.welvevia.apps.moneydance.view.gui.MainFrame;
import com.welvevia.apps.moneydance.view.gui.MoneydanceGUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;

/**
 * Starts the program through Main.main, as a user does, and works its windows from the tests:
 * menus and buttons are pressed on the event thread, and modal dialogs are waited for.
 */
public class AppDriver {
  /**
   * Set by newHome; each start then gets its own .moneydance directory under it.
   */
  public static File home;

  /** Starts the program with a new, empty data directory. */
  public static MainFrame start(String... args) throws Exception {
    newHome();
    // The frame is waited for, not assumed to be showing when main returns.
    Main.main(args);
    return waitFor(MainFrame.class);
  }

  /** A new home for the next start; returns its data directory, which does not exist yet. */
  public static File newHome() throws Exception {
    // the windows of a program started by an earlier test go first
    onEdt(() -> {
      // Disposed on the event thread, so no window is closed while it handles an event.
      for (Window w : Window.getWindows()) w.dispose();
      return null;
    });
    home = Files.createTempDirectory("md-home").toFile();
    // Later reads of user.home in this JVM see the temporary directory.
    System.setProperty("user.home", home.getPath());
    return new File(home, ".moneydance");
  }

  public static MoneydanceGUI gui() throws Exception {
    // Read by reflection; a renamed field in Main makes this throw NoSuchFieldException.
    Field ui = Main.class.getDeclaredField("ui");
    ui.setAccessible(true);
    return (MoneydanceGUI) ui.get(Main.getMainController());
  }

  public static String text(String key) throws Exception {
    return gui().getResources().getString(key);
  }

  public static <T> T onEdt(final Callable<T> task) throws Exception {
    // One-element arrays carry the result and the failure out of the Runnable.
    final Object[] result = new Object[1];
    final Exception[] failure = new Exception[1];
    // invokeAndWait blocks until the task has run and throws if called on the event thread itself.
    EventQueue.invokeAndWait(new Runnable() {
      public void run() {
        try {
          result[0] = task.call();
        } catch (Exception e) {
          failure[0] = e;
        }
      }
    });
    // Exceptions come back to the caller as thrown; Errors such as AssertionError reach it wrapped
    // by invokeAndWait.
    if (failure[0] != null) throw failure[0];
    return (T) result[0];
  }

  /** Runs an action that may open a modal dialog, so it is not waited for. */
  public static void later(Runnable action) {
    // The test thread goes on at once; a modal dialog opened by the action would otherwise block
    // onEdt until it closed.
    EventQueue.invokeLater(action);
  }

  /** Chooses a menu item of the main window by its label. */
  public static void menu(String label) throws Exception {
    MenuBar bar = waitFor(MainFrame.class).getMenuBar();
    for (int m = 0; m < bar.getMenuCount(); m++) {
      Menu menu = bar.getMenu(m);
      for (int i = 0; i < menu.getItemCount(); i++) {
        final MenuItem item = menu.getItem(i);
        // Only the items of each top-level menu are compared, and the first match wins.
        if (item.getLabel().equals(label)) {
          later(() -> item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, label)));
          return;
        }
      }
    }
    fail("no menu item " + label);
  }

  public static <T extends Window> T waitFor(Class<T> type) throws Exception {
    return waitFor(type, w -> true);
  }

  public static <T extends Window> T waitFor(Class<T> type, Predicate<T> test) throws Exception {
    // 200 tries 50 ms apart: about 10 seconds before failing.
    for (int tries = 0; tries < 200; tries++) {
      T found = onEdt(() -> {
        for (Window w : Window.getWindows()) {
          // Only showing windows count, so disposed windows still listed by getWindows are
          // skipped.
          if (type.isInstance(w) && w.isShowing() && test.test(type.cast(w))) return type.cast(w);
        }
        return null;
      });
      if (found != null) return found;
      Thread.sleep(50);
    }
    fail("no " + type.getSimpleName() + " showing");
    // Not reached, as fail throws.
    return null;
  }

  /** Waits until no window of the type shows. */
  public static void waitGone(Class<? extends Window> type) throws Exception {
    for (int tries = 0; tries < 200; tries++) {
      boolean showing = onEdt(() -> {
        for (Window w : Window.getWindows()) if (type.isInstance(w) && w.isShowing()) return true;
        return false;
      });
      if (!showing) return;
      Thread.sleep(50);
    }
    fail(type.getSimpleName() + " still showing");
  }

  public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
    // Depth-first, and the root itself is not tested; a match in an earlier branch wins.
    for (Component c : root.getComponents()) {
      if (type.isInstance(c) && test.test(type.cast(c))) return type.cast(c);
      if (c instanceof Container) {
        T found = find((Container) c, type, test);
        if (found != null) return found;
      }
    }
    return null;
  }

  public static <T extends Component> T find(Container root, Class<T> type) {
    return find(root, type, c -> true);
  }

  public static <T extends Component> java.util.List<T> all(Container root, Class<T> type) {
    java.util.List<T> found = new java.util.ArrayList<T>();
    for (Component c : root.getComponents()) {
      if (type.isInstance(c)) found.add(type.cast(c));
      if (c instanceof Container) found.addAll(all((Container) c, type));
    }
    return found;
  }

  /** A field of an object, such as a window's control, by its name. */
  public static <T> T field(Object owner, String name) throws Exception {
    // Only fields declared by the object's own class are found, not inherited ones.
    Field f = owner.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return (T) f.get(owner);
  }

  /** Presses the button with the given text, without waiting for what it opens. */
  public static void press(Container root, String text) throws Exception {
    // Looked up on the event thread but clicked later, so a dialog it opens does not block the
    // test.
    AbstractButton button = onEdt(() -> find(root, AbstractButton.class, b -> text.equals(b.getText())));
    if (button == null) fail("no button " + text);
    later(button::doClick);
  }

  /** Answers the file dialog that shows next with the given file. */
  public static void chooseFile(File file) throws Exception {
    java.awt.FileDialog dialog = waitFor(java.awt.FileDialog.class);
    onEdt(() -> {
      // The directory takes a trailing separator; hiding the modal dialog ends its show call,
      // which then reads what is set here.
      dialog.setDirectory(file.getParent() + File.separator);
      dialog.setFile(file.getName());
      dialog.setVisible(false);
      return null;
    });
  }

  /** Lets queued events run. */
  public static void settle() throws Exception {
    // Each empty task runs only after the events queued before it, and three rounds let events
    // those queue run too.
    for (int i = 0; i < 3; i++) onEdt(() -> null);
  }

  /** File > New with the file type at the index and the default currency. */
  public static RootAccount newBook(int typeIndex) throws Exception {
    menu(text("new..."));
    CreateFileWindow window = waitFor(CreateFileWindow.class);
    onEdt(() -> {
      // The file type combo is found as the one with exactly two items.
      find(window, JComboBox.class, c -> c.getItemCount() == 2).setSelectedIndex(typeIndex);
      return null;
    });
    press(window, text("ok"));
    // Waits for the window to close and its events to run before asking for the new account.
    waitGone(CreateFileWindow.class);
    settle();
    return Main.getMainController().getCurrentAccount();
  }
}
