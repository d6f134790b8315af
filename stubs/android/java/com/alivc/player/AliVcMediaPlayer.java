package com.alivc.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceView;

/**
 * Stand-in for the player SDK's AliVcMediaPlayer (its native engine can't be had here):
 * hands every call on to Android's own android.media.MediaPlayer. Frame info is reported after
 * the first play() of each prepare and after each seek; Android's player gives no PCM data and no
 * circle-start event, so those listeners are never called.
 */
public class AliVcMediaPlayer implements MediaPlayer {

    private final SurfaceView surfaceView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private android.media.MediaPlayer player;
    private Surface surface;
    private VideoScalingMode scalingMode = VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT;
    private boolean prepared;
    private boolean firstFrame;
    private int bufferPercent;
    private MediaPlayerPreparedListener preparedListener;
    private MediaPlayerFrameInfoListener frameInfoListener;
    private MediaPlayerErrorListener errorListener;
    private MediaPlayerCompletedListener completedListener;
    private MediaPlayerSeekCompleteListener seekCompleteListener;
    private MediaPlayerStoppedListener stoppedListener;
    private MediaPlayerBufferingUpdateListener bufferingUpdateListener;

    public AliVcMediaPlayer(Context context, SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public void prepareToPlay(String url) {
        if (player == null) {
            player = new android.media.MediaPlayer();
            player.setOnPreparedListener(mp -> {
                prepared = true;
                player.setVideoScalingMode(scalingMode == VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT
                        ? android.media.MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT
                        : android.media.MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                if (preparedListener != null) preparedListener.onPrepared();
            });
            player.setOnCompletionListener(mp -> {
                if (completedListener != null) completedListener.onCompleted();
            });
            player.setOnSeekCompleteListener(mp -> {
                if (seekCompleteListener != null) seekCompleteListener.onSeekCompleted();
                frameInfo();
            });
            player.setOnBufferingUpdateListener((mp, percent) -> {
                bufferPercent = percent;
                if (bufferingUpdateListener != null) bufferingUpdateListener.onBufferingUpdateListener(percent);
            });
            player.setOnErrorListener((mp, what, extra) -> {
                prepared = false;
                error(what, "what=" + what + " extra=" + extra);
                return true;
            });
        } else {
            player.reset();
        }
        prepared = false;
        firstFrame = true;
        bufferPercent = 0;
        try {
            player.setDataSource(url);
            Surface s = surface != null ? surface : surfaceView.getHolder().getSurface();
            if (s != null && s.isValid()) player.setSurface(s);
            player.prepareAsync();
        } catch (Exception e) {
            error(android.media.MediaPlayer.MEDIA_ERROR_IO, e.toString());
        }
    }

    private void error(int code, String msg) {
        if (errorListener != null) errorListener.onError(code, msg);
    }

    private void frameInfo() {
        handler.post(() -> {
            if (frameInfoListener != null) frameInfoListener.onFrameInfoListener();
        });
    }

    public void play() {
        if (!prepared) return;
        player.start();
        if (firstFrame) {
            firstFrame = false;
            frameInfo();
        }
    }

    public void pause() {
        if (prepared && player.isPlaying()) player.pause();
    }

    /** Android's reset() stops from any state; prepareToPlay starts again from there. */
    public void stop() {
        if (player == null) return;
        player.reset();
        prepared = false;
        if (stoppedListener != null) stoppedListener.onStopped();
    }

    public void seekTo(int msec) {
        if (prepared) player.seekTo(msec);
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public int getBufferPosition() {
        return getDuration() * bufferPercent / 100;
    }

    public void setVideoScalingMode(VideoScalingMode mode) {
        scalingMode = mode;
    }

    public void setVideoSurface(Surface surface) {
        this.surface = surface;
        if (player != null) player.setSurface(surface);
    }

    /** Android's player follows the surface's new size by itself. */
    public void setSurfaceChanged() {
    }

    public void releaseVideoSurface() {
        setVideoSurface(null);
    }

    public void destroy() {
        if (player != null) player.release();
        player = null;
        prepared = false;
    }

    /** The engine here writes no native log. */
    public void disableNativeLog() {
    }

    public void setPreparedListener(MediaPlayerPreparedListener l) { preparedListener = l; }

    public void setFrameInfoListener(MediaPlayerFrameInfoListener l) { frameInfoListener = l; }

    public void setErrorListener(MediaPlayerErrorListener l) { errorListener = l; }

    public void setCompletedListener(MediaPlayerCompletedListener l) { completedListener = l; }

    public void setSeekCompleteListener(MediaPlayerSeekCompleteListener l) { seekCompleteListener = l; }

    public void setStoppedListener(MediaPlayerStoppedListener l) { stoppedListener = l; }

    public void setBufferingUpdateListener(MediaPlayerBufferingUpdateListener l) { bufferingUpdateListener = l; }

    /** Android's player gives no PCM data: never called. */
    public void setPcmDataListener(MediaPlayerPcmDataListener l) {
    }

    /** Android's player reports no loop start: never called. */
    public void setCircleStartListener(MediaPlayerCircleStartListener l) {
    }
}
