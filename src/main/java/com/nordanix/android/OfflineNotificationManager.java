/*
 * A background service that keeps a list of timed notifications in a file and posts each one when
 * its trigger time passes. handleCommand is the single entry point: numeric commands add, remove,
 * clear, post instantly, query the last delivered tag, toggle the enabled flag or forward quit
 * events. onTick drops expired entries and delivers triggered ones, and saves the file after any
 * change. Both methods lock the service instance, so commands and ticks never interleave on the
 * list. The enabled flag lives in its own file and is cached in a static field only while the
 * service instance exists.
 */
package com.nordanix.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

public class OfflineNotificationManager extends Service {
   public static OfflineNotificationManager instance = null;
   /**
    * -1 means not yet loaded. Otherwise 0 means disabled and any other value means enabled.
    */
   public static int cachedEnabled = -1;
   private String lastMessage = null;
   Vector notifications = null;
   /**
    * Created with the instance and started in onCreate after the list is loaded.
    */
   Thread ticker = new NotificationLoopThread(this);

   private void logNotification(NotificationEntry entry, String text) {}

   public static String getEnabledFilePath() {
      return FileUtils.getEtcDir() + "onm_on2";
   }

   public static void saveEnabled() {
      // Written whether or not the service runs: enabling (command 10) saves before starting it.
      if(cachedEnabled != -1) {
         File file = new File(getEnabledFilePath());

         try {
            FileOutputStream stream = new FileOutputStream(file, false);
            try {
               FileUtils.writeInt(stream, cachedEnabled);
            } finally {
               stream.close();
            }
         } catch (Exception e) {
            GameDebug.logError("Exception saving onm enabled file.", e);
         }

      } else {
         GameDebug.logWarning("Invalid call to saveONMEnabled()");
      }
   }

   /**
    * The cached value is used only while the service exists. Otherwise the file is read again, and
    * the result is cached only if an instance exists.
    */
   public static boolean isEnabled() {
      if(instance != null && cachedEnabled != -1) {
         return cachedEnabled != 0;
      } else {
         boolean enabled = true;
         File file = new File(getEnabledFilePath());
         // A missing or empty file means enabled, while a file that fails to read means disabled.
         if(file.exists() && file.length() != 0L) {
            try {
               FileInputStream stream = new FileInputStream(file);
               int value;
               try {
                  value = FileUtils.readInt(stream);
               } finally {
                  stream.close();
               }
               if(instance != null) {
                  cachedEnabled = value;
               }

               enabled = value != 0;
            } catch (Exception e) {
               GameDebug.logError("Exception reading onm enabled file.", e);
               enabled = false;
            }
         }

         return enabled;
      }
   }

   /**
    * Each record is trigger time, expire time, message and tag, read until the stream reports
    * nothing left.
    */
   private void loadNotifications() {
      File file = new File(FileUtils.getEtcDir() + "onm");
      this.notifications = new Vector();
      GameDebug.logDebug("Loading notification file...");
      if(!file.exists()) {
         GameDebug.logDebug("...is what this would say if the file existed.");
      } else {
         FileInputStream stream = null;
         long triggerTime;
         long expireTime;
         String message;
         String tag;
         try {
            stream = new FileInputStream(file);

            while(stream.available() > 0) {
               triggerTime = FileUtils.readLong(stream);
               expireTime = FileUtils.readLong(stream);
               message = FileUtils.readUtf16String(stream);
               tag = FileUtils.readUtf16String(stream);
               this.notifications.addElement(new NotificationEntry(triggerTime, expireTime, message, tag));
            }
         } catch (Exception e) {
            // Records read before the failure stay in the list; only the rest of the file is lost.
            GameDebug.logError("Exception reading onm: " + e, e);
            try {
               if(stream != null) {
                  stream.close();
               }
            } catch (Exception closeError) {
            }
            return;
         }

         try {
            stream.close();
         } catch (Exception e) {
            // close failures are ignored
         }
      }
   }

   /**
    * Truncates the file and writes every entry in the same field order that loadNotifications
    * reads.
    */
   private void saveNotifications() {
      File file = new File(FileUtils.getEtcDir() + "onm");
      GameDebug.logDebug("Saving notification file...");
      FileOutputStream stream = null;
      try {
         stream = new FileOutputStream(file, false);

         for(int index = 0; index < this.notifications.size(); ++index) {
            FileUtils.writeLong(stream, ((NotificationEntry)this.notifications.elementAt(index)).triggerTime);
            FileUtils.writeLong(stream, ((NotificationEntry)this.notifications.elementAt(index)).expireTime);
            FileUtils.writeString(stream, ((NotificationEntry)this.notifications.elementAt(index)).message);
            FileUtils.writeString(stream, ((NotificationEntry)this.notifications.elementAt(index)).tag);
         }
      } catch (Exception e) {
         GameDebug.logError("Exception writing onm: " + e, e);
         try {
            if(stream != null) {
               stream.close();
            }
         } catch (Exception closeError) {
         }
         return;
      }

      try {
         stream.close();
      } catch (Exception e) {
         // close failures are ignored
      }
   }

   @Override
   public IBinder onBind(Intent intent) {
      return null;
   }

   @Override
   public void onCreate() {
      instance = this;
      this.loadNotifications();
      this.ticker.start();
   }

   @Override
   public void onDestroy() {
      instance = null;
   }

   public int handleCommand(int command, long triggerTime, long expireTime, char[] messageChars, char[] tagChars) {
      int result;
      synchronized(this) {
         String message;
         if(messageChars == null) {
            message = "";
         } else {
            message = new String(messageChars);
         }

         // An expire time of 0 becomes the largest long, so the entry never expires.
         if(expireTime == 0L) {
            expireTime = Long.MAX_VALUE;
         }

         String tag;
         // Without a tag, the message itself is used as the tag.
         if(tagChars == null) {
            tag = message;
         } else {
            tag = new String(tagChars);
         }

         done: {
            // Delayed notifications become regular adds with an absolute trigger time
            if(command == 5 || command == 13) {
               // For these commands triggerTime is a delay, e.g. 60000 at current time T becomes T
               // + 60000. A later remove (command 2) must pass that absolute value to match.
               triggerTime = System.currentTimeMillis() + triggerTime;
               // 13 adds only when no entry has the same message or tag
               if(command == 13) {
                  command = 1;
                  synchronized(this) {
                     for(int index = 0; index < this.notifications.size(); ++index) {
                        NotificationEntry entry = (NotificationEntry)this.notifications.elementAt(index);
                        if(entry.message.equals(message) || entry.tag.equals(tag)) {
                           // A match reports 1 even though nothing is added.
                           result = 1;
                           break done;
                        }
                     }
                  }
               }
               command = 1;
            }

            // Removes every entry with the given tag; removal in the loop steps the index back so
            // the next entry is not skipped. Always returns 0.
            if(command == 9) {
               for(int index = 0; index < this.notifications.size(); ++index) {
                  NotificationEntry entry = (NotificationEntry)this.notifications.elementAt(index);
                  if(entry.tag.equals(tag)) {
                     this.notifications.removeElementAt(index);
                     --index;
                  }
               }

               this.saveNotifications();
               result = 0;
            } else if(command != 1 && command != 2) {
               // Clears the whole list and returns 1 only if something was removed.
               if(command == 3) {
                  if(this.notifications.size() > 0) {
                     this.notifications.removeAllElements();
                     this.saveNotifications();
                     result = 1;
                  } else {
                     result = 0;
                  }
               } else if(command == 4) {
                  if(messageChars == null) {
                     GameDebug.logWarning("Null message when attempting instant notification.");
                     result = 0;
                  } else {
                     // Posts immediately under the fixed notification id 123 without storing an
                     // entry.
                     FileUtils.sendNotification(message, tag, 123);
                     result = 1;
                  }
               } else if(command == 6) {
                  if(this.lastMessage == null) {
                     result = 0;
                  } else {
                     result = 1;
                  }
               } else if(command == 7) {
                  if(this.lastMessage != null) {
                     // Returns the native system event's result for the last delivered tag, sent
                     // as bytes.
                     result = GluJNI.systemEvent(11, 0, FileUtils.toBytes(this.lastMessage));
                  } else {
                     result = 0;
                  }
               } else if(command == 8) {
                  this.lastMessage = null;
                  result = 0;
               } else if(command == 11) {
                  GluOfflineNotify.handleReceive(GluApplication.instance, new Intent("com.nordanix.android.GAME_QUIT"));
                  result = 0;
               } else if(command == 10) {
                  // Sets the flag to enabled and saves it before the toggle is broadcast, so
                  // handlers reading the file see the new value.
                  cachedEnabled = 1;
                  saveEnabled();
                  GluOfflineNotify.handleReceive(GluApplication.instance, new Intent("com.nordanix.android.ONM_TOGGLED_BY_USER"));
                  result = 0;
               } else if(command == 12) {
                  if(isEnabled()) {
                     result = 1;
                  } else {
                     result = 0;
                  }
               } else {
                  result = 0;
               }
            } else if(messageChars == null) {
               GameDebug.logWarning("Null message when adding/removing notification.  e=" + command);
               result = 0;
            } else {
               // An entry matches only when message, trigger time and expire time are all equal;
               // the tag is not compared.
               int found = -1;
               synchronized(this) {
                  for(int index = 0; index < this.notifications.size(); ++index) {
                     NotificationEntry entry = (NotificationEntry)this.notifications.elementAt(index);
                     if(entry.message.equals(message) && triggerTime == entry.triggerTime && expireTime == entry.expireTime) {
                        found = index;
                        break;
                     }
                  }
               }

               // Adding needs no match and removing needs one; any other pairing (a duplicate add,
               // or removing a missing entry) returns 0 and leaves the list unchanged.
               if(found != -1 && command == 2) {
                  GameDebug.logWarning("Removing a notification..." + message);
                  this.notifications.removeElementAt(found);
                  this.saveNotifications();
                  result = 1;
               } else if(found == -1 && command == 1) {
                  GameDebug.logWarning("Adding a notification..." + message);
                  this.notifications.addElement(new NotificationEntry(triggerTime, expireTime, message, tag));
                  this.saveNotifications();
                  result = 1;
               } else {
                  if(command == 2) {
                     GameDebug.logWarning("Attempting to remove notification that doesn't exist.");
                  } else {
                     GameDebug.logWarning("Attempting to add a duplicate notification.");
                  }

                  result = 0;
               }
            }
         }
      }

      return result;
   }

   public synchronized void onTick(long now) {
      GameDebug.logWarning("ONM ticking...now=" + now);
      boolean changed = false;

      // Expiry is checked first, so an entry past both its trigger and expire times is dropped
      // without being shown.
      for(int index = 0; index < this.notifications.size(); ++index) {
         NotificationEntry entry = (NotificationEntry)this.notifications.elementAt(index);
         if(entry.expireTime <= now) {
            this.logNotification(entry, "Notification expired. Removing...");
            this.notifications.removeElementAt(index);
            --index;
            changed = true;
         } else if(entry.triggerTime <= now) {
            boolean display;
            // Shows it when no game instance is running or native code is blocked, or when the
            // views exist and the game is paused. While the game is active or its views are
            // missing, it is dropped.
            if(GameLet.instance == null || GameLet.instance.isNativeBlocked()) {
               display = true;
            } else if(AlertView.instance == null || GameView.activeView == null) {
               this.logNotification(entry, "Tossing out notification...");
               display = false;
            } else if(GameLet.instance.paused) {
               display = true;
            } else {
               this.logNotification(entry, "Tossing out notification while user in game...");
               display = false;
            }

            if(display) {
               this.logNotification(entry, "Ready to display notification...");
               // The trigger time cast to int is used as the notification id, so entries with
               // different trigger times usually get different ids.
               FileUtils.sendNotification(entry.message, entry.tag, (int)entry.triggerTime);
            }

            // The tag is recorded and the entry removed whether or not it was shown, so commands 6
            // and 7 report it either way.
            this.lastMessage = entry.tag;
            this.notifications.removeElementAt(index);
            --index;
            changed = true;
         }
      }

      // Writes the file at most once per tick, after all removals.
      if(changed) {
         this.saveNotifications();
      }

   }

   public synchronized void stopTicker() {
      this.ticker = null;
   }

   /**
    * Clears the ticker reference, stops the service and drops the static instance, so isEnabled
    * goes back to reading the file.
    */
   public static void shutdown() {
      if(instance != null) {
         instance.stopTicker();
         instance.stopSelf();
         instance = null;
      }

   }

   public static void sendQuitBroadcast() {
      GluOfflineNotify.handleReceive(GluApplication.instance, new Intent("com.nordanix.android.GAME_QUIT"));
   }

   /**
    * Starts the service only when no instance exists; onCreate then loads the list and starts the
    * ticker.
    */
   public static void ensureStarted(Context context) {
      if(instance == null) {
         context.startService(new Intent(context, OfflineNotificationManager.class));
      }

   }
}
