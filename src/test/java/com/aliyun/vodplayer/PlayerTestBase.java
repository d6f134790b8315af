/*
 * Shared fixture: before each test it starts the stub API and makes Android's player shadow treat
 * every source as 10 000 ms long. It also builds a VodPlayerImpl on the Robolectric application,
 * with every listener appending a short token to events. Tests move time themselves: waitUntil
 * alternates idling the main looper with real sleeps until a condition holds, while play idles a
 * fixed span. ShadowCorePlayer replaces three CorePlayer setters so they append to the static
 * handed list. The source builders return vid, STS and play-auth sources carrying the stub's
 * credentials.
 */
package com.aliyun.vodplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.media.AliyunVidSource;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer.VideoMirrorMode;
import com.aliyun.vodplayer.media.IAliyunVodPlayer.VideoRotate;
import com.aliyun.vodplayer.proxy.VodPlayerImpl;
import com.aliyun.vodplayer.proxy.core.CorePlayer;
import com.aliyun.vodplayer.proxy.flow.sts.StsPlayAuthRequest;
import com.aliyun.vodplayer.utils.BaseRequest;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import vodstub.VodApiStub;

/**
 * A player with every listener logging into events, the stub video API running, and every stream
 * known to Android's player shadow as 10 s long. The settings Android's player has no counterpart
 * for (cache, mirror, rotation) are logged into handed as the core player is given them.
 */
@Config(shadows = PlayerTestBase.ShadowCorePlayer.class, instrumentedPackages = "com.aliyun.vodplayer.proxy.core")
public abstract class PlayerTestBase {
    protected Application app;
    protected VodPlayerImpl player;
    protected VodApiStub stub;
    /**
     * A new list for each test instance; listeners only ever append to it, and tests clear it when
     * they need a clean slate.
     */
    protected final List<String> events = new ArrayList<>();
    /**
     * Static because the shadow class cannot reach a test instance; it is cleared in setUpPlayer
     * since it outlives each test.
     */
    protected static final List<String> handed = new ArrayList<>();

    /**
     * instrumentedPackages lets Robolectric shadow CorePlayer, which is not an Android class, so
     * these three calls log to handed instead of running.
     */
    @Implements(CorePlayer.class)
    public static class ShadowCorePlayer {
        @Implementation
        protected void setCacheConfig(boolean enabled, String path, int maxDurationS, long maxSizeMB) {
            handed.add("cache " + enabled + " " + path);
        }

        @Implementation
        protected void setMirrorMode(VideoMirrorMode mode) {
            handed.add(String.valueOf(mode));
        }

        @Implementation
        protected void setRotate(VideoRotate rotate) {
            handed.add(String.valueOf(rotate));
        }
    }

    @Before
    public void setUpPlayer() throws Exception {
        handed.clear();
        stub = VodApiStub.start();
        app = RuntimeEnvironment.getApplication();
        // Robolectric's MediaInfo takes the duration (10 000 ms) and the preparation delay (100
        // ms), so prepare completes only after 100 ms of idled looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10_000, 100));
        player = new VodPlayerImpl(app);
        player.setOnPreparedListener(() -> events.add("prepared"));
        player.setOnAutoPlayListener(() -> events.add("autoPlay"));
        player.setOnCompletionListener(() -> events.add("completion"));
        player.setOnStoppedListner(() -> events.add("stopped"));
        player.setOnSeekCompleteListener(() -> events.add("seekComplete"));
        player.setOnRePlayListener(() -> events.add("replay"));
        player.setOnCircleStartListener(() -> events.add("circleStart"));
        // Error events keep only the code; quality failures keep the code and the message, which
        // the controls test compares word for word.
        player.setOnErrorListener((code, extra, msg) -> events.add("error " + code));
        player.setOnChangeQualityListener(new IAliyunVodPlayer.OnChangeQualityListener() {
            @Override
            public void onChangeQualitySuccess(String quality) {
                events.add("quality " + quality);
            }

            @Override
            public void onChangeQualityFail(int code, String msg) {
                events.add("qualityFail " + code + " " + msg);
            }
        });
    }

    protected void waitFor(String event) {
        waitUntil(() -> events.contains(event));
    }

    /**
     * The condition is checked before any idling, so one that is already true returns without
     * moving time. Each round then advances the main looper 10 ms and sleeps 10 ms of real time
     * for work on other threads, until 15 s of wall-clock time have passed.
     */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Advances only simulated main-looper time, with no real wait, so work on other threads does
     * not get time to finish here.
     */
    protected static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The region must match the one the stub answers; the error tests change it to get 4001.
     */
    protected static AliyunVidSource vidSource(String vid, String quality) {
        AliyunVidSource source = new AliyunVidSource();
        source.setVid(vid);
        source.setAcId("LTAIvodStubKey");
        source.setAcKey("vodStubSecret");
        source.setDomainRegion("cn-shanghai");
        source.setQuality(quality, false);
        return source;
    }

    /**
     * The STS key and secret differ from the vid-source pair; the token is a parameter so callers
     * can choose it.
     */
    protected static AliyunVidSts vidSts(String vid, String token) {
        AliyunVidSts sts = new AliyunVidSts();
        sts.setVid(vid);
        sts.setAcId("STS.vodStubKey");
        sts.setAkSceret("vodStubStsSecret");
        sts.setSecurityToken(token);
        return sts;
    }

    /**
     * A play auth for the video, had from the stub with the STS key.
     */
    protected AliyunPlayAuth playAuth(String vid, String quality) {
        // A one-element array lets the anonymous listener hand its result back to this method.
        String[] auth = new String[1];
        AliyunVidSts sts = vidSts(vid, "vodStubStsToken");
        StsPlayAuthRequest request = new StsPlayAuthRequest(app, vid, sts.getAcId(), sts.getAkSceret(), sts.getSecurityToken(),
                new BaseRequest.OnRequestListener<String>() {
                    @Override
                    public void onSuccess(String result, String requestId) {
                        auth[0] = result;
                    }

                    @Override
                    public void onFail(int code, String msg, String requestId) {
                        // A failed request throws from inside the listener, which fails the
                        // calling test.
                        throw new AssertionError(msg);
                    }
                });
        // auth[0] is read as soon as get() returns, which relies on the request running on this
        // thread rather than a background one.
        request.setRuninThread(false);
        request.get();
        AliyunPlayAuth.AliyunPlayAuthBuilder builder = new AliyunPlayAuth.AliyunPlayAuthBuilder();
        builder.setVid(vid);
        builder.setPlayAuth(auth[0]);
        builder.setQuality(quality);
        return builder.build();
    }
}
