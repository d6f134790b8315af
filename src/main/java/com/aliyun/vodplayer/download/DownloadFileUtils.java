/*
 * Builds the on-disk location of a download item and keeps each item's fields as a JSON string in
 * private shared preferences. getSavePath uses only the files directory, vid, quality and format.
 * saveMediaInfo keys the record by whatever getSavePath() returns at save time, so the item's save
 * path has to be set before saving, and two items with the same path overwrite one record.
 */
package com.aliyun.vodplayer.download;

import android.content.Context;

import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * 下载文件的保存位置和下载信息的保存。
 */
public class DownloadFileUtils {
    /**
     * Package-private, so other classes in this package can open the same preferences file.
     */
    static final String PREFS = "aliyun_download_media";

    /**
     * files/download/VID/QUALITY.FORMAT; an m3u8 gets its own folder for its segments,
     * files/download/VID/QUALITY_m3u8/QUALITY.m3u8.
     */
    public static String getSavePath(AliyunDownloadMediaInfo info, Context context) {
        File dir = new File(context.getFilesDir(), "download/" + info.getVid());
        // Example: vid v1, quality HD and format m3u8 give <files>/download/v1/HD_m3u8/HD.m3u8,
        // while mp4 gives <files>/download/v1/HD.mp4. Case is ignored, so M3U8 also gets the
        // sub-folder.
        if ("m3u8".equalsIgnoreCase(info.getFormat())) {
            dir = new File(dir, info.getQuality() + "_m3u8");
        }
        // Only builds the path string; no directory is created here.
        return new File(dir, info.getQuality() + "." + info.getFormat()).getAbsolutePath();
    }

    /**
     * Keeps the info as JSON in the preferences PREFS, under its save path.
     */
    public static void saveMediaInfo(AliyunDownloadMediaInfo info, Context context) {
        try {
            // Status is stored as its enum name, and the encryption flag as the int 0 or 1.
            JSONObject json = new JSONObject().put("vid", info.getVid()).put("title", info.getTitle())
                    .put("coverUrl", info.getCoverUrl()).put("quality", info.getQuality())
                    .put("format", info.getFormat()).put("size", info.getSize())
                    .put("duration", info.getDuration()).put("encripted", info.isEncripted())
                    .put("savePath", info.getSavePath()).put("progress", info.getProgress())
                    .put("status", String.valueOf(info.getStatus()));
            // apply() writes asynchronously, so the record may not be on disk yet when this
            // returns.
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString(info.getSavePath(), json.toString()).apply();
        } catch (JSONException e) {
            // Rethrown unchecked, so callers need not handle JSONException.
            throw new IllegalStateException(e);
        }
    }
}
