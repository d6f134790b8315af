/*
 * Runs MainActivity against the local backend from TestBackend and drives its LiveFragment through
 * synthetic touches. idleUntil waits for async answers to land. The tests check banner pages, room
 * rows, pull-to-refresh, the rows' click targets, the floating hearts, the end-of-list hint,
 * answers that arrive after the screen is destroyed, and failed or 403 reloads. The fragment's
 * views are read directly from its fields.
 */
package com.example.administrator.dxuser.fragment;

import static com.example.administrator.dxuser.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.example.administrator.dxuser.MainActivity;
import com.example.administrator.dxuser.R;
import com.example.administrator.dxuser.TestBackend;
import com.example.administrator.dxuser.activitys.GuaranteeActivity;
import com.example.administrator.dxuser.activitys.LiveingActivity;
import com.example.administrator.dxuser.activitys.PlaybackActivity;
import com.example.administrator.dxuser.views.FlowLikeView;
import com.sun.net.httpserver.HttpServer;

import dxserver.AppServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LiveFragmentTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh backend for each test, stopped in tearDown, so edits to server.data don't leak
        // between tests.
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the main screen and waits for the stub's rooms and banner. */
    private static LiveFragment open() throws InterruptedException {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        LiveFragment f = (LiveFragment) a.getFragmentManager().findFragmentById(R.id.fl_main);
        // Ready once the list shows three rooms and the banner pager holds two pages.
        idleUntil(() -> f.contentView.getChildCount() == 3 && pager(f).getChildCount() == 2);
        return f;
    }

    private static ViewPager pager(LiveFragment f) {
        // The banner's first child is taken to be its ViewPager.
        return (ViewPager) f.convenientBanner.getChildAt(0);
    }

    private static View row(LiveFragment f, int position) {
        // findViewHolderForAdapterPosition gives null for a row with no bound holder, so this only
        // works for rows already laid out.
        return f.contentView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(LiveFragment f, int position) {
        return ((TextView) row(f, position).findViewById(R.id.tv_tittle)).getText().toString();
    }

    /** Touches the list and drags it down by dy pixels. */
    private static void pull(LiveFragment f, int dy) {
        long t = SystemClock.uptimeMillis();
        // Sends DOWN at y=100, then a MOVE to 100+dy with no UP, leaving the finger down so
        // callers can inspect the pulled state before release().
        f.refreshView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        f.refreshView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 100 + dy, 0));
    }

    private static void release(LiveFragment f) {
        long t = SystemClock.uptimeMillis();
        f.refreshView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 100, 0));
    }

    private static void refresh(LiveFragment f) throws InterruptedException {
        // The list follows at half speed (see the check on headView height / 2 below). Pulling
        // three head heights therefore moves it one and a half heads, past the head, so releasing
        // starts a refresh.
        pull(f, 3 * f.headView.getHeight());
        release(f);
        // The refreshing text must show right after release. The helper then waits for the success
        // text, which failing reloads are also expected to reach.
        assertEquals("正在刷新...", f.stateTv.getText().toString());
        idleUntil(() -> f.stateTv.getText().toString().equals("刷新成功"));
    }

    private static String started(LiveFragment f) {
        // getNextStartedActivity consumes the intent it returns, so each call sees only what the
        // last click started. The result reads "class id", with "null" when there is no id extra,
        // or is null when nothing was started.
        Intent intent = shadowOf(f.getActivity()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName() + " " + intent.getStringExtra("id");
    }

    @Test
    public void showsStubsBannerAndRoomsReloadsOnPullAndOpensRooms() throws Exception {
        LiveFragment f = open();
        // the cover fades in from the placeholder
        idleUntil(() -> ((ImageView) pager(f).getChildAt(0)).getDrawable() instanceof GlideBitmapDrawable
                && ((ImageView) row(f, 0).findViewById(R.id.iv_image)).getDrawable() instanceof TransitionDrawable);
        assertEquals(2, pager(f).getAdapter().getCount());
        assertEquals("春季新品回放", title(f, 0));
        assertEquals(View.VISIBLE, f.ivDXguarantee.getVisibility());
        TextView people = row(f, 1).findViewById(R.id.tv_peopleNummber);
        assertEquals("56观看", people.getText().toString());
        assertEquals(View.VISIBLE, people.getVisibility());
        assertEquals(R.drawable.icon_living_disabled, shadowOf(((ImageView) row(f, 1)
                .findViewById(R.id.iv_liveStauts)).getDrawable()).getCreatedFromResId());

        // Editing the backend's data and refreshing proves that the pull refetches rather than
        // rebinding cached rooms.
        server.data.getJSONObject("lives").getJSONObject("1001").put("title", "春季新品返场");
        refresh(f);
        assertEquals("春季新品返场", title(f, 0));

        // Room 1001 is expected to open playback, room 1002 the live screen, and the third row
        // nothing.
        row(f, 0).performClick();
        assertEquals(PlaybackActivity.class.getName() + " 1001", started(f));
        row(f, 1).performClick();
        assertEquals(LiveingActivity.class.getName() + " 1002", started(f));
        row(f, 2).performClick();
        assertNull(started(f));
        f.ivDXguarantee.performClick();
        // The guarantee icon starts GuaranteeActivity with no "id" extra, hence " null".
        assertEquals(GuaranteeActivity.class.getName() + " null", started(f));
    }

    @Test
    public void shortPullSpringsBackHeartsFloatAwayAndTheEndShowsItsHint() throws Exception {
        LiveFragment f = open();
        // the list follows the finger at half speed, and springs back when let go short of the head
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        pull(f, f.headView.getHeight());
        looper.idle();
        // Pulling one head height is expected to move the list down by half of it.
        assertEquals(f.headView.getHeight() / 2, f.scrollView.getTop());
        release(f);
        looper.idle();
        // Released short of the head, the list must spring back to the top and show the pull hint
        // again, with no refresh.
        assertEquals(0, f.scrollView.getTop());
        assertEquals("下拉刷新", f.stateTv.getText().toString());

        // a bind adds a heart that floats up and then goes (each task runs one animation frame)
        FlowLikeView hearts = row(f, 0).findViewById(R.id.heart_layout);
        // Rebinding is expected to add a heart. Tasks run one at a time, up to 1000, until it
        // appears, so its flight can be watched frame by frame.
        f.contentView.getAdapter().notifyDataSetChanged();
        for (int i = 0; i < 1000 && hearts.getChildCount() == 0; i++) looper.runOneTask();
        View heart = hearts.getChildAt(0);
        float start = heart.getY();
        // Steps until the heart has risen to half its starting Y, checks that it is still attached
        // mid-flight, then lets the rest run so it is removed.
        for (int i = 0; i < 1000 && heart.getY() > start / 2; i++) looper.runOneTask();
        assertEquals(1, hearts.getChildCount());
        assertTrue(heart.getY() <= start / 2);
        looper.idle();
        assertEquals(0, hearts.getChildCount());

        assertEquals(View.GONE, f.llShow.getVisibility());
        // Child height minus viewport height is the largest scroll, so this puts the list at its
        // very end.
        f.scrollView.scrollTo(0, f.scrollView.getChildAt(0).getHeight() - f.scrollView.getHeight());
        // The ScrollView's touch listener is called directly with an ACTION_DOWN, which is
        // expected to reveal the llShow hint at the bottom.
        shadowOf(f.scrollView).getOnTouchListener().onTouch(f.scrollView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(View.VISIBLE, f.llShow.getVisibility());
    }

    @Test
    public void answersArrivingAfterTheScreenIsGoneAreDropped() throws Exception {
        // The activity is created and destroyed while the lock is held. Every backend answer
        // therefore arrives after the screen is gone.
        synchronized (server) {   // the stub answers no request while this is held
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        }
        // The late answers are expected to leave log entries under the "index" and "advertItem"
        // tags.
        idleUntil(() -> !ShadowLog.getLogsForTag("index").isEmpty() && !ShadowLog.getLogsForTag("advertItem").isEmpty());
    }

    @Test
    public void failedReloadsEndTheRefreshAnd403OpensTheExitDialog() throws Exception {
        LiveFragment f = open();
        // With the backend down, the reload fails at the connection. It must still end the refresh
        // and keep the three rows already shown.
        server.stop();
        refresh(f);
        assertEquals(3, f.contentView.getChildCount());

        // A one-element array lets the handler lambda read a status that the test changes between
        // refreshes.
        int[] status = {500};
        // Port 0 lets the system pick a free port, read back below for the URL.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            byte[] body = ("{\"status\":" + status[0] + ",\"msg\":\"失败\"}").getBytes(StandardCharsets.UTF_8);
            // Always answers HTTP 200, so the failure is only in the JSON "status" field.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        // The app is expected to read its base URL from this system property, which sends the next
        // reloads to the failing server.
        System.setProperty("dxuser.url", "http://127.0.0.1:" + failing.getAddress().getPort());
        try {
            refresh(f);
            // Status 500 must end the refresh without a dialog, while 403 must open an AlertDialog
            // and still keep the rows.
            assertNull(ShadowDialog.getLatestDialog());
            status[0] = 403;
            refresh(f);
            assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
            assertEquals(3, f.contentView.getChildCount());
        } finally {
            failing.stop(0);
        }
    }
}
