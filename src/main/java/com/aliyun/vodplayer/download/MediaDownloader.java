/*
 * Wraps the native Downloader for one download run: setters pass paths, the key and start
 * parameters to it, startDownload and stopDownload control it, and removeDownload clears its
 * media. Native status reports arrive through downloadHandler and are queued to the main-thread
 * handler. There they are split into progress, error and info messages, each of which sends an
 * analytics event through eventParam and then reaches the outer listener registered by the owner.
 * Inner listeners log and forward, so an unset outer listener simply drops that callback.
 */
package com.aliyun.vodplayer.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alivc.player.VcPlayerLog;
import com.alivc.player.downloader.Downloader;
import com.alivc.player.downloader.IDownloadHandler;
import com.aliyun.clientinforeport.AlivcEventPublicParam;
import com.aliyun.vodplayer.logreport.DownLoaderEvent;
import com.aliyun.vodplayer.proxy.QualityChooser;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音视频下载类
 *
 */

public class MediaDownloader {
    private static final String TAG = MediaDownloader.class.getSimpleName();
    private Downloader downloader;
    private WeakReference<Context> context;

    /**
     * Shared analytics parameters for every event this instance sends; startDownload adds the
     * video url and setDownloadParams the definition.
     */
    private AlivcEventPublicParam eventParam;
    /**
     * Filled by setDownloadParams and sent with the start event.
     */
    private DownLoaderEvent.DownLoaderStartEventArgs startEventArgs;
    /**
     * Set once completion info arrives and passed to the remove event, so a removal after
     * completion is reported differently from one before it.
     */
    boolean finished = false;
    /**
     * 0 until the first start or progress message of a run, then 13; the check lets the start
     * event go out once per run, whichever message comes first.
     */
    int status = 0;

    public MediaDownloader(Context context) {
        this.context = new WeakReference<Context>(context);
        // The downloader is given downloadHandler, which is already assigned here because field
        // initializers run before the constructor body.
        downloader = new Downloader(downloadHandler);

        eventParam = new AlivcEventPublicParam(context);
        eventParam.setModule("saas_player");
        eventParam.setVideoType(AlivcEventPublicParam.VideoType.vod);
        eventParam.setUi(null);
        // Custom is a default that setDownloadParams replaces with the definition mapped from the
        // quality.
        eventParam.setDefinition(AlivcEventPublicParam.Definition.custom);
        eventParam.setProduct("player");
        eventParam.setSubModule("download");
        eventParam.setLogStore("newplayer");
        eventParam.setAppVersion("3.3.3");
        eventParam.refreshRequestId();

        startEventArgs = new DownLoaderEvent.DownLoaderStartEventArgs();
    }


    /**
     * Bound to the main looper, so every handler and listener below runs on the main thread. The
     * native downloader only reaches this class through downloadHandler, which posts here, so
     * maxProgress, status and finished are changed only on that thread, apart from the resets in
     * startDownload.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            int kind = msg.arg1;
            int detail = msg.arg2;
            // Concatenation turns a null obj into the text null, which then fails JSON parsing in
            // the handlers below and leaves their defaults in place.
            String customData = "" + msg.obj;
            VcPlayerLog.w(TAG,"底层返回出来的消息消息：" +": what = " + what + " , arg0 = " + kind + " , arg1 = " + detail + "， customData = " + customData);

            switch (what) {
                // 下载状态消息
                case 19:
                    // kind selects the kind of status message. detail holds the error code for 25
                    // and the info kind for 26. customData holds the payload.
                    if(kind == 24) {
                        // 进度
                        handleDownloadProgress(detail, customData);
                    } else if(kind == 26) {
                        // 信息
                        handleInfo(detail, customData);
                    } else if(kind == 25) {
                        // 错误
                        handleDownloadError(detail, customData);
                    } else {
                        VcPlayerLog.w(TAG,"没有处理的底层状态消息：" +": what = " + what + " , arg0 = " + kind + " , arg1 = " + detail);
                    }
                    break;
                default:
                    VcPlayerLog.w(TAG,"没有处理的底层消息：" +": what = " + what + " , arg0 = " + kind + " , arg1 = " + detail);
                    break;
            }
        }
    };
    /**
     * Highest progress seen in this run; startDownload resets it to 0.
     */
    private int maxProgress = 0;

    private void handleDownloadProgress(int detail, String customData) {
        JSONObject json = null;
        try {
            json = new JSONObject(customData);
        } catch (JSONException e) {
            VcPlayerLog.d(TAG, "handleDownloadProgress exception = " + e.getMessage());
        }
        String url = "";
        // A missing or unparsable progress keeps the current maximum and a smaller value is
        // ignored, so reports of 30, 25 and then 40 are passed on as 30, 30 and 40.
        int progress = maxProgress;
        if(json != null) {
            try {
                url = json.getString("url");
            } catch (JSONException e) {
                VcPlayerLog.d(TAG, "handleDownloadProgress exception url = " + e.getMessage());
            }
            try {
                progress = json.getInt("progress");
            } catch (JSONException e) {
                VcPlayerLog.d(TAG, "handleDownloadProgress exception progress= " + e.getMessage());
            }
        }

        if (progress > maxProgress) {
            maxProgress = progress;
        }
        innerProgressListener.onProgress(url, maxProgress);
        // 发送开始事件
        if(status != 13){
            status = 13;
            DownLoaderEvent.sendStartEvent(startEventArgs, eventParam);
        }
    }

    private void handleDownloadError(int errorCode, String customData) {
        JSONObject json = null;
        try {
            json = new JSONObject(customData);
        } catch (JSONException e) {
            VcPlayerLog.d(TAG, "handleDownloadError exception = " + e.getMessage());
        }
        // Missing url or msg fields become empty strings; the error event is sent before the owner
        // is told.
        String url = "";
        String errorMsg = "";
        if(json != null) {
            try {
                url = json.getString("url");
            } catch (JSONException e) {
                VcPlayerLog.d(TAG, "handleDownloadError exception url = " + e.getMessage());
            }
            try {
                errorMsg = json.getString("msg");
            } catch (JSONException e) {
                VcPlayerLog.d(TAG, "handleDownloadError exception errorMsg= " + e.getMessage());
            }
        }

        // 发送下载失败事件
        DownLoaderEvent.DownLoaderErrorEventArgs errorEventArgs = new DownLoaderEvent.DownLoaderErrorEventArgs();
        errorEventArgs.error_code = errorCode;
        errorEventArgs.error_msg = errorMsg;
        DownLoaderEvent.sendErrorEvent(errorEventArgs, eventParam);

        innerErrorListener.onError(url, errorCode, errorMsg);
    }

    private void handleInfo(int infoKind, String customData) {
        // Info kinds: 14 stop, 12 completion, 13 start, 16 m3u8 segment index; stop, completion
        // and start pass the raw customData on as the url.
        if(infoKind == 14){
            // 发送下载停止事件
            DownLoaderEvent.sendStopEvent(eventParam);
            innerStopListener.onStop(customData);

        } else if(infoKind == 12){

            finished = true;

            // 发送完成事件
            DownLoaderEvent.sendFinishEvent(eventParam);

            innerCompletionListener.onCompletion(customData);

        } else if(infoKind == 13){
            // 发送开始事件
            if(status != 13){
                status = 13;
                DownLoaderEvent.sendStartEvent(startEventArgs, eventParam);
            }

            innerStartListener.onStart(customData);

        } else if(infoKind == 16) {
            // m3u8下载片段更新
            try {
                // Both url and index must be present; otherwise the exception is printed and no
                // index update is forwarded.
                JSONObject json = new JSONObject(customData);
                String url = json.getString("url");
                int index =  json.getInt("index");

                innerM3u8IndexListener.onM3u8IndexUpdate(url, index);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            VcPlayerLog.w(TAG,"没有处理的Info消息：" +": errorType = " + infoKind);
        }
    }

    private IDownloadHandler downloadHandler = new IDownloadHandler() {
        @Override
        public int onStatus(int what, int arg0, int arg1,String obj_id) {
            // Only queues a message for the main-thread handler and always returns 0, so no
            // listener runs on the thread that calls onStatus.
            handler.sendMessage(handler.obtainMessage(what, arg0, arg1,obj_id));
            return 0;
        }

    };

    /**
     * 开始下载音视频。
     * @param sourceUrl 下载地址
     * @param fromat 视频格式
     * @param startIndex m3u8起始下载片段
     * @return 底层下载器的返回值
     */
    public int startDownload(String sourceUrl, String fromat, int startIndex){
        // Resets the maximum and the start state so a previous run on this instance cannot pin the
        // reported progress or hold back the start event.
        maxProgress = 0;
        status = 0;
        VcPlayerLog.d(TAG, "sourceUrl = " + sourceUrl + " , fromat = " + fromat + " , m3u8Index = " + startIndex);

        // Tags this run's later events with its url.
        eventParam.setVideoUrl(sourceUrl);

        return downloader.startDownloadMedia(sourceUrl, fromat, startIndex);
    }

    /**
     * 停止下载
     */
    public void stopDownload() {
        // In this class the outer stop listener is called only when the stop info message arrives,
        // not when this call returns.
        downloader.stopDownloadMedia();
    }



    // callbacks
    public interface StartListener {
        void onStart(String url);
    }
    public interface ProgressListener {
        void onProgress(String url, int progress);
    }
    public interface ErrorListener {
        void onError(String url, int errorCode, String msg);
    }
    public interface StopListener {
        void onStop(String url);
    }
    public interface CompletionListener {
        void onCompletion(String url);
    }

    public interface M3u8IndexListener {
        void onM3u8IndexUpdate(String url, int index);
    }

    /**
     * Each inner listener logs and forwards to the outer one set through the matching setter,
     * reading it at call time so a listener changed mid-download applies to the next message.
     */
    private StartListener innerStartListener = new StartListener() {

        @Override
        public void onStart(String url) {
            VcPlayerLog.d(TAG, "innerDownloadStartListener , url = " + url );
            if(startListener != null){
                startListener.onStart(url);
            }
        }
    };
    private StartListener  startListener = null;


    private ProgressListener innerProgressListener = new ProgressListener() {

        @Override
        public void onProgress(String url, int progress) {
            VcPlayerLog.d(TAG, "innerDownloadProgressListener , url = " + url + " , progress = " + progress + "kb/s");
            if(progressListener != null){
                progressListener.onProgress(url, progress);
            }
        }
    };
    private ProgressListener  progressListener = null;

    private ErrorListener innerErrorListener = new ErrorListener() {
        @Override
        public void onError(String url, int code, String msg) {
            VcPlayerLog.d(TAG, "innerDownloadErrorListener , url = " + url + ", code = " + code + ", msg = " + msg);
            if(errorListener != null) {
                errorListener.onError(url, code, msg);
            }
        }
    };
    private ErrorListener errorListener = null;


    private StopListener innerStopListener = new StopListener() {

        @Override
        public void onStop(String url) {
            VcPlayerLog.d(TAG, "innerDownloadStopListener , url = " + url);
            if(stopListener != null){
                stopListener.onStop(url);
            }
        }
    };
    private StopListener stopListener = null;

    private CompletionListener innerCompletionListener = new CompletionListener() {

        @Override
        public void onCompletion(String url) {
            VcPlayerLog.d(TAG, "innerDownloadCompletionListener , url = " + url);
            if(completionListener != null){
                completionListener.onCompletion(url);
            }
        }
    };
    private CompletionListener completionListener = null;

    private M3u8IndexListener innerM3u8IndexListener = new M3u8IndexListener() {
        @Override
        public void onM3u8IndexUpdate(String url, int index) {
            VcPlayerLog.d(TAG, "innerOnDownloadM3u8IndexUpdateListener , url = " + url +"  , index = " + index);
            if(m3u8IndexListener != null) {
                m3u8IndexListener.onM3u8IndexUpdate(url, index);
            }
        }
    };
    private M3u8IndexListener m3u8IndexListener;


    /**
     * 设置音视频下载完成监听器
     * @param listener 如果为null，则是取消监听。
     */
    public void setCompletionListener(CompletionListener listener){
        this.completionListener = listener;
    }

    /**
     * Passing null stops error forwarding; errors are still logged and sent as analytics events.
     */
    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Passing null stops index forwarding; updates are still logged.
     */
    public void setM3u8IndexListener(M3u8IndexListener listener) {
        this.m3u8IndexListener = listener;
    }

    /**
     * 设置音视频下载进度监听器
     * @param listener 如果为null，则是取消监听。
     */
    public void setProgressListener(ProgressListener listener){
        this.progressListener = listener;
    }

    /**
     * 设置音视频开始下载监听器
     * @param listener 如果为null，则是取消监听。
     */
    public void setStartListener(StartListener listener){
        this.startListener = listener;
    }

    /**
     * 设置音视频下载停止监听器
     * @param listener 如果为null，则是取消监听。
     */
    public void setStopListener(StopListener listener){
        this.stopListener = listener;
    }


    /**
     * 设置视频保存文件路径
     * @param saveFilePath 视频保存路径
     */
    public void setSaveMp4Path(String saveFilePath) {

        downloader.setSaveMp4Path(saveFilePath);
    }

    /**
     * 设置下载源的key，用于加解密。
     * @param key key值
     * @param circleCount 循环次数
     */
    public void setDownloadSourceKey(String key, int circleCount){
        downloader.setDownloadSourceKey(key, circleCount);
    }

    /**
     * 如果下载M3u8，指定保存的m3u8文件路径。
     * @param saveFileName m3u8文件名称
     * @param saveDir m3u8文件保存目录
     */
    public void setSaveM3u8Path(String saveFileName, String saveDir){

        downloader.setSaveM3u8Path(saveFileName, saveDir);
    }

    /**
     * The encryption flag, the quality and whether progress is above zero go into the start event,
     * and the quality is also mapped to the analytics definition; only a call before the first
     * start event affects that event.
     */
    public void setDownloadParams(boolean encripted, String quality, int optProgress) {
        this.startEventArgs.encrypted = encripted;
        this.eventParam.setDefinition(QualityChooser.toDefinition(quality));
        this.startEventArgs.definition = quality;
        this.startEventArgs.continue_download = (optProgress > 0);
    }

    /**
     * Sends the remove event with whether this run finished, then asks the downloader to clear its
     * media.
     */
    public void removeDownload() {
        DownLoaderEvent.sendRemoveEvent(finished, eventParam);

        downloader.clearDownloadMedias();
    }
}
