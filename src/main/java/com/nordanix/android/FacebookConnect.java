/*
 * Bridges native game calls to the Facebook Android SDK. handleNativeCall maps numeric ids to
 * login and logout messages on GameLet's handler, setters for queued feed fields, friend and
 * user-info loads, and friend-picture downloads. Dialog results come back through the
 * DialogListener callbacks, which move the static state and lastResult values and send events to
 * native code through GluJNI. The instance is also the Runnable for a picture thread that drains
 * pictureQueue, caching each image by uid and size and copying it to a uid-only name. setAppId
 * must run before login or any other session use, because it creates session.
 */
package com.nordanix.android;

import android.os.Bundle;
import android.os.Handler;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.nordanix.android.spacebros.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Vector;

@SuppressWarnings("rawtypes")
public class FacebookConnect extends Thread implements Facebook.DialogListener
{
	// 0 none, 1 waiting, 2 completed, 3 error, 4 cancelled
	public static int									lastResult;
	// 1 logged in, 2 logging in, 3 logging out, 4 logged out, 5 login failed, 7 posting
	public static int 									state;

	/**
	 * Must stay false: the constructor calls GameDebug.fail when it is set.
	 */
	public static boolean								testMode                     = false;
	
	/**
	 * Set by the constructor. handleNativeCall dereferences it for every id except 1 to 5, so an
	 * object must exist before those calls arrive.
	 */
	public static FacebookConnect						instance                     = null;
	
	public static final String							credentialFiles[]            = { 
																						"Credentials.dat", 
																						"ActiveCred.dat", 
																						"Session.dat" };	
	
	public static final long							friendIds[]                  = {
																						100000000000001L,
																						100000000000002L,
																						100000000000003L,
																						100000000000004L,
																						100000000000005L,
																						100000000000006L,
																						100000000000007L,
																						100000000000008L,
																						100000000000009L,
																						100000000000010L,
																						100000000000011L,
																						100000000000012L,
																						100000000000013L,
																						100000000000014L,
																						100000000000015L,
																						100000000000016L,
																						100000000000017L,
																						100000000000018L,
																						100000000000019L,
																						100000000000020L,
																						100000000000021L,
																						100000000000022L, 
																						100000000000023L,
																						100000000000024L,
																						100000000000025L,
																						};

	public static final String							testerNames[]                = { "Sample Tester 01", 
																						"Sample Tester 02", 
																						"Sample Tester 03",
																						"Sample Tester 04",
																						"Sample Tester 05",
																						"Sample Tester 06",
																						"Sample Tester 07",
																						"Sample Tester 08",
																						"Sample Tester 09",
																						"Sample Tester 10",
																						"Sample Tester 11",
																						"Sample Tester 12" ,
																						"Sample Tester 13",
																						"Sample Tester 14",
																						"Sample Tester 15",
																						"Sample Tester 16",
																						"Sample Tester 17",
																						"Sample Tester 18",
																						"Sample Tester 19",
																						"Sample Tester 20",
																						"Sample Tester 21",
																						"Sample Tester 22",
																						"Sample Tester 23",
																						"Sample Tester 24",
																						"Sample Tester 25",
	};
	
	/**
	 * Created by setAppId and null until then; login, logout, isSessionValid, sendFeed and
	 * sendInvite all call into it.
	 */
	public Facebook										session                      = null; 
	private String										appId                        = null;
	private String										accessToken                  = null;
	
	/**
	 * requestFriendPicture refuses to queue anything while this is null.
	 */
	public String										friendList[]                 = null;
	public Hashtable									pictureCache                 = new Hashtable();

	/**
	 * loadFriends starts no new request while this is non-null.
	 */
	AsyncFacebookRunner									friendsRequest               = null;
	/**
	 * loadUserInfo starts no new request while this is non-null.
	 */
	AsyncFacebookRunner									userInfoRequest              = null;
	
	public String										userName                     = null;
	public String										feedLink                     = null;
	/**
	 * Set by native id 12 and handed on by submitQueuedFeed (id 13).
	 */
	public String										queuedFeedBody               = null;
	/**
	 * These five fields are set one at a time through ids 14 to 18 and then handed on together by
	 * submitQueuedFriendFeed (id 19).
	 */
	public String										queuedFriendMessage          = null;
	public String										queuedFriendUid              = null;
	public String										queuedFriendPicture          = null;
	public String										queuedFriendLink             = null;
	public String										queuedFriendName             = null;
	
	// Also gets the login activity's result from GameLet.onActivityResult.
	public final FacebookHandler						activityHandler              = new FacebookHandler(this);
	/**
	 * The submit methods post message 1 (feed) and message 2 (friend feed) here.
	 */
	private Handler										handler                      = activityHandler;

	/**
	 * True while a picture thread is draining the queue. requestFriendPicture and the end of each
	 * pass in run read and write it under pictureQueue's lock, so a new thread starts only when it
	 * was false.
	 */
	public boolean										downloadingPictures          = false;
	/**
	 * Holds StringPair entries with key = size and value = uid. The head entry stays in place
	 * until run has finished with it.
	 */
	public Vector										pictureQueue                 = new Vector();
	/**
	 * Used as the type parameter of the picture URL, and captured per entry when it is queued.
	 */
	public String										pictureSize                  = "small";	
	

	// ----------------------------------------------------------------------------------------
	public FacebookConnect()
	{
		if (testMode)
		{
			GameDebug.fail("Set FIVE_THOUSAND_FRIENDS_TEST to false.");
		}

		// Registers this object as the singleton and resets to no result and logged out (state 4).
		instance = this;
		lastResult = 0;
		state = 4;
	}
	
	
	// ----------------------------------------------------------------------------------------
	public static int handleNativeCall(int id, int param, byte bytes[], char text[])
	{
		// Ids 1 and 2 post messages 4 and 5 to GameLet. Ids 3 to 5 store text in extraInfo and
		// then post 6 to 8. Id 23 reports session validity, and the other ids forward to instance
		// methods. Only id 23 can return anything but 0, and unknown ids do nothing.
		if (id == 1)
		{
			GameLet.instance.messageHandler.sendEmptyMessage(4);
		}
		else if (id == 23)
		{
			// Requires id 7 (setAppId) to have run first, because session is null before that.
			return instance.isSessionValid() ? 1 : 0;
		}
		else if (id == 2)
		{
			GameLet.instance.messageHandler.sendEmptyMessage(5);
		}
		else if (id == 3)
		{
			// Ids 3, 4 and 5 call new String on text without a null check, so callers must
			// pass characters.
			GameLet.instance.extraInfo = new String(text);
			GameLet.instance.messageHandler.sendEmptyMessage(6);
		}
		else if (id == 6)
		{
			instance.loadFriends();
		}
		else if (id == 4)
		{
			GameLet.instance.extraInfo = new String(text);
			GameLet.instance.messageHandler.sendEmptyMessage(7);
		}
		else if (id == 5)
		{
			GameLet.instance.extraInfo = new String(text);
			GameLet.instance.messageHandler.sendEmptyMessage(8);
		}
		else if (id == 7)
		{
			// Like ids 3 to 5, ids 7 and 8 need non-null text. From id 10 on, a null text is
			// passed on as null.
			instance.setAppId(new String(text));
		}
		else if (id == 8)
		{
			instance.requestFriendPicture(new String(text));
		}
		else if (id == 9)
		{
			instance.clearCache();
		}
		else if (id == 10)
		{
			instance.setUserName((text != null) ? new String(text) : null);
		}
		else if (id == 11)
		{
			instance.setFeedLink((text != null) ? new String(text) : null);
		}
		else if (id == 12)
		{
			instance.setQueuedFeedBody((text != null) ? new String(text) : null);
		}
		else if (id == 13)
		{
			instance.submitQueuedFeed();
		}
		else if (id == 14)
		{
			instance.setQueuedFriendMessage((text != null) ? new String(text) : null);
		}
		else if (id == 15)
		{
			instance.setQueuedFriendUid((text != null) ? new String(text) : null);
		}
		else if (id == 16)
		{
			instance.setQueuedFriendPicture((text != null) ? new String(text) : null);
		}
		else if (id == 17)
		{
			instance.setQueuedFriendLink((text != null) ? new String(text) : null);
		}
		else if (id == 18)
		{
			instance.setQueuedFriendName((text != null) ? new String(text) : null);
		}
		else if (id == 19)
		{
			instance.submitQueuedFriendFeed();
		}
		else if (id == 20)
		{
			instance.sendPicture((text != null) ? new String(text) : null);
		}
		else if (id == 21)
		{
			instance.setPictureSize((text != null) ? new String(text) : null);
		}
		else if (id == 22)
		{
			instance.setAccessToken((text != null) ? new String(text) : null);
		}
		
		return 0;
	}	
	
	
	// ----------------------------------------------------------------------------------------
	private String findCachedPicture(String basePath, String uid, long expirationTime)
	{
		// Returns the extension of the cached picture when it is newer than expirationTime. It
		// returns null when the file is missing or either format is stale; for example, a png
		// modified four days ago under a three-day window gives null and forces a new download.
		File png = new File(basePath + uid + ".png");
		File jpg = new File(basePath + uid + ".jpg");
		
		if (png.exists() || jpg.exists())
		{
			// A stale file in either format voids the cache, even if the other format is fresh.
			if (png.exists() && png.lastModified() <= expirationTime) return null;
			if (jpg.exists() && jpg.lastModified() <= expirationTime) return null;
			
			// The png wins when both files exist.
			if (png.exists()) return ".png";
			if (jpg.exists()) return ".jpg";
			
			return ".wtf";
		}
		
		return null;
	}	

	private void deleteCachedPicture(String basePath, String uid)
	{
		// Removes both formats of the uid-only copy, so a file in the other format does not remain
		// beside the new one.
		new File(basePath + uid + ".png").delete();
		new File(basePath + uid + ".jpg").delete();
	}	
	
	
	// ----------------------------------------------------------------------------------------
	public static void createFbCheckFile()
	{
		// Writes a one-byte marker file named fbcheck2 in the etc directory, replacing any
		// existing one. A failure is logged, and the stream is closed if it was opened.
		File f = new File(FileUtils.getEtcDir() + "fbcheck2");
		FileOutputStream fout = null;
		try
		{
			fout = new FileOutputStream(f, false);
			fout.write(0);
			fout.close();
		}
		catch (Exception e)
		{
			GameDebug.logWarning("fbcheck2 creation failed for some reason.");
			try
			{
				if (fout != null) fout.close();
			}
			catch (Exception closeFailed)
			{
			}
		}
	}	
	
	
	// ----------------------------------------------------------------------------------------
	private void showPostFailedDialog()
	{
		// Shown by onError and onFacebookError when a post (state 7) fails.
		FileUtils.showDialog(FileUtils.getString(R.string.IDS_FACEBOOK_TITLE), 
								FileUtils.getString(R.string.IDS_FACEBOOK_POST_TO_WALL_FAILED), 
								FileUtils.getString(R.string.IDS_OK));
	}	
	
	
	// ----------------------------------------------------------------------------------------
	@Override
	public void onCancel()
	{
		// Acts on the current state. A login in progress (2) sends event 4/5 and moves to login
		// failed (5). A logout (3) sends event 4/6 and moves to logged out (4). A post (7) returns
		// to logged in (1).
		lastResult = 4;
		GameDebug.logWarning("FACEBOOK ~~onCancel");
		
		if (state == 2)
		{
			GluJNI.sendFacebookEvent(4, 5, null);
			state = 5;

    		// After a cancelled login the WebView databases are deleted. Their paths come from
    		// swapping /cache for /databases/... in the cache path, so /data/data/pkg/cache
    		// becomes /data/data/pkg/databases/webview.db.
    		File  cacheDir       = GameLet.instance.getCacheDir();
    		File  webViewDb      = new File(FileUtils.stripTrailingSlash(cacheDir.getAbsolutePath()).replace("/cache", "/databases/webview.db"));
    		File  webViewCacheDb = new File(FileUtils.stripTrailingSlash(cacheDir.getAbsolutePath()).replace("/cache", "/databases/webviewCache.db"));
    		
    		if(webViewDb.exists())
    		{
            	webViewDb.delete();    			
    		}
    		else
    		{
    			GameDebug.logWarning("No webview DB to delete.");
    		}

    		if(webViewCacheDb.exists())
    		{
    			webViewCacheDb.delete();
    		}
    		else
    		{
    			GameDebug.logWarning("No webview cache DB to delete.");
    		}
		}
		else if (state == 3)
		{
			GluJNI.sendFacebookEvent(4, 6, null);
			state = 4;
		}
		else if (state == 7)
		{
			state = 1;
		}
	}

	
	// ----------------------------------------------------------------------------------------
	@Override
	public void onComplete(Bundle values)
	{
		GameDebug.logWarning("facebook ~~onComplete");
		lastResult = 2;
		
		// State moves to logged in (1) before loadUserInfo is called, because loadUserInfo refuses
		// to run unless state is 1.
		if (state == 2)
		{
			state = 1;
			GameDebug.logWarning("facebook ~~onComplete getting user info now");
			loadUserInfo();
		}
		else if (state == 3)
		{
			GluJNI.sendFacebookEvent(4, 4, null);
			state = 4;
		}
		else if (state == 7)
		{
			state = 1;				
		}
	}

	
	// ----------------------------------------------------------------------------------------
	@Override
	public void onError(DialogError e)
	{
		// Same transitions as onCancel, except that a failed post also shows the post-failed
		// dialog and a failed login leaves the WebView databases in place.
		lastResult = 3;
		GameDebug.logWarning("facebook ~~onError");
		
		if (state == 2)
		{
			GluJNI.sendFacebookEvent(4, 5, null);
			state = 5;
		}
		else if (state == 3)
		{
			GluJNI.sendFacebookEvent(4, 6, null);
			state = 4;	
		}
		else if (state == 7)
		{
			showPostFailedDialog();
			state = 1;		
		}
	}

	
	// ----------------------------------------------------------------------------------------
	@Override
	public void onFacebookError(FacebookError e)
	{
		// Handled exactly like onError.
		lastResult = 3;
        GameDebug.logWarning("facebook ~~onFacebookError");		
		
		if (state == 2)
		{
			GluJNI.sendFacebookEvent(4, 5, null);
			state = 5;
		}
		else if (state == 3)
		{
			GluJNI.sendFacebookEvent(4, 6, null);
			state = 4;	
		}
		else if (state == 7)
		{
			showPostFailedDialog();
			state = 1;
		}
	}
	
	
	// ----------------------------------------------------------------------------------------
	public void setAppId(String newAppId)
	{
		// Replaces session with a new Facebook object for this id, dropping any earlier one.
		appId = newAppId;
		session = new Facebook(appId);
	}
	
	
	// ----------------------------------------------------------------------------------------
	public void clearAppId()
	{
		// Clears only the id; session keeps its object, but login will not authorize while appId
		// is null.
		appId = null;
	}
	
	
	// ----------------------------------------------------------------------------------------
	public void setAccessToken(String value)
	{
		accessToken = value;
	}
	
	
    // ----------------------------------------------------------------------------------------
	public void sendPicture(String friendName)
	{
		// pictureCache maps a friend's name to the uid; a miss sends event 10 with no payload.
		String uid = (String) pictureCache.get(friendName);
		GluJNI.sendFacebookEvent(10, 0, (uid == null) ? null : FileUtils.encodeUtf8(uid, true));
	}
	
	
    // ----------------------------------------------------------------------------------------
	public boolean isSessionValid()
	{
		return session.isSessionValid();
	}
	
	
	// ----------------------------------------------------------------------------------------
	public void clearCache()
	{
		FileUtils.deleteRecursively(new File(FileUtils.getFbDir()));
	}
	
	
    // ----------------------------------------------------------------------------------------
	public void sendFeed(String post)
	{
        GameDebug.logWarning("GluFBConnect.sendFeed: " + post);
		// Opens the stream.publish dialog with the text as its message; the outcome arrives
		// through this object's DialogListener methods.
		Bundle params = new Bundle();
		params.putString("message", post);
		session.dialog(GameLet.instance, "stream.publish", params, this);
	}

	
	// ----------------------------------------------------------------------------------------
	public void login()
	{
		// With online play disabled, native code gets login-failed event 4/5 at once and state is
		// left as it was.
		if (!BuildSettings.onlinePlayDisabled)
		{
			GameDebug.logWarning("FACEBOOK Login start");
			
			// The callbacks treat state 2 as a login in progress, so it is set before authorize
			// opens the dialog.
			lastResult = 1;
			state = 2;
			
			if (appId == null)
			{
				GameDebug.logWarning("FB cannot login: APP ID not set. Aborting.");
			}
			else
			{			
				session.authorize(GameLet.instance, this);
				GameDebug.logWarning("FACEBOOK Login called");
			}
		}
		else
		{
			GameDebug.logWarning("FB connect login attempt when online play disabled. (not necessarily a bug)");
			GluJNI.sendFacebookEvent(4, 5, null);
		}
	}
	
	
	// ----------------------------------------------------------------------------------------
	public void sendInvite(String rawPost)
	{
		GameDebug.logWarning("GluFBConnect.sendInvite: " + rawPost);
		
		// Expects the form message~uid: text before the first '~' is the message and the rest is
		// the uid. For example, "Join me~12345" gives message "Join me" and uid "12345". Without a
		// '~' nothing is sent.
		final int pos = rawPost.indexOf('~');
		if (pos == -1)
		{
			GameDebug.logWarning("Facebook error: Cannot parse invite feed.");
			return;
		}
		
		Bundle params = new Bundle();
		params.putString("message", rawPost.substring(0, pos));
		params.putString("uid", rawPost.substring(pos + 1));
		session.dialog(GameLet.instance, "stream.publish", params, this);
	}

	
	// ----------------------------------------------------------------------------------------
	public void logout() 
	{
		lastResult = 1;
		state = 3;
        
        // An exception from session.logout is only logged; native code receives event 4/4 whether
        // or not it threw.
        try
        {
        	String response = session.logout(GameLet.instance);
        	GameDebug.logWarning("Logged out with response: " + response);
        }
        catch (Exception e)
        {
        	GameDebug.logWarning("FB logout exception (probably harmless): " + e);
        }
        
        GluJNI.sendFacebookEvent(4, 4, null);
	}
	

	// ----------------------------------------------------------------------------------------
	public void setUserName(String s)
	{
		userName = s;
	}
	
	
	// ----------------------------------------------------------------------------------------
	public void loadFriends()
	{
		GameDebug.logWarning("Getting friends");

		// Requires logged-in state (1) and no friends request in flight; FriendsCallback receives
		// the me/friends result.
		if (state != 1)
		{
			// User is not logged in.
		}
		else if (friendsRequest != null)
		{
			GameDebug.logWarning("Tried to run more than one load friends at a time.");
		}
		else
		{
			friendsRequest = new AsyncFacebookRunner(session);
			friendsRequest.request("me/friends", new FriendsCallback(this));
		}
	}
	

	// ----------------------------------------------------------------------------------------
	public void setFeedLink(String s)
	{
		feedLink = s;
	}
	
	
	// ----------------------------------------------------------------------------------------
	public void loadUserInfo()
	{
		GameDebug.logWarning("Getting user info");

		// Same guards as loadFriends; the /me result goes to UserInfoCallback.
		if (state != 1)
		{
			GameDebug.logWarning("Cannot get FB user info if not logged in.");
		}
		else if (userInfoRequest != null)
		{
			GameDebug.logWarning("Tried to run two FB get info runners at once.");
		}
		else
		{
			userInfoRequest = new AsyncFacebookRunner(session);
			userInfoRequest.request("/me", new UserInfoCallback(this));
		}
	}

	
	// ----------------------------------------------------------------------------------------
	public void setQueuedFeedBody(String s)
	{
		queuedFeedBody = s;
	}

	
	// ----------------------------------------------------------------------------------------
	public void submitQueuedFeed()
	{
		// Hands off to the handler with message 1 only when a body has been set and the user is
		// logged in.
		if (queuedFeedBody == null)
		{
        	GameDebug.logWarning("submitQueuedFeed() with null body...");
		}
		else if (state != 1)
		{
        	GameDebug.logWarning("submitQueuedFeed() called while not logged in.");
		}
		else
		{
        	GameDebug.logWarning("GluFBConnect.submitQueuedFeed: " + queuedFeedBody);
        	handler.sendEmptyMessage(1);
		}
	}
	
	
	// ----------------------------------------------------------------------------------------
	public void setQueuedFriendMessage(String s)
	{
		queuedFriendMessage = s;
	}
	
	
	// ----------------------------------------------------------------------------------------
	public void submitQueuedFriendFeed()
	{
		// Message and uid are required. Picture, link and name are optional, and each empty string
		// among them becomes null, so the handler sees a single form for an absent value.
		if (queuedFriendMessage == null || queuedFriendUid == null)
		{
        	GameDebug.logWarning("submitQueuedFriendFeed() with null message or uid...");
		}
		else if (state != 1)
		{
        	GameDebug.logWarning("submitQueuedFriendFeed() called while not logged in.");
		}
		else
		{
        	GameDebug.logWarning("GluFBConnect.submitQueuedFriendFeed: " + queuedFriendMessage);
        	
        	if (queuedFriendPicture != null && queuedFriendPicture.equals("")) queuedFriendPicture = null;
        	if (queuedFriendLink != null && queuedFriendLink.equals("")) queuedFriendLink = null;
        	if (queuedFriendName != null && queuedFriendName.equals("")) queuedFriendName = null;
        	
        	handler.sendEmptyMessage(2);
		}
	}
	
	
	// ----------------------------------------------------------------------------------------
	public void setQueuedFriendUid(String s)
	{
		queuedFriendUid = s;
	}
	
	
	// ----------------------------------------------------------------------------------------
	public void setQueuedFriendPicture(String s)
	{
		queuedFriendPicture = s;
	}
	
	
	// ----------------------------------------------------------------------------------------
	public void setQueuedFriendLink(String s)
	{
		queuedFriendLink = s;
	}
	
	
	// ----------------------------------------------------------------------------------------
	public void setQueuedFriendName(String s)
	{
		queuedFriendName = s;
	}
	
	
	// ----------------------------------------------------------------------------------------
	public void setPictureSize(String s)
	{
		pictureSize = s;
	}
	
	
	// ----------------------------------------------------------------------------------------
	public void requestFriendPicture(String uid)
	{
		if (friendList == null)
		{
			GameDebug.logWarning("Error: Attempted to request friend pics with null info array.");
		}
		else
		{
			// The add and the busy check share a lock with run's removal step. A uid queued while
			// a thread is draining is therefore picked up by that thread instead of starting a
			// second one.
			synchronized (pictureQueue)
			{
		    	pictureQueue.addElement(new StringPair(pictureSize, uid));
		    	if (downloadingPictures) return;
				downloadingPictures = true;
			}			
			
			// Runs this object's run method on a fresh thread.
			new Thread(this).start();
		}
	}
	
	
	// ----------------------------------------------------------------------------------------
	@Override
	public void run()
	{
		// Works through pictureQueue one head entry at a time. A fresh cached file named uid_size
		// is reused. Otherwise the picture is fetched with up to 5 tries, 5 s apart, and saved as
		// uid_size. The sized file is then copied to the uid-only name.
		if (GameLet.instance != null)
		{
			final String basePath = FileUtils.withTrailingSlash(FileUtils.getFbDir());
			final int count = friendList.length / 2;
			// Files last modified before now minus three days (259,200,000 ms) count as stale.
			final long expirationTime = System.currentTimeMillis() - (1000 * 60 * 60 * 24 * 3);
			
	    	downloadingPictures = (pictureQueue.size() > 0);
	    			
			while (downloadingPictures)
			{
				// Stops partway through the queue if the game instance has gone away.
				if (GameLet.instance == null) return;
				
				StringPair pair = (StringPair) pictureQueue.elementAt(0);
				String uid  = pair.value;
				String size = pair.key;
				String sizedUid = uid + "_" + size;
				String ext  = findCachedPicture(basePath, sizedUid, expirationTime);
				
				if (ext == null)
				{
					int tries = 5;

					download:
					while (tries > 0)
					{
						String url = "http://graph.facebook.com/" + uid + "/picture?type=" + size;
					
	                    GameDebug.logWarning("Checking URL: " + url);
	                    
						byte bytes[] = FileUtils.loadBytes(url, false);
						// A null or shorter-than-4-byte result is retried after 5 s. After 5
						// failures ext stays null, so the entry is removed without any copy.
						if (bytes == null || bytes.length < 4)
						{
							GameDebug.logWarning("Failed, will retry in 5sec: " + url);
							FileUtils.sleep(5000);
							tries--;
							continue download;
						}
						
						File dest = null;
						
						int type = FileUtils.detectImageType(bytes);
						
						// PNG or JPEG signature
						if (type == -1991225785 || type == 65496)
						{
							ext = FileUtils.getImageExtension(type);
							dest = new File(basePath + sizedUid + ext);
						}
						else if (type == 1195984440)
						{
							GameDebug.logWarning("gif file found, but not supported. using filler pic.");	
						}
						else if (type == 16973)
						{
							GameDebug.logWarning("bitmap file found, but not supported. using filler pic.");	
						} 
						else
						{
							GameDebug.logWarning("Unknown file type..." + FileUtils.bytesToHexAt(bytes, 0) + " ...using filler pic.");	
						}
						
						if (dest == null)
						{
							// unsupported or unknown image type
							FileUtils.copyRawResource(R.raw.fbdefault, basePath + uid + ".png", true);
						}
						
						// For unsupported types ext is still null, so the copy step below is
						// skipped. The filler exists only under the uid-only name, no uid_size
						// file is cached, and the next request for this uid downloads again.
						if (dest != null)
						{
							try
							{
								// Clears old uid-only copies of both formats before saving the
								// sized file.
								deleteCachedPicture(basePath, uid);
								
								FileOutputStream fout = new FileOutputStream(dest);
								try
								{
									FileUtils.writeBytes(fout, bytes);
								}
								finally
								{
									fout.close();
								}
								GameDebug.logWarning("Successfully changed: " + dest.getAbsolutePath());
							}
							catch (Exception e)
							{
								GameDebug.logWarning("Failed to save file for some reason.");
							}
						}

						// Any response of 4 or more bytes ends the retry loop, including
						// unsupported types and failed saves.
						break download;
					}
				}
				
				if (ext != null)
				{
					File source = new File(basePath + sizedUid + ext);
					// The sized file is copied over the uid-only name, so 123_small.png becomes
					// 123.png.
					if (FileUtils.copyFile(source, new File(basePath + uid + ext)))
					{
						GameDebug.logWarning("Copied successfully for native. OLD=" + source.getAbsolutePath() + "  NEW=" + source.getAbsolutePath());
					}
					else
					{
						GameDebug.logWarning("Failed to copy file over for friend pic.   UID=" + uid + "   SIZE=" + size);
					}
				}
				
		    	synchronized (pictureQueue)
		    	{
		    		// The head is removed only after it has been processed, so
		    		// requestFriendPicture sees the thread as busy until the queue is empty.
		    		pictureQueue.removeElementAt(0);
		    		downloadingPictures = (pictureQueue.size() > 0);
		    	}
			}
		}
	}
}
