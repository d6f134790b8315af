/*
 * Checks that application start-up reads the login token from the DXToken preferences and hands it
 * to the shared TCUserInfoMgr as the user id.
 */
package com.example.administrator.dxuser;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.example.administrator.dxuser.beans.TCUserInfoMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DXApplicationTest {

    @Test
    public void storedTokenReachesUserInfo() {
        DXApplication app = (DXApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("DXToken", Context.MODE_PRIVATE).edit().putString("token", "tk-1").commit();
        // Robolectric created the application before the token was written, so onCreate is run
        // again to make it read the stored value.
        app.onCreate();
        assertEquals("tk-1", TCUserInfoMgr.getInstance().getUserId());
    }
}
