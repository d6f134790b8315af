package com.example.administrator.dxuser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.example.administrator.dxuser.beans.TCUserInfoMgr;

import dxserver.AppServer;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Starts the app's backend stub in-process, logs a user in, and waits for xutils' callbacks. */
public final class TestBackend {

    /** Starts the stub on a free port and points TCConstants (system property dxuser.url) at it; stop() it after the test. */
    public static AppServer start() throws Exception {
        // Port 0 lets the stub take any free port. port() then reports that port, so parallel or
        // repeated runs don't clash.
        AppServer server = new AppServer(0);
        System.setProperty("dxuser.url", "http://127.0.0.1:" + server.port());
        return server;
    }

    /** Stores the token where the app keeps it (prefs DXToken/token) and hands it on as DXApplication does. */
    public static void login(String token) {
        RuntimeEnvironment.getApplication().getSharedPreferences("DXToken", Context.MODE_PRIVATE)
                .edit().putString("token", token).commit();
        TCUserInfoMgr.getInstance().setUserId(token);
    }

    /** Idles the main looper (where xutils delivers its callbacks) until the condition holds; fails after about 10 s. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds of idle plus a 10 ms sleep give the roughly 10 s limit. The real sleep gives
        // xutils' worker threads time to post their results to the main looper.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
