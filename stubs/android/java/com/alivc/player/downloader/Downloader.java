package com.alivc.player.downloader;

import com.alivc.player.AliyunErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the player engine's native media downloader. On its own thread it fetches the URL
 * over HTTP(S) into the mp4 save path, or an m3u8 playlist into the m3u8 folder as NAME.m3u8 with
 * its segments beside it, and reports through onStatus(19, kind, detail, payload): kind 26 is info
 * (detail 13 started, 16 m3u8 segment done with {"url", "index" of the next segment}, 14 stopped,
 * 12 completed; payload the URL), 24 progress ({"url", "progress" in percent}), 25 error (detail
 * the error code, {"url", "msg"}). The engine would encrypt the saved file with the source key;
 * the stand-in saves it as served.
 */
public class Downloader {
    private static final int STATUS = 19, PROGRESS = 24, ERROR = 25, INFO = 26;
    private static final int COMPLETED = 12, STARTED = 13, STOPPED = 14, M3U8_INDEX = 16;

    private final IDownloadHandler handler;
    private String mp4Path;
    private String m3u8Name;
    private String m3u8Dir;
    private volatile boolean stopped;
    private Thread worker;

    public Downloader(IDownloadHandler handler) {
        this.handler = handler;
    }

    public void setSaveMp4Path(String path) {
        mp4Path = path;
    }

    public void setSaveM3u8Path(String name, String dir) {
        m3u8Name = name;
        m3u8Dir = dir;
    }

    public void setDownloadSourceKey(String key, int circleCount) {
    }

    /**
     * -1 when stopped before it started (the stop was reported then).
     */
    public synchronized int startDownloadMedia(final String url, final String format, final int startIndex) {
        if (stopped) {
            return -1;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, "m3u8".equalsIgnoreCase(format), startIndex);
            }
        }, "Downloader");
        worker.start();
        return 0;
    }

    /**
     * A running download stops after its current read; one never started reports the stop at once.
     */
    public synchronized void stopDownloadMedia() {
        stopped = true;
        if (worker == null) {
            handler.onStatus(STATUS, INFO, STOPPED, null);
        }
    }

    /**
     * Stops the download and deletes what it saved.
     */
    public void clearDownloadMedias() {
        stopped = true;
        try {
            if (worker != null) {
                worker.join(5000);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        File[] segments = m3u8Dir != null ? new File(m3u8Dir).listFiles() : null;
        for (File file : segments != null ? segments : new File[0]) {
            file.delete();
        }
        if (m3u8Dir != null) {
            new File(m3u8Dir).delete();
        }
        new File(mp4Path).delete();
    }

    private void download(String url, boolean m3u8, int startIndex) {
        handler.onStatus(STATUS, INFO, STARTED, url);
        try {
            boolean done;
            if (m3u8) {
                File playlist = new File(m3u8Dir, m3u8Name + ".m3u8");
                done = fetch(url, playlist, 0, 0);
                List<String> segments = new ArrayList<>();
                for (String line : done ? Files.readAllLines(playlist.toPath(), StandardCharsets.UTF_8) : segments) {
                    if (!line.trim().isEmpty() && !line.startsWith("#")) {
                        segments.add(line.trim());
                    }
                }
                for (int i = startIndex; done && i < segments.size(); i++) {
                    URL segment = new URL(new URL(url), segments.get(i));
                    done = fetch(segment.toString(), new File(m3u8Dir, new File(segment.getPath()).getName()),
                            i * 100 / segments.size(), (i + 1) * 100 / segments.size());
                    if (done) {
                        handler.onStatus(STATUS, INFO, M3U8_INDEX, new JSONObject().put("url", url).put("index", i + 1).toString());
                    }
                }
            } else {
                done = fetch(url, new File(mp4Path), 0, 100);
            }
            handler.onStatus(STATUS, INFO, done ? COMPLETED : STOPPED, url);
        } catch (IOException | JSONException e) {
            error(url, AliyunErrorCode.ALIVC_ERR_NO_NETWORK, e.toString());
        } catch (HttpError e) {
            error(url, AliyunErrorCode.ALIVC_ERR_REQUEST_ERROR, e.getMessage());
        }
    }

    /**
     * Saves the URL's body in the file, reporting progress from `from` to `to` percent; false when
     * stopped first.
     */
    private boolean fetch(String url, File file, int from, int to) throws IOException, JSONException, HttpError {
        if (stopped) {
            return false;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() >= 400) {
                throw new HttpError("HTTP " + connection.getResponseCode() + " " + url);
            }
            long length = connection.getContentLengthLong();
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long read = 0;
                int reported = -1;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    read += n;
                    int progress = length > 0 ? (int) (from + (to - from) * read / length) : from;
                    if (progress != reported) {
                        reported = progress;
                        handler.onStatus(STATUS, PROGRESS, 0, new JSONObject().put("url", url).put("progress", progress).toString());
                    }
                    if (stopped) {
                        return false;
                    }
                }
            }
            return true;
        } finally {
            connection.disconnect();
        }
    }

    private void error(String url, AliyunErrorCode code, String msg) {
        try {
            handler.onStatus(STATUS, ERROR, code.getCode(), new JSONObject().put("url", url).put("msg", msg).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static class HttpError extends Exception {
        HttpError(String msg) {
            super(msg);
        }
    }
}
