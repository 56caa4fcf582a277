/*
 * Marks the owner's connect as started, calls com.tapjoy.l.a().a with TapjoyAdapter.instance, then
 * clears owner.fetchThread.
 */
package com.nordanix.android;

class TapjoyConnectThread extends Thread {
	final TapjoyAdapter owner;

	TapjoyConnectThread(TapjoyAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		this.owner.connectStarted = true;
		com.tapjoy.l.a().a((com.tapjoy.o) TapjoyAdapter.instance);
		this.owner.fetchThread = null;
	}
}
