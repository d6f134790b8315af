/*
 * Implements the player interface by pairing a media-source flow with a core player under a state
 * machine. A prepareAsync call builds a flow, requestPrepare loads it asynchronously, and the
 * flow's success callback runs doPrepare. doPrepare picks a stream through the quality chooser,
 * applies caching and circle play, and starts the core player's async prepare. Core-player
 * callbacks return through inner forwarder classes, which update the state machine and the
 * preparing and completed flags before reaching the caller's listeners. Quality switches and
 * replays reuse this pipeline, marked by the ChangeQuality and Replay states, while publicParam
 * carries the identifiers attached to reported events.
 */
package com.aliyun.vodplayer.proxy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.Window;
import android.view.WindowManager;

import com.alivc.player.AliyunErrorCode;
import com.alivc.player.CacheRuleChecker;
import com.alivc.player.VcPlayerLog;
import com.alivc.player.logreport.ErrorEvent;
import com.aliyun.clientinforeport.AlivcEventPublicParam;
import com.aliyun.vodplayer.logreport.GetURLEvent;
import com.aliyun.vodplayer.logreport.ReplayEvent;
import com.aliyun.vodplayer.logreport.SwitchDefinitionEvent;
import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunMediaInfo;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.media.AliyunVidSource;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.aliyun.vodplayer.proxy.PlayerStateMachine.StateAction;
import com.aliyun.vodplayer.proxy.core.CorePlayer;
import com.aliyun.vodplayer.proxy.flow.BasePlayFlow;
import com.aliyun.vodplayer.proxy.flow.local.LocalFlow;
import com.aliyun.vodplayer.source.vid.MtsMediaSource;
import com.aliyun.vodplayer.proxy.flow.playinfo.model.PlayInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * start, pause, resume and stop ask stateMachine.canDo before touching the core player and
 * silently do nothing when it refuses. Every forwarder checks its listener field for null, so
 * callers may leave any listener unset.
 */
public class VodPlayerImpl implements IAliyunVodPlayer {
    private final static String TAG = "lfj0913" + VodPlayerImpl.class.getSimpleName();
    /**
     * Static, so one pool is shared by every instance; setThreadExecutorService replaces it for
     * all of them at once.
     */
    private static ExecutorService threadExecutor = Executors.newCachedThreadPool();
    private Context context = null;  //上下文
    /**
     * Holds the last non-empty request id reported by a flow callback; it starts empty and is
     * attached to every error event sent afterwards.
     */
    private String mRequestId = "";
    /**
     * The current flow; each prepareAsync replaces it, changeQuality with a play auth replaces it,
     * and release sets it to null.
     */
    private BasePlayFlow mediaSource;
    /**
     * Null until initCorePlayer first runs and again after release; getPlayerState reports Idle
     * while it is null.
     */
    private PlayerStateMachine stateMachine = null;
    private AliyunMediaInfo mediaInfo;  //视频流信息
    /**
     * Rebuilt from the flow after each successful load, quality switch and replay; its getQuality
     * is what getCurrentQuality returns.
     */
    private QualityChooser qualityChooser;
    // 播放器核心
    private CorePlayer corePlayer = null;
    /**
     * Kept even without a core player so that initCorePlayer can hand the same surface to a core
     * player created later.
     */
    private Surface surface = null;
    /**
     * The quality a switch asked for; doPrepare uses it instead of targetQuality only while the
     * state machine is in ChangeQuality.
     */
    private String mPendingQuality = null;
    /**
     * The flow's own quality, refreshed from mediaSource.getQuality() and used by doPrepare for
     * ordinary prepares and replays.
     */
    private String targetQuality;
    // 记录当前的清晰度，用于上报
    private String mPreviousQuality = null;

    //第三方监听
    private IAliyunVodPlayer.OnInfoListener infoListener = null;
    private IAliyunVodPlayer.OnErrorListener errorListener = null;
    private IAliyunVodPlayer.OnRePlayListener replayListener = null;
    private IAliyunVodPlayer.OnAutoPlayListener autoPlayListener = null;
    private IAliyunVodPlayer.OnPreparedListener preparedListener = null;
    private IAliyunVodPlayer.OnCompletionListener completionListener = null;
    private IAliyunVodPlayer.OnStoppedListener stoppedListener = null;
    private IAliyunVodPlayer.OnPcmDataListener pcmDataListener = null;
    private IAliyunVodPlayer.OnSeekCompleteListener seekCompleteListener = null;
    private IAliyunVodPlayer.OnBufferingUpdateListener bufferingUpdateListener = null;
    private IAliyunVodPlayer.OnVideoSizeChangedListener videoSizeChangedListener = null;
    private IAliyunVodPlayer.OnCircleStartListener circleStartListener = null;
    private IAliyunVodPlayer.OnLoadingListener loadingListener = null;
    // 切换清晰度监听
    private IAliyunVodPlayer.OnChangeQualityListener changeQualityListener = null;
    // 首帧显示监听
    private IAliyunVodPlayer.OnFirstFrameStartListener firstFrameStartListener = null;

    /**
     * The publicParam field's null initializer runs before this body, so the object built here
     * survives. Refreshing the request id here, together with firstPlay, lets the first
     * requestPrepare reuse this id instead of refreshing it again.
     */
    public VodPlayerImpl(Context context) {
        this.context = context;
        publicParam = new AlivcEventPublicParam(context);
        publicParam.setModule("saas_player");
        publicParam.setVideoType(AlivcEventPublicParam.VideoType.vod);
        publicParam.setUi(null);
        publicParam.setDefinition(AlivcEventPublicParam.Definition.custom);
        publicParam.setProduct("player");
        publicParam.setSubModule("play");
        publicParam.setLogStore("newplayer");
        publicParam.setAppVersion("3.3.3");
        publicParam.refreshRequestId();
        VcPlayerLog.e(TAG, "切换清晰度 $ new player  ");
    }

    /**
     * Durations of at least one second are shown in seconds with two decimals, shorter ones in
     * whole milliseconds; for example 1500 gives "1.50 sec" and 999 gives "999 msec".
     */
    private static String formatDuration(long duration) {
        if (duration >= 1000) {
            return String.format(Locale.US, "%.2f sec", ((float) duration) / 1000);
        } else {
            return String.format(Locale.US, "%d msec", duration);
        }
    }

    /**
     * Decimal units with thresholds of 100000 and 100 bytes: 250000 gives "0.25 MB", 1500 gives
     * "1.5 KB", 100 gives "0.1 KB" and 99 gives "99 B".
     */
    private static String formatBytes(long bytes) {
        if (bytes >= 100000) {
            return String.format(Locale.US, "%.2f MB", ((float) bytes) / 1000 / 1000);
        } else if (bytes >= 100) {
            return String.format(Locale.US, "%.1f KB", ((float) bytes) / 1000);
        } else {
            return String.format(Locale.US, "%d B", bytes);
        }
    }

    /**
     * Adds one entry for a debug key and returns the same map. Keys 10001–10003 are read as
     * doubles with their suffix appended, 18000–18003 as bare doubles, and 20001–20024 as longs
     * with per-key formatting; any other key leaves the map unchanged. For example, 20007 with
     * value 250000 is stored under "vcache-bytes" as "0.25 MB".
     */
    private Map<String, String> fillDebugInfo(int key, Map<String, String> map) {
        if (key <= 10003 && key >= 10001) {
            double value = getDoubleProperty(key, 0);
            String name = DebugInfoKey.getNameByIndex(key);
            String realVal = Double.toString(value).concat(DebugInfoKey.getSuffixByIndex(key));
            map.put(name, realVal);
        }
        if (key >= 18000 && key <= 18003) {
            double value = getDoubleProperty(key, 0);
            String name = DebugInfoKey.getNameByIndex(key);
            String realVal = Double.toString(value);
            map.put(name, realVal);
        }
        if (key <= 20024 && key >= 20001) {
            long value = getLongProperty(key, 0);
            String name = DebugInfoKey.getNameByIndex(key);
            String realVal;
            // Byte counts and durations go through the format helpers, which never append the enum
            // suffix, so 20005 with 1500 reads "1.50 sec" rather than ending in "sec" twice. Key
            // 20003 maps values 1 and 2 to decoder names and falls back to the plain number.
            switch (key) {
                case 20007:
                case 20008:
                    realVal = formatBytes(value);
                    break;
                case 20005:
                case 20006:
                    realVal = formatDuration(value);
                    break;
                case 20003:
                    if (value == 1) {
                        realVal = "AVCodec";
                    } else if (value == 2) {
                        realVal = "MediaCodec";
                    } else {
                        realVal = Long.toString(value).concat(DebugInfoKey.getSuffixByIndex(key));
                    }
                    break;
                default:
                    realVal = Long.toString(value).concat(DebugInfoKey.getSuffixByIndex(key));
                    break;
            }
            map.put(name, realVal);
        }
        return map;
    }

    /**
     * Returns the static pool shared by all instances, including any pool installed through
     * setThreadExecutorService.
     */
    public static ExecutorService getThreadExecutor() {
        return threadExecutor;
    }

    /**
     * Bridges flow results back to the player through a weak reference, so a pending load does not
     * keep the player reachable. If the player has already been collected, the result is dropped.
     */
    private static class SourceCallback implements BasePlayFlow.FlowCallback {

        private WeakReference<VodPlayerImpl> playerRef;

        SourceCallback(VodPlayerImpl playerProxy) {
            playerRef = new WeakReference<VodPlayerImpl>(playerProxy);
        }

        @Override
        public void onError2(int errorCode, String msg, String requestId) {
            VodPlayerImpl playerProxy = playerRef.get();
            if (playerProxy != null) {
                playerProxy.onRequestFailed(errorCode, msg, requestId);
            }
        }

        @Override
        public void onSuccess(String requestId) {
            VodPlayerImpl playerProxy = playerRef.get();
            if (playerProxy != null) {
                playerProxy.onRequestSucceeded(requestId);
            }
        }
    }

    /**
     * Flow load failure: it closes the get-URL event, reports the code to the error listener with
     * extra 2, and sends an error event that carries the latest request id.
     */
    private void onRequestFailed(int errorCode, String msg, String requestId) {
        if (!TextUtils.isEmpty(requestId)) {
            mRequestId = requestId;
        }
        GetURLEvent.sendEndEvent(publicParam);
        VcPlayerLog.e(TAG, "VideoPlayInfoRequest fail : code = " + errorCode + ", msg = " + msg);

        // Clearing the flag here matters because requestPrepare and every prepareAsync return
        // early while it is set; without this, later prepare calls would be ignored.
        preparing = false;
        if (errorListener != null) {
            errorListener.onError(errorCode, 2, msg);
        }

        ErrorEvent.ErrorEventArgs args = new ErrorEvent.ErrorEventArgs();
        args.error_code = errorCode;
        args.error_msg = msg;
        args.servier_requestID = this.mRequestId;
        ErrorEvent.sendEvent(args, publicParam);
    }

    /**
     * Flow load success: it records the request id and closes the get-URL event, then takes media
     * info, a fresh quality chooser and the target quality from the flow before doPrepare. When
     * mediaSource is null by the time the callback arrives, nothing is prepared.
     */
    private void onRequestSucceeded(String requestId) {
        if (!TextUtils.isEmpty(requestId)) {
            mRequestId = requestId;
        }
        GetURLEvent.sendEndEvent(publicParam);
        if (this.mediaSource != null) {
            mediaInfo = mediaSource.getMediaInfo();
            qualityChooser = mediaSource.createQualityChooser();
            targetQuality = mediaSource.getQuality();
            doPrepare();
        }
    }

    /**
     * Decides whether caching may be enabled and always ends in a setCacheConfig call on the core
     * player, so corePlayer must exist. When disabled, or when no play info can be found, caching
     * is switched off while the directory and limits are still passed along.
     */
    private void configureCache(boolean enabled, String cachePath, int maxDurationS, long maxSizeMB) {
        if (mediaSource != null && mediaSource instanceof LocalFlow) {
            if (enabled) {
                CacheRuleChecker checker = new CacheRuleChecker(cachePath, maxDurationS, maxSizeMB);
                // Local sources are judged by the URL of the play info chosen for quality "OD"
                // without forcing, because CacheRuleChecker.canUrlCache works from that URL.
                PlayInfo playInfo = qualityChooser.selectPlayInfo("OD", false);
                if (playInfo != null) {
                    boolean canCache = checker.canUrlCache(playInfo.getUrl());
                    corePlayer.setCacheConfig(canCache, cachePath, maxDurationS, maxSizeMB);
                } else {
                    corePlayer.setCacheConfig(false, cachePath, maxDurationS, maxSizeMB);
                }
            } else {
                corePlayer.setCacheConfig(false, cachePath, maxDurationS, maxSizeMB);
            }

        } else {
            boolean canCache = enabled;
            if (enabled) {
                CacheRuleChecker cacheRuleChecker = new CacheRuleChecker(cachePath, maxDurationS, maxSizeMB);
                // Other flows are judged by the media duration and by the size of the currently
                // selected quality, checked against the same duration and size limits.
                canCache = cacheRuleChecker.canCache(mediaInfo.getDuration(), mediaInfo.getSize(qualityChooser.getQuality()));
            }

            VcPlayerLog.d("lfj0913" + TAG, "caCache = " + canCache);
            corePlayer.setCacheConfig(canCache, cachePath, maxDurationS, maxSizeMB);
        }
    }

    /**
     * Starts an asynchronous load of mediaSource and does nothing while a prepare is already in
     * flight. The result arrives through SourceCallback, which leads to doPrepare on success or
     * onRequestFailed on failure.
     */
    private void requestPrepare() {
        if (preparing) {
            // ignore
            return;
        }

        // Only the very first prepare reuses the request id set in the constructor; every later
        // one gets a new id, so each playback attempt is reported separately.
        if (firstPlay) {
            firstPlay = false;
        } else {
            publicParam.refreshRequestId();
        }

        preparing = true;
        // When the flow is not ready, the call fails at once with a no-input-file error and a
        // timestamp of 0, and preparing is cleared so the caller can try again.
        if (!BasePlayFlow.isReady(mediaSource)) {
            // 弹错误
            VcPlayerLog.w(TAG, "！！！！！BaseFlow.hasSetSource");
            preparing = false;
            // 弹错误
            AliyunErrorCode errorCode = AliyunErrorCode.ALIVC_ERROR_NO_INPUTFILE;
            if (errorListener != null) {
                errorListener.onError(errorCode.getCode(), 2, errorCode.getDescription(context));
            }
            ErrorEvent.ErrorEventArgs args = new ErrorEvent.ErrorEventArgs();
            args.error_code = errorCode.getCode();
            args.error_msg = errorCode.getDescription(context);
            args.videoTimeStampMs = 0;
            args.servier_requestID = mRequestId;
            ErrorEvent.sendEvent(args, publicParam);
        } else {
            // MTS sources and other remote flows open a get-URL event tagged "mts" or "saas";
            // local flows open none, yet both callbacks still send an end event.
            if (mediaSource instanceof MtsMediaSource) {
                GetURLEvent.sendStartEvent(publicParam, "mts");
            } else if (!(mediaSource instanceof LocalFlow)) {
                GetURLEvent.sendStartEvent(publicParam, "saas");
            }
            // The callback must be attached before load(), because the flow reports its result
            // through it.
            mediaSource.setListener(new SourceCallback(VodPlayerImpl.this));
            mediaSource.load();
        }
    }

    /**
     * Turns the loaded flow into a core-player prepare. It creates the core player if needed,
     * checks that Prepare is allowed, selects play info, sets the data source and then applies
     * cache and circle-play settings before prepareAsync. Each early exit clears preparing, and a
     * successful run leaves it set until the core player reports prepared or an error.
     */
    private void doPrepare() {
        VcPlayerLog.d(TAG, "prepareAsyncActual（）。。。。");
        // Clears the end-of-stream flag so getCurrentPosition stops reporting the full duration
        // once a new prepare starts.
        completed = false;
        if (corePlayer == null) {
            initCorePlayer();
        }
        // These two early exits clear preparing but notify no listener and send no event.
        if (null == stateMachine) {
            // 弹错误
            preparing = false;
            return;
        }
        boolean can = stateMachine.canDo(StateAction.Prepare);
        if (!can) {
            // 弹错误
            preparing = false;
            return;
        }
        VcPlayerLog.d(TAG, "prepareAsync（）。。。。");
        boolean forceQuality = false;
        if (null != mediaSource) {
            //是否强制选择清晰度
            forceQuality = mediaSource.isForceQuality();
        }
        PlayInfo playInfo = null;
        VcPlayerLog.d("lfj1018", "mQualityChooser = " + qualityChooser + " , mTargetQuality = " + targetQuality);
        // During a quality switch the pending quality is selected; otherwise the flow's target
        // quality is. forceQuality comes from the flow and is passed to the chooser along with the
        // quality.
        if (qualityChooser != null && stateMachine.getState() == PlayerState.ChangeQuality) {
            playInfo = qualityChooser.selectPlayInfo(mPendingQuality, forceQuality);
        } else if( qualityChooser != null){
            playInfo = qualityChooser.selectPlayInfo(targetQuality, forceQuality);
        }
        VcPlayerLog.d("lfj0915" + TAG, "playInfo = " + playInfo);
        AliyunErrorCode errorCode = AliyunErrorCode.ALIVC_ERROR_NO_INPUTFILE;
        if (playInfo == null) {
            // 弹错误
            preparing = false;
            if (errorListener != null) {
                errorListener.onError(errorCode.getCode(), 2, errorCode.getDescription(context));
            }
            ErrorEvent.ErrorEventArgs args = new ErrorEvent.ErrorEventArgs();
            args.error_code = errorCode.getCode();
            args.error_msg = errorCode.getDescription(context);
            args.servier_requestID = mRequestId;
            ErrorEvent.sendEvent(args, publicParam);
            return;
        }
        String url = playInfo.getUrl();
        if (qualityChooser != null) {
            // The reported definition follows the quality the chooser actually settled on, which
            // can differ from the one requested; with no chooser it is reported as "OD".
            publicParam.setDefinition(QualityChooser.toDefinition(qualityChooser.getQuality()));
            VcPlayerLog.w(TAG, "prepareAsync  url  Definition = " + qualityChooser.getQuality());
        } else {
            //清晰度无
            publicParam.setDefinition(QualityChooser.toDefinition("OD"));
            VcPlayerLog.w(TAG, "prepareAsync  url  Definition = OD");
        }
        VcPlayerLog.w(TAG, "prepareAsync  url  = " + url);
        if (TextUtils.isEmpty(url)) {
            // 弹错误
            preparing = false;
            if (errorListener != null) {
                errorListener.onError(errorCode.getCode(), 2, errorCode.getDescription(context));
            }
            ErrorEvent.ErrorEventArgs args = new ErrorEvent.ErrorEventArgs();
            args.error_code = errorCode.getCode();
            args.error_msg = errorCode.getDescription(context);
            args.videoTimeStampMs = 0;
            args.servier_requestID = mRequestId;
            ErrorEvent.sendEvent(args, publicParam);
            return;
        }
        // Security info is passed only when a chooser exists; otherwise the data source is set
        // with null.
        if(qualityChooser != null){
            corePlayer.setDataSource(playInfo, qualityChooser.getSecurityInfo());
        }else{
            corePlayer.setDataSource(playInfo, null);
        }
        // The stored cache and circle-play settings are applied after setDataSource and before
        // prepareAsync, so changes made during earlier playback take effect on this prepare.
        configureCache(cacheEnabled, cacheSaveDir, cacheMaxDuration, cacheMaxSize);
        setCirclePlay(circlePlay);
        corePlayer.prepareAsync();
    }

    /**
     * Builds a core player and wires each core callback to a forwarder, then reapplies settings
     * stored on this object: surface, mirror mode, rotation and the native-log switch.
     */
    private void initCorePlayer() {
        corePlayer = new CorePlayer(context);
        corePlayer.setInfoListener(new InfoForwarder());
        corePlayer.setErrorListener(new ErrorForwarder());
        corePlayer.setPreparedListener(new PreparedForwarder());
        corePlayer.setCompletionListener(new CompletionForwarder());
        corePlayer.setStoppedListener(new StoppedForwarder());
        corePlayer.setPcmDataListener(new PcmDataForwarder());
        corePlayer.setSeekCompleteListener(new SeekCompleteForwarder());
        corePlayer.setBufferingUpdateListener(new BufferingForwarder());
        corePlayer.setVideoSizeChangedListener(new VideoSizeForwarder());
        corePlayer.setCircleStartListener(new CircleStartForwarder());
        corePlayer.setPublicParam(publicParam);
        corePlayer.setSurface(surface);
        corePlayer.setMirrorMode(mirrorMode);
        corePlayer.setRotate(rotate);
        if (nativeLogEnabled) {
            CorePlayer.enableNativeLog();
        } else {
            CorePlayer.disableNativeLog();
        }
        // A switch in progress keeps its state machine, so doPrepare still sees ChangeQuality and
        // selects mPendingQuality; in every other case a fresh machine starts in Idle.
        if (stateMachine == null || stateMachine.getState() != PlayerState.ChangeQuality) {
            stateMachine = new PlayerStateMachine();
            stateMachine.setState(PlayerState.Idle);
        }
    }

    /**
     * Resets and destroys the core player only when the state machine allows Release, then marks
     * it Released. release() clears the fields whether or not this ran.
     */
    private void releaseCorePlayer() {
        if (corePlayer != null && stateMachine != null) {
            boolean can = stateMachine.canDo(StateAction.Release);
            if (can) {
                corePlayer.reset();
                corePlayer.destroy();
                if (stateMachine != null) {
                    stateMachine.setState(PlayerState.Released);
                }
            }
        }
    }

    /**
     * Playback position in milliseconds captured at the start of a quality switch; it is handed to
     * the core player as the start position and set back to 0 once the switch prepares.
     */
    private long changeQualityPosition = 0;

    /**
     * Goes through getCurrentPosition, so right after completion this records the full duration
     * rather than the core player's position.
     */
    private void recordChangeQualityPosition() {
        changeQualityPosition = getCurrentPosition();
        VcPlayerLog.d(TAG, "切换清晰度 ... changeQualityPosition = " + changeQualityPosition);
    }


    /**
     * The forwarders keep no state of their own; each reads the current listener field when the
     * callback fires, so a listener set after the core player exists still receives events.
     */
    private class CircleStartForwarder implements IAliyunVodPlayer.OnCircleStartListener {

        @Override
        public void onCircleStart() {
            VcPlayerLog.d(TAG, "InnerCircleStartListener $ onCircleStart  ");
            if (circleStartListener != null) {
                circleStartListener.onCircleStart();
            }
        }
    }


    private class VideoSizeForwarder implements IAliyunVodPlayer.OnVideoSizeChangedListener {

        @Override
        public void onVideoSizeChanged(int width, int height) {
            VcPlayerLog.d(TAG, "InnerVideoSizeChangedListener $ onVideoSizeChanged  width = " + width + " , height = " + height);
            if (videoSizeChangedListener != null) {
                videoSizeChangedListener.onVideoSizeChanged(width, height);
            }
        }
    }


    private class BufferingForwarder implements IAliyunVodPlayer.OnBufferingUpdateListener {

        @Override
        public void onBufferingUpdate(int percent) {
            VcPlayerLog.d(TAG, "InnerBufferingUpdateListener $ onBufferingUpdate == percent = " + percent);
            if (bufferingUpdateListener != null) {
                bufferingUpdateListener.onBufferingUpdate(percent);
            }
        }
    }


    private class SeekCompleteForwarder implements IAliyunVodPlayer.OnSeekCompleteListener {

        @Override
        public void onSeekComplete() {
            VcPlayerLog.d(TAG, "InnerSeekCompleteListener $ onSeekComplete  ");
            if (seekCompleteListener != null) {
                seekCompleteListener.onSeekComplete();
            }
        }
    }


    private class PcmDataForwarder implements IAliyunVodPlayer.OnPcmDataListener {
        @Override
        public void onPcmData(byte[] pcmData, int size) {
            if (pcmDataListener != null) {
                pcmDataListener.onPcmData(pcmData, size);
            }
        }
    }


    private class StoppedForwarder implements IAliyunVodPlayer.OnStoppedListener {
        @Override
        public void onStopped() {
            if (stoppedListener != null) {
                stoppedListener.onStopped();
            }
        }
    }


    /**
     * Setting completed makes getCurrentPosition return the duration until the next doPrepare
     * clears the flag.
     */
    private class CompletionForwarder implements IAliyunVodPlayer.OnCompletionListener {

        @Override
        public void onCompletion() {
            VcPlayerLog.d(TAG, " InnerCompletionListener $ onCompletion");
            stateMachine.setState(PlayerState.Completed);
            completed = true;
            if (completionListener != null) {
                completionListener.onCompletion();
            }
        }
    }


    /**
     * Ends a prepare: it clears preparing, passes the current quality's bitrate to the core
     * player, then branches on the state the prepare was started from. A null state machine means
     * the player was released while preparing, so nothing else is done.
     */
    private class PreparedForwarder implements IAliyunVodPlayer.OnPreparedListener {

        @Override
        public void onPrepared() {
            VcPlayerLog.d(TAG, "InnerPreparedListener $ onPrepared");
            preparing = false;
            if (stateMachine == null) {
                VcPlayerLog.w(TAG, "InnerPreparedListener $ onPrepared released, return");
                return;
            }
            double bitrate = qualityChooser.getBitrate(getCurrentQuality(), false);
            Map<String, Object> bitRateMap = new HashMap<>();
            bitRateMap.put("bitRate", bitrate);
            corePlayer.setExtraParams(bitRateMap);
            // A finished quality switch starts playback at once without calling preparedListener,
            // clears the saved position, reports success with the new quality, and closes the
            // switch event with the old and new qualities.
            if (stateMachine.getState() == PlayerState.ChangeQuality) {
                VcPlayerLog.d(TAG, "切换清晰度 $ onPrepared");
                stateMachine.setState(PlayerState.Prepared);
                start();
                changeQualityPosition = 0;
                VcPlayerLog.e(TAG, "切换清晰度 $ onPrepared mOutChangeQualityListener = " + String.valueOf(changeQualityListener));
                if (changeQualityListener != null) {
                    changeQualityListener.onChangeQualitySuccess(getCurrentQuality());
                }
                SwitchDefinitionEvent.sendEndEvent(publicParam, mPreviousQuality, getCurrentQuality());
            } else if (stateMachine.getState().equals(PlayerState.Replay)) {
                VcPlayerLog.d(TAG, "重播 $ onPrepared");
                stateMachine.setState(PlayerState.Prepared);
                start();
                if (replayListener != null) {
                    replayListener.onReplaySuccess();
                }
                ReplayEvent.sendEndEvent(publicParam, true);
            } else {
                stateMachine.setState(PlayerState.Prepared);
                if (preparedListener != null) {
                    preparedListener.onPrepared();
                }
                if (autoPlay) {
                    start();
                    if (autoPlayListener != null) {
                        autoPlayListener.onAutoPlayStarted();
                    }
                }
            }
        }
    }


    /**
     * Any core-player error moves the state machine to Error and clears preparing, so a new
     * prepare is accepted afterwards.
     */
    private class ErrorForwarder implements IAliyunVodPlayer.OnErrorListener {

        @Override
        public void onError(int code, int extra, String msg) {
            // The earlier state has to be read before it is overwritten with Error; otherwise a
            // failed replay could not be told apart.
            PlayerState previous = stateMachine.getState();
            stateMachine.setState(PlayerState.Error);
            preparing = false;
            VcPlayerLog.w(TAG, "InnerErrorListener $ onError == arg0 = " + code + ", arg1 = " + extra);
            if (errorListener != null) {
                errorListener.onError(code, extra, msg);
            }
            // A replay that fails ends its replay event as failed.
            if (previous == PlayerState.Replay) {
                ReplayEvent.sendEndEvent(publicParam, false);
            }
        }
    }


    /**
     * Turns selected info codes into calls on the first-frame and loading listeners.
     */
    private class InfoForwarder implements IAliyunVodPlayer.OnInfoListener {

        @Override
        public void onInfo(int what, int extra) {
            VcPlayerLog.d(TAG, "InnerInfoListener $ onInfo == arg0 = " + what + ", arg1 = " + extra);
            // 3: 首帧, 101: 开始缓冲, 102: 缓冲结束, 105: 缓冲进度
            if (3 == what) {
                if (stateMachine != null && stateMachine.getState() == PlayerState.ChangeQuality) {
                    VcPlayerLog.d(TAG, "切换清晰度 $ 首帧播放");
                }
                if (firstFrameStartListener != null) {
                    firstFrameStartListener.onFirstFrameStart();
                }
            } else if (101 == what) {
                VcPlayerLog.d(TAG, "开始缓冲");
                if (loadingListener != null) {
                    loadingListener.onLoadStart();
                }
            } else if (102 == what) {
                VcPlayerLog.d(TAG, "缓冲结束");
                if (loadingListener != null) {
                    loadingListener.onLoadEnd();
                }
            } else if (105 == what) {
                VcPlayerLog.d(TAG, "缓冲进度  " + extra + "%");
                if (loadingListener != null) {
                    loadingListener.onLoadProgress(extra);
                }
            }

            // The generic info listener receives every code, including those already turned into
            // specific callbacks above.
            if (infoListener != null) {
                infoListener.onInfo(what, extra);
            }
        }
    }


    /**
     * Switches the current source to another quality while keeping the playback position. It
     * resets the core player, rebuilds the chooser from the existing flow and calls doPrepare;
     * PreparedForwarder then finishes the switch in its ChangeQuality branch.
     */
    @Override
    public void changeQuality(String quality) {
        VcPlayerLog.w(TAG, "切换清晰度。。changeQuality。。。");
        // Failure codes passed to the listener: 3 for an empty quality or the current quality, 1
        // when no core player exists, and 2 when there is no state machine or the state refuses a
        // switch.
        if (TextUtils.isEmpty(quality) || quality.equals(getCurrentQuality())) {
            VcPlayerLog.w(TAG, "切换清晰度。。changeQuality。。。相同，就不切换");
            // 相同的清晰度，拒绝切换
            if (changeQualityListener != null) {
                changeQualityListener.onChangeQualityFail(3, context.getString(IAliyunVodPlayer.OnChangeQualityListener.MSG_SAME_QUALITY));
            }
            return;
        }
        if (corePlayer == null) {
            if (changeQualityListener != null) {
                changeQualityListener.onChangeQualityFail(1, context.getString(IAliyunVodPlayer.OnChangeQualityListener.MSG_NO_PALYER));
            }
            return;
        }
        if (stateMachine == null) {
            if (changeQualityListener != null) {
                changeQualityListener.onChangeQualityFail(2, context.getString(IAliyunVodPlayer.OnChangeQualityListener.MSG_PLAYER_STATE_WRONG));
            }
            return;
        }
        // 若是正在切换清晰度，则不让切换。
        if (stateMachine.getState() == PlayerState.ChangeQuality) {
            VcPlayerLog.w(TAG, "切换清晰度。。changeQuality中。等待前一个切换有结果。。不切换");
            return;
        }
        boolean can = stateMachine.canDo(StateAction.ChangeQuality);
        if (!can) {
            // 当前状态不允许切换，则切换失败
            if (changeQualityListener != null) {
                changeQualityListener.onChangeQualityFail(2, context.getString(IAliyunVodPlayer.OnChangeQualityListener.MSG_PLAYER_STATE_WRONG));
            }
            return;
        } else {
            // The previous quality and the position are captured before the state change and the
            // reset, while the core player and chooser still describe the old stream.
            SwitchDefinitionEvent.sendStartEvent(publicParam);
            mPreviousQuality = getCurrentQuality();
            recordChangeQualityPosition();
            mPendingQuality = quality;
            stateMachine.setState(PlayerState.ChangeQuality);
            if (corePlayer != null) {
                corePlayer.reset();
            }
            corePlayer.setStartPosition((int) changeQualityPosition);

            // The flow is not reloaded here; doPrepare sees ChangeQuality and selects
            // mPendingQuality from the rebuilt chooser.
            this.mediaInfo = mediaSource.getMediaInfo();
            qualityChooser = mediaSource.createQualityChooser();
            targetQuality = mediaSource.getQuality();
            doPrepare();
        }
    }

    /**
     * Same checks and failure codes as the single-argument form; a null play auth falls back to it
     * directly.
     */
    @Override
    public void changeQuality(String targetQuality, AliyunPlayAuth playAuth) {
        if(null == playAuth){
            changeQuality(targetQuality);
            return;
        }

        VcPlayerLog.w(TAG, "切换清晰度。。changeQuality。auth。。");
        if (TextUtils.isEmpty(targetQuality) || targetQuality.equals(getCurrentQuality())) {
            VcPlayerLog.w(TAG, "切换清晰度。。changeQuality。。。相同，就不切换");
            // 相同的清晰度，拒绝切换
            if (changeQualityListener != null) {
                changeQualityListener.onChangeQualityFail(3, context.getString(IAliyunVodPlayer.OnChangeQualityListener.MSG_SAME_QUALITY));
            }
            return;
        }
        if (corePlayer == null) {
            if (changeQualityListener != null) {
                changeQualityListener.onChangeQualityFail(1, context.getString(IAliyunVodPlayer.OnChangeQualityListener.MSG_NO_PALYER));
            }
            return;
        }
        if (stateMachine == null) {
            if (changeQualityListener != null) {
                changeQualityListener.onChangeQualityFail(2, context.getString(IAliyunVodPlayer.OnChangeQualityListener.MSG_PLAYER_STATE_WRONG));
            }
            return;
        }
        // 若是正在切换清晰度，则不让切换。
        if (stateMachine.getState() == PlayerState.ChangeQuality) {
            VcPlayerLog.w(TAG, "切换清晰度。。changeQuality中。等待前一个切换有结果。。不切换");
            return;
        }
        boolean can = stateMachine.canDo(StateAction.ChangeQuality);
        if (!can) {
            // 当前状态不允许切换，则切换失败
            if (changeQualityListener != null) {
                changeQualityListener.onChangeQualityFail(2, context.getString(IAliyunVodPlayer.OnChangeQualityListener.MSG_PLAYER_STATE_WRONG));
            }
            return;
        } else {
            SwitchDefinitionEvent.sendStartEvent(publicParam);
            mPreviousQuality = getCurrentQuality();
            recordChangeQualityPosition();
            mPendingQuality = targetQuality;
            stateMachine.setState(PlayerState.ChangeQuality);
            if (corePlayer != null) {
                corePlayer.reset();
            }
            corePlayer.setStartPosition((int) changeQualityPosition);
            // 新建一个flow，请求准备。上一段细节在changeQuality中都有。
            mediaSource = BasePlayFlow.createPlayAuthFlow(context, playAuth);
            requestPrepare();
        }

    }

    /**
     * The flag is stored so that initCorePlayer applies the same setting to core players created
     * later.
     */
    @Override
    public void disableNativeLog() {
        nativeLogEnabled = false;
        VcPlayerLog.disableLog();
        CorePlayer.disableNativeLog();
    }

    @Override
    public void enableNativeLog() {
        nativeLogEnabled = true;
        VcPlayerLog.enableLog();
        CorePlayer.enableNativeLog();
    }


    /**
     * Queries every index in the three debug ranges through fillDebugInfo. Index 18004 falls
     * outside the range that fillDebugInfo handles and adds nothing.
     */
    @Override
    public Map<String, String> getAllDebugInfo() {
        Map<String, String> map = new HashMap<>();
        for (int key = 10001; key <= 10003; ++key) {
            map = fillDebugInfo(key, map);
        }
        for (int key = 18000; key <= 18004; ++key) {
            map = fillDebugInfo(key, map);
        }
        for (int key = 20001; key <= 20024; ++key) {
            map = fillDebugInfo(key, map);
        }
        return map;
    }


    /**
     * Without a core player the result is 0, not defaultValue; getLongProperty behaves the same
     * way.
     */
    public double getDoubleProperty(int key, double defaultValue) {
        return corePlayer != null
                ? corePlayer.getDoubleProperty(key, defaultValue)
                : 0;
    }

    public long getLongProperty(int key, long defaultValue) {
        return corePlayer != null
                ? corePlayer.getLongProperty(key, defaultValue)
                : 0;
    }


    @Override
    public int getBufferingPosition() {
        return corePlayer == null ? 0
                : corePlayer.getBufferingPosition();
    }


    /**
     * After completion this returns the duration instead of the core position; for example, a
     * 60000 ms clip keeps reporting 60000 until the next doPrepare clears completed.
     */
    @Override
    public long getCurrentPosition() {
        if (corePlayer == null) {
            return 0;
        }
        VcPlayerLog.d(TAG, "getCurrentPosition isCompletion = " + completed);
        if (completed) {
            return getDuration();
        } else {
            return corePlayer.getCurrentPosition();
        }
    }

    @Override
    public String getCurrentQuality() {
        return qualityChooser != null
                ? qualityChooser.getQuality()
                : null;
    }

    @Override
    public long getDuration() {
        return corePlayer == null ? 0
                : corePlayer.getDuration();
    }

    @Override
    public AliyunMediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /**
     * Idle is reported when no state machine exists, both before the first prepare and after
     * release.
     */
    @Override
    public PlayerState getPlayerState() {
        return stateMachine == null ? PlayerState.Idle : stateMachine.getState();
    }


    /**
     * Returns brightness as 0–100. Inside an Activity it reads the window override, clamped to
     * 0.1–1, so 0.5 gives 50 and the unset value of -1 gives 10. Other contexts read the system
     * setting, scaled from 0–255.
     */
    @Override
    public int getScreenBrightness() {
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            float layoutParamsBrightness = layoutParams.screenBrightness;
            final float newBrightness;
            if (layoutParamsBrightness > 1) {
                newBrightness = 1;
            } else if (layoutParamsBrightness < 0.1) {
                //最暗的效果是0.1f
                newBrightness = 0.1f;
            } else {
                newBrightness = layoutParams.screenBrightness;
            }
            VcPlayerLog.d(TAG, "getActivityBrightness layoutParams.screenBrightness = " + newBrightness);
            return (int) (newBrightness * 100);
        }else {
            try {
                // System brightness is scaled to percent; for example 128 gives 128 * 100 / 255.0
                // ≈ 50.2, which truncates to 50. A missing setting yields -1.
                int brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                return (int) (brightness * 100 / 255.0f) ;
            } catch (Settings.SettingNotFoundException e) {
                VcPlayerLog.e(TAG,"getScreenBrightness failed: " + e.getMessage());
                return -1;
            }
        }
    }

    @Override
    public int getVideoHeight() {
        return corePlayer == null ? 0
                : corePlayer.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return corePlayer == null ? 0
                : corePlayer.getVideoWidth();
    }

    /**
     * The core player's 0–1 volume is scaled to percent and truncated; 0.5 gives 50.
     */
    @Override
    public int getVolume() {
        if (corePlayer == null) {
            return 0;
        } else {
            float rateVol = corePlayer.getVolume();
            return (int) (rateVol * 100);
        }
    }

    /**
     * Paused also counts as playing here, so the result is true whenever a stream is loaded and
     * has started, paused or not.
     */
    @Override
    public boolean isPlaying() {
        PlayerState state = getPlayerState();
        return state == PlayerState.Started || state == PlayerState.Paused;
    }

    @Override
    public void pause() {
        if (corePlayer == null || stateMachine == null) {
            return;
        }
        boolean can = stateMachine.canDo(StateAction.Pause);
        if (can) {
            corePlayer.pause();
            stateMachine.setState(PlayerState.Paused);
        }
    }


    /**
     * True from requestPrepare until the prepare succeeds or fails; while it is set, every
     * prepareAsync and requestPrepare call returns without effect.
     */
    private boolean preparing = false;

    /**
     * Only the local-source variant forces an existing state machine back to Idle before loading.
     */
    @Override
    public void prepareAsync(AliyunLocalSource localSource) {
        if (preparing) {
            return;
        }
        mediaSource = BasePlayFlow.createLocalFlow(context, localSource);
        if (stateMachine != null) {
            stateMachine.setState(PlayerState.Idle);
        }
        requestPrepare();
    }

    /**
     * The play-auth, vid and vid-STS variants only swap the flow and request a load; the existing
     * state is left as it is.
     */
    @Override
    public void prepareAsync(AliyunPlayAuth playAuth) {
        if (preparing) {
            return;
        }
        mediaSource = BasePlayFlow.createPlayAuthFlow(context, playAuth);
        requestPrepare();
    }

    @Override
    public void prepareAsync(AliyunVidSource vidSource) {
        if (preparing) {
            return;
        }
        mediaSource = BasePlayFlow.createVidFlow(context, vidSource);
        requestPrepare();
    }

    @Override
    public void prepareAsync(AliyunVidSts vidSts) {
        if (preparing) {
            return;
        }
        mediaSource = BasePlayFlow.createVidStsFlow(context, vidSts);
        requestPrepare();
    }

    /**
     * Drops the core player, state machine and flow. mediaInfo and qualityChooser are kept, and a
     * new request id is generated for any later playback.
     */
    @Override
    public void release() {
        releaseCorePlayer();
        stateMachine = null;
        corePlayer = null;
        mediaSource = null;
        publicParam.refreshRequestId();
    }

    /**
     * Without a core player, replay is a full load. Otherwise it resets and enters Replay,
     * rebuilds the chooser from the current flow, and prepares directly when media info and a
     * chooser are available, or reloads the flow when they are not. A call made while already in
     * Replay does nothing.
     */
    @Override
    public void replay() {
        if (corePlayer == null) {
            requestPrepare();
        }
        else {
            if (getPlayerState() != PlayerState.Replay) {
                corePlayer.reset();
                stateMachine.setState(PlayerState.Replay);
                this.mediaInfo = mediaSource.getMediaInfo();
                qualityChooser = mediaSource.createQualityChooser();
                targetQuality = mediaSource.getQuality();
                VcPlayerLog.d("lfj1110", "replay ");
                if (this.mediaInfo == null || qualityChooser == null) {
                    VcPlayerLog.d("lfj1110", "replay mAliyunMediaInfo = null || mQualityChooser = null ");
                    requestPrepare();
                }
                else {
                    // Mirrors the request-id rule in requestPrepare, because this path calls
                    // doPrepare without passing through it.
                    if (firstPlay) {
                        firstPlay = false;
                    } else {
                        publicParam.refreshRequestId();
                    }
                    doPrepare();
                }
            }
        }
    }

    @Override
    public void reset() {

    }

    /**
     * Allowed whenever Start is allowed, and leaves the state at Started, exactly as start does.
     */
    @Override
    public void resume() {
        if (corePlayer == null || stateMachine == null) {
            return;
        }
        boolean can = stateMachine.canDo(StateAction.Start);
        if (can) {
            corePlayer.resume();
            stateMachine.setState(PlayerState.Started);
        }
    }

    /**
     * A seek the state machine refuses is handed to the core player as its start position instead
     * of a live seek.
     */
    @Override
    public void seekTo(int ms) {
        if (corePlayer == null || stateMachine == null) {
            return;
        }
        boolean can = stateMachine.canDo(StateAction.Seek);
        if (!can) {
            corePlayer.setStartPosition(ms);
        } else {
            corePlayer.seekTo(ms);
        }
    }

    /**
     * Kept so doPrepare can reapply it to each new prepare through setCirclePlay.
     */
    private boolean circlePlay = false;

    @Override
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    @Override
    public void setCirclePlay(boolean circle) {
        this.circlePlay = circle;
        if (corePlayer != null) {
            corePlayer.setCirclePlay(circlePlay);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        setSurface(holder.getSurface());
    }

    @Override
    public void setMaxBufferDuration(int maxBufferDuration) {
        if (corePlayer != null) {
            corePlayer.setMaxBufferDuration(maxBufferDuration);
        }
    }

    /**
     * Unmuting sets the volume to 50 rather than restoring an earlier level, and both cases do
     * nothing without a core player.
     */
    @Override
    public void setMuteMode(boolean mute) {
        if (corePlayer != null) {
            if (mute) {
                setVolume(0);
            } else {
                setVolume(50);
            }
        }
    }

    @Override
    public void setNetworkTimeout(int mstimeout) {
        if (corePlayer != null) {
            corePlayer.setNetworkTimeout(mstimeout);
        }
    }

    @Override
    public void setOnAutoPlayListener(OnAutoPlayListener listner) {
        autoPlayListener = listner;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener outBufferingUpdateListener) {
        bufferingUpdateListener = outBufferingUpdateListener;
    }

    @Override
    public void setOnChangeQualityListener(OnChangeQualityListener listner) {
        changeQualityListener = listner;
        VcPlayerLog.e(TAG, "切换清晰度 $ setChangeQualityListener = " + changeQualityListener);
    }

    @Override
    public void setOnCircleStartListener(OnCircleStartListener outCircleStartListener) {
        circleStartListener = outCircleStartListener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener outCompletionListener) {
        completionListener = outCompletionListener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener outErrorListener) {
        errorListener = outErrorListener;
    }

    @Override
    public void setOnFirstFrameStartListener(OnFirstFrameStartListener listener) {
        firstFrameStartListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener outInfoListener) {
        infoListener = outInfoListener;
    }

    @Override
    public void setOnLoadingListener(OnLoadingListener outLoadingListner) {
        loadingListener = outLoadingListner;
    }


    @Override
    public void setOnPcmDataListener(OnPcmDataListener onPcmDataListener) {
        pcmDataListener = onPcmDataListener;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener outPreparedListener) {
        preparedListener = outPreparedListener;
    }

    @Override
    public void setOnRePlayListener(OnRePlayListener listener) {
        replayListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener outSeekCompleteListener) {
        seekCompleteListener = outSeekCompleteListener;
    }

    @Override
    public void setOnStoppedListner(OnStoppedListener outStoppedListner) {
        stoppedListener = outStoppedListner;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener outVideoSizeChangedListener) {
        videoSizeChangedListener = outVideoSizeChangedListener;
    }

    @Override
    public void setPlaySpeed(float speed) {
        if (corePlayer != null) {
            corePlayer.setPlaySpeed(speed);
        }
    }

    /**
     * Cache settings are stored and applied by every doPrepare; they also go straight to the core
     * player in Prepared, Idle, Stopped or Released states, so a change made mid-playback takes
     * effect on the next prepare.
     */
    @Override
    public void setPlayingCache(boolean enabled, String saveDir, int maxDuration, long maxSize) {
        cacheEnabled = enabled;
        cacheSaveDir = saveDir;
        cacheMaxDuration = maxDuration;
        cacheMaxSize = maxSize;
        if (corePlayer != null
                && null != stateMachine
                && (stateMachine.getState().equals(PlayerState.Prepared)
                || stateMachine.getState().equals(PlayerState.Idle)
                || stateMachine.getState().equals(PlayerState.Stopped)
                || stateMachine.getState().equals(PlayerState.Released))) {
            configureCache(enabled, saveDir, maxDuration, maxSize);
        }
    }

    /**
     * A null argument keeps the current object. Only a core player created later by initCorePlayer
     * receives the new object.
     */
    @Override
    public void setPublicParam(AlivcEventPublicParam publicPraram) {
        if (publicPraram != null) {
            this.publicParam = publicPraram;
        }
    }

    private VideoMirrorMode mirrorMode = VideoMirrorMode.VIDEO_MIRROR_MODE_NONE;

    /**
     * A null mode leaves the stored value, which initCorePlayer reapplies, unchanged, but it is
     * still forwarded to an existing core player.
     */
    @Override
    public void setRenderMirrorMode(VideoMirrorMode mode) {
        if (mode != null) {
            mirrorMode = mode;
        }
        if (corePlayer != null) {
            corePlayer.setMirrorMode(mode);
        }
    }


    private VideoRotate rotate = VideoRotate.ROTATE_0;

    /**
     * Same rule as the mirror mode: a null rotation is not stored but is still passed to an
     * existing core player.
     */
    @Override
    public void setRenderRotate(VideoRotate rotate) {
        if (rotate != null) {
            this.rotate = rotate;
        }
        if (corePlayer != null) {
            corePlayer.setRotate(rotate);
        }
    }


    /**
     * Takes a percent from 0 to 100. Inside an Activity only positive values change the window, so
     * 50 becomes 0.5. Other contexts switch the system to manual brightness and write the scaled
     * value; failures, such as a missing write permission, are only logged.
     */
    @Override
    public void setScreenBrightness(int brightness) {

        if (context instanceof Activity) {
            VcPlayerLog.d("Player", "setScreenBrightness mContext instanceof Activity brightness = " + brightness);
            if (brightness > 0) {
                Window window = ((Activity) context).getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.screenBrightness = (float) brightness / 100;
                window.setAttributes(layoutParams);
            }
        } else {
            try {
                boolean suc = Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                // The scale factor maps percent onto 0–255 and is truncated; for example 50 gives
                // 127.5, which becomes 127.
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) (2.55f * brightness));
                VcPlayerLog.d("Player", "setScreenBrightness suc " + suc);
            } catch (Exception e) {
                VcPlayerLog.e("Player", "cannot set brightness cause of no write_setting permission e = " + e.getMessage());
            }
        }
    }

    /**
     * The surface is kept even without a core player, so initCorePlayer can attach it once a core
     * player exists.
     */
    @Override
    public void setSurface(Surface sur) {
        surface = sur;
        if (corePlayer != null) {
            corePlayer.setSurface(surface);
        }
    }

    /**
     * The executor is static, so this replaces it for every instance.
     */
    @Override
    public void setThreadExecutorService(ExecutorService threadExecutorService) {
        threadExecutor = threadExecutorService;
    }


    /**
     * Sets only the UI field of the reporting parameters; passing false clears it to null.
     */
    @Override
    public void setUiPlayer(boolean isUiPlayer) {
        if (isUiPlayer) {
            publicParam.setUi(AlivcEventPublicParam.Ui.saas_player);
        } else {
            publicParam.setUi(null);
        }
    }

    /**
     * The enum's ordinal is the value the core player receives, so the order of VideoScalingMode
     * constants matters.
     */
    @Override
    public void setVideoScalingMode(VideoScalingMode mode) {
        if (corePlayer != null) {
            corePlayer.setScalingMode(mode.ordinal());
        }
    }

    /**
     * @see IAliyunVodPlayer#setVolume(int) param 0-100
     */
    @Override
    public void setVolume(int volume) {
        // Converts the 0–100 scale to a 0–1 fraction; for example 50 becomes 0.5f.
        if (corePlayer != null) {
            corePlayer.setVolume(volume * 1.0f / 100);
        }
    }

    @Override
    public Bitmap snapShot() {
        return corePlayer != null
                ? corePlayer.snapShot()
                : null;
    }


    @Override
    public void start() {
        if (corePlayer == null || stateMachine == null) {
            return;
        }
        boolean can = stateMachine.canDo(StateAction.Start);
        if (can) {
            corePlayer.start();
            stateMachine.setState(PlayerState.Started);
        }
    }

    /**
     * Stopping resets the core player instead of keeping the stream loaded, then gives later
     * events a new request id.
     */
    @Override
    public void stop() {
        if (corePlayer == null || stateMachine == null) {
            return;
        }
        boolean can = stateMachine.canDo(StateAction.Stop);
        if (can) {
            corePlayer.reset();
            stateMachine.setState(PlayerState.Stopped);
            publicParam.refreshRequestId();
        }
    }

    @Override
    public void surfaceChanged() {
        if (corePlayer != null) {
            corePlayer.surfaceChanged();
        }
    }

    /**
     * Declared after the constructor, yet its null initializer runs before the constructor body,
     * which then replaces it.
     */
    private AlivcEventPublicParam publicParam = null;
    private boolean autoPlay = false;
    /**
     * Cache settings kept by setPlayingCache so that every doPrepare can apply them to the current
     * core player.
     */
    private boolean cacheEnabled = false;
    private String cacheSaveDir = null;
    private int cacheMaxDuration = 0;
    private long cacheMaxSize = 0;
    /**
     * Read by initCorePlayer to set native logging on each newly created core player.
     */
    private boolean nativeLogEnabled = false;


    /**
     * Maps native debug indices to display names and unit suffixes; constants built with the
     * two-argument constructor get an empty suffix.
     */
    enum DebugInfoKey {
        FLT_VIDEO_DECODE_FPS("dec-fps", 10001),
        FLT_VIDEO_OUTPUT_FSP("out-fps", 10002),
        FLT_FFP_PLAYBACK_RATE("plybk-rate", 10003),
        INT64_SELECT_VIDEO_STREAM("select-v", 20001),
        INT64_SELECT_AUDIO_STREAM("select_a", 20002),
        INT64_VIDEO_DECODER("v-dec", 20003),
        INT64_AUDIO_DECODER("a-dec", 20004),
        INT64_VIDEO_CACHE_DURATION("vcache-dur", "sec", 20005),
        INT64_AUDIO_CACHE_DURATION("acache-dur", "sec", 20006),
        INT64_VIDEO_CACHE_BYTES("vcache-bytes", 20007),
        INT64_AUDIO_CACHE_BYTES("acache-bytes", 20008),
        INT64_VIDEO_CACHE_PACKETS("vcache-pkts", 20009),
        INT64_AUDIO_CACHE_PACKETS("acache-pkts", 20010),

        DOUBLE_CREATE_PLAY_TIME("create_player", 18000),
        DOUBLE_OPEN_FORMAT_TIME("open-url", 18001),
        DOUBLE_FIND_STREAM_TIME("find-stream", 18002),
        DOUBLE_OPEN_STREAM_TIME("open-stream", 18003);

        private String name;
        private String suffix;
        private int index;

        DebugInfoKey(String aName, int aIndex) {
            name = aName;
            index = aIndex;
            suffix = "";
        }

        DebugInfoKey(String aName, String aSuffix, int aIndex) {
            name = aName;
            index = aIndex;
            suffix = aSuffix;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Linear search over the constants; an index with no constant yields null.
         */
        public static String getNameByIndex(int index) {
            for (DebugInfoKey c : DebugInfoKey.values()) {
                if (c.getIndex() == index) {
                    return c.name;
                }
            }
            return null;
        }

        /**
         * Linear search like getNameByIndex, but an unknown index yields an empty string, so
         * callers can append the result safely.
         */
        public static String getSuffixByIndex(int index) {
            for (DebugInfoKey c : DebugInfoKey.values()) {
                if (c.getIndex() == index) {
                    return c.suffix;
                }
            }
            return "";
        }
    }


    // 是否播放结束
    private boolean completed = false;
    /**
     * True only until the first prepare, which then keeps the request id created in the
     * constructor.
     */
    private boolean firstPlay = true;


}
