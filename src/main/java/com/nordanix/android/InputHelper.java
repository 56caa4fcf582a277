package com.nordanix.android;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class InputHelper {

	/**
	 * Key codes from the devices with IDs 196611 (0x30003) and 65537 (0x10001)
	 * are shifted into a separate range when the device profile has a game keypad.
	 */
	public static int mapKeyCode(KeyEvent keyEvent) {

		int keyCode = keyEvent.getKeyCode();

		// Key codes from these two device IDs are shifted only when the profile reports a game
		// keypad, keeping them apart from ordinary key codes.
		if ((keyEvent.getDeviceId() == 196611 || keyEvent.getDeviceId() == 65537)
				&& DeviceProfile.hasSonyR800()) {
			// Adds 0x10000000 to the key code.
			keyCode += 268435456;
		}

		return keyCode;
	}


	/**
	 * Turn on position event processing, once.
	 */
	public static void enablePositionEvents() {

		// The active flag keeps position event processing from being switched on twice.
		if (DeviceProfile.hasSonyR800() && !active) {

			FileUtils.setProcessPositionEvents(true);
			active = true;
		}
	}

	public static boolean isTouchpadEvent(MotionEvent event) {

		// Compares the event's input source against the touchpad source.
		return FileUtils.getMotionEventSource(event) == InputDevice.SOURCE_TOUCHPAD;
	}

	/**
	 * Turn off position event processing if it was turned on.
	 */
	public static void disablePositionEvents() {

		if (DeviceProfile.hasSonyR800() && active) {

			FileUtils.setProcessPositionEvents(false);
			active = false;
		}
	}

	public static boolean active = false;
}
