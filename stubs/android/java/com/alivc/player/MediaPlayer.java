package com.alivc.player;

/**
 * Stand-in for the player SDK's MediaPlayer type (the SDK can't be had here): the listener
 * interfaces and scaling modes that AliVcMediaPlayer takes.
 */
public interface MediaPlayer {

    enum VideoScalingMode { VIDEO_SCALING_MODE_SCALE_TO_FIT, VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING }

    interface MediaPlayerPreparedListener { void onPrepared(); }

    interface MediaPlayerPcmDataListener { void onPcmData(byte[] data, int size); }

    interface MediaPlayerCircleStartListener { void onCircleStart(); }

    interface MediaPlayerFrameInfoListener { void onFrameInfoListener(); }

    interface MediaPlayerErrorListener { void onError(int code, String msg); }

    interface MediaPlayerCompletedListener { void onCompleted(); }

    interface MediaPlayerSeekCompleteListener { void onSeekCompleted(); }

    interface MediaPlayerStoppedListener { void onStopped(); }

    interface MediaPlayerBufferingUpdateListener { void onBufferingUpdateListener(int percent); }
}
