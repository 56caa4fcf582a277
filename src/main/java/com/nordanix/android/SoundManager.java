/*
 * Plays streamed PCM through one AudioTrack and MP3 files through a MediaPlayer, and also drives
 * the vibrator. The last-built instance becomes the static instance. At construction it records
 * whether other device music is active. While that flag is set and ignoreOemMusic is false, MP3s
 * are refused and PCM writes become silence. startPcmPlayback creates the track, applies the 0..10
 * volume and re-enables MP3. writePcm feeds the track, and stopPcm releases it. MP3 volume is kept
 * per side in 0..1, and ducking limits each non-silent side to 0.1.
 */
package com.nordanix.android;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Vibrator;

import java.io.File;
import java.io.FileInputStream;

public class SoundManager {
   public static SoundManager instance = null;
   private AudioTrack audioTrack = null;
   public Vibrator vibrator = null;
   private int bufferedBytes = 0;
   public byte[] buffer = null;
   public byte[] zeroBuffer = null;
   public AudioManager audioManager = null;
   public boolean ignoreOemMusic = false;
   public boolean oemMusicPlaying = false;
   public int savedVolume = 0;
   private int bitDepth = -1;
   private int channels = -1;
   private int sampleRate = -1;
   /**
    * Defaults to 5 on the 0..10 scale. ShooterU devices force 10.
    */
   private int volumeLevel = 5;
   private MediaPlayer mediaPlayer = null;
   private String currentMp3Path = null;
   private boolean mp3Paused = false;
   private boolean mp3Allowed = true;
   private float leftVolume = 0.5F;
   private float rightVolume = 0.5F;
   private boolean duckVolume = false;

   public SoundManager() {
      // Assigned before readOemMusicState, which reads through instance.audioManager.
      instance = this;
      if(DeviceProfile.isShooterU()) {
         this.volumeLevel = 10;
      }

      if(this.vibrator == null) {
         this.vibrator = (Vibrator)GameLet.instance.getSystemService("vibrator");
      }

      this.readOemMusicState();
   }

   /**
    * Clamps both sides to 0..1 before use. While ducked, a side above 0 plays at 0.1 and a side at
    * 0 stays silent. For example, 0.7 plays at 0.1.
    */
   private void applyMp3Volume() {
      if(this.leftVolume < 0.0F) {
         this.leftVolume = 0.0F;
      } else if(this.leftVolume > 1.0F) {
         this.leftVolume = 1.0F;
      }

      if(this.rightVolume < 0.0F) {
         this.rightVolume = 0.0F;
      } else if(this.rightVolume > 1.0F) {
         this.rightVolume = 1.0F;
      }

      if(this.mediaPlayer != null) {
         if(this.duckVolume) {
            this.mediaPlayer.setVolume(this.leftVolume <= 0.0F?0.0F:0.1F, this.rightVolume <= 0.0F?0.0F:0.1F);
         } else {
            this.mediaPlayer.setVolume(this.leftVolume, this.rightVolume);
         }

      }
   }

   /**
    * Only channel 0 acts, and it lowers both sides by 0.1. Other channel values change nothing,
    * but the clamp and apply still run. Float steps can overshoot below zero, which the clamp
    * catches.
    */
   public void decreaseVolume(int channel) {
      if(channel == 0) {
         this.leftVolume -= 0.1F;
      }

      if(channel == 0) {
         this.rightVolume -= 0.1F;
      }

      this.applyMp3Volume();
   }

   public void disableMp3() {
      this.mp3Allowed = false;
      this.stopMp3();
   }

   public void enableMp3() {
      this.mp3Allowed = true;
      this.resumeMp3();
   }

   /**
    * Needs a constructed instance, because it reads through the static field.
    */
   public static boolean isOemMusicPlaying() {
      return instance.oemMusicPlaying;
   }

   public boolean isMp3Enabled() {
      return this.mp3Allowed;
   }

   public boolean isMp3Playing() {
      return this.mediaPlayer == null?false:this.mediaPlayer.isPlaying();
   }

   /**
    * Sampled only when called, here from the constructor. The flag remains set until
    * clearOemMusicFlag runs.
    */
   private void readOemMusicState() {
      if(this.audioManager == null) {
         this.audioManager = (AudioManager)GameLet.instance.getSystemService("audio");
      }

      this.oemMusicPlaying = instance.audioManager.isMusicActive();
      if(this.oemMusicPlaying) {
         // The music stream's volume is saved only while other music is active.
         this.savedVolume = instance.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      }

   }

   public void clearOemMusicFlag() {
      this.oemMusicPlaying = false;
   }

   public void increaseVolume(int channel) {
      if(channel == 0) {
         this.leftVolume += 0.1F;
      }

      if(channel == 0) {
         this.rightVolume += 0.1F;
      }

      this.applyMp3Volume();
   }

   public void maxVolume(int channel) {
      if(channel == 0) {
         this.leftVolume = 1.0F;
      }

      if(channel == 0) {
         this.rightVolume = 1.0F;
      }

      this.applyMp3Volume();
   }

   public void muteVolume(int channel) {
      if(channel == 0) {
         this.leftVolume = 0.0F;
      }

      if(channel == 0) {
         this.rightVolume = 0.0F;
      }

      this.applyMp3Volume();
   }

   public void pauseMp3() {
      if(this.mediaPlayer != null && !this.mp3Paused) {
         this.mediaPlayer.pause();
         this.mp3Paused = true;
      }

   }

   /**
    * MP3 is paused only when a PCM track exists. resumePcm mirrors this.
    */
   public void pausePcm() {
      if(this.audioTrack != null) {
         this.audioTrack.pause();
         this.pauseMp3();
      }

   }

   /**
    * A different file, or no player, is refused while MP3 is disabled. The same file with a player
    * that is not playing is restarted from the beginning, and one already playing is left alone.
    */
   public void playMp3(String filename, boolean loop) {
      if(isOemMusicPlaying() && !this.ignoreOemMusic) {
         GameDebug.logWarning("Attempted to play an MP3 while OEM music playing.");
      } else {
         if(FileUtils.nullToDefault(this.currentMp3Path).equals(filename) && this.mediaPlayer != null) {
            if(this.mediaPlayer.isPlaying()) {
               GameDebug.logWarning("Attempted to play an MP3 already playing.");
               return;
            }
         } else if(!this.mp3Allowed) {
            return;
         }

         this.stopMp3();
         // stopMp3 runs before the lookup, so a missing file still stops the current track.
         File soundFile = FileUtils.findFile(filename);
         if(soundFile == null) {
            GameDebug.logWarning("Sound file not found on any of the potential paths. (local and SD)");
         } else {
            FileInputStream stream = null;
            try {
               stream = new FileInputStream(soundFile);
               this.mediaPlayer = new MediaPlayer();
               this.mediaPlayer.setDataSource(stream.getFD());
               this.mediaPlayer.prepare();
               this.mediaPlayer.setLooping(loop);
               this.mediaPlayer.setVolume(this.leftVolume, this.rightVolume);
               this.mediaPlayer.start();
               this.currentMp3Path = filename;
            } catch (Exception e) {
               GameDebug.logError("MP3 playing failed. Maybe file\'s corrupt? TODO: Should delete file, have user re-download?\nExists: " + soundFile.exists() + " Filename: " + soundFile.getAbsolutePath(), e);
               // A failed prepare releases the player and leaves no path, so the next play call
               // retries from scratch.
               if(this.mediaPlayer != null) {
                  this.mediaPlayer.release();
               }

               this.mediaPlayer = null;
               this.currentMp3Path = null;
            } finally {
               // The player keeps its own copy of the descriptor.
               if(stream != null) {
                  try {
                     stream.close();
                  } catch (Exception e) {
                  }
               }
            }
         }
      }

   }

   /**
    * With no player, this only clears the paused flag. It never resumes while MP3 is disabled.
    */
   public void resumeMp3() {
      if(this.mediaPlayer == null) {
         this.mp3Paused = false;
      } else if(this.mp3Allowed && this.mp3Paused) {
         this.mediaPlayer.start();
         this.mp3Paused = false;
      }

   }

   public void resumePcm() {
      if(this.audioTrack != null) {
         this.audioTrack.play();
         this.resumeMp3();
      }

   }

   /**
    * Playback restarts after the seek unless the track is paused.
    */
   public void seekMp3(int msec) {
      if(this.mediaPlayer != null) {
         this.mediaPlayer.seekTo(msec);
         if(!this.mp3Paused) {
            this.mediaPlayer.start();
         }
      }

   }

   /**
    * Allocated once. Later sizes are ignored. zeroBuffer matches the first size and supplies the
    * silence that writePcm uses.
    */
   public byte[] getPcmBuffer(int sizeInBytes) {
      if(this.buffer == null) {
         this.buffer = new byte[sizeInBytes];
         this.zeroBuffer = new byte[sizeInBytes];
         FileUtils.clearBytes(this.zeroBuffer);
      }

      return this.buffer;
   }

   /**
    * ModifiedVideoView receives the raw 0..10 value. For example, 5 gives 5 * 1.0 / 10 = 0.5, and
    * 12 gives 1.2, which is logged and capped at the maximum. While ducked, both sides play at 0.1
    * unless the volume is 0.
    */
   public void setVolume(int value) {
      if(DeviceProfile.isShooterU()) {
         value = 10;
      }

      this.volumeLevel = value;
      ModifiedVideoView.setVolumeScale(value);
      if(this.audioTrack != null) {
         // The game passes volume on a 0..10 scale.
         float volume = value * AudioTrack.getMaxVolume() / 10.0F;
         if(volume > AudioTrack.getMaxVolume()) {
            GameDebug.logWarning("WARNING: Volume higher than max. Either a floating point error or game doesn\'t represent volume between 0 and 10.");
            GameDebug.logWarning("val=" + volume + "    max=" + AudioTrack.getMaxVolume());
            volume = AudioTrack.getMaxVolume();
         }

         if(this.duckVolume) {
            this.audioTrack.setStereoVolume(volume <= 0.0F?0.0F:0.1F, volume <= 0.0F?0.0F:0.1F);
         } else {
            this.audioTrack.setStereoVolume(volume, volume);
         }

      }
   }

   /**
    * Sets both sides to value / 100. For example, 50 gives 0.5, and values above 100 are clamped
    * to 1 by applyMp3Volume.
    */
   public void setVolumePercent(int value) {
      byte maxVolume = 100;
      float vol = (float)value / (float)maxVolume;
      this.rightVolume = vol;
      this.leftVolume = this.rightVolume;
      this.applyMp3Volume();
   }

   /**
    * Runs only while no track exists, so a later call with another format is ignored until stopPcm
    * releases the track.
    */
   public void startPcmPlayback(int bitDepth, int channelCount, int sampleRate) {
      if(this.audioTrack == null) {
         this.bitDepth = bitDepth;
         this.channels = channelCount;
         this.sampleRate = sampleRate;
         int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
         // Any depth other than 16 is treated as 8-bit.
         if(channelCount == 2) {
            channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
         }

         int format = AudioFormat.ENCODING_PCM_8BIT;
         if(bitDepth == 16) {
            format = AudioFormat.ENCODING_PCM_16BIT;
         }

         // Twice the minimum size the platform reports for this format.
         int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, format) * 2;
         this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, format, bufferSize, AudioTrack.MODE_STREAM);
         this.setVolume(this.volumeLevel);
         // Re-allows MP3 and resumes a paused track.
         this.enableMp3();
         this.audioTrack.setPlaybackPositionUpdateListener(new PcmPositionListener(this));
         // The listener is notified each time another 2048 frames have played.
         this.audioTrack.setPositionNotificationPeriod(2048);
      }

   }

   /**
    * Blocks resumeMp3 and new files until enableMp3 runs.
    */
   public void stopAllAudio() {
      this.pauseMp3();
      this.mp3Allowed = false;
   }

   public void stopMp3() {
      if(this.mediaPlayer == null) {
         this.mp3Paused = false;
      } else {
         this.mediaPlayer.stop();
         this.mediaPlayer.release();
         this.mediaPlayer = null;
         this.mp3Paused = false;
      }

   }

   public void stopPcm() {
      this.stopAllAudio();
      if(this.audioTrack != null) {
         this.audioTrack.stop();
         this.audioTrack.release();
         this.audioTrack = null;
      }

   }

   /**
    * When on is true it vibrates for durationMs milliseconds, and otherwise it cancels any
    * vibration.
    */
   public void vibrate(boolean on, int durationMs) {
      if(on) {
         this.vibrator.vibrate(durationMs);
      } else {
         this.vibrator.cancel();
      }

   }

   public void writePcm(byte[] pcmData, int sizeInBytes) {
      if(this.buffer == null) {
         // Adopts the caller's array when getPcmBuffer was never called.
         this.buffer = pcmData;
      }

      if(this.audioTrack != null) {
         byte[] data = pcmData;
         // Write silence while other music is playing on the device.
         if(isOemMusicPlaying() && !this.ignoreOemMusic) {
            data = this.zeroBuffer;
         }

         // Adds each write's returned count to the running total.
         this.bufferedBytes += this.audioTrack.write(data, 0, sizeInBytes);
      }

   }
}
