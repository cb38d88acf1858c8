/*
 * Runs on the Swing event thread, takes the dialog from the RegNotifierDelay that scheduled it,
 * and sets that dialog not visible.
 */
package com.welvevia.apps.moneydance.view.gui;

class RegNotifierShow implements Runnable {
    private final RegNotifierDelay delay;
    private final RegNotifier dialog;

    RegNotifierShow(final RegNotifierDelay delay) {
        this.delay = delay;
        this.dialog = this.delay.notifier;
    }

    public void run() {
        dialog.setVisible(false);
    }
}
