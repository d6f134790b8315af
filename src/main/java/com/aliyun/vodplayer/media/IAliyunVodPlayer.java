/*
 * Contract for a VOD player: one prepareAsync overload per source type, playback controls,
 * rendering and network settings, state and media queries, and one setter per listener interface.
 * PlayerStateMachine tracks a PlayerState from this interface and decides which controls each
 * state allows. For example, start is allowed only in Prepared or Paused.
 */
package com.aliyun.vodplayer.media;

import android.graphics.Bitmap;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.aliyun.clientinforeport.AlivcEventPublicParam;
import com.aliyun.vodplayer.R;

import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * 点播播放器: 播放本地文件/URL、vid、vid+STS 或播放凭证，控制播放、切换清晰度和各项设置。
 */
public interface IAliyunVodPlayer {

    /**
     * States read by PlayerStateMachine.canDo; Released refuses every action, including another
     * release.
     */
    enum PlayerState {Idle, Prepared, Started, Paused, Stopped, Completed, Replay, ChangeQuality, Error, Released}

    enum VideoMirrorMode {VIDEO_MIRROR_MODE_NONE, VIDEO_MIRROR_MODE_HORIZONTAL, VIDEO_MIRROR_MODE_VERTICAL}

    enum VideoRotate {ROTATE_0, ROTATE_90, ROTATE_180, ROTATE_270}

    enum VideoScalingMode {VIDEO_SCALING_MODE_SCALE_TO_FIT, VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING}

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnAutoPlayListener {
        void onAutoPlayStarted();
    }

    interface OnFirstFrameStartListener {
        void onFirstFrameStart();
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnStoppedListener {
        void onStopped();
    }

    interface OnErrorListener {
        void onError(int code, int extra, String msg);
    }

    interface OnInfoListener {
        void onInfo(int what, int extra);
    }

    interface OnLoadingListener {
        void onLoadStart();

        void onLoadEnd();

        void onLoadProgress(int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete();
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(int percent);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(int width, int height);
    }

    interface OnCircleStartListener {
        void onCircleStart();
    }

    interface OnRePlayListener {
        void onReplaySuccess();
    }

    interface OnPcmDataListener {
        void onPcmData(byte[] pcmData, int size);
    }

    interface OnChangeQualityListener {
        /** String resource ids of the refusal texts; the codes are 3, 1 and 2. */
        int MSG_SAME_QUALITY = R.string.alivc_same_quality;
        int MSG_NO_PALYER = R.string.alivc_no_player;
        int MSG_PLAYER_STATE_WRONG = R.string.alivc_player_state_wrong;

        void onChangeQualitySuccess(String finalQuality);

        void onChangeQualityFail(int code, String msg);
    }

    /**
     * PlayerStateMachine allows prepare in Idle, Stopped, Completed, Error, Replay and
     * ChangeQuality, so a playing or paused player is not prepared again.
     */
    void prepareAsync(AliyunLocalSource localSource);

    void prepareAsync(AliyunVidSource vidSource);

    void prepareAsync(AliyunVidSts vidSts);

    void prepareAsync(AliyunPlayAuth playAuth);

    /**
     * Allowed by PlayerStateMachine only in Prepared or Paused, which makes it the resume path
     * too.
     */
    void start();

    /**
     * Allowed only in Started.
     */
    void pause();

    void resume();

    /**
     * Allowed in Prepared, Started, Paused, Completed and Error.
     */
    void stop();

    void reset();

    void replay();

    /**
     * Allowed in every state except Released.
     */
    void release();

    /**
     * ms is a position in milliseconds; seeking is allowed in Prepared, Started and Paused.
     */
    void seekTo(int ms);

    /**
     * Allowed in the same three states as seek: Prepared, Started and Paused.
     */
    void changeQuality(String quality);

    void changeQuality(String quality, AliyunPlayAuth playAuth);

    void setAutoPlay(boolean autoPlay);

    void setCirclePlay(boolean circle);

    void setDisplay(SurfaceHolder holder);

    void setSurface(Surface surface);

    void surfaceChanged();

    void setVolume(int volume);

    int getVolume();

    void setMuteMode(boolean mute);

    void setPlaySpeed(float speed);

    void setScreenBrightness(int brightness);

    int getScreenBrightness();

    void setVideoScalingMode(VideoScalingMode mode);

    void setRenderMirrorMode(VideoMirrorMode mode);

    void setRenderRotate(VideoRotate rotate);

    void setPlayingCache(boolean enabled, String saveDir, int maxDuration, long maxSize);

    void setMaxBufferDuration(int maxBufferDuration);

    void setNetworkTimeout(int mstimeout);

    void setThreadExecutorService(ExecutorService threadExecutorService);

    void setPublicParam(AlivcEventPublicParam publicParam);

    void setUiPlayer(boolean isUiPlayer);

    void enableNativeLog();

    void disableNativeLog();

    Bitmap snapShot();

    Map<String, String> getAllDebugInfo();

    boolean isPlaying();

    /**
     * The current state; PlayerStateMachine.canDo shows what each state allows.
     */
    PlayerState getPlayerState();

    long getCurrentPosition();

    long getDuration();

    int getBufferingPosition();

    int getVideoWidth();

    int getVideoHeight();

    String getCurrentQuality();

    AliyunMediaInfo getMediaInfo();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnAutoPlayListener(OnAutoPlayListener listener);

    void setOnFirstFrameStartListener(OnFirstFrameStartListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnStoppedListner(OnStoppedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnLoadingListener(OnLoadingListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnCircleStartListener(OnCircleStartListener listener);

    void setOnRePlayListener(OnRePlayListener listener);

    void setOnPcmDataListener(OnPcmDataListener listener);

    void setOnChangeQualityListener(OnChangeQualityListener listener);
}
