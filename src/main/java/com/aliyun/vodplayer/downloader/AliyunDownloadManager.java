/*
 * Process-wide holder of download settings shared by all download tasks. It keeps a thread pool,
 * the callbacks that supply fresh credentials and the path of the encryption check file.
 * getInstance creates the single instance lazily on first call; everything else is plain get and
 * set.
 */
package com.aliyun.vodplayer.downloader;

import android.content.Context;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 下载管理: 下载任务共用的线程池(同时最多三个任务)、刷新凭证的回调和加密校验文件。
 */
public class AliyunDownloadManager {
    private static AliyunDownloadManager instance;

    /**
     * Fixed pool of three threads: a fourth submitted task waits in the queue until one finishes.
     */
    private final ThreadPoolExecutor fixedNumExec = (ThreadPoolExecutor) Executors.newFixedThreadPool(3);
    private AliyunRefreshPlayAuthCallback authRefreshCallback;
    private AliyunRefreshStsCallback stsRefreshCallback;
    private String encryptFilePath;

    private AliyunDownloadManager() {
    }

    /**
     * Synchronized so two concurrent first calls cannot create two instances.
     */
    public static synchronized AliyunDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new AliyunDownloadManager();
        }
        return instance;
    }

    public ThreadPoolExecutor getFixedNumExec() {
        return fixedNumExec;
    }

    public void setRefreshAuthCallback(AliyunRefreshPlayAuthCallback callback) {
        authRefreshCallback = callback;
    }

    public AliyunRefreshPlayAuthCallback getAuthRefreshCallback() {
        return authRefreshCallback;
    }

    /**
     * Takes precedence over the play-auth callback while set.
     */
    public void setRefreshStsCallback(AliyunRefreshStsCallback callback) {
        stsRefreshCallback = callback;
    }

    public AliyunRefreshStsCallback getStsRefreshCallback() {
        return stsRefreshCallback;
    }

    /**
     * 加密下载("on-encryption")需要的校验文件。
     */
    public void setEncryptFilePath(String path) {
        encryptFilePath = path;
    }

    public boolean isEncryptFileExits() {
        // False when no path was set, or when the path does not exist or is a directory.
        return encryptFilePath != null && new File(encryptFilePath).isFile();
    }
}
