package com.example.administrator.dxuser;

import android.app.Application;

import com.example.administrator.dxuser.beans.TCUserInfoMgr;

import org.xutils.x;

/**
 * Starts xUtils and hands the stored login token (prefs "DXToken", key "token") to TCUserInfoMgr,
 * which every screen reads.
 */
public class DXApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // xUtils must be initialised before any screen calls x.
        x.Ext.init(this);
        // Without a stored token the user id is "", not null.
        TCUserInfoMgr.getInstance().setUserId(getSharedPreferences("DXToken", MODE_PRIVATE).getString("token", ""));
    }
}
