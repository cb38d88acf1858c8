/*
 * Runnable for a background thread that waits five seconds, ignoring any interruption or error,
 * then schedules RegNotifierShow on the Swing event thread.
 */
package com.welvevia.apps.moneydance.view.gui;

import javax.swing.SwingUtilities;

class RegNotifierDelay implements Runnable {
    final RegNotifier notifier;

    public void run() {
        try {
            Thread.currentThread().sleep(5000);
        } catch (Throwable t) {
        }
        SwingUtilities.invokeLater(new RegNotifierShow(this));
    }

    RegNotifierDelay(final RegNotifier notifier) {
        this.notifier = notifier;
    }
}
