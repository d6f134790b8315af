/*
 * Subclasses put their work in runInBackground and end it with sendSuccessResult or
 * sendFailResult. The one runInThread flag decides both where that work runs and how the result is
 * delivered, so set it before get(). When it is true, the work runs on the player's shared
 * executor and the result is posted to the main thread. When it is false, everything runs and
 * calls back on the caller's thread, before get() returns.
 */
package com.aliyun.vodplayer.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.vodplayer.proxy.VodPlayerImpl;

/**
 * 请求基类: get() 在播放器共用的线程池中执行 runInBackground，结果回到主线程；
 * setRuninThread(false) 之后在调用线程中执行并直接回调。
 */
public abstract class BaseRequest {

    public interface OnRequestListener<T> {
        void onSuccess(T result, String requestId);

        void onFail(int code, String msg, String requestId);
    }

    /**
     * May be null; deliver then drops every result without running it.
     */
    private final OnRequestListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Defaults to the executor plus main-thread delivery.
     */
    private boolean runInThread = true;

    public BaseRequest(Context context, OnRequestListener listener) {
        this.listener = listener;
    }

    public abstract void runInBackground();

    public void setRuninThread(boolean runInThread) {
        this.runInThread = runInThread;
    }

    public void get() {
        if (runInThread) {
            VodPlayerImpl.getThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    runInBackground();
                }
            });
        } else {
            runInBackground();
        }
    }

    @SuppressWarnings("unchecked")
    protected void sendSuccessResult(final Object result, final String requestId) {
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(result, requestId);
            }
        });
    }

    protected void sendFailResult(final int code, final String msg, final String requestId) {
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onFail(code, msg, requestId);
            }
        });
    }

    /**
     * Reads runInThread at delivery time, so changing the flag while a request is in flight
     * changes how its result arrives.
     */
    private void deliver(Runnable result) {
        if (listener == null) {
            return;
        }
        if (runInThread) {
            // The callback runs later on the main looper, not inside runInBackground.
            mainHandler.post(result);
        } else {
            result.run();
        }
    }
}
