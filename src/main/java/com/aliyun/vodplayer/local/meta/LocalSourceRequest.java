/*
 * Builds a LocalMediaInfo for a local-source playback request and reports it through the
 * BaseRequest success or failure callbacks. runInBackground fills the shared result field in one
 * of two ways. When the source path names an existing file, it calls loadMetadata to read
 * duration, size, title and cover with MediaMetadataRetriever. Otherwise it copies the cover and
 * title given on the source, deriving the title from the path if it is empty. Source and format
 * are set after either branch, so the success callback always carries them; an empty source path
 * is reported as a failure instead.
 */
package com.aliyun.vodplayer.local.meta;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.alivc.player.AliyunErrorCode;
import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.proxy.flow.local.model.LocalMediaInfo;
import com.aliyun.vodplayer.utils.BaseRequest;
import com.aliyun.vodplayer.utils.BitmapUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class LocalSourceRequest extends BaseRequest {
    private LocalMediaInfo result;
    private AliyunLocalSource localSource;
    /**
     * Held weakly; the error description receives null once the context has been collected.
     */
    private WeakReference<Context> contextRef;

    public LocalSourceRequest(
                              Context context,
                              AliyunLocalSource localSource,
                              OnRequestListener listener) {
        super(context, listener);
        this.contextRef = new WeakReference<Context>(context);
        this.localSource = localSource;
    }

    @Override
    public void runInBackground() {
        // An empty source fails as no source set.
        if (!TextUtils.isEmpty(localSource.getSource())) {
            result = new LocalMediaInfo();

            File file = new File(localSource.getSource());

            if (file.exists()) {
                loadMetadata();
            } else {
                result.coverPath = localSource.getCoverPath();
                result.title = localSource.getTitle();

                if (TextUtils.isEmpty(result.title)) {
                    String netPath = localSource.getSource();
                    int end = netPath.indexOf('?');
                    if (end < 0) {
                        end = netPath.length();
                    }
                    netPath = netPath.substring(0, end);
                    int index = netPath.lastIndexOf('/');
                    if (index >= 0) {
                        result.title = netPath.substring(index + 1, netPath.length());
                    }
                }
            }
            result.source = localSource.getSource();
            // Set to "mp4" whatever the source's actual extension is.
            result.format = "mp4";
            sendSuccessResult(result, "");
        } else {
            sendFailResult(AliyunErrorCode.ALIVC_ERROR_NO_INPUTFILE.getCode(),
                    AliyunErrorCode.ALIVC_ERROR_NO_INPUTFILE.getDescription(contextRef.get()), "");
        }
    }

    /**
     * Fills result from the file, so it must run after runInBackground has created result. A
     * RuntimeException, including one from setDataSource, ends the method with only the fields
     * assigned so far, and runInBackground still reports success.
     */
    private void loadMetadata() {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            String path = localSource.getSource();
            mmr.setDataSource(path);

            int duration = 0;
            String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            try {
                // A missing duration makes Integer.valueOf(null) throw NumberFormatException,
                // which is caught and leaves 0; the value is in milliseconds as the retriever
                // reports it.
                duration = Integer.valueOf(durationStr);
            } catch (Exception e) {
            }
            result.duration = duration;

            int height = 0;
            String heightStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (!TextUtils.isEmpty(heightStr)) {
                try {
                    height = Integer.valueOf(heightStr);
                } catch (Exception e) {
                }
            }
            result.height = height;

            int width = 0;
            String widthStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            if (!TextUtils.isEmpty(widthStr)) {
                try {
                    width = Integer.valueOf(widthStr);
                } catch (Exception e) {
                }
            }
            result.width = width;
            String title = localSource.getTitle();
            // The title falls back from the source's title to the embedded title tag to the file
            // name, e.g. "/sdcard/a.mp4" gives "a.mp4".
            if (TextUtils.isEmpty(title)) {
                title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            }
            if (TextUtils.isEmpty(title)) {
                File file = new File(path);
                title = file.getName();
            }
            result.title = title;

            String coverUrl = localSource.getCoverPath();
            if (TextUtils.isEmpty(coverUrl)) {
                // With no cover given, a frame from the retriever is written into the video's
                // directory, passing the resolved title, so the title must be settled first.
                Bitmap bmp = mmr.getFrameAtTime();
                if (bmp != null) {
                    File file = new File(path);
                    String cachePath = file.getParentFile().getAbsolutePath();
                    coverUrl = BitmapUtils.bitmap2File(bmp, result.title, cachePath);
                }
            }
            result.coverPath = coverUrl;
        } catch (RuntimeException e) {

        } finally {
            try {
                // Released in finally so the retriever is freed on every path, including failures.
                mmr.release();
            } catch (Exception ex) {
            }
        }
    }


}
