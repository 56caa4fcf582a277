/*
 * Video player view that drives an Android MediaPlayer on this SurfaceView's holder, tracking the
 * player in currentState and the caller's request in targetState. The values used here are -1 for
 * error, 0 for idle, 1 for preparing, 3 for started and 4 for paused, and isInPlaybackState
 * accepts any value except -1, 0 and 1. setVideoURI stores the URI and calls openVideo, which
 * builds a player only once both a URI and a surfaceHolder exist. start, pause and seekTo record
 * requests that cannot be applied yet. Volume comes from the static volumeScale, or 0 when MP3
 * audio is disabled.
 */
package com.nordanix.android;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class ModifiedVideoView
    extends SurfaceView
{
    public static void setVolumeScale(int volume)
    {
        // Divides by 10, so 7 gives 0.7F and values above 10 give a gain above 1; because the
        // field is static the value applies to every view, and it takes effect at the next start
        // call.
        volumeScale = volume / 10F;
    }

    public ModifiedVideoView(Context context)
    {
        super(context);
        tag = "VideoView";
        currentState = 0;
        targetState = 0;
        surfaceHolder = null;
        mediaPlayer = null;
        oemMusicWasPlaying = false;
        videoSizeChangedListener = new VideoSizeListener(this);
        internalPreparedListener = new InternalPreparedListener(this);
        internalCompletionListener = new InternalCompletionListener(this);
        internalErrorListener = new InternalErrorListener(this);
        bufferingUpdateListener = new BufferingUpdateListener(this);
        surfaceCallback = new SurfaceCallback(this);
        this.context = context;
        initVideoView();
    }

    public ModifiedVideoView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
        this.context = context;
        initVideoView();
    }

    public ModifiedVideoView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        tag = "VideoView";
        currentState = 0;
        targetState = 0;
        surfaceHolder = null;
        mediaPlayer = null;
        oemMusicWasPlaying = false;
        videoSizeChangedListener = new VideoSizeListener(this);
        internalPreparedListener = new InternalPreparedListener(this);
        internalCompletionListener = new InternalCompletionListener(this);
        internalErrorListener = new InternalErrorListener(this);
        bufferingUpdateListener = new BufferingUpdateListener(this);
        surfaceCallback = new SurfaceCallback(this);
        this.context = context;
        initVideoView();
    }

    /**
     * Resets the video size to 0 so onMeasure falls back to default sizing until real dimensions
     * arrive, and makes the view focusable and requests focus.
     */
    private void initVideoView()
    {
        videoWidth = 0;
        videoHeight = 0;
        getHolder().addCallback(surfaceCallback);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        currentState = 0;
        targetState = 0;
    }

    /**
     * clearTarget true also clears targetState. openVideo passes false, so a pending start or pause
     * survives a reopen.
     */
    void releaseMediaPlayer(boolean clearTarget)
    {
        if(mediaPlayer != null)
        {
            // reset comes before release, and currentState returns to idle only when a player
            // existed.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = 0;
            if(clearTarget)
                targetState = 0;
        }
    }

    void openVideo()
    {
        // Returns silently until both the URI and the surface holder are known.
        if(videoUri == null || surfaceHolder == null) {
            return;
        } else {
            // Broadcasts a pause command to the music service before the new player is created.
            Intent intent = new Intent("com.android.music.musicservicecommand");
            intent.putExtra("command", "pause");
            context.sendBroadcast(intent);
            releaseMediaPlayer(false);
            try
            {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnPreparedListener(internalPreparedListener);
                mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
                duration = -1;
                mediaPlayer.setOnCompletionListener(internalCompletionListener);
                mediaPlayer.setOnErrorListener(internalErrorListener);
                mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
                startDelay = 0;
                mediaPlayer.setDataSource(context, videoUri);
                mediaPlayer.setDisplay(surfaceHolder);
                // The OEM music check is read before clearOemMusicFlag is called, and
                // SoundManager.instance must be set at this point.
                oemMusicWasPlaying = SoundManager.isOemMusicPlaying();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                SoundManager.instance.clearOemMusicFlag();
                mediaPlayer.setScreenOnWhilePlaying(true);
                // prepareAsync returns at once, so the state becomes 1 (preparing) here, and start
                // and seekTo do not yet treat the player as usable.
                mediaPlayer.prepareAsync();
                currentState = 1;
                clearPendingState();
            } catch (IOException e) {
                Log.w(tag, "Unable to open content: " + videoUri, e);
                currentState = -1;
                targetState = -1;
                internalErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            } catch (IllegalArgumentException e) {
                Log.w(tag, "Unable to open content: " + videoUri, e);
                currentState = -1;
                targetState = -1;
                internalErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    private void clearPendingState()
    {
    }

    private static float getVolume()
    {
        // Returns 0 when MP3 audio is disabled, otherwise volumeScale, which is 0.3F by default.
        return !SoundManager.instance.isMp3Enabled() ? 0.0F : volumeScale;
    }

    private boolean isInPlaybackState()
    {
        return mediaPlayer != null && currentState != -1 && currentState != 0 && currentState != 1;
    }

    /**
     * While the player is not ready, the position is kept in seekWhenPrepared instead of being
     * applied; a direct seek clears that pending value.
     */
    public void seekTo(int msec)
    {
        if(isInPlaybackState())
        {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else
        {
            seekWhenPrepared = msec;
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener)
    {
        completionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener)
    {
        errorListener = listener;
    }

    public void setVideoURI(Uri uri)
    {
        videoUri = uri;
        // Discards any pending seek left from the previous video.
        seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    public void setVideoPath(String path)
    {
        setVideoURI(Uri.parse(path));
    }

    public void stopPlayback()
    {
        // Unlike releaseMediaPlayer, this stops the player before releasing it and also clears
        // targetState.
        if(mediaPlayer != null)
        {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = 0;
            targetState = 0;
        }
    }

    public void start()
    {
        // Volume is applied on every start, so a changed volumeScale or MP3 setting takes effect
        // here; targetState becomes 3 even when the player isn't ready.
        if(isInPlaybackState())
        {
            mediaPlayer.setVolume(getVolume(), getVolume());
            mediaPlayer.start();
            currentState = 3;
        }
        targetState = 3;
    }

    public void pause()
    {
        // Only a playing player is paused, but the pause request is still recorded in targetState.
        if(isInPlaybackState() && mediaPlayer.isPlaying())
        {
            mediaPlayer.pause();
            currentState = 4;
        }
        targetState = 4;
    }

    public int getCurrentPosition()
    {
        if(isInPlaybackState())
            return mediaPlayer.getCurrentPosition();
        else
            return 0;
    }

    public boolean isPlaying()
    {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean isKeyCodeSupported;
        if(keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_CALL && keyCode != KeyEvent.KEYCODE_ENDCALL)
            isKeyCodeSupported = true;
        else
            isKeyCodeSupported = false;
        if(isInPlaybackState() && isKeyCodeSupported)
            ;
        return super.onKeyDown(keyCode, event);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Keeps the video's aspect ratio inside the offered size. For a 640x480 video in 800x800,
        // 640*800 > 800*480, so height becomes 480*800/640 = 600. With no video size yet, the
        // default sizes are used unchanged.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if(videoWidth > 0 && videoHeight > 0)
        {
            if(videoWidth * height > width * videoHeight)
                height = (videoHeight * width) / videoWidth;
            else
            if(videoWidth * height < width * videoHeight)
                width = (videoWidth * height) / videoHeight;
        }
        setMeasuredDimension(width, height);
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        if(isInPlaybackState()) {
       }
       // Touch events are never consumed.
       return false;
    }

    public boolean onTrackballEvent(MotionEvent event)
    {
        if(isInPlaybackState()) {
        }
        // Trackball events are never consumed either.
        return false;
    }

    private Context context;
    String tag;
    private Uri videoUri;
    private int duration;
    SurfaceHolder surfaceHolder;
    MediaPlayer mediaPlayer;
    int videoWidth;
    int videoHeight;
    int surfaceWidth;
    int surfaceHeight;
    MediaPlayer.OnCompletionListener completionListener;
    MediaPlayer.OnPreparedListener preparedListener;
    /**
     * Milliseconds to seek to once playback is possible; 0 means no seek is pending.
     */
    int seekWhenPrepared;
    boolean canPause;
    boolean canSeekBack;
    private boolean oemMusicWasPlaying;
    /**
     * Static default gain of 0.3, replaced by setVolumeScale.
     */
    public static float volumeScale = 0.3F;
    int currentState;
    int targetState;
    MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
    MediaPlayer.OnPreparedListener internalPreparedListener;
    private MediaPlayer.OnCompletionListener internalCompletionListener;
    private MediaPlayer.OnErrorListener internalErrorListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    MediaPlayer.OnErrorListener errorListener;
    SurfaceHolder.Callback surfaceCallback;
    int startDelay;
}
