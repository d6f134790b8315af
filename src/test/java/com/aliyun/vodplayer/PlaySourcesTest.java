/*
 * Each test builds one kind of source, prepares the shared player from PlayerTestBase, and waits
 * for a named event. It then checks the media info, the chosen quality and the state. Local
 * sources get their metadata from Robolectric's shadow retriever. Expected sizes are read from the
 * stub server's media files, so the tests follow those files rather than fixed numbers.
 */
package com.aliyun.vodplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.media.MediaMetadataRetriever;

import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunMediaInfo;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.media.IAliyunVodPlayer.PlayerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;

/**
 * Each kind of source reaches onPrepared with the media info the source holds.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaySourcesTest extends PlayerTestBase {

    /**
     * The path is relative to the working directory. File.length gives 0 for a missing file, so
     * the size asserts then expect 0.
     */
    private static long stubFile(String name) {
        return new File("stubs/server/vod/media/" + name).length();
    }

    @Test
    public void localFilePlaysWithItsMetadataAndAutoPlay() throws Exception {
        File video = File.createTempFile("clip", ".mp4");
        // The file only has to exist. Its 16 zero bytes are never parsed, because the duration and
        // title come from the shadow metadata registered below under the same path.
        Files.write(video.toPath(), new byte[16]);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_TITLE, "本地视频");
        AliyunLocalSource source = new AliyunLocalSource();
        source.setSource(video.getPath());
        source.setCoverPath("/sdcard/cover.jpg");
        // With autoPlay on, the player starts after preparing, so the events are prepared then
        // autoPlay and the state is Started.
        player.setAutoPlay(true);

        player.prepareAsync(source);
        waitFor("autoPlay");

        AliyunMediaInfo info = player.getMediaInfo();
        assertEquals("本地视频", info.getTitle());
        assertEquals(10000, info.getDuration());
        assertEquals("/sdcard/cover.jpg", info.getPostUrl());
        // The test expects "OD" as the quality of a local file.
        assertEquals("OD", player.getCurrentQuality());
        assertEquals(PlayerState.Started, player.getPlayerState());
        assertEquals("[prepared, autoPlay]", events.toString());
    }

    @Test
    public void urlTakesItsTitleFromThePath() {
        AliyunLocalSource source = new AliyunLocalSource();
        // The title is the last path segment without the query: ".../media/v1-hd.mp4?auth=1" gives
        // "v1-hd.mp4".
        source.setSource("https://vod.cn-shanghai.aliyuncs.com/media/v1-hd.mp4?auth=1");
        player.prepareAsync(source);
        waitFor("prepared");
        assertEquals("v1-hd.mp4", player.getMediaInfo().getTitle());
        // Without autoPlay the player stays Prepared.
        assertEquals(PlayerState.Prepared, player.getPlayerState());
    }

    @Test
    public void vidPlaysTheMediaProcessingAnswer() {
        player.prepareAsync(vidSource("v1", "SD"));
        waitFor("prepared");

        AliyunMediaInfo info = player.getMediaInfo();
        assertEquals(10000, info.getDuration());
        assertEquals(stubFile("v1-hd.mp4"), info.getSize("HD"));
        assertEquals("[HD, SD]", info.getQualities().toString());
        // The test expects no title for a vid source.
        assertNull(info.getTitle());
        // The requested SD quality is the one that plays, and the player's duration matches the
        // media info.
        assertEquals("SD", player.getCurrentQuality());
        assertEquals(10000, player.getDuration());
    }

    @Test
    public void vidStsGetsAPlayAuthThenPlays() {
        AliyunVidSts sts = vidSts("v2", "vodStubStsToken");
        sts.setQuality("HD", true);
        player.prepareAsync(sts);
        waitFor("prepared");

        AliyunMediaInfo info = player.getMediaInfo();
        assertEquals("夏装上新", info.getTitle());
        assertEquals("v2", info.getVideoId());
        assertEquals(6000, info.getDuration());
        assertEquals(stubFile("v2-ld.mp4"), info.getSize("LD"));
        // The cover URL comes from the answer for v2.
        assertEquals("https://vod.cn-shanghai.aliyuncs.com/media/v2.png", info.getPostUrl());
        assertEquals("HD", player.getCurrentQuality());
    }

    @Test
    public void playAuthPlaysTheNearestQuality() {
        // LD is requested, but the test expects SD to be played and sized from v1-sd.m3u8.
        player.prepareAsync(playAuth("v1", "LD"));
        waitFor("prepared");

        assertEquals("春季新品直播回放", player.getMediaInfo().getTitle());
        assertEquals(stubFile("v1-sd.m3u8"), player.getMediaInfo().getSize("SD"));
        assertEquals("SD", player.getCurrentQuality());
    }
}
