/*
 * Background thread that rebuilds the panel's info, then waits 40 seconds, repeating until the
 * panel's active flag is false; a failed build is ignored so refreshing continues.
 */
package com.welvevia.apps.moneydance.view.gui;

class RootAccountDetailRefresher extends Thread {
   private final RootAccountDetailPanel panel;

   public void run() {
      // The flag is checked only between cycles, so clearing it ends the thread after the current
      // sleep, up to 40 seconds later.
      while (panel.active) {
         try {
            panel.buildInfo();
         } catch (Exception e) {
         }
         try {
            Thread.currentThread().sleep(40*1000);
         } catch (Exception e) {}
      } // while
   } // run()


   RootAccountDetailRefresher(RootAccountDetailPanel panel) {
      this.panel = panel;
      init(panel);
   }
   private final void init(RootAccountDetailPanel panel) {
   }
}
