/*
 * Static dispatch methods that each take an integer command with an optional byte, char or numeric
 * payload. Each one either forwards straight to a manager class or decodes the command in an
 * if-else chain and acts on shared singletons such as GameLet.instance, SoundManager.instance and
 * Features.movieController. Query commands answer 1 for yes and 0 for no, and any unmatched
 * command falls through to a final return 0. Several handlers check that their singleton exists
 * first, but mp3Event and most of systemEvent require it to be set already.
 */
package com.nordanix.android;

public class GluJNICallback
{

    public static int adEvent(int command, int arg, byte data[])
    {
        return AdManager.handleCommand(command, arg, data);
    }

    /**
     * Forwarding methods like this one add no logic; the target's return value goes straight back
     * to the caller.
     */
    public static int mpEvent(int command, int arg, byte data[], char text[])
    {
        return PlatformBridge.dispatch(command, arg, data, text);
    }

    public static int gnsEvent(int command, int arg, byte data[], char text[])
    {
        return GlobalNavView2.handleCommand(command, arg, data, text);
    }

    public static int iapEvent(int msgID, int msgID1, byte abyte0[])
    {
        return IapManager.onIapEvent(msgID, msgID1, abyte0);
    }

    public static char[] iapGetter(int command, byte abyte0[])
    {
        return IapManager.getIapValue(command, abyte0);
    }

    /**
     * It still forwards to handleEvent after logging the deprecation warning, so callers using it
     * keep working.
     */
    public static int gameCenterEvent(int command, int arg1, int arg2)
    {
        GameDebug.logWarning("gameCenterEvent() is deprecated. Please switch to communityEvent(), achievementEvent(), leaderboardEvent()");
        return OpenFeintBridge.instance.handleEvent(command, arg1, arg2);
    }

    public static char[] communityEvent(int command, int arg, byte data[])
    {
        // The first command 7 posts message 22 and sets the started flag, so later command 7 calls
        // skip this block; every command, including 7, is then forwarded below.
        if(command == 7 && !GameLet.openFeintStarted)
        {
            GameDebug.logWarning("OpenFeint initializing...");
            GameLet.instance.postMessage22();
            GameLet.openFeintStarted = true;
        }
        return OpenFeintBridge.instance.handleNativeCall(command, arg, data);
    }

    public static int achievementEvent(int command, int complete, int amount, int total)
    {
        return OpenFeintBridge.instance.reportAchievement(command, complete, amount, total);
    }

    public static int leaderboardEvent(int command, long longScore, float floatScore)
    {
        return OpenFeintBridge.instance.reportLeaderboard(command, longScore, floatScore);
    }

    public static byte[] getMPBufferArray(int command, int validSize)
    {
        return PlatformBridge.getBuffer(command, validSize);
    }

    /**
     * Each command maps to one action. Queries return 1 or 0, command 13 returns a time and
     * command 22 returns a file age, and everything else, including unlisted codes such as 23 and
     * 24, returns 0.
     */
    public static int systemEvent(int command, int arg, byte data[])
    {
        if(command == 1)
        {
            GameLet.instance.onNativeDestroyed();
        }
        else if(command == 2)
        {
            GameLet.instance.queueDestroy();
        }
        else if(command == 3)
        {
            GameLet.instance.onForeground();
        }
        else if(command == 4)
        {
            GameLet.instance.onBackground();
        }
        else if(command == 5)
        {
            NativeBridgeState.deviceSettings.setDeviceFlag(arg);
        }
        else if(command == 6)
        {
            FileUtils.showSoftKeyboard(arg == 1);
        }
        else if(command == 7)
        {
            FileUtils.hideSoftKeyboard();
        }
        else if(command == 8)
        {
            // Builds the String from data with the platform default charset; data must be non-null
            // here, because unlike command 22 this branch does not test it.
            if(FileUtils.isSpecialResource(new String(data)))
            {
                return 1;
            }
        }
        else if(command == 9)
        {
            FileUtils.showQuitPrompt();
        }
        else if(command == 10)
        {
            GameLet.instance.openDemoUrl();
        }
        else if(command == 15)
        {
            GameLet.instance.openForcedUpgradeUrl(arg);
        }
        else if(command == 11)
        {
            GameLet.instance.openUpsellUrl();
        }
        else if(command == 12)
        {
            GameLet.instance.openUrlInternal(new String(data), false, true);
        }
        else if(command == 13)
        {
            // Current time in whole seconds, truncated; for example, 5,999 ms since the epoch
            // gives 5.
            return (int)(System.currentTimeMillis() / 1000L);
        }
        else if(command == 14)
        {
            // Only arg 1 marks the overlay shown; any other value, including 2, clears it.
            GameLet.instance.overlayShown = arg == 1;
        }
        else if(command == 16)
        {
            // Commands 16 and 17 share positionView and differ only in the first argument, 10
            // versus 11.
            GluCanvasOverlayGroup.instance.positionView(10, arg);
        }
        else if(command == 17)
        {
            GluCanvasOverlayGroup.instance.positionView(11, arg);
        }
        else if(command == 18)
        {
            if(FileUtils.isWakeLock())
            {
                return 1;
            }
        }
        else if(command == 19)
        {
            FileUtils.setWakeLock(arg == 1);
        }
        else if(command == 20)
        {
            VirtualCursorView.instance.setCursorActive(arg == 1);
        }
        else if(command == 21)
        {
            if(GameLet.instance.hasUpsellUrl())
            {
                return 1;
            }
        }
        else if(command == 25)
        {
            if(FileUtils.isNetworkConnected())
            {
                return 1;
            }
        }
        else if(command == 22 && data != null)
        {
            // Without data, command 22 skips this branch and returns 0; the long age is narrowed
            // to int, so values above Integer.MAX_VALUE wrap.
            return (int)FileUtils.getFileAgeSeconds(new String(data, 0, data.length));
        }
        return 0;
    }

    /**
     * Starts PCM output in the given format when a SoundManager exists; otherwise it only logs and
     * has no effect.
     */
    public static void initAudioPlayback(int bitDepth, int channelCount, int sampleRate)
    {
        GameDebug.logWarning("java initAudioPlayback()");
        if(SoundManager.instance != null)
        {
            SoundManager.instance.startPcmPlayback(bitDepth, channelCount, sampleRate);
        }
        else
        {
            GameDebug.logWarning("initAudioPlayback() called with DeviceSound instance null.");
        }
    }

    /**
     * Returns null when SoundManager.instance is unset, so callers must handle a null buffer.
     */
    public static byte[] getAudioDataArray(int sizeInBytes)
    {
        byte buffer[] = null;
        if(SoundManager.instance != null)
        {
            buffer = SoundManager.instance.getPcmBuffer(sizeInBytes);
        }
        else
        {
            GameDebug.logWarning("getAudioDataArray(" + sizeInBytes + ") called with DeviceSound instance null.");
        }
        return buffer;
    }

    /**
     * The null check comes first, so every later branch may dereference SoundManager.instance;
     * with no instance, every command returns 0.
     */
    public static int soundEvent(int command, int arg, byte data[])
    {
        if(SoundManager.instance == null)
        {
            GameDebug.logWarning("javaSoundEvent() called with DeviceSound instance null.");
        }
        else if(command == 6)
        {
            if(SoundManager.instance != null)
            {
                SoundManager.instance.writePcm(data, arg);
            }
            else
            {
                GameDebug.logWarning("writeAudioData() called with DeviceSound instance null.");
            }
        }
        else if(command == 1)
        {
            SoundManager.instance.pausePcm();
        }
        else if(command == 2)
        {
            SoundManager.instance.resumePcm();
        }
        else if(command == 3)
        {
            SoundManager.instance.stopPcm();
        }
        else if(command == 4)
        {
            // Sets ignoreOemMusic only while OEM music plays; nothing in this method clears it.
            if(SoundManager.isOemMusicPlaying())
            {
                SoundManager.instance.ignoreOemMusic = true;
            }
        }
        else if(command == 5)
        {
            SoundManager.instance.setVolume(arg);
        }
        else if(command == 7)
        {
            // Query form: returns 1 while OEM music is playing, else 0.
            if(SoundManager.isOemMusicPlaying())
            {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Any nonzero command passes true to vibrate and 0 passes false, with the same duration either
     * way.
     */
    public static void vibrationEvent(int command, int durationMs)
    {
        if(SoundManager.instance == null)
        {
            GameDebug.logWarning("vibrationEvent() called with DeviceSound instance null.");
        }
        else
        {
            SoundManager.instance.vibrate(command != 0, durationMs);
        }
    }

    /**
     * There is no null check here: every handled command dereferences SoundManager.instance, so it
     * must be set, while unhandled codes such as 12 to 14 return 0 without touching it.
     */
    public static int mp3Event(int command, int arg, byte data[])
    {
        if(command == 1)
        {
            // Any nonzero arg is passed as true.
            SoundManager.instance.playMp3(FileUtils.bytesToString(data), arg != 0);
        }
        else if(command == 2)
        {
            SoundManager.instance.pauseMp3();
        }
        else if(command == 3)
        {
            SoundManager.instance.resumeMp3();
        }
        else if(command == 4)
        {
            SoundManager.instance.seekMp3(arg);
        }
        else if(command == 5)
        {
            SoundManager.instance.stopMp3();
        }
        else if(command == 6)
        {
            SoundManager.instance.disableMp3();
        }
        else if(command == 7)
        {
            SoundManager.instance.enableMp3();
        }
        else if(command == 8)
        {
            SoundManager.instance.increaseVolume(arg);
        }
        else if(command == 9)
        {
            SoundManager.instance.decreaseVolume(arg);
        }
        else if(command == 10)
        {
            SoundManager.instance.muteVolume(arg);
        }
        else if(command == 11)
        {
            SoundManager.instance.maxVolume(arg);
        }
        else if(command == 15)
        {
            SoundManager.instance.setVolumePercent(arg);
        }
        else if(command == 16)
        {
            // Returns 1 while an MP3 is playing, 0 otherwise.
            if(SoundManager.instance.isMp3Playing())
            {
                return 1;
            }
        }
        return 0;
    }

    public static int analyticsEvent(byte eventName[], long value, byte paramName[], char paramText[])
    {
        return Analytics.handleEvent(eventName, value, paramName, paramText);
    }

    public static int movieEvent(int command, int arg, byte data[])
    {
        // Every command returns 0 until FileUtils reports initialized.
        if(!FileUtils.getInitialized())
        {
            return 0;
        }
        // s stays null when no data arrives, and command 1 then hands that null to play.
        String s = null;
        if(data != null)
        {
            s = FileUtils.getFileName(new String(data));
        }
        // Before Android 2.2, a separate activity plays the movie. moviePlaying tracks it, command 5
        // reports it, and commands 2 and 3 do nothing.
        if(FileUtils.getPreAndroid22())
        {
            if(command == 1)
            {
                boolean flag = DeviceMovieActivity.play(s);
                if(flag)
                {
                    // moviePlaying is set only after a successful start, and this method never
                    // clears it.
                    GameLet.instance.moviePlaying = true;
                    GameLet.instance.postDismissMessage();
                }
                return flag ? 1 : 0;
            }
            if(command == 5)
            {
                return GameLet.instance.moviePlaying ? 1 : 0;
            }
            if(command == 2 || command == 3)
            {
                return 0;
            }
            // Command 4 posts message 3 in both branches and then reaches the final return 0.
            if(command == 4)
            {
                GameLet.instance.postMessage3();
            }
        }
        else
        {
            if(command == 1)
            {
                // Command 1 runs before the null check below, so it checks movieController itself:
                // without the movie layer nothing plays.
                boolean flag1 = Features.movieController != null && Features.movieController.play(s);
                if(flag1)
                {
                    GameLet.instance.postDismissMessage();
                }
                return flag1 ? 1 : 0;
            }
            // Apart from command 1, a missing movie controller makes every command return 0.
            if(Features.movieController == null)
            {
                return 0;
            }
            if(command == 2)
            {
                Features.movieController.start();
            }
            else if(command == 3)
            {
                Features.movieController.pause();
            }
            else if(command == 4)
            {
                GameLet.instance.postMessage3();
            }
            else if(command == 5)
            {
                // Reports 1 while the controller is playing.
                return Features.movieController.isPlaying() ? 1 : 0;
            }
            else if(command == 6)
            {
                // autoPlay is true only for arg == 1.
                Features.movieController.autoPlay = arg == 1;
            }
        }
        return 0;
    }

    public static int voipEvent(int cmd, int arg, byte data[], char text[])
    {
        return VoipBridge.dispatch(cmd, arg, data, text);
    }

    public static int stereoscopyEvent(int cmd, int arg, byte data[])
    {
        return Haptics.handleEvent(cmd, arg, data);
    }

    public static int tapjoyEvent(int cmd, int arg, byte data[], char text[])
    {
        // Forwards all four arguments unchanged to CodecDispatch.encode and returns its result.
        return CodecDispatch.encode(cmd, arg, data, text);
    }

    public static char[] tapjoyGetString(int cmd)
    {
        return TapjoyAdapter.fetchEventChars(cmd);
    }

    public static int gameSpecificEvent(int command, int arg, byte data[])
    {
        if(command == 1);
        if(command == 2);
        if(command == 3);
        // Only command 4 acts, by creating the check file through createFbCheckFile; every command
        // returns 0.
        if(command == 4)
        {
            FacebookConnect.createFbCheckFile();
        }
        return 0;
    }

    /**
     * Commands 10 and 11 are tested before the instance null check, so enabling and disabling work
     * even before a manager exists; every other command needs OfflineNotificationManager.instance
     * and returns its result.
     */
    public static int notificationEvent(int command, long triggerTime, long expireTime, char messageChars[], char tagChars[])
    {
        if(command == 11)
        {
            // Disabling stores 0 in the cached flag, saves it, and then shuts the manager down.
            OfflineNotificationManager.cachedEnabled = 0;
            OfflineNotificationManager.saveEnabled();
            OfflineNotificationManager.shutdown();
        }
        else if(command == 10)
        {
            OfflineNotificationManager.cachedEnabled = 1;
            OfflineNotificationManager.saveEnabled();
            // Enabling starts the manager with GameLet.instance as its Context.
            OfflineNotificationManager.ensureStarted(GameLet.instance);
        }
        else if(OfflineNotificationManager.instance == null)
        {
            GameDebug.logWarning("Notification mgr null.");
        }
        else
        {
            return OfflineNotificationManager.instance.handleCommand(command, triggerTime, expireTime, messageChars, tagChars);
        }
        return 0;
    }

    public static int facebookEvent(int cmd, int arg, byte data[], char text[])
    {
        return FacebookConnect.handleNativeCall(cmd, arg, data, text);
    }

    public static byte[] pushEvent(int cmd, int arg, byte data[])
    {
        return AirmailState.handleEvent(cmd, arg, data);
    }
}
