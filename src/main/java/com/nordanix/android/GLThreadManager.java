package com.nordanix.android;

/**
 * The lock shared by the GL threads of all ModifiedGLSurfaceViews (sGLThreadManager): each
 * GLThread keeps its state under it and waits on it. A thread that ends reports it here, which
 * wakes a requestExitAndWait.
 */
class GLThreadManager
{
	public synchronized void threadExiting(GLThread thread)
	{
		// exited is set under the same lock requestExitAndWait waits on, so its check cannot miss
		// the wake-up.
		thread.exited = true;
		notifyAll();
	} // threadExiting
}
