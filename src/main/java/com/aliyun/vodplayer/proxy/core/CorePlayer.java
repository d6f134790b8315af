/*
 * Wraps one Android MediaPlayer behind the player's own listener interfaces. The constructor hooks
 * each MediaPlayer callback to a private handler, which updates local state and then forwards to
 * whichever IAliyunVodPlayer listener is set. A stream goes through setDataSource and then
 * prepareAsync. handlePrepared then marks it prepared, applies the stored scaling mode and start
 * position, and tells the prepared listener; reset and errors clear the prepared flag again.
 * Getters ask MediaPlayer only while prepared and give 0 otherwise. Volume, speed and scaling mode
 * are kept in fields so they can be applied again when a new source or state allows.
 */
package com.aliyun.vodplayer.proxy.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.SystemClock;
import android.view.Surface;

import com.alivc.player.VcPlayerLog;
import com.aliyun.clientinforeport.AlivcEventPublicParam;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.aliyun.vodplayer.proxy.flow.playinfo.model.PlayInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 播放器核心: 交给 Android 的 MediaPlayer 播放。它的信息码换成播放器的: 3 首帧、101/102 开始/结束缓冲、
 * 105 缓冲进度。MediaPlayer 没有对应功能的设置(缓存、缓冲时长、超时、镜像、旋转、附加参数、解密信息)接受但不生效。
 */
public class CorePlayer {
    private static final String TAG = CorePlayer.class.getSimpleName();
    /**
     * Shared by every instance; it gates only the debug log of info events, while errors are
     * logged regardless.
     */
    private static boolean nativeLog = false;

    /**
     * Created once per instance and reused across sources through reset; destroy releases it, and
     * after that it must not be used.
     */
    private final MediaPlayer player = new MediaPlayer();
    private IAliyunVodPlayer.OnInfoListener infoListener;
    private IAliyunVodPlayer.OnErrorListener errorListener;
    private IAliyunVodPlayer.OnPreparedListener preparedListener;
    private IAliyunVodPlayer.OnCompletionListener completionListener;
    private IAliyunVodPlayer.OnStoppedListener stoppedListener;
    private IAliyunVodPlayer.OnSeekCompleteListener seekCompleteListener;
    private IAliyunVodPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    private IAliyunVodPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
    private IAliyunVodPlayer.OnCircleStartListener circleStartListener;

    /**
     * The last source URL, kept so snapShot can open the same stream on its own.
     */
    private String url;
    /**
     * Kept so setDataSource and surfaceChanged can attach it again after the player is reset.
     */
    private Surface surface;
    private boolean sourceSet;
    /**
     * True only between the prepared callback and the next setDataSource, reset or error; the
     * getters and setScalingMode check it.
     */
    private boolean prepared;
    /**
     * Set between MediaPlayer's buffering start and end events; only while it is set are buffering
     * updates also sent as info 105.
     */
    private boolean buffering;
    private boolean circlePlay;
    /** The seek to the start position is the player's own; its completion is not reported. */
    private boolean startSeek;
    private int startPosition;
    /**
     * Last percentage from onBufferingUpdate, 0 to 100, used to estimate the buffered position.
     */
    private int bufferPercent;
    /**
     * MediaPlayer's own constant, which is 1 for fit; setScalingMode stores the caller's value
     * plus one.
     */
    private int scalingMode = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT;
    private float volume = 1f;
    /**
     * Stored even while paused and applied by applySpeed on the next start.
     */
    private float speed = 1f;
    /**
     * prepareStart is taken in prepareAsync, and prepareMs is the time elapsed up to onPrepared,
     * read back as property 18001.
     */
    private long prepareStart;
    private double prepareMs;

    public CorePlayer(Context context) {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                handlePrepared();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handleCompletion();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Cleared first so the getters return 0 instead of querying a player in the error
                // state.
                prepared = false;
                reportError(what, extra, "MediaPlayer error " + what + ", " + extra);
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Only buffering start and end are renumbered, to 101 and 102; every other code,
                // such as rendering start, reaches the listener unchanged.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    buffering = true;
                    what = 101;
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    buffering = false;
                    what = 102;
                }
                notifyInfo(what, extra);
                return true;
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferPercent = percent;
                if (bufferingUpdateListener != null) {
                    bufferingUpdateListener.onBufferingUpdate(percent);
                }
                // Progress always goes to the buffering listener, and also goes out as info 105
                // with the percent while a buffering stall is open.
                if (buffering) {
                    notifyInfo(105, percent);
                }
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                // One seek completion is swallowed after the start-position seek; any later
                // completion, including the loop's seek to 0, reaches the listener.
                if (startSeek) {
                    startSeek = false;
                } else if (seekCompleteListener != null) {
                    seekCompleteListener.onSeekComplete();
                }
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (videoSizeChangedListener != null) {
                    videoSizeChangedListener.onVideoSizeChanged(width, height);
                }
            }
        });
    }

    public static void enableNativeLog() {
        nativeLog = true;
    }

    public static void disableNativeLog() {
        nativeLog = false;
    }

    private void notifyInfo(int what, int extra) {
        if (nativeLog) {
            VcPlayerLog.d(TAG, "info " + what + ", " + extra);
        }
        if (infoListener != null) {
            infoListener.onInfo(what, extra);
        }
    }

    private void reportError(int what, int extra, String msg) {
        VcPlayerLog.e(TAG, msg);
        if (errorListener != null) {
            errorListener.onError(what, extra, msg);
        }
    }

    private void handlePrepared() {
        prepared = true;
        // Time elapsed since prepareAsync; a start at 10000 and a callback at 10450 on the elapsed
        // clock gives 450 ms.
        prepareMs = SystemClock.elapsedRealtime() - prepareStart;
        // Applied here because setScalingMode only stores the mode until the stream is prepared.
        player.setVideoScalingMode(scalingMode);
        // A start position set before preparing is used once: the seek is flagged so its
        // completion stays silent, and the position is cleared so the next source starts at 0
        // unless it is set again.
        if (startPosition > 0) {
            startSeek = true;
            player.seekTo(startPosition);
            startPosition = 0;
        }
        // The prepared listener is told once the seek has been issued, not once it completes.
        if (preparedListener != null) {
            preparedListener.onPrepared();
        }
    }

    private void handleCompletion() {
        // Looping restarts from 0 here rather than through MediaPlayer's own looping, so each
        // restart can be announced to the circle-start listener, and the completion listener is
        // not called.
        if (circlePlay) {
            player.seekTo(0);
            player.start();
            if (circleStartListener != null) {
                circleStartListener.onCircleStart();
            }
        } else if (completionListener != null) {
            completionListener.onCompletion();
        }
    }

    /**
     * A URL the player can't open is reported to the error listener, and prepareAsync then does nothing.
     */
    public void setDataSource(PlayInfo playInfo, String securityInfo) {
        // Stored before the try, so the error message can name it and snapShot still sees it when
        // opening fails.
        url = playInfo.getUrl();
        prepared = false;
        try {
            // MediaPlayer accepts a data source only in its idle state, so it is reset first; this
            // drops any previous stream without telling the stopped listener.
            player.reset();
            player.setDataSource(url);
            // The stored surface and volume are applied again so they carry over to the new
            // source.
            player.setSurface(surface);
            player.setVolume(volume, volume);
            sourceSet = true;
        } catch (IOException | RuntimeException e) {
            sourceSet = false;
            reportError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO, "cannot open " + url + ": " + e);
        }
    }

    public void prepareAsync() {
        // Guarding on sourceSet keeps MediaPlayer from being prepared in the idle state, where
        // prepareAsync throws.
        if (sourceSet) {
            prepareStart = SystemClock.elapsedRealtime();
            player.prepareAsync();
        }
    }

    public void start() {
        // Speed is applied on each start because setPlaySpeed only stores it while not playing.
        player.start();
        applySpeed();
    }

    public void resume() {
        // Same as start, so a stored speed is applied again.
        start();
    }

    public void pause() {
        player.pause();
    }

    public void seekTo(int ms) {
        // Unlike the start-position seek, this seek is reported to the seek-complete listener when
        // it finishes.
        player.seekTo(ms);
    }

    /**
     * Where the next prepared stream starts.
     */
    public void setStartPosition(int ms) {
        // handlePrepared uses it only when it is greater than 0 and then clears it, so it covers a
        // single prepare.
        startPosition = ms;
    }

    /**
     * Stops the stream; the stopped listener hears of it when one was open.
     */
    public void reset() {
        // Captured before clearing, so the stopped listener fires only when a prepared stream is
        // stopped, not on a reset of an idle or failed source.
        boolean wasOpen = prepared;
        player.reset();
        prepared = false;
        sourceSet = false;
        buffering = false;
        // Zeroed so getBufferingPosition gives 0 until new buffering updates arrive.
        bufferPercent = 0;
        if (wasOpen && stoppedListener != null) {
            stoppedListener.onStopped();
        }
    }

    public void destroy() {
        player.release();
    }

    public void setCirclePlay(boolean circlePlay) {
        this.circlePlay = circlePlay;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        player.setVolume(volume, volume);
    }

    public float getVolume() {
        return volume;
    }

    public void setPlaySpeed(float speed) {
        this.speed = speed;
        // While not playing, the speed is only stored; the next start applies it.
        if (player.isPlaying()) {
            applySpeed();
        }
    }

    /**
     * Android's player starts playing when it is given a speed, so the speed is applied only while it plays.
     */
    private void applySpeed() {
        if (speed != 1f) {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    /**
     * The ordinal of VideoScalingMode: 0 fit, 1 fit with cropping.
     */
    public void setScalingMode(int mode) {
        // Maps 0 to MediaPlayer's fit (1) and 1 to fit with cropping (2); before prepare it is
        // only stored, and handlePrepared applies it.
        scalingMode = mode + 1;
        if (prepared) {
            player.setVideoScalingMode(scalingMode);
        }
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        player.setSurface(surface);
    }

    public void surfaceChanged() {
        // Attaches again the surface last given to setSurface.
        player.setSurface(surface);
    }

    public int getCurrentPosition() {
        // Gives 0 before prepare, after reset or after an error, without querying MediaPlayer.
        return prepared ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public int getBufferingPosition() {
        // A percentage of the duration, multiplied as long: 40 percent of 250000 ms is 100000 ms,
        // and at 100 percent an int product would overflow for durations above 21474836 ms.
        return (int) ((long) bufferPercent * getDuration() / 100);
    }

    public int getVideoWidth() {
        return prepared ? player.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return prepared ? player.getVideoHeight() : 0;
    }

    /**
     * The frame at the current position, read from the stream; null when it can't be read.
     */
    public Bitmap snapShot() {
        // No source has been set, so there is nothing to open.
        if (url == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Opens the stream a second time, with no extra headers, apart from the playing
            // MediaPlayer.
            retriever.setDataSource(url, new HashMap<String, String>());
            // The position is in ms and the retriever takes microseconds, so 2500 ms becomes
            // 2500000.
            return retriever.getFrameAtTime(getCurrentPosition() * 1000L);
        } catch (RuntimeException e) {
            return null;
        } finally {
            // Released on every path, so the retriever's resources are freed even when reading the
            // frame fails.
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    /**
     * 10003 play speed, 18001 time the last prepare took (ms); any other key gives the default.
     */
    public double getDoubleProperty(int key, double defaultValue) {
        if (key == 10003) {
            return speed;
        }
        return key == 18001 ? prepareMs : defaultValue;
    }

    /**
     * 20005 buffered ms ahead of the position; any other key gives the default.
     */
    public long getLongProperty(int key, long defaultValue) {
        // The buffered position minus the current position, never below 0: 100000 buffered at
        // 120000 played gives 0, not -20000.
        return key == 20005 ? Math.max(0, getBufferingPosition() - getCurrentPosition()) : defaultValue;
    }

    public void setCacheConfig(boolean enabled, String path, int maxDurationS, long maxSizeMB) {
        // Android's player has no counterpart for this setting.
    }

    public void setMaxBufferDuration(int ms) {
        // Android's player has no counterpart for this setting.
    }

    public void setNetworkTimeout(int ms) {
        // Android's player has no counterpart for this setting.
    }

    public void setMirrorMode(IAliyunVodPlayer.VideoMirrorMode mode) {
        // Android's player has no counterpart for this setting.
    }

    public void setRotate(IAliyunVodPlayer.VideoRotate rotate) {
        // Android's player has no counterpart for this setting.
    }

    public void setExtraParams(Map<String, Object> params) {
        // Android's player has no counterpart for this setting.
    }

    public void setPublicParam(AlivcEventPublicParam publicParam) {
        // Android's player has no counterpart for this setting.
    }

    public void setInfoListener(IAliyunVodPlayer.OnInfoListener l) {
        infoListener = l;
    }

    public void setErrorListener(IAliyunVodPlayer.OnErrorListener l) {
        errorListener = l;
    }

    public void setPreparedListener(IAliyunVodPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    public void setCompletionListener(IAliyunVodPlayer.OnCompletionListener l) {
        completionListener = l;
    }

    public void setStoppedListener(IAliyunVodPlayer.OnStoppedListener l) {
        stoppedListener = l;
    }

    public void setPcmDataListener(IAliyunVodPlayer.OnPcmDataListener l) {
        // Android's player gives no PCM data, so this listener is never called.
    }

    public void setSeekCompleteListener(IAliyunVodPlayer.OnSeekCompleteListener l) {
        seekCompleteListener = l;
    }

    public void setBufferingUpdateListener(IAliyunVodPlayer.OnBufferingUpdateListener l) {
        bufferingUpdateListener = l;
    }

    public void setVideoSizeChangedListener(IAliyunVodPlayer.OnVideoSizeChangedListener l) {
        videoSizeChangedListener = l;
    }

    public void setCircleStartListener(IAliyunVodPlayer.OnCircleStartListener l) {
        circleStartListener = l;
    }
}
