package com.nordanix.android;

/**
 * Static methods called from native code. Each one routes a command code to a Java handler. For
 * query commands, 1 means true and 0 means false or not handled.
 */
public class GluJNICallback
{

    public static int adEvent(int msgID, int i, byte abyte0[])
    {
        return AdManager.handleCommand(msgID, i, abyte0);
    }

    public static int mpEvent(int msgID, int i, byte abyte0[], char achar[])
    {
        return PlatformBridge.dispatch(msgID, i, abyte0, achar);
    }

    public static int gnsEvent(int msgID, int i, byte abyte0[], char achar[])
    {
        return GlobalNavView2.handleCommand(msgID, i, abyte0, achar);
    }

    public static int iapEvent(int msgID, int msgID1, byte abyte0[])
    {
        return IapManager.onIapEvent(msgID, msgID1, abyte0);
    }

    public static char[] iapGetter(int command, byte abyte0[])
    {
        return IapManager.getIapValue(command, abyte0);
    }

    public static int gameCenterEvent(int command, int msgID1, int msgID2)
    {
        // Deprecated entry point. It still forwards, but it logs a warning on every call.
        GameDebug.logWarning("gameCenterEvent() is deprecated. Please switch to communityEvent(), achievementEvent(), leaderboardEvent()");
        return OpenFeintBridge.instance.handleEvent(command, msgID1, msgID2);
    }

    public static char[] communityEvent(int command, int msgID1, byte abyte0[])
    {
        // Command 7 starts OpenFeint once before forwarding. The flag is set only after
        // initOpenFeint returns, so if that call throws, the next command 7 tries again.
        if(command == 7 && !GameLet.pendingFlag)
        {
            GameDebug.logWarning("OpenFeint initializing...");
            GameLet.instance.postMessage22();
            GameLet.pendingFlag = true;
        }
        return OpenFeintBridge.instance.handleNativeCall(command, msgID1, abyte0);
    }

    public static int achievementEvent(int command, int msgID1, int msgID2, int msgID3)
    {
        return OpenFeintBridge.instance.reportAchievement(command, msgID1, msgID2, msgID3);
    }

    public static int leaderboardEvent(int command, long msgID1, float msgID2)
    {
        return OpenFeintBridge.instance.reportLeaderboard(command, msgID1, msgID2);
    }

    public static byte[] getMPBufferArray(int command, int validSize)
    {
        return PlatformBridge.getBuffer(command, validSize);
    }

    /**
     * Unknown commands return 0. Queries 8, 18, 21 and 25 return 1 for true. Command 13 returns
     * epoch seconds and 22 returns a file age. Each value is matched once, so the out-of-order 15
     * changes nothing.
     */
    public static int systemEvent(int command, int msgID1, byte abyte0[])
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
            NativeBridgeState.deviceSettings.setDeviceFlag(msgID1);
        }
        else if(command == 6)
        {
            FileUtils.showSoftKeyboard(msgID1 == 1);
        }
        else if(command == 7)
        {
            FileUtils.hideSoftKeyboard();
        }
        else if(command == 8)
        {
            // Decoded with the platform default charset. A null payload throws here.
            if(FileUtils.isSpecialResource(new String(abyte0)))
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
            GameLet.instance.openForcedUpgradeUrl(msgID1);
        }
        else if(command == 11)
        {
            GameLet.instance.openUpsellUrl();
        }
        else if(command == 12)
        {
            GameLet.instance.openUrlInternal(new String(abyte0), false, true);
        }
        else if(command == 13)
        {
            // Milliseconds become whole seconds, then int. For example, 1,700,000,000,123 ms gives
            // 1,700,000,000. It stays valid while the seconds are below 2^31-1.
            return (int)(System.currentTimeMillis() / 1000L);
        }
        else if(command == 14)
        {
            GameLet.instance.overlayShown = msgID1 == 1;
        }
        else if(command == 16)
        {
            // Commands 16 and 17 differ only in the view index passed.
            GluCanvasOverlayGroup.instance.positionView(10, msgID1);
        }
        else if(command == 17)
        {
            GluCanvasOverlayGroup.instance.positionView(11, msgID1);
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
            FileUtils.setWakeLock(msgID1 == 1);
        }
        else if(command == 20)
        {
            VirtualCursorView.instance.setCursorActive(msgID1 == 1);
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
        else if(command == 22 && abyte0 != null)
        {
            // The file age is truncated to int seconds.
            return (int)FileUtils.getFileAgeSeconds(new String(abyte0, 0, abyte0.length));
        }
        return 0;
    }

    public static void initAudioPlayback(int msgID, int i, int msgID1)
    {
        GameDebug.logWarning("java initAudioPlayback()");
        // Without a SoundManager, the request is logged and dropped.
        if(SoundManager.instance != null)
        {
            SoundManager.instance.startPcmPlayback(msgID, i, msgID1);
        }
        else
        {
            GameDebug.logWarning("initAudioPlayback() called with DeviceSound instance null.");
        }
    }

    public static byte[] getAudioDataArray(int i)
    {
        // Returns null when no SoundManager exists. The native caller gets null.
        byte abyte0[] = null;
        if(SoundManager.instance != null)
        {
            abyte0 = SoundManager.instance.getPcmBuffer(i);
        }
        else
        {
            GameDebug.logWarning("getAudioDataArray(" + i + ") called with DeviceSound instance null.");
        }
        return abyte0;
    }

    public static int soundEvent(int command, int msgID1, byte abyte0[])
    {
        // With no SoundManager, every command is a no-op returning 0, so command 7 reports nothing
        // playing.
        if(SoundManager.instance == null)
        {
            GameDebug.logWarning("javaSoundEvent() called with DeviceSound instance null.");
        }
        else if(command == 6)
        {
            if(SoundManager.instance != null)
            {
                SoundManager.instance.writePcm(abyte0, msgID1);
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
            // The ignore flag is set only if OEM music is playing at this moment.
            if(SoundManager.isOemMusicPlaying())
            {
                SoundManager.instance.ignoreOemMusic = true;
            }
        }
        else if(command == 5)
        {
            SoundManager.instance.setVolume(msgID1);
        }
        else if(command == 7)
        {
            if(SoundManager.isOemMusicPlaying())
            {
                return 1;
            }
        }
        return 0;
    }

    public static void vibrationEvent(int command, int msgID1)
    {
        if(SoundManager.instance == null)
        {
            GameDebug.logWarning("vibrationEvent() called with DeviceSound instance null.");
        }
        else
        {
            // Any nonzero command is passed as true.
            SoundManager.instance.vibrate(command != 0, msgID1);
        }
    }

    /**
     * Every command here dereferences SoundManager.instance with no check. It must exist before
     * native code sends mp3 commands.
     */
    public static int mp3Event(int command, int msgID1, byte abyte0[])
    {
        if(command == 1)
        {
            // Any nonzero msgID1 is passed as true.
            SoundManager.instance.playMp3(FileUtils.bytesToString(abyte0), msgID1 != 0);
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
            SoundManager.instance.seekMp3(msgID1);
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
            SoundManager.instance.increaseVolume(msgID1);
        }
        else if(command == 9)
        {
            SoundManager.instance.decreaseVolume(msgID1);
        }
        else if(command == 10)
        {
            SoundManager.instance.muteVolume(msgID1);
        }
        else if(command == 11)
        {
            SoundManager.instance.maxVolume(msgID1);
        }
        else if(command == 15)
        {
            SoundManager.instance.setVolumePercent(msgID1);
        }
        else if(command == 16)
        {
            if(SoundManager.instance.isMp3Playing())
            {
                return 1;
            }
        }
        return 0;
    }

    public static int analyticsEvent(byte abyte0[], long msgID, byte abyte1[], char achar[])
    {
        return Analytics.handleEvent(abyte0, msgID, abyte1, achar);
    }

    public static int movieEvent(int command, int msgID1, byte abyte0[])
    {
        // Every command returns 0 until FileUtils reports initialized.
        if(!FileUtils.getInitialized())
        {
            return 0;
        }
        String s = null;
        if(abyte0 != null)
        {
            // Only the file-name part of the payload path is used.
            s = FileUtils.getFileName(new String(abyte0));
        }
        // Before Android 2.2, a separate activity plays the movie. menuOpen tracks it, command 5
        // reports it, and commands 2 and 3 do nothing.
        if(FileUtils.getPreAndroid22())
        {
            if(command == 1)
            {
                boolean flag = DeviceMovieActivity.play(s);
                if(flag)
                {
                    GameLet.instance.menuOpen = true;
                    GameLet.instance.postDismissMessage();
                }
                return flag ? 1 : 0;
            }
            if(command == 5)
            {
                return GameLet.instance.menuOpen ? 1 : 0;
            }
            if(command == 2 || command == 3)
            {
                return 0;
            }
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
                return Features.movieController.isPlaying() ? 1 : 0;
            }
            else if(command == 6)
            {
                // autoPlay is true only for msgID1 == 1.
                Features.movieController.autoPlay = msgID1 == 1;
            }
        }
        return 0;
    }

    public static int voipEvent(int cmd, int msgID1, byte abyte0[], char achar[])
    {
        return VoipBridge.dispatch(cmd, msgID1, abyte0, achar);
    }

    public static int stereoscopyEvent(int cmd, int msgID1, byte abyte0[])
    {
        return Haptics.handleEvent(cmd, msgID1, abyte0);
    }

    public static int tapjoyEvent(int cmd, int msgID1, byte abyte0[], char achar[])
    {
        return CodecDispatch.encode(cmd, msgID1, abyte0, achar);
    }

    public static char[] tapjoyGetString(int cmd)
    {
        return TapjoyAdapter.fetchEventChars(cmd);
    }

    public static int gameSpecificEvent(int command, int msgID1, byte abyte0[])
    {
        // Commands 1 to 3 are accepted but have no effect. Only command 4 acts.
        if(command == 1);
        if(command == 2);
        if(command == 3);
        if(command == 4)
        {
            FacebookConnect.createFbCheckFile();
        }
        return 0;
    }

    public static int notificationEvent(int command, long msgID1, long msgID2, char achar[], char achar1[])
    {
        // Commands 10 and 11 persist the enabled flag before starting or stopping the manager.
        // Every other command needs a running instance.
        if(command == 11)
        {
            OfflineNotificationManager.cachedEnabled = 0;
            OfflineNotificationManager.saveEnabled();
            OfflineNotificationManager.shutdown();
        }
        else if(command == 10)
        {
            OfflineNotificationManager.cachedEnabled = 1;
            OfflineNotificationManager.saveEnabled();
            OfflineNotificationManager.ensureStarted(GameLet.instance);
        }
        else if(OfflineNotificationManager.instance == null)
        {
            GameDebug.logWarning("Notification mgr null.");
        }
        else
        {
            return OfflineNotificationManager.instance.handleCommand(command, msgID1, msgID2, achar, achar1);
        }
        return 0;
    }

    public static int facebookEvent(int cmd, int sessionLength, byte abyte0[], char achar[])
    {
        return FacebookConnect.handleNativeCall(cmd, sessionLength, abyte0, achar);
    }

    public static byte[] pushEvent(int cmd, int msgID1, byte abyte0[])
    {
        return AirmailState.handleEvent(cmd, msgID1, abyte0);
    }
}
