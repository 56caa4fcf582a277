/*
 * Runs UI actions requested by integer codes, with msg.what selecting the branch; codes with no
 * branch, such as 9, 10 and 21, do nothing. The actions start views or video, call the singleton
 * adapters, and show or hide the global navigation overlay. Codes 11 and 12 share
 * game.globalNavShown. Codes 14 and 15 share game.dialog and game.startTime: 14 builds a dialog
 * from the title, message and button texts stored on the GameLet, and 15 dismisses it.
 */
package com.nordanix.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

class GameMessageHandler extends Handler {
	
	final GameLet game;
	
	GameMessageHandler(GameLet game) {
		this.game = game;
	}
    
	@Override
	public void handleMessage(Message msg) {
		int id = msg.what;
		
		GameDebug.logWarning("~~ handleMessage(" + id + ")");
		
		if (id == 1) {
			game.startNativeView();
		} 
		else if (id == 2) {
			if (FileUtils.getPreAndroid22()) {
				Intent i = new Intent(GameLet.instance, DeviceMovieActivity.class);
				// Devices flagged pre-2.2 play video in a separate activity. A negative request code
				// returns no result: the movie's end is seen in DeviceMovieActivity.onDestroy.
				GameLet.instance.startActivityForResult(i, -87368188);
			} else {
				Features.instance.startVideo();
			}
		} 
		else if (id == 3) {
			// Mirrors code 2: video is stopped in-process, and haptics re-enabled, only when it
			// was started in-process.
			if (FileUtils.getPreAndroid22() == false) {
				Features.instance.stopVideo();
				Haptics.instance.setEnabled(true);
			}
		} 
		else if (id == 4) {
			FacebookConnect.instance.login();
		} 
		else if (id == 5) {
			FacebookConnect.instance.logout();
		} 
		else if (id == 6) {
			FacebookConnect.instance.loadUserInfo();
		} 
		else if (id == 7) {
			FacebookConnect.instance.sendFeed(game.extraInfo);
		} 
		else if (id == 8) {
			FacebookConnect.instance.sendInvite(game.extraInfo);
		} 
		else if (id == 11) {
			
			// The globalNavShown flag keeps repeated messages from pausing native code twice; message
			// 12 undoes this symmetrically.
			if (!game.globalNavShown) {
				game.globalNavShown = true;
				GlobalNavView2.instance.setVisibility(View.VISIBLE);
				GlobalNavView2.instance.requestFocus();
				game.pauseNative();
				
				// The upsell URL opens only when the overlay's web view reports itself active at
				// the moment the overlay is shown.
				if(GlobalNavView2.instance.webView.isActive()) {
					GameLet.instance.openUpsellUrl();
				}
			}
		} 
		else if (id == 12) {
			if (game.globalNavShown) {
				game.globalNavShown = false;
				GlobalNavView2.instance.setVisibility(View.INVISIBLE);
				GameView.instance.requestFocus();
				game.resumeNative();
			}
		} 
		else if (id == 13) {
			GameLet.instance.startGameView();
		} 
		else if (id == 14) {

			// A new dialog is built only when none is showing, so repeated 14 messages never stack
			// dialogs.
			if (game.dialog == null || !game.dialog.isShowing()) {
				// Delays the dialog until at least 1 s after game.startTime, sleeping on this
				// handler's thread. Example: with startTime 400 ms ago, delta is 400 and the sleep
				// is 600 ms.
				int delta = (int) (System.currentTimeMillis() - game.startTime);
				if (delta < 1000) {
					FileUtils.sleep(1000 - delta);
				}

				AlertDialog.Builder b = new AlertDialog.Builder(GameLet.instance);
				b.setCancelable(true);
				// Cancelling through the back key reaches GameLet.instance, which also listens to
				// every button.
				b.setOnCancelListener(GameLet.instance);

				game.dialog = b.create();
				game.dialog.setTitle(game.dialogTitle);
				game.dialog.setMessage(game.dialogMessage);
				// Without a cancel text only one neutral button is shown; otherwise two
				// buttons share the same listener.
				if (game.dialogCancelText == null) {
					game.dialog.setButton(AlertDialog.BUTTON_NEUTRAL, game.dialogOkText, GameLet.instance);
				} else {
					game.dialog.setButton(AlertDialog.BUTTON_POSITIVE, game.dialogOkText, GameLet.instance);
					game.dialog.setButton(AlertDialog.BUTTON_NEGATIVE, game.dialogCancelText, GameLet.instance);
				}
				game.dialog.show();
			}
		} 
		else if (id == 15) {
			if (game.dialog != null && game.dialog.isShowing()) {
				// Resetting the start time before dismissing means a dialog requested within the
				// next second waits out the code-14 delay.
				game.recordStartTime();
				game.dialog.dismiss();
			}
		} 
		else if (id == 16) 
		{
			TapjoyAdapter.instance.init();
		}
		else if (id == 17) 
		{
			TapjoyAdapter.instance.onPause();
		}
		else if (id == 18) 
		{
			TapjoyAdapter.instance.onStop();
		}
		else if(id == 19)
		{
			// Starting the home screen sends the game to the background without finishing it.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			GameLet.instance.startActivity(intent);
		}
		else if (id == 20)
		{
			// Simulates a full back press with a down event followed by an up event, and only when
			// the game view exists.
			if(GameView.instance != null)
			{
				GameView.instance.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
				GameView.instance.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_BACK));
			}
		}
		else if (id == 22) 
		{
			GameDebug.logWarning("********GluOpenFeint Initiaized");
			OpenFeintBridge.instance.init();
		}
	}
}
