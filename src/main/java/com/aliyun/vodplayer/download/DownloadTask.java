/*
 * Runs one media download as a chain of steps on the download manager's executor: obtain
 * credentials, ask the server which download mode is allowed, resolve a download URL, then drive a
 * MediaDownloader. startDownload queues the task and run begins the chain. Each step continues
 * only from the previous step's success callback, and a failure reported through reportError ends
 * it. The wantStop flag is checked at each step so stopDownload can cut the chain short. Status
 * changes are written into the shared AliyunDownloadMediaInfo and forwarded to the
 * AliyunDownloadInfoListener.
 */
package com.aliyun.vodplayer.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alivc.player.AliyunErrorCode;
import com.alivc.player.TBMPlayer;
import com.alivc.player.VcPlayerLog;
import com.aliyun.vodplayer.download.flow.request.GetVideoConfigRequest;
import com.aliyun.vodplayer.proxy.download.model.DownloadMediaInfo;
import com.aliyun.vodplayer.proxy.download.model.DownloadModeResponse;
import com.aliyun.vodplayer.downloader.AliyunDownloadInfoListener;
import com.aliyun.vodplayer.downloader.AliyunDownloadManager;
import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;
import com.aliyun.vodplayer.downloader.AliyunRefreshPlayAuthCallback;
import com.aliyun.vodplayer.downloader.AliyunRefreshStsCallback;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.proxy.QualityChooser;
import com.aliyun.vodplayer.proxy.flow.playauth.model.PlayAuthInfo;
import com.aliyun.vodplayer.proxy.flow.sts.StsPlayAuthRequest;
import com.aliyun.vodplayer.utils.BaseRequest;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 下载任务类
 *
 */
public class DownloadTask implements Runnable {
    private static final String TAG = DownloadTask.class.getSimpleName();
    private AliyunDownloadMediaInfo downloadMediaInfo;
    /**
     * Held weakly, so the task does not keep the Context alive; each get() may return null once
     * the Context has been collected.
     */
    private WeakReference<Context> context;
    private MediaDownloader mediaDownloader;
    /**
     * Built in run from either refreshed STS credentials or a refreshed play auth, then used by
     * requestVideoConfig for the video id and by requestDownloadUrl for the URL flow.
     */
    private AliyunPlayAuth playAuth;
    private AliyunDownloadInfoListener downloadListener;
    /**
     * Request id of the most recent reportError call; innerErrorListener attaches it to errors
     * that come from the downloader, and it stays null until reportError has run.
     */
    private String lastRequestId;
    /**
     * Mode string from the video config response, such as off, on-normal or on-encryption;
     * startDownloadMedia reads it to decide whether the encryption file check applies.
     */
    private String downloadMode;
    /**
     * Set to EncryptionNormal only for the on-normal and on-encryption modes; for any other mode
     * that is not off it keeps its earlier value, which is null on a fresh task.
     */
    private QualityChooser.DefinitionType encryptionPriority;

    /**
     * One main-looper Handler shared by every task, used to deliver errors and the first start
     * callback on the main thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Receives downloader errors, which MediaDownloader already delivers on the main thread, marks
     * the info Error and forwards them with lastRequestId.
     */
    private MediaDownloader.ErrorListener innerErrorListener = new MediaDownloader.ErrorListener() {
        @Override
        public void onError(String url, int errorCode, String msg) {
            final AliyunDownloadMediaInfo info = downloadMediaInfo;
            if(info != null) {
                info.setStatus(AliyunDownloadMediaInfo.Status.Error);

                downloadListener.onError(info, errorCode, msg,
                        lastRequestId);
            }
        }
    };

    /**
     * Forces progress to 100 before reporting, whatever the last progress value was, so listeners
     * see a finished item at full progress.
     */
    private MediaDownloader.CompletionListener innerCompletionListener = new MediaDownloader.CompletionListener() {
        @Override
        public void onCompletion(String url) {
            AliyunDownloadMediaInfo info = downloadMediaInfo;

            info.setProgress(100);
            info.setStatus(AliyunDownloadMediaInfo.Status.Complete);

            downloadListener.onCompletion(info);
        }
    };

    private MediaDownloader.ProgressListener innerProgressListener = new MediaDownloader.ProgressListener() {
        @Override
        public  void onProgress(String sourceUrl, int progress) {
            AliyunDownloadMediaInfo info = downloadMediaInfo;
            if (info != null) {
                // Stored progress only rises: a resumed task whose info already holds 40 keeps 40
                // when the downloader reports 10, but the listener still receives the raw 10.
                if (progress > info.getProgress()) {
                    info.setProgress(progress);
                }
                downloadListener.onProgress(info, progress);

            }
        }

    };

    /**
     * Reached once posted from startDownloadMedia before the downloader exists, and again if the
     * downloader reports its start info; each call sets Start and notifies the listener.
     */
    private MediaDownloader.StartListener innerStartListener = new MediaDownloader.StartListener() {
        @Override
        public void onStart(String url) {
            AliyunDownloadMediaInfo info = downloadMediaInfo;
            if(info != null) {
                info.setStatus(AliyunDownloadMediaInfo.Status.Start);
                downloadListener.onStart(info);

            }
        }
    };

    /**
     * Called from MediaDownloader's stop info and directly from stopDownload, which passes a null
     * url, so the url is not used here.
     */
    private MediaDownloader.StopListener innerStopListener = new MediaDownloader.StopListener() {
        @Override
        public void onStop(String url) {
            AliyunDownloadMediaInfo info = downloadMediaInfo;
            if(info != null) {
                info.setStatus(AliyunDownloadMediaInfo.Status.Stop);
                downloadListener.onStop(info);
            }
        }
    };

    /**
     * Records the latest m3u8 segment index so a later run can pass it to startDownload and resume
     * from that segment.
     */
    private MediaDownloader.M3u8IndexListener innerM3u8IndexListener = new MediaDownloader.M3u8IndexListener() {
        @Override
        public void onM3u8IndexUpdate(String uri, int index) {
            AliyunDownloadMediaInfo info = downloadMediaInfo;
            if (info != null) {
                info.setDownloadIndex(index);
                downloadListener.onM3u8IndexUpdate(info, index);
            }
        }
    };

    /**
     * Volatile because stopDownload sets it on the caller's thread while run reads it on an
     * executor thread; startDownload clears it before queuing.
     */
    private volatile boolean wantStop = false;

    public DownloadTask(AliyunDownloadMediaInfo downloadMediaInfo, Context context) {
        this.downloadMediaInfo = downloadMediaInfo;
        this.context = new WeakReference<Context>(context);
    }

    /**
     * Records requestId for later downloader errors, then posts the Error status and the listener
     * call to the main thread, so worker-thread callers never call the listener themselves.
     * Callers pass an empty requestId when no server request produced one.
     */
    private void reportError(final int code, final String msg, final String requestId) {
        lastRequestId = requestId;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AliyunDownloadMediaInfo info = downloadMediaInfo;
                info.setStatus(AliyunDownloadMediaInfo.Status.Error);

                downloadListener.onError(info, code, msg, requestId);
            }
        });
    }


    private void startDownloadMedia(final DownloadMediaInfo mediaInfo, String downloadMode) {
        if (wantStop){
            return;
        }
        // Encrypted downloads need the encryption file known to the manager; without it the task
        // fails with a no-encrypt-file error before any downloader is built.
        if ("on-encryption".equals(downloadMode)) {
            boolean encryptFileExits = AliyunDownloadManager.getInstance(context.get()).isEncryptFileExits();
            if (!encryptFileExits) {
                reportError(AliyunErrorCode.ALIVC_ERR_DOWNLOAD_NO_ENCRYPT_FILE.getCode(),
                        AliyunErrorCode.ALIVC_ERR_DOWNLOAD_NO_ENCRYPT_FILE.getDescription(context.get()), "");
                return;
            }
        }
        // Marks Wait, then posts the start callback, which moves the status to Start on the main
        // thread; stopDownload relies on Start to decide whether a downloader must be stopped.
        downloadMediaInfo.setStatus(AliyunDownloadMediaInfo.Status.Wait);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                innerStartListener.onStart(mediaInfo.getUrl());
            }
        });

        // A new MediaDownloader is built on every run, so listeners and parameters are wired
        // afresh, and cancelDownload only reaches the downloader of the latest run.
        mediaDownloader = new MediaDownloader(context.get());
        mediaDownloader.setErrorListener(innerErrorListener);
        mediaDownloader.setProgressListener(innerProgressListener);
        mediaDownloader.setCompletionListener(innerCompletionListener);
        mediaDownloader.setStartListener(innerStartListener);
        mediaDownloader.setStopListener(innerStopListener);
        mediaDownloader.setM3u8IndexListener(innerM3u8IndexListener);

        mediaDownloader.setDownloadSourceKey(mediaInfo.getSourceKey(), mediaInfo.getCircleCount());
        // Stored progress above zero marks the start event as a continued download.
        mediaDownloader.setDownloadParams( downloadMediaInfo.isEncripted() != 0, downloadMediaInfo.getQuality(), downloadMediaInfo.getProgress());

        File f = new File(downloadMediaInfo.getSavePath());
        // For m3u8 the downloader takes a base name and a directory instead of one path: a save
        // path of /sdcard/vod/clip.m3u8 gives clip and /sdcard/vod. The file name must contain a
        // dot for the substring to succeed.
        if("m3u8".equalsIgnoreCase(downloadMediaInfo.getFormat())){
            String m3u8Name = f.getName();
            int lastIndex = m3u8Name.lastIndexOf(".");
            String realM3u8Name = m3u8Name.substring(0, lastIndex);
            mediaDownloader.setSaveM3u8Path(realM3u8Name, f.getParentFile().getAbsolutePath());

        }
        // The full save path is passed for every format, m3u8 included.
        mediaDownloader.setSaveMp4Path(f.getAbsolutePath());

        // Checked again because stopDownload may have run while the downloader was being set up;
        // the saved download index lets an m3u8 download resume from its last segment.
        if (!wantStop) {
            VcPlayerLog.e(TAG, "startDownloadMedia  url = " + mediaInfo.getUrl());
            int ret = mediaDownloader.startDownload(mediaInfo.getUrl(), downloadMediaInfo.getFormat(), downloadMediaInfo.getDownloadIndex());
            VcPlayerLog.e(TAG, "startDownloadMedia ret = " + ret + " , url = " + mediaInfo.getUrl());
        }
    }

    /**
     * Asks the server for the download mode using the play auth credentials. Mode off fails with a
     * no-permission error; any other mode is recorded in TBMPlayer before requestDownloadUrl runs.
     */
    private void requestVideoConfig(PlayAuthInfo playAuthInfo) {
        if (wantStop) {
            return;
        }
        GetVideoConfigRequest getVideoConfigRequest = new GetVideoConfigRequest(
                context.get(), playAuthInfo.getAuthInfo(), playAuthInfo.getAkId(), playAuthInfo.getAkSecret(), playAuthInfo.getRegion(), playAuthInfo.getToken(), playAuth.getVideoId(),
                new BaseRequest.OnRequestListener<DownloadModeResponse>() {
                    @Override
                    public void onSuccess(DownloadModeResponse response, String requestId) {
                        handleDownloadMode(response, requestId);
                    }

                    @Override
                    public void onFail(int code, String message, String requestId) {
                        reportError(code, message, requestId);
                    }

                    public void handleDownloadMode(DownloadModeResponse downloadModeResponse, String requestId) {
                        downloadMode = downloadModeResponse.getDownloadMode();
                        VcPlayerLog.d("downloadMode", " downloadMode = " + downloadMode);
                        if (downloadMode.equals("off")) {
                            //无下载权限
                            reportError(AliyunErrorCode.ALIVC_ERR_DOWNLOAD_NO_PERMISSION.getCode(),
                                    AliyunErrorCode.ALIVC_ERR_DOWNLOAD_NO_PERMISSION.getDescription(context.get()), requestId);
                        } else {
                            if (downloadMode.equals("on-encryption") || downloadMode.equals("on-normal")) {
                                encryptionPriority = QualityChooser.DefinitionType.EncryptionNormal;
                            }

                            TBMPlayer.setDownloadMode(downloadMode);
                            requestDownloadUrl(encryptionPriority);
                        }

                    }
                });
        getVideoConfigRequest.setRuninThread(false);
        getVideoConfigRequest.get();
    }

    /**
     * Resolves the concrete media URL and key for the chosen definition; success hands the result
     * straight to startDownloadMedia together with the mode recorded by requestVideoConfig.
     */
    private void requestDownloadUrl(QualityChooser.DefinitionType definition) {
        if(wantStop){
            return ;
        }
        DownloadUrlFlow flow = new DownloadUrlFlow(context.get(), playAuth, definition);
        flow.setListener(new DownloadUrlFlow.UrlFlowListener() {
            @Override
            public void onError(int errorCode, String errorMsg, String requestId) {
                reportError(errorCode, errorMsg, requestId);
            }

            @Override
            public void onSuccess(final DownloadMediaInfo mediaInfo) {
                startDownloadMedia(mediaInfo, downloadMode);
            }
        });

        flow.start();

    }

    /**
     * @return 返回当前任务的视频下载进度
     */
    public int getProgress() {
        return downloadMediaInfo.getProgress();
    }

    /**
     * 设置下载状态回调
     *
     * @param listener 下载状态回调
     */
    public void setDownloadInfoListener(AliyunDownloadInfoListener listener) {
        this.downloadListener = listener;
    }

    /**
     * Two items match when vid, quality, format and encryption flag are all equal; a null on
     * either side never matches.
     */
    public boolean isSameMedia(AliyunDownloadMediaInfo downloadMediaInfo) {
        if(downloadMediaInfo == null || this.downloadMediaInfo == null ){
            return false;
        }
        return downloadMediaInfo.getVid().equals(this.downloadMediaInfo.getVid())
                && downloadMediaInfo.getQuality().equals(this.downloadMediaInfo.getQuality())
                && downloadMediaInfo.getFormat().equals(this.downloadMediaInfo.getFormat())
                && downloadMediaInfo.isEncripted() == this.downloadMediaInfo.isEncripted();
    }

    public int getSize() {
        return downloadMediaInfo.getSize();
    }

    /**
     * 开始下载
     */
    public void startDownload() {
        VcPlayerLog.d(TAG, "startDownloadMedia vid = " + downloadMediaInfo.getVid() + " , status  = " + downloadMediaInfo.getStatus());
        AliyunDownloadMediaInfo.Status status = downloadMediaInfo.getStatus();
        // A task that is running or finished is not queued again; any other status, including Stop
        // and Error, restarts the whole chain from run.
        if( status == AliyunDownloadMediaInfo.Status.Start || status == AliyunDownloadMediaInfo.Status.Complete) {
            return;
        }
        wantStop = false;

        // The listener must already be set, because onWait is called on it directly here.
        downloadListener.onWait(downloadMediaInfo);
        AliyunDownloadManager.getInstance(context.get()).getFixedNumExec().execute(this);
    }

    /**
     * 停止下载
     */
    public void stopDownload() {
        wantStop = true;
        // Removing the task from the executor covers the case where it is still queued; if run has
        // already begun, the wantStop checks end the chain at its next step.
        AliyunDownloadManager.getInstance(context.get()).getFixedNumExec().remove(this);

        AliyunDownloadMediaInfo.Status status = downloadMediaInfo.getStatus();
        VcPlayerLog.d(TAG, "stopDownloadMedia vid = " + downloadMediaInfo.getVid() + " , status  = " + downloadMediaInfo.getStatus());
        // While Start, a live downloader is asked to stop and the Stop status arrives later
        // through its stop info; before the downloader exists the status is set here at once.
        if(status == AliyunDownloadMediaInfo.Status.Start ) {
            if (mediaDownloader != null) {
                mediaDownloader.stopDownload();
            } else {
                // 下载器尚未创建，直接回调停止
                downloadMediaInfo.setStatus(AliyunDownloadMediaInfo.Status.Stop);
                innerStopListener.onStop(null);
            }
        } else if(status != AliyunDownloadMediaInfo.Status.Complete) {
            downloadMediaInfo.setStatus(AliyunDownloadMediaInfo.Status.Stop);
            innerStopListener.onStop(null);

        }
    }

    /**
     * 取消下载或者删除下载(支持已下载完成的)
     */
    public void cancelDownload() {
        // Stops first so no further step of the chain begins, then deletes through the latest
        // downloader; a task that never built one removes nothing here.
        stopDownload();
        if (mediaDownloader != null) {
            mediaDownloader.removeDownload();
        }
    }


    public AliyunDownloadMediaInfo getDownloadMediaInfo() {
        return downloadMediaInfo;
    }


    @Override
    public void run() {
        VcPlayerLog.d(TAG, "run() vid = " + downloadMediaInfo.getVid() + " , wantStop  = " + wantStop);
        // Runs on the manager's executor and exits quietly if stopDownload ran between queuing and
        // execution.
        if (wantStop ) {
            return;
        }
        // An STS refresh callback takes precedence; the play auth callback is used only when no
        // STS callback is set.
        AliyunRefreshStsCallback refreshStsCallback = AliyunDownloadManager.getInstance(context.get()).getStsRefreshCallback();

        if (refreshStsCallback != null) {
            // The refresh is called on this worker thread; a null result ends the task with a
            // request error.
            final AliyunVidSts vidSts = refreshStsCallback.refreshSts(downloadMediaInfo.getVid(), downloadMediaInfo.getQuality(), downloadMediaInfo.getFormat(), downloadMediaInfo.getTitle(), downloadMediaInfo.isEncripted() == 1);
            if (vidSts == null) {
                reportError(AliyunErrorCode.ALIVC_ERR_REQUEST_ERROR.getCode(),
                        AliyunErrorCode.ALIVC_ERR_REQUEST_ERROR.getDescription(context.get()), "");
            } else {
                StsPlayAuthRequest playAuthRequest = new StsPlayAuthRequest(
                        context.get(), vidSts.getVid(), vidSts.getAcId(), vidSts.getAkSceret(), vidSts.getSecurityToken(), new BaseRequest.OnRequestListener<String>() {
                            @Override
                            public void onSuccess(String authString, String requestId) {
                                handleAuthInfo(authString, requestId);
                            }

                            public void handleAuthInfo(String authString, String requestId) {
                                // Builds a play auth from the returned auth string and the item's
                                // own quality, format and encryption flag, so the download keeps
                                // the requested rendition.
                                AliyunPlayAuth.AliyunPlayAuthBuilder builder = new AliyunPlayAuth.AliyunPlayAuthBuilder();
                                builder.setForceQuality(vidSts.isForceQuality());
                                builder.setPlayAuth(authString);
                                builder.setQuality(downloadMediaInfo.getQuality());
                                builder.setVid(vidSts.getVid());
                                builder.setFormat(downloadMediaInfo.getFormat());
                                builder.setIsEncripted(downloadMediaInfo.isEncripted());

                                playAuth = builder.build();

                                PlayAuthInfo playAuthInfo = PlayAuthInfo.fromPlayAuth(playAuth);
                                if (playAuthInfo == null) {
                                    reportError(AliyunErrorCode.ALIVC_ERR_REQUEST_ERROR.getCode(),
                                            AliyunErrorCode.ALIVC_ERR_REQUEST_ERROR.getDescription(context.get()), "");
                                } else {
                                    requestVideoConfig(playAuthInfo);
                                }
                            }

                            @Override
                            public void onFail(int errorCode, String message, String requestId) {
                                // The server's code, message and request id are replaced by a
                                // generic request error with an empty request id.
                                reportError(AliyunErrorCode.ALIVC_ERR_REQUEST_ERROR.getCode(),
                                        AliyunErrorCode.ALIVC_ERR_REQUEST_ERROR.getDescription(context.get()), "");
                            }


                        });
                playAuthRequest.setRuninThread(false);
                playAuthRequest.get();
            }

        } else {
            AliyunRefreshPlayAuthCallback authRefreshCallback = AliyunDownloadManager.getInstance(context.get()).getAuthRefreshCallback();
            // With neither callback set there is no way to get credentials, so the task fails with
            // a play auth parse error.
            if (authRefreshCallback == null) {
                reportError(AliyunErrorCode.ALIVC_ERROR_PLAYAUTH_PARSE_FAILED.getCode(),
                        AliyunErrorCode.ALIVC_ERROR_PLAYAUTH_PARSE_FAILED.getDescription(context.get()), "");

            } else {
                playAuth = authRefreshCallback.refreshPlayAuth(downloadMediaInfo.getVid(), downloadMediaInfo.getQuality(), downloadMediaInfo.getFormat(), downloadMediaInfo.getTitle(), downloadMediaInfo.isEncripted() == 1);
                PlayAuthInfo playAuthInfo = PlayAuthInfo.fromPlayAuth(playAuth);
                if (playAuthInfo == null) {
                    reportError(AliyunErrorCode.ALIVC_ERROR_PLAYAUTH_PARSE_FAILED.getCode(),
                            AliyunErrorCode.ALIVC_ERROR_PLAYAUTH_PARSE_FAILED.getDescription(context.get()), "");

                } else {
                    requestVideoConfig(playAuthInfo);
                }
            }

        }


    }

}
