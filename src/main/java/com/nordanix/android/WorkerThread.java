/*
 * A thread that calls target.fetchInstalls(true) once it has been started.
 */
package com.nordanix.android;

class WorkerThread extends Thread {
   final AppCircleInstalls target;

   WorkerThread(AppCircleInstalls target) {
      super();
      this.target = target;
   }

   @Override
   public void run() {
      this.target.fetchInstalls(true);
   }
}
