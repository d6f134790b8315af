/*
 * Tests the download side against the stub API. DownloadMediaFlow and DownloadAuthFlow turn a play
 * auth or an STS source into a list of AliyunDownloadMediaInfo entries, and a DownloadTask saves
 * one of them to its save path. Listing results and task callbacks both append to log, and helpers
 * wait until the first entry or a terminal one appears. The manager's refresh callbacks and
 * encrypt path are reset before each test because some tests set them. Downloaded bytes are
 * compared with the files the stub serves from stubs/server/vod/media.
 */
package com.aliyun.vodplayer.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.aliyun.vodplayer.PlayerTestBase;
import com.aliyun.vodplayer.downloader.AliyunDownloadInfoListener;
import com.aliyun.vodplayer.downloader.AliyunDownloadManager;
import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;
import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo.Status;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vodstub.VodApiStub;

/**
 * Listing the downloadable qualities (DownloadMediaFlow, DownloadAuthFlow) and downloading one
 * (DownloadTask -> MediaDownloader -> the Downloader stand-in) against the stub video API, whose
 * videos are "on-normal" (v1), "on-encryption" (v2) and "off" (v3).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends PlayerTestBase {
    /**
     * Synchronized because waitUntil reads it on the test thread while listeners may append from
     * other threads.
     */
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final List<AliyunDownloadMediaInfo> medias = new ArrayList<>();
    /**
     * A successful listing fills medias before logging listed, so medias is complete once
     * waitUntil sees that entry.
     */
    private final DownloadFlowListener flowListener = new DownloadFlowListener() {
        @Override
        public void onSuccess(List<AliyunDownloadMediaInfo> medialist) {
            medias.addAll(medialist);
            log.add("listed");
        }

        @Override
        public void onFail(int code, String reason, String requestId) {
            log.add("error " + code);
        }
    };
    private AliyunDownloadManager manager;

    @Before
    public void setUpManager() {
        manager = AliyunDownloadManager.getInstance(app);
        // These tests set these three values, so they are cleared here to start each test from
        // nulls.
        manager.setRefreshAuthCallback(null);
        manager.setRefreshStsCallback(null);
        manager.setEncryptFilePath(null);
    }

    /**
     * Returns the first log entry, either listed or error followed by the code.
     */
    private String list(AliyunPlayAuth auth) {
        log.clear();
        medias.clear();
        DownloadMediaFlow flow = new DownloadMediaFlow(app, auth);
        flow.setListener(flowListener);
        flow.start();
        waitUntil(() -> !log.isEmpty());
        return log.get(0);
    }

    /**
     * Takes the first entry matching both quality and format; if none matches, it fails with the
     * pair that was asked for.
     */
    private AliyunDownloadMediaInfo media(String quality, String format) {
        for (AliyunDownloadMediaInfo info : medias) {
            if (info.getQuality().equals(quality) && info.getFormat().equals(format)) {
                return info;
            }
        }
        throw new AssertionError(quality + " " + format);
    }

    /**
     * Each callback appends a token; progress and index entries carry their number, so tests can
     * wait for a given percent or segment.
     */
    private DownloadTask task(AliyunDownloadMediaInfo info) {
        DownloadTask task = new DownloadTask(info, app);
        task.setDownloadInfoListener(new AliyunDownloadInfoListener() {
            public void onWait(AliyunDownloadMediaInfo info) {
                log.add("wait");
            }

            public void onStart(AliyunDownloadMediaInfo info) {
                log.add("start");
            }

            public void onProgress(AliyunDownloadMediaInfo info, int percent) {
                log.add("progress " + percent);
            }

            public void onStop(AliyunDownloadMediaInfo info) {
                log.add("stop");
            }

            public void onCompletion(AliyunDownloadMediaInfo info) {
                log.add("completion");
            }

            public void onError(AliyunDownloadMediaInfo info, int code, String msg, String requestId) {
                log.add("error " + code);
            }

            public void onM3u8IndexUpdate(AliyunDownloadMediaInfo info, int index) {
                log.add("index " + index);
            }
        });
        return task;
    }

    /**
     * Waits until completion or any entry containing error, then returns the last entry, so a test
     * sees how the download ended.
     */
    private String download(DownloadTask task) {
        log.clear();
        task.startDownload();
        waitUntil(() -> log.contains("completion") || log.toString().contains("error"));
        return log.get(log.size() - 1);
    }

    /**
     * The path is relative to the working directory, the folder the stub serves media from.
     */
    private static byte[] served(String file) throws IOException {
        return Files.readAllBytes(new File("stubs/server/vod/media", file).toPath());
    }

    @Test
    public void bothFlowsListOneSavedMediaPerDownloadableQuality() {
        // v1 is on-normal, so listing it succeeds.
        assertEquals("listed", list(playAuth("v1", "HD")));
        List<String> found = new ArrayList<>();
        // Each save path is a key in the download preferences whose JSON value begins with the vid
        // and the title.
        String saved = app.getSharedPreferences(DownloadFileUtils.PREFS, Context.MODE_PRIVATE).getAll().toString();
        for (AliyunDownloadMediaInfo info : medias) {
            found.add(info.getQuality() + " " + info.getFormat() + " " + info.getSize() + " " + info.getDuration() + " "
                    + info.getSavePath().substring(app.getFilesDir().getPath().length()));
            assertEquals("春季新品直播回放", info.getTitle());
            assertEquals("https://vod.cn-shanghai.aliyuncs.com/media/v1.png", info.getCoverUrl());
            assertEquals(Status.Prepare, info.getStatus());
            assertTrue(saved.contains(info.getSavePath() + "={\"vid\":\"v1\",\"title\":\"春季新品直播回放\""));
        }
        // Three downloadable entries, each with its size and a 10 000 ms duration.
        assertEquals("[HD mp4 126 10000 /download/v1/HD.mp4, SD mp4 84 10000 /download/v1/SD.mp4,"
                + " SD m3u8 112 10000 /download/v1/SD_m3u8/SD.m3u8]", found.toString());

        log.clear();
        medias.clear();
        // The STS flow first requests a play auth for v2 and then lists as the play-auth flow
        // does; LD comes back unencrypted and HD encrypted.
        DownloadAuthFlow stsFlow = new DownloadAuthFlow(app, vidSts("v2", "vodStubStsToken"));
        stsFlow.setListener(flowListener);
        stsFlow.requestPlayAuth();
        waitUntil(() -> !log.isEmpty());
        assertEquals("listed", log.get(0));
        assertEquals(0, media("LD", "mp4").isEncripted());
        assertEquals(1, media("HD", "mp4").isEncripted());
        assertEquals("夏装上新", media("HD", "mp4").getTitle());
    }

    @Test
    public void aTaskDownloadsItsMediaToTheSavePathAndCancelRemovesIt() throws IOException {
        // Supplies STS credentials for any vid the manager asks about during the downloads below.
        manager.setRefreshStsCallback((vid, quality, format, title, encript) -> vidSts(vid, "vodStubStsToken"));
        list(playAuth("v1", "HD"));
        AliyunDownloadMediaInfo mp4 = media("HD", "mp4");
        DownloadTask task = task(mp4);
        assertEquals("completion", download(task));
        // The task reports wait before start, and it reaches progress 100 before completion.
        assertEquals("wait", log.get(0));
        assertTrue(log.toString(), log.contains("start") && log.contains("progress 100"));
        assertEquals(100, mp4.getProgress());
        assertEquals(Status.Complete, mp4.getStatus());
        assertArrayEquals(served("v1-hd.mp4"), Files.readAllBytes(new File(mp4.getSavePath()).toPath()));

        AliyunDownloadMediaInfo m3u8 = media("SD", "m3u8");
        DownloadTask m3u8Task = task(m3u8);
        assertEquals("completion", download(m3u8Task));
        // Index updates 1 and 2 are logged. The playlist is saved at the save path and segment
        // v1-sd-1.ts sits beside it in the same folder.
        assertTrue(log.toString(), log.contains("index 1") && log.contains("index 2"));
        File folder = new File(m3u8.getSavePath()).getParentFile();
        assertArrayEquals(served("v1-sd.m3u8"), Files.readAllBytes(new File(m3u8.getSavePath()).toPath()));
        assertArrayEquals(served("v1-sd-1.ts"), Files.readAllBytes(new File(folder, "v1-sd-1.ts").toPath()));

        // Cancelling deletes the m3u8 folder with its segments, as well as the mp4 file.
        m3u8Task.cancelDownload();
        task.cancelDownload();
        assertFalse(folder.exists());
        assertFalse(new File(mp4.getSavePath()).exists());
    }

    @Test
    public void stopDownloadStopsARunningDownload() throws Exception {
        // Port 0 takes any free port. The host sends 1000 bytes one every 20 ms, about 20 s in
        // all, so the download is still running when it is stopped.
        HttpsServer slowHost = VodApiStub.httpsServer(0);
        slowHost.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 1000);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < 1000; i++) {
                    out.write(i);
                    out.flush();
                    Thread.sleep(20);
                }
            } catch (IOException | InterruptedException e) {
                // the downloader hung up
            }
        });
        slowHost.start();
        String domain = "127.0.0.1:" + slowHost.getAddress().getPort();
        // Gets a real play auth from the stub, decodes its base64 JSON, points PlayDomain at the
        // slow host and encodes it again, so the media is fetched from that host.
        manager.setRefreshAuthCallback((vid, quality, format, title, encript) -> {
            AliyunPlayAuth.AliyunPlayAuthBuilder builder = new AliyunPlayAuth.AliyunPlayAuthBuilder();
            try {
                JSONObject credential = new JSONObject(new String(Base64.decode(playAuth(vid, quality).getPlayAuth(), 0)));
                builder.setPlayAuth(Base64.encodeToString(credential.put("PlayDomain", domain).toString().getBytes(), 0));
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
            builder.setVid(vid);
            builder.setQuality(quality);
            builder.setFormat(format);
            return builder.build();
        });
        // The listing itself uses an unchanged play auth; only the refresh callback carries the
        // slow domain.
        list(playAuth("v1", "HD"));
        AliyunDownloadMediaInfo mp4 = media("HD", "mp4");
        DownloadTask task = task(mp4);
        log.clear();
        task.startDownload();
        // Progress 1 means at least 1% of the 1000 bytes, so the saved file must hold at least 10
        // bytes and fewer than all 1000.
        waitUntil(() -> log.contains("progress 1"));
        task.stopDownload();
        waitUntil(() -> log.contains("stop"));
        // The host is stopped only after the stop callback, so the task ends because of
        // stopDownload and not a dropped connection.
        slowHost.stop(0);
        assertEquals(Status.Stop, mp4.getStatus());
        assertFalse(log.contains("completion"));
        long saved = new File(mp4.getSavePath()).length();
        assertTrue(saved + " bytes", saved >= 10 && saved < 1000);
    }

    @Test
    public void refusedAndBrokenDownloadsReportTheirErrors() throws IOException {
        // v3 is off, so listing it is refused with 4101.
        assertEquals("error 4101", list(playAuth("v3", "SD")));
        AliyunPlayAuth v1 = playAuth("v1", "SD");
        // The play auth is fetched before replyOnce so the one-shot {} reply lands on the listing
        // request, which then fails with 4005. An empty play auth gives 4006.
        stub.replyOnce("{}");
        assertEquals("error 4005", list(v1));
        assertEquals("error 4006", list(new AliyunPlayAuth.AliyunPlayAuthBuilder().build()));

        list(playAuth("v2", "HD"));
        DownloadTask encrypted = task(media("HD", "mp4"));
        // The same encrypted task gives three results in turn: 4006 with no STS callback, 4103
        // with a callback but no encrypt file, and completion once an existing encrypt file is
        // set.
        assertEquals("error 4006", download(encrypted));
        manager.setRefreshStsCallback((vid, quality, format, title, encript) -> vidSts(vid, "vodStubStsToken"));
        assertEquals("error 4103", download(encrypted));
        File encryptFile = new File(app.getFilesDir(), "encrypt-file");
        assertTrue(encryptFile.createNewFile());
        manager.setEncryptFilePath(encryptFile.getPath());
        assertEquals("completion", download(encrypted));
        // media() finds the same entry again, so its save path holds the finished download.
        assertArrayEquals(served("v2-hd.mp4"), Files.readAllBytes(new File(media("HD", "mp4").getSavePath()).toPath()));

        // A hand-built entry for v3, which was never listed, is refused at download time with the
        // same 4101 as the listing.
        AliyunDownloadMediaInfo off = new AliyunDownloadMediaInfo();
        off.setVid("v3");
        off.setQuality("SD");
        off.setFormat("mp4");
        assertEquals("error 4101", download(task(off)));
    }
}
