package com.nordanix.android;

/**
 * Runs a single fetchInstalls(true) call on a separate thread.
 */
class WorkerThread extends Thread {
   final AppCircleInstalls target;

   WorkerThread(AppCircleInstalls value) {
      super();
      this.target = value;
   }

   @Override
   public void run() {
      this.target.fetchInstalls(true);
   }
}
