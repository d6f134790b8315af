/*
 * Feeds failing sources into prepareAsync and checks that exactly one error event with the
 * expected code arrives and nothing else. It then checks that a good source still prepares on the
 * same player. The failures come from the stub API (unknown vid, wrong secret, one-shot bad
 * replies, another region), from malformed play auths, and from Android's player shadow refusing a
 * URL.
 */
package com.aliyun.vodplayer;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.media.AliyunVidSource;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.media.IAliyunVodPlayer.PlayerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

/**
 * Each failing source reaches onError with the code its flow gives (AliyunErrorCode: 4003 no
 * source, 4004 service error, 4005 bad data, 4001 no network), and the player can prepare again.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerErrorsTest extends PlayerTestBase {

    /**
     * Events are cleared first and compared as a whole list, so a stray prepared event or a second
     * error makes the assertion fail.
     */
    private void expectError(Runnable prepare, String error) {
        events.clear();
        prepare.run();
        waitUntil(() -> !events.isEmpty());
        assertEquals("[" + error + "]", events.toString());
    }

    @Test
    public void requestFailuresReachOnErrorWithTheirCodes() {
        // The cast selects the vid-source overload for the null argument.
        expectError(() -> player.prepareAsync((AliyunVidSource) null), "error 4003");
        expectError(() -> player.prepareAsync(vidSource("v9", "HD")), "error 4004");
        AliyunVidSts wrongKey = vidSts("v1", "vodStubStsToken");
        wrongKey.setAkSceret("wrongSecret");
        expectError(() -> player.prepareAsync(wrongKey), "error 4004");
        // replyOnce makes the stub answer the next request with this body; an empty body and
        // truncated JSON both give 4005.
        stub.replyOnce("");
        expectError(() -> player.prepareAsync(vidSource("v1", "HD")), "error 4005");
        stub.replyOnce("{\"PlayInfoList\": ");
        expectError(() -> player.prepareAsync(vidSource("v1", "HD")), "error 4005");
        AliyunVidSource elsewhere = vidSource("v1", "HD");
        elsewhere.setDomainRegion("cn-beijing");
        // Every other source here uses cn-shanghai; asking for cn-beijing gives 4001.
        expectError(() -> player.prepareAsync(elsewhere), "error 4001");

        AliyunPlayAuth.AliyunPlayAuthBuilder builder = new AliyunPlayAuth.AliyunPlayAuthBuilder();
        // This play auth is valid base64 of JSON that holds only an AccessKeyId, and it gives
        // 4005, the same code as text that is not base64 at all.
        builder.setPlayAuth(Base64.encodeToString("{\"AccessKeyId\": 1}".getBytes(), Base64.NO_WRAP));
        expectError(() -> player.prepareAsync(builder.build()), "error 4005");
        builder.setPlayAuth("not base64");
        expectError(() -> player.prepareAsync(builder.build()), "error 4005");

        // Prepare must still succeed after all the failures above, so none of them leaves the
        // player stuck.
        player.prepareAsync(vidSource("v1", "HD"));
        waitFor("prepared");
    }

    @Test
    public void aStreamThePlayerCannotOpenGivesItsErrorAndPrepareWorksAgain() {
        String url = "https://vod.cn-shanghai.aliyuncs.com/media/gone.mp4";
        // The shadow throws this IOException when the URL is opened, which surfaces as code 1 and
        // the Error state.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("404"));
        AliyunLocalSource source = new AliyunLocalSource();
        source.setSource(url);
        expectError(() -> player.prepareAsync(source), "error 1");
        assertEquals(PlayerState.Error, player.getPlayerState());

        // Error allows Prepare in the state table, so a fresh source prepares normally.
        player.prepareAsync(vidSource("v1", "HD"));
        waitFor("prepared");
    }
}
