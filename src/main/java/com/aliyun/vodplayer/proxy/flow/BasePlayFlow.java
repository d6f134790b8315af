/*
 * Base class for the flows that turn one kind of media source into something playable. A
 * subclass's load() fetches that source's metadata and reports the outcome through the
 * FlowCallback given to setListener. Once that succeeds, getQuality, getMediaInfo and
 * createQualityChooser describe what was loaded. The static factories each wrap one source in a
 * new DataSourceProxy and hand it to the matching flow class. In the subclasses shown, a null
 * listener drops the result, so it should be set before load().
 */
package com.aliyun.vodplayer.proxy.flow;

import android.content.Context;

import com.aliyun.vodplayer.proxy.DataSourceProxy;
import com.aliyun.vodplayer.proxy.QualityChooser;
import com.aliyun.vodplayer.proxy.flow.playauth.PlayAuthFlow;
import com.aliyun.vodplayer.proxy.flow.local.LocalFlow;
import com.aliyun.vodplayer.source.vid.MtsMediaSource;
import com.aliyun.vodplayer.proxy.flow.sts.VidStsFlow;
import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunMediaInfo;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.media.AliyunVidSource;
import com.aliyun.vodplayer.media.AliyunVidSts;

/**
 * 播放流程的基类
 */

public abstract class BasePlayFlow {

    private static final String logTag = BasePlayFlow.class.getSimpleName();

    /**
     * 请求的回调监听
     */
    protected FlowCallback listener;
    /**
     * 是否在线程中
     */
    private boolean runInThread = true;

    /**
     * 是否强制质量
     */
    public abstract boolean isForceQuality();

    /**
     * 执行加载步骤
     */
    public abstract void load();

    /**
     * 获取当前播放质量
     */
    public abstract String getQuality();

    /**
     * 获取媒体信息
     *
     * @return 媒体信息
     */
    public abstract AliyunMediaInfo getMediaInfo();

    /**
     * 创建质量选择器
     */
    public abstract QualityChooser createQualityChooser();

    /**
     * 是否存在有数据源
     *
     * @return true表示当前有数据源，否则没有数据源
     */
    protected abstract boolean hasDataSource();

    /**
     * 设置回调
     *
     * @param l 回调监听
     */
    public void setListener(FlowCallback l) {
        this.listener = l;
    }

    /**
     * 设置是否在线程中
     */
    public void setRunInThread(boolean isRunInThread) {
        // Defaults to true. PlayAuthFlow copies this flag onto its request just before sending it,
        // so a change only affects requests started after the call.
        this.runInThread = isRunInThread;
    }

    /**
     * 是否在线程中执行请求
     */
    public boolean getRunInThread() {
        return runInThread;
    }

    /**
     * Protected, so flows are made only by subclasses or the static factories below.
     */
    protected BasePlayFlow() {
    }

    /**
     * 请求过程的回调
     */
    public interface FlowCallback {

        /**
         * 成功
         */
        void onSuccess(String requestId);

        /**
         * 失败
         *
         * @param errorCode    {@link AliyunErrorCode#getCode()}
         * @param errorMessage {@link AliyunErrorCode#getDescription(Context)}
         */
        void onError2(int errorCode, String errorMessage, String requestId);
    }

    /**
     * False for a null flow; otherwise the subclass decides. In the subclasses shown, that check
     * is only whether a source object was supplied, not whether load() has succeeded.
     */
    public static boolean isReady(BasePlayFlow flow) {
        return flow != null && flow.hasDataSource();
    }


    /**
     * Each factory builds a fresh DataSourceProxy holding just the one source passed in. The
     * returned flow reads that source in its constructor, so no state is shared between flows.
     */
    public static BasePlayFlow createVidFlow(Context context, AliyunVidSource vidSource) {
        DataSourceProxy dataSource = new DataSourceProxy();
        dataSource.setVidSource(vidSource);
        return new MtsMediaSource(context, dataSource);
    }

    public static BasePlayFlow createVidStsFlow(Context context, AliyunVidSts vidSts) {
        DataSourceProxy dataSource = new DataSourceProxy();
        dataSource.setVidSts(vidSts);
        return new VidStsFlow(context, dataSource);
    }

    public static BasePlayFlow createLocalFlow(Context context, AliyunLocalSource localSource) {
        DataSourceProxy dataSource = new DataSourceProxy();
        dataSource.setLocalSource(localSource);
        return new LocalFlow(context, dataSource);
    }

    public static BasePlayFlow createPlayAuthFlow(Context mContext, AliyunPlayAuth playAuth) {
        DataSourceProxy dataSourceProxy = new DataSourceProxy();
        dataSourceProxy.setPlayAuth(playAuth);
        return new com.aliyun.vodplayer.proxy.flow.playauth.PlayAuthFlow(mContext, dataSourceProxy);
    }
}
