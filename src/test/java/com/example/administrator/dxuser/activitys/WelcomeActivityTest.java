/*
 * Robolectric tests of the splash screen against the stub. With a network, the splash fetches a
 * banner URL, shows the image through Glide, caches the image as a Base64 PNG under
 * Dxbitmap/bitmap and its URL under DxurlImage/urlImage, then after a delay starts phone login for
 * an empty token or the main screen otherwise. Offline, it shows the cached image or a bundled
 * one, and it moves on the same way when the banner request fails or gives no banner. The first
 * test also prints what the app shows.
 */
package com.example.administrator.dxuser.activitys;

import static com.example.administrator.dxuser.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.example.administrator.dxuser.MainActivity;
import com.example.administrator.dxuser.R;
import com.example.administrator.dxuser.TestBackend;

import dxserver.AppServer;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The splash; its first test is also the app's start command (README "Run the app"). */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // Each test logs in or leaves the token unset as its case needs.
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Hidden views read as empty, so the printed rows show only what the user sees.
     */
    private static String text(android.view.View row, int id) {
        TextView view = row.findViewById(id);
        return view.isShown() ? view.getText().toString() : "";
    }

    @Test
    public void showsTheServersBannerCachesItAndOpensTheScreenForTheToken() throws Exception {
        // The same run is made with no token and with tk-1, to cover both places the splash can go
        // next.
        for (String token : new String[]{"", "tk-1"}) {
            TestBackend.login(token);
            WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            // The displayed drawable and the cache entry arrive through separate callbacks, so the
            // wait holds for both.
            idleUntil(() -> splash.weclcome.getDrawable() instanceof GlideBitmapDrawable
                    && !prefs("Dxbitmap").getString("bitmap", "").isEmpty());
            Drawable shown = splash.weclcome.getDrawable();
            assertEquals(server.port(), java.net.URI.create(splash.image).getPort());
            // The shown drawable keeps a 90:160 ratio, so its width is its height times 90/160,
            // rounded; a height of 320 gives a width of 180.
            assertEquals(Math.round(shown.getIntrinsicHeight() * 90f / 160), shown.getIntrinsicWidth());
            byte[] png = Base64.decode(prefs("Dxbitmap").getString("bitmap", ""), Base64.DEFAULT);
            Bitmap cached = BitmapFactory.decodeByteArray(png, 0, png.length);
            assertEquals("90x160", cached.getWidth() + "x" + cached.getHeight());
            assertEquals(splash.image, prefs("DxurlImage").getString("urlImage", ""));
            System.out.println("[app] token '" + token + "': splash shows " + splash.image + ", cached it ("
                    + cached.getWidth() + "x" + cached.getHeight() + " PNG)");

            // 4000 ms of looper time runs past the splash's delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
            assertTrue(splash.isFinishing());
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (token.isEmpty()) {
                assertEquals(InputPhoneActivity.class.getName(), next.getComponent().getClassName());
                Activity login = Robolectric.buildActivity(InputPhoneActivity.class, next).setup().get();
                System.out.println("[app] -> InputPhoneActivity: "
                        + ((TextView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0)).getText());
            } else {
                assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
                MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
                RecyclerView rooms = main.findViewById(R.id.content_view);
                ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.convenientBanner)).getChildAt(0);
                // The main screen is ready once three room rows are laid out and the banner's
                // first slide has an image.
                idleUntil(() -> rooms.getChildCount() == 3 && banner.getAdapter() != null
                        && ((ImageView) banner.getChildAt(0)).getDrawable() != null);
                System.out.println("[app] -> MainActivity: banner of " + banner.getAdapter().getCount() + " slides");
                for (int i = 0; i < rooms.getChildCount(); i++) {
                    View row = rooms.getChildAt(i);
                    // The resource the status icon was made from is printed by its entry name.
                    int status = shadowOf(((ImageView) row.findViewById(R.id.iv_liveStauts)).getDrawable()).getCreatedFromResId();
                    System.out.println("[app]    room " + text(row, R.id.tv_tittle) + " | " + text(row, R.id.tv_hint)
                            + " | " + main.getResources().getResourceEntryName(status) + " " + text(row, R.id.tv_peopleNummber));
                }
            }
        }
    }

    @Test
    public void offlineShowsTheCachedBannerOrItsOwnAndStillMovesOn() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the splash treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // A 30x20 PNG is used so the cached image can be told apart from the server's 90x160 one.
        Bitmap banner = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        banner.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The first round caches nothing and the second caches the encoded 30x20 PNG.
        for (String cached : new String[]{"", Base64.encodeToString(png.toByteArray(), 0)}) {
            prefs("Dxbitmap").edit().putString("bitmap", cached).commit();
            WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            assertEquals(splash.getString(R.string.net_disconnect), ShadowToast.getTextOfLatestToast());
            Drawable shown = splash.weclcome.getDrawable();
            if (cached.isEmpty()) {
                // With nothing cached, the bundled mipmap is shown.
                assertEquals(R.mipmap.yujiazai, shadowOf(shown).getCreatedFromResId());
            } else {
                assertEquals("30x20", shown.getIntrinsicWidth() + "x" + shown.getIntrinsicHeight());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
            // No token is stored in this test, so the splash goes on to phone login each time.
            assertEquals(InputPhoneActivity.class.getName(),
                    shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void movesOnWhenTheBannerRequestGivesNoBanner() throws Exception {
        server.data.remove("slides");   // the stub answers status 500
        movesOn();
        // a body that is not JSON: the stub serves a picture for this address
        System.setProperty("dxuser.url", "http://127.0.0.1:" + server.port() + "/files/splash.png?");
        movesOn();
        server.stop();   // the request fails
        movesOn();
    }

    /**
     * Each poll advances 4 s of looper time, so the wait ends once the splash finishes, whatever
     * the banner request did.
     */
    private static void movesOn() throws InterruptedException {
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
            return splash.isFinishing();
        });
        assertEquals(InputPhoneActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
