/*
 * Tracks the current PlayerState, starting at Idle, and answers whether an action is allowed in
 * it. setState accepts any state without checking the move, so canDo holds the only rules here.
 */
package com.aliyun.vodplayer.proxy;

import com.aliyun.vodplayer.media.IAliyunVodPlayer.PlayerState;

import java.util.EnumSet;

/**
 * 播放器状态，以及每个状态下允许的操作。
 */
public class PlayerStateMachine {

    public enum StateAction {Prepare, Start, Pause, Seek, Stop, ChangeQuality, Release}

    /**
     * A new machine starts in Idle, where only Prepare and Release are allowed.
     */
    private PlayerState state = PlayerState.Idle;

    public PlayerState getState() {
        return state;
    }

    public void setState(PlayerState state) {
        this.state = state;
    }

    /**
     * Start also resumes; a completed play is started again through replay, and a seek there is
     * kept for the next prepare.
     */
    public boolean canDo(StateAction action) {
        // Example: in Paused, Start, Seek, ChangeQuality, Stop and Release are allowed but Pause
        // and Prepare are not; in Completed only Prepare, Stop and Release are.
        switch (action) {
            case Prepare:
                return EnumSet.of(PlayerState.Idle, PlayerState.Stopped, PlayerState.Completed, PlayerState.Error,
                        PlayerState.Replay, PlayerState.ChangeQuality).contains(state);
            case Start:
                return state == PlayerState.Prepared || state == PlayerState.Paused;
            case Pause:
                return state == PlayerState.Started;
            case Seek:
            case ChangeQuality:
                return EnumSet.of(PlayerState.Prepared, PlayerState.Started, PlayerState.Paused).contains(state);
            case Stop:
                return EnumSet.of(PlayerState.Prepared, PlayerState.Started, PlayerState.Paused, PlayerState.Completed,
                        PlayerState.Error).contains(state);
            // Only Release reaches here; it is refused only when already Released.
            default:
                return state != PlayerState.Released;
        }
    }
}
