/*
 * Passes achievement and leaderboard reports from the game to the OpenFeint API and keeps the last
 * reported value per key in pendingScores. The report methods submit only when the a_2.c() and
 * a_2.b() checks pass. In most cases they still record into the map and rewrite a key=value file,
 * so values survive a restart. resendCached replays the whole map after login and before the
 * dashboard appears. restoreLocal creates the map and must run before any report or resend, and
 * init sets the static initialized flag that decides whether dashboard requests call Dashboard
 * directly or post a message to GameLet.
 */
package com.nordanix.android;

import com.openfeint.api.ui.Dashboard;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

public class OpenFeintBridge extends com.openfeint.api.f {
	public static OpenFeintBridge instance = null;
	/**
	 * One-element buffer reused by handleNativeCall, so a caller must read it before the next
	 * call.
	 */
	public char[] charResult = new char[1];
	private static boolean initialized = false;
	/**
	 * The keys are either achievement indices into StoreConfig.achievementIds, or leaderboard
	 * ids parsed from StoreConfig.leaderboardIds. Each value is the last progress or score
	 * reported for that key.
	 */
	private Map /*<int,int>*/ pendingScores;
	
	private static boolean isEnabled() {
		return BuildSettings.openfeintEnabled;
	}
	
	// Local file holding pending OpenFeint data
	private static File getLocalFile() {
		// The file name is appended to the save directory string without adding a separator.
		return new File(FileUtils.getSaveDir() + "_openfeint_local.dat");
	}
	
	private void saveLocal() {
		File file = getLocalFile();
		
		try {
			// Opens without append, so each save rewrites the whole map as one key=value line per
			// entry, e.g. 3=100.
			FileWriter fw = new FileWriter(file, false);
			
			for (Object entryObject : pendingScores.entrySet()) {
				Map.Entry entry = (Map.Entry) entryObject;
				fw.write(entry.getKey() + "=" + entry.getValue() + "\n");
			}
			
			fw.close();
			GameDebug.logWarning("OF: Saved data locally..." + file.getAbsolutePath());
		} catch (Exception ex) {
			// Write failures are only logged; the in-memory map still holds the values for
			// resendCached.
			GameDebug.logWarning("Error: Could not save open fient locally" + ex);
		}
	}
	
	private void resendCached() {
		// Submits every cached entry again, repeating earlier submissions; keys that match neither
		// leaderboard id nor a valid achievement index are skipped.
		for (Object entryObject : pendingScores.entrySet()) {
			Map.Entry entry = (Map.Entry) entryObject;
			Integer key = (Integer) entry.getKey();
			GameDebug.logWarning("OF: saving " + key + "(" + entry.getValue() +")");
			// Leaderboard keys are checked before the index range, so a leaderboard id that is small
			// enough is never treated as an achievement index.
			if (key.intValue() == Integer.valueOf(StoreConfig.leaderboardIds[0]).intValue()) {
				com.openfeint.api.a.bd score = new com.openfeint.api.a.bd(((Integer) entry.getValue()).intValue());
				score.a(new com.openfeint.api.a.k(StoreConfig.leaderboardIds[0]), null);
				GameDebug.logWarning("OF: leaderboard:" + key);
			} else if (key.intValue() == Integer.valueOf(StoreConfig.leaderboardIds[1]).intValue()) {
				com.openfeint.api.a.bd score = new com.openfeint.api.a.bd(((Integer) entry.getValue()).intValue());
				score.a(new com.openfeint.api.a.k(StoreConfig.leaderboardIds[1]), null);
				GameDebug.logWarning("OF: leaderboard:" + key);
			} else if (key.intValue() > -1 && key.intValue() < StoreConfig.achievementIds.length) {
				com.openfeint.api.a.z achievement = new com.openfeint.api.a.z(StoreConfig.achievementIds[key.intValue()]);
				achievement.a(((Integer) entry.getValue()).intValue(), null);
				// A value of 100 also makes the same extra call that reportAchievement makes when
				// complete is set.
				if (((Integer) entry.getValue()).intValue() == 100) {
					achievement.a((com.openfeint.api.a.aa) null);
				}
				GameDebug.logWarning("OF: achivement:" + key);
			}
		}
		GameDebug.logWarning("OF: resend the cached achivement and leaderboards to server.");
	}
	
	/**
	* Deprecated event entry point.
	* @param code The OpenFeint event code to handle.
	*/
	public int handleEvent(int code, int arg1, int arg2) {
		if (!isEnabled()) {
			return 0;
		}
		
		GameDebug.logWarning("DEPRECATED: OF handleEvent (" + code + ", " + arg1 + ", " + arg2 + ")");
		
		switch (code) {
		case 1: // Open the dashboard
			// Before init has run, the request goes to GameLet instead of Dashboard.
			if (!initialized) {
				GameLet.instance.postMessage22();
			} else {
				Dashboard.a();
			}
			break;
		case 2:
			Dashboard.c();
			break;
		case 3: // Unlock achievement
			if ( com.openfeint.api.a_2.c() && com.openfeint.api.a_2.b()) {
				if (arg1 > -1 && arg1 < StoreConfig.achievementIds.length) {
					com.openfeint.api.a.z achievement = new com.openfeint.api.a.z(StoreConfig.achievementIds[arg1]);
					achievement.a((com.openfeint.api.a.aa) null);
				}
			}
			// Stored as 100 even when the checks fail or arg1 is out of range; out-of-range keys
			// stay in the file but are skipped on resend.
			pendingScores.put(arg1, 100);
			saveLocal();
			break;
		case 4: // Submit score to the first leaderboard
			if ( com.openfeint.api.a_2.c() && com.openfeint.api.a_2.b()) {
				com.openfeint.api.a.bd score = new com.openfeint.api.a.bd(arg1);
				score.a(new com.openfeint.api.a.k(StoreConfig.leaderboardIds[0]), null);
			}
			
			// Leaderboard ids must be decimal integer strings, or Integer.valueOf throws
			// NumberFormatException here.
			pendingScores.put(Integer.valueOf(StoreConfig.leaderboardIds[0]), arg1);
			saveLocal();
			break;
		case 5: // Update achievement progress
			if ( com.openfeint.api.a_2.c() && com.openfeint.api.a_2.b()) {
				if (arg1 > -1 && arg1 < StoreConfig.achievementIds.length) {
					com.openfeint.api.a.z achievement = new com.openfeint.api.a.z(StoreConfig.achievementIds[arg1]);
					achievement.a(arg2, null);
				}
			}
			pendingScores.put(arg1, arg2);
			saveLocal(); 
			break;
		case 6: // Reports that OpenFeint is enabled
			return 1;
		default:
			break;
		}
		
		return 0;
	}
	
	public OpenFeintBridge() {
		instance = this;
	}
	
	public int reportAchievement(int categoryId, int complete, int amount, int total) {
		// value is a percentage when total is non-zero, e.g. amount 3 of total 4 gives 75.0. With
		// total 0 the raw amount is used, and with amount 0 it stays 0. When stored it is
		// truncated, so 2 of 3 is kept as 66.
		float value = 0;
		if (amount != 0) {
			if (total == 0) {
				value = amount;
			} else {
				value = (((float) amount) / ((float) total)) * 100;
			}
		}
		if (GameLet.openFeintStarted && com.openfeint.api.a_2.c() && com.openfeint.api.a_2.b()) {
			if (!(categoryId < 0 || categoryId >= StoreConfig.achievementIds.length)) {
				GameDebug.logWarning("Achievement event: " + StoreConfig.achievementIds[categoryId] + " unlocked=" + complete + " currentValue=" + amount + " goalValue=" + total);
				com.openfeint.api.a.z achievement = new com.openfeint.api.a.z(StoreConfig.achievementIds[categoryId]);
				if (amount != 0) {
					// Values above 100 are sent as 100, which unlocks.
					if (value > 100) {
						value = 100;
					}
					if (value > 0) {
						achievement.a(value, null);
						// Reaching exactly 100 after clamping marks the achievement complete, so
						// it is stored as 100.
						if (value == 100) {
							complete = 1;
						}
					}
				}
				if (complete != 0) {
					achievement.a((com.openfeint.api.a.aa) null);
				}
			} else {
				System.out.println("INVALID ACHIEVEMENT: " + categoryId);
			}
		}		
		// This is stored even when the category is invalid or the player is not signed in. An
		// unlock is kept as 100 so resendCached unlocks it.
		pendingScores.put(categoryId, (complete != 0) ? 100 : (int) value);
		saveLocal();
		return 0;
	}
	
	public int reportLeaderboard(int categoryId, long lScore, float fScore) {
		GameDebug.logWarning("Leaderboard event: " + categoryId + " lScore=" + lScore + " fScore=" + fScore);
		
		long score = lScore;
		// A non-zero float score takes precedence and is truncated, e.g. fScore 12.9 gives 12.
		if (fScore != 0) {
			score = (long) fScore;
		}
		
		if (GameLet.openFeintStarted && com.openfeint.api.a_2.c() && com.openfeint.api.a_2.b()) {
			if (!(categoryId < 0 || categoryId >= StoreConfig.leaderboardIds.length)) {
				// A zero score is not submitted but is still cached below.
				if (score != 0) {
					com.openfeint.api.a.bd s = new com.openfeint.api.a.bd(score);
					s.a(new com.openfeint.api.a.k(StoreConfig.leaderboardIds[categoryId]), null);
				}
			} else {
				System.out.println("INVALID LEADERBOARD: " + categoryId);
			}
		}
		// Narrowing to int can change scores outside the int range. An invalid category has no
		// leaderboard to keep the score for.
		if (!(categoryId < 0 || categoryId >= StoreConfig.leaderboardIds.length)) {
			pendingScores.put(Integer.valueOf(StoreConfig.leaderboardIds[categoryId]), (int) score);
			saveLocal();
		}
		return 0;
	}
	
	@Override
	public void a() {
		GameDebug.logWarning("OF: showing dashboard and re-send all local data");
		
		// Called before the dashboard is presented
		if (com.openfeint.api.a_2.b()) {
			resendCached();
		}
	}
	
	@Override
	public void a(com.openfeint.api.a.bf user) {
		GameDebug.logWarning("OF: User logged out...");
		Analytics.logEvent("EVENT_OPENFEINT_EXPLICIT_USER_LOGOUT");
	}
	
	/**
	 * Login triggers a full resend, so values cached while the checks were failing are submitted
	 * again.
	 */
	@Override
	public void a(com.openfeint.api.a.l user) {
		GameDebug.logWarning("OF: User logged in...");
		Analytics.logEvent("EVENT_OPENFEINT_LOGIN");
		resendCached();
	}
	
	@Override
	public void b() {
		GameDebug.logWarning("dashboard dismissed");
	}
	
	public char[] handleNativeCall(int code, int n, byte[] b) {
		// Most codes return the shared charResult holding result as a char; codes 5 and 6 return a
		// new null-terminated array instead.
		int result = 0;
		
		switch (code) {
		case 1: // open dashboard
			if (!initialized) {
				GameLet.instance.postMessage22();
			} else {
				Dashboard.a();
			}
			break;
		case 2:
			Dashboard.c();
			break;
		case 3:
			// n indexes leaderboardIds directly, so it must lie within that array's range.
			Dashboard.a(StoreConfig.leaderboardIds[n]);
			break;
		case 4:
			// Code 4 reports 1, as code 6 of handleEvent does.
			result = 1;
			break;
		case 5: // get username
		case 6:
			if (com.openfeint.api.a_2.b()) {
				return FileUtils.toNullTerminatedChars(com.openfeint.api.a_2.a().a);
			} else {
				GameDebug.logWarning("WARNING: Requested username when they're not logged in. Using default.");
				return FileUtils.toNullTerminatedChars("Player");
			}
		}
		
		charResult[0] = (char)result;
		return charResult;
	}

	public void init() {
		// Does nothing when disabled, which leaves initialized false.
		if (isEnabled()) {
			com.openfeint.api.b config = new com.openfeint.api.b("Star Blitz", "YOUR_OPENFEINT_PRODUCT_KEY", "YOUR_OPENFEINT_PRODUCT_SECRET", "YOUR_OPENFEINT_APP_ID");	
			// Passes GameLet.instance, the config and this bridge; initialized becomes true only
			// after this call returns.
			com.openfeint.api.a_2.a(GameLet.instance, config, this);
			initialized = true;
		}
	}
	
	// Restores pending OpenFeint data from the local file
	public void restoreLocal() {
		BufferedReader reader = null;
		
		try {
			// The map is replaced before the file check, so it exists even when no file is found.
			pendingScores = new HashMap();
			File file = getLocalFile();
			
			if (!file.exists()) {
				GameDebug.logWarning("OF: Nothing to be restored.");
				return;
			}
			reader = new BufferedReader(new FileReader(file));			
			// Read scores from local disk and populate them
			String line = null;
			while ((line = reader.readLine()) != null) {
				int index = line.indexOf("=");
				// Lines without '=' are skipped, and "7=55" maps 7 to 55. A non-numeric key or
				// value throws and ends the read, but entries parsed before it stay in the map.
				if (index != -1) {
					String key = line.substring(0, index).trim();
					String value = line.substring(index + "=".length()).trim();
					pendingScores.put(Integer.parseInt(key), Integer.parseInt(value));
				}
			}
			GameDebug.logWarning("OF: Restored achievements and leaderboard " + pendingScores.size() + "...." + file.getAbsolutePath());				
		} catch (Exception ex) {
			// Failures are only logged, and whatever was read before the failure is kept.
			GameDebug.logWarning("Failed to restore openfient.");
			
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception ex) {
				// Do nothing
			}
		}
	}
}
