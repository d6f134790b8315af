/*
 * startWatch registers the receiver once and reports the current state itself, so the receiver
 * skips the sticky broadcast replayed on registering; with no listener set, nothing is reported.
 */
package com.aliyun.vodplayerview.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for the player demo's NetWatchdog (not published as a package): reports the
 * connection when watching starts and on every connectivity change: wifi -> on4GToWifi, mobile ->
 * onWifiTo4G, none -> onNetDisconnected.
 */
public class NetWatchdog {

    public interface NetChangeListener {
        void onWifiTo4G();

        void on4GToWifi();

        void onNetDisconnected();
    }

    private final Context context;
    private NetChangeListener listener;
    private boolean watching;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (!isInitialStickyBroadcast()) report();
        }
    };

    public NetWatchdog(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setNetChangeListener(NetChangeListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        if (!watching) context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        watching = true;
        report();
    }

    public void stopWatch() {
        if (watching) context.unregisterReceiver(receiver);
        watching = false;
    }

    private void report() {
        if (listener == null) return;
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            listener.onNetDisconnected();
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            listener.on4GToWifi();
        } else {
            listener.onWifiTo4G();
        }
    }
}
