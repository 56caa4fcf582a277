/*
 * Routes integer command codes to one static Screen that create makes and destroy clears. Codes 1,
 * 4 and 5 return 1 or 0 from a query, the other known codes call a method and return 0, and
 * unknown codes or a null instance also return 0.
 */
package com.nordanix.android;

public class VoipBridge {
	public static Screen instance = null;
	
	public static int dispatch(int code, int n, byte[] bytes, char[] chars) {
		int result = 0;
		String str = null;
		
		if (instance == null) {
			GameDebug.logSerious("GluVOIP.instance should never be null.");
		} else {
			if (chars != null) {
				str = new String(chars);
			}
			
			switch (code) {
			case 1:
				result = instance.isActive() ? 1 : 0;
				break;
			case 2:
				instance.hide();
				break;
			case 3:
				instance.update();
				break;
			case 4:
				return instance.isFinished() ? 1: 0;
			case 5:
				return instance.isBusy() ? 1 : 0;
			case 6:
				instance.onEnter();
				break;
			case 7:
				instance.onLeave();
				break;
			case 8:
				instance.onDestroy();
				break;
			}
		}
		
		return result;
	}
	
	public static void create() {
		instance = new VoipEngineImpl();
	}
	
	public static void destroy() {
		if (instance != null) {
			// show is called on the instance before the reference is dropped.
			instance.show();
		}
		
		instance = null;
	}
}
