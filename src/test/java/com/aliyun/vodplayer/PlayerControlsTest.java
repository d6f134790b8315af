/*
 * Drives a prepared VodPlayerImpl through its control calls and checks the player state, the
 * position and the ordered listener events each call leaves behind. Playback time moves only while
 * the main looper is idled, either by play() or inside waitFor(). Positions are therefore measured
 * against the 10 000 ms stream set up by PlayerTestBase. The quality tests prepare from a vid
 * source or a play auth served by the stub API. The last test reads handed to see which settings
 * reach the core player and when.
 */
package com.aliyun.vodplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.IAliyunVodPlayer.PlayerState;
import com.aliyun.vodplayer.media.IAliyunVodPlayer.VideoMirrorMode;
import com.aliyun.vodplayer.media.IAliyunVodPlayer.VideoRotate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.HashMap;

/**
 * Controls and state, quality changes, settings.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest extends PlayerTestBase {
    /**
     * Served as a plain local source; the settings test also registers a snapshot frame under this
     * same string.
     */
    private static final String URL = "https://vod.cn-shanghai.aliyuncs.com/media/v1-hd.mp4";

    /**
     * Prepares from the URL and blocks until the prepared event arrives; the player is left
     * unstarted, so each caller decides when to start it.
     */
    private void prepareUrl() {
        AliyunLocalSource source = new AliyunLocalSource();
        source.setSource(URL);
        player.prepareAsync(source);
        waitFor("prepared");
    }

    @Test
    public void controlsMoveTheStateAndReachTheirListeners() {
        prepareUrl();
        // The state table refuses Pause in Prepared, so this call leaves the state unchanged.
        player.pause();
        assertEquals(PlayerState.Prepared, player.getPlayerState());

        player.start();
        play(2000);
        assertEquals(PlayerState.Started, player.getPlayerState());
        // Two seconds of idled looper time move the position by about the same amount; the third
        // argument allows 50 ms either way.
        assertEquals(2000, player.getCurrentPosition(), 50);

        player.pause();
        // Idling while paused must not move the position, so it stays near 2000.
        play(1000);
        assertEquals(PlayerState.Paused, player.getPlayerState());
        assertEquals(2000, player.getCurrentPosition(), 50);
        // Resume raises no event of its own; only the seek completion is logged.
        player.resume();
        player.seekTo(5000);
        waitFor("seekComplete");
        assertEquals(PlayerState.Started, player.getPlayerState());
        assertTrue(player.getCurrentPosition() >= 5000);

        player.stop();
        assertEquals(PlayerState.Stopped, player.getPlayerState());
        assertFalse(player.isPlaying());
        // The table refuses Seek in Stopped, yet replay still starts at 4000 ms or later, so the
        // requested position survives the stop.
        player.seekTo(4000);
        player.replay();
        waitFor("replay");
        assertEquals(PlayerState.Started, player.getPlayerState());
        assertTrue(player.getCurrentPosition() >= 4000);

        // Starting at 4000 ms or later, 7000 ms more runs past the 10 000 ms end, so the state is
        // Completed and the position stops exactly at the duration.
        play(7000);
        assertEquals(PlayerState.Completed, player.getPlayerState());
        assertEquals(10000, player.getCurrentPosition());
        // Release resets the state to Idle and the position to 0, and it fires a second stopped
        // event after completion.
        player.release();
        assertEquals(PlayerState.Idle, player.getPlayerState());
        assertEquals(0, player.getCurrentPosition());
        // No autoPlay event appears, because this player is started explicitly.
        assertEquals("[prepared, seekComplete, stopped, replay, completion, stopped]", events.toString());
    }

    @Test
    public void circlePlayStartsAgainAtTheEnd() {
        // Circle play is switched on before prepare, so the looping rule is already in force when
        // the stream starts.
        player.setCirclePlay(true);
        prepareUrl();
        player.start();
        // 10 500 ms passes the 10 000 ms end by 500 ms, so a looped stream is back under 1000 ms
        // and no completion is logged.
        play(10500);
        assertTrue(events.contains("circleStart"));
        assertFalse(events.contains("completion"));
        assertEquals(PlayerState.Started, player.getPlayerState());
        assertTrue(player.getCurrentPosition() < 1000);
    }

    @Test
    public void changeQualitySwitchesAtThePositionOrRefuses() {
        // No player exists before prepare, so this request fails at once with code 1, the first
        // entry in the event list.
        player.changeQuality("SD");
        player.prepareAsync(vidSource("v1", "HD"));
        waitFor("prepared");
        player.start();
        play(3000);

        // The expected list shows a stopped event just before quality SD, so the switch passes
        // through a stop and then resumes at or after 3000 ms.
        player.changeQuality("SD");
        waitFor("quality SD");
        assertEquals("SD", player.getCurrentQuality());
        assertEquals(PlayerState.Started, player.getPlayerState());
        assertTrue(player.getCurrentPosition() >= 3000);

        // Asking for the current quality fails with code 3. After stop, the state refuses
        // ChangeQuality, so asking for HD fails with code 2.
        player.changeQuality("SD");
        player.stop();
        player.changeQuality("HD");
        assertEquals("[qualityFail 1 播放器还未创建, prepared, stopped, quality SD, qualityFail 3 清晰度相同，不切换, "
                + "stopped, qualityFail 2 当前状态不能切换清晰度]", events.toString());
    }

    @Test
    public void changeQualityWithANewPlayAuth() {
        player.prepareAsync(playAuth("v1", "HD"));
        waitFor("prepared");
        player.start();
        play(2000);

        // The new play auth names HD, but the switch target is SD, and SD is what the player
        // reports afterwards.
        player.changeQuality("SD", playAuth("v1", "HD"));
        waitFor("quality SD");
        assertEquals("SD", player.getCurrentQuality());
        assertTrue(player.getCurrentPosition() >= 2000);

        player.changeQuality("SD", playAuth("v1", "HD"));
        // Only the switch back to HD is awaited; the outcome of the repeated SD request is not
        // checked.
        player.changeQuality("HD");
        waitFor("quality HD");
    }

    @Test
    public void settingsAndGettersGiveBackWhatWasSet() {
        prepareUrl();
        // Robolectric's retriever shadow returns this 4×3 frame for the URL at time 0, so the
        // snapshot must come back 3 pixels high.
        ShadowMediaMetadataRetriever.addFrame(URL, new HashMap<>(), 0, Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
        assertEquals(3, player.snapShot().getHeight());
        player.start();
        player.setVolume(80);
        assertEquals(80, player.getVolume());
        player.setMuteMode(true);
        // Muting makes getVolume report 0 even though 80 was set just before.
        assertEquals(0, player.getVolume());
        player.setPlaySpeed(1.5f);
        // The speed is read back through the debug info map, as the string 1.5 under the
        // plybk-rate key.
        assertEquals("1.5", player.getAllDebugInfo().get("plybk-rate"));
        player.setScreenBrightness(40);
        assertEquals(40, player.getScreenBrightness());
    }

    @Test
    public void mirrorRotateAndCacheReachTheCorePlayerAgainOnPrepare() {
        // Mirror and rotation are set before any core player exists, so they can only reach it
        // during prepare.
        player.setRenderMirrorMode(VideoMirrorMode.VIDEO_MIRROR_MODE_HORIZONTAL);
        player.setRenderRotate(VideoRotate.ROTATE_90);
        prepareUrl();
        player.setPlayingCache(true, "/sdcard/cache", 300, 100);
        player.replay();
        waitFor("replay");
        // Prepare hands mirror, rotation and a disabled cache. setPlayingCache hands the cache at
        // once, and replay hands only the cache again, not mirror or rotation.
        assertEquals("[VIDEO_MIRROR_MODE_HORIZONTAL, ROTATE_90, cache false null, cache true /sdcard/cache, cache true /sdcard/cache]",
                handed.toString());
    }
}
