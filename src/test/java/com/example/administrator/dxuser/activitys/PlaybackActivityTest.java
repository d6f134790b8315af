/*
 * Robolectric tests of the playback screen for a recorded room, with ShadowMediaPlayer standing in
 * for the player and the stub serving room data. open(id) passes the room id by intent and waits
 * for a title or a toast, and idle(ms) advances the main looper's clock so that preparation,
 * progress updates and completion all run. The tests cover seeking, pausing and resuming, replay
 * after the end, leaving before the room answers, following, the mobile-network warning, and each
 * error path.
 */
package com.example.administrator.dxuser.activitys;

import static com.example.administrator.dxuser.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.example.administrator.dxuser.R;
import com.example.administrator.dxuser.TestBackend;

import dxserver.AppServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybackActivityTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        TestBackend.login("tk-1");
        // Only rooms 1001 and 1002 get media info, so the player cannot open room 1003's stream in
        // the error test.
        for (String id : new String[]{"1001", "1002"}) {
            String url = "http://127.0.0.1:" + server.port() + "/files/" + server.data.getJSONObject("lives").getJSONObject(id).getString("db_play_url");
            // Each stream lasts 10 000 ms and takes 500 ms to prepare; that is why the tests idle
            // 500 ms plus the playing time they want.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10_000, 500));
        }
        // Wi-Fi is the default, so the mobile-data warning appears only where a test switches
        // networks.
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sets a connected active network of the given type for the screen's connectivity checks.
     */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Moves Robolectric's clock forward and runs whatever becomes due, unlike idleUntil, which
     * waits in real time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the room and waits for the server's answer (a title or a toast). */
    private static PlaybackActivity open(String id) throws InterruptedException {
        // The reset keeps a toast from an earlier open() from ending this wait.
        ShadowToast.reset();
        PlaybackActivity a = Robolectric.buildActivity(PlaybackActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        idleUntil(() -> a.tvAnchorName.length() > 0 || ShadowToast.getLatestToast() != null);
        return a;
    }

    /**
     * The resource the switch icon was made from tells the playing state from the paused one.
     */
    private static int switchIcon(PlaybackActivity a) {
        return shadowOf(a.ivSwitch.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsRoomSeekBarFollowsAndSeeksThenExits() throws Exception {
        PlaybackActivity a = open("1001");
        assertEquals("春季新品回放", a.tvAnchorName.getText().toString());
        assertEquals("128人观看", a.tvViewingNumber.getText().toString());
        // Room 1001 shows no follow button, while room 1002 in the follow test does.
        assertEquals(View.GONE, a.tvFollow.getVisibility());
        // 500 ms of preparation plus 2500 ms of play leaves progress between 2000 and 3000 of 10
        // 000, shown as 00:02 of 00:10.
        idle(500 + 2500);
        assertEquals(View.GONE, a.llLoading.getVisibility());
        assertEquals(10_000, a.progress.getMax());
        assertTrue(a.progress.getProgress() >= 2000 && a.progress.getProgress() < 3000);
        assertEquals("00:02", a.currentPosition.getText().toString());
        assertEquals("00:10", a.totalDuration.getText().toString());

        // Setting the progress and then calling the stop-tracking listener acts like a finished
        // drag, which seeks to 7000 ms, shown as 00:07.
        a.progress.setProgress(7000);
        shadowOf(a.progress).getOnSeekBarChangeListener().onStopTrackingTouch(a.progress);
        idle(100);
        assertEquals("00:07", a.currentPosition.getText().toString());
        assertTrue(a.progress.getProgress() >= 7000);
        a.ivExit.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void switchPausesResumesAndReplaysAfterCompletion() throws Exception {
        PlaybackActivity a = open("1001");
        idle(500 + 1500);
        a.ivSwitch.performClick();
        // While paused the switch shows the stop icon and progress stays frozen through 3 s of
        // looper time.
        assertEquals(R.drawable.icon_return_stop_default, switchIcon(a));
        int paused = a.progress.getProgress();
        idle(3000);
        assertEquals(paused, a.progress.getProgress());
        a.ivSwitch.performClick();
        assertEquals(R.drawable.icon_return_play_default, switchIcon(a));
        idle(1100);
        assertTrue(a.progress.getProgress() > paused);

        // 10 s of looper time runs past the end of the 10 000 ms stream, and completion puts the
        // stop icon back.
        idle(10_000);
        assertEquals(R.drawable.icon_return_stop_default, switchIcon(a));
        a.ivSwitch.performClick();
        assertEquals(R.drawable.icon_return_play_default, switchIcon(a));
        // The replay prepares again and starts from zero: 500 ms plus 1500 ms lands progress
        // between 1000 and 2000.
        idle(500 + 1500);
        assertTrue(a.progress.getProgress() >= 1000 && a.progress.getProgress() < 2000);
        // after the replay, pause and play go on from where it stopped
        a.ivSwitch.performClick();
        paused = a.progress.getProgress();
        a.ivSwitch.performClick();
        idle(1100);
        assertTrue(a.progress.getProgress() > paused);
    }

    @Test
    public void leavingBeforeTheRoomAnswersStartsNoPlayer() throws Exception {
        PlaybackActivity a;
        synchronized (server) {   // the stub answers no request while this is held
            a = Robolectric.buildActivity(PlaybackActivity.class, new Intent().putExtra("id", "1001"))
                    .setup().pause().stop().destroy().get();
        }
        // Waits for the screen's log entry under that tag, then runs 1 s of looper time so that
        // anything the late answer scheduled has run.
        idleUntil(() -> !ShadowLog.getLogsForTag("getInfoWithId555").isEmpty());
        idle(1000);
        // a player made now would hide the overlay once prepared
        assertEquals(View.VISIBLE, a.llLoading.getVisibility());
    }

    @Test
    public void followHidesButtonAndServerRemembersIt() throws Exception {
        PlaybackActivity a = open("1002");
        assertEquals(View.VISIBLE, a.tvFollow.getVisibility());
        a.tvFollow.performClick();
        // The button hides only after the stub answers; a fresh open of room 1002 shows that the
        // stub kept the follow.
        idleUntil(() -> a.tvFollow.getVisibility() == View.GONE);
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, open("1002").tvFollow.getVisibility());
    }

    @Test
    public void fourGWarningPausesAndItsOkResumes() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        PlaybackActivity a = open("1001");
        // On mobile data the warning holds playback, so 3 s of looper time leaves progress under
        // 1000.
        idle(500 + 2500);
        assertTrue(a.progress.getProgress() < 1000);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.net_change_to_4g), ShadowToast.getTextOfLatestToast());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button, 2100 ms covers preparation and more than a second of play.
        idle(2100);
        assertTrue(a.progress.getProgress() >= 1000);
    }

    @Test
    public void errorsShowTheServersMessageAnd403OpensTheExitDialog() throws Exception {
        // unknown room: its message only
        PlaybackActivity a = open("9999");
        // An unknown room gives its message only, with no dialog, and the loading overlay stays
        // up.
        assertEquals("直播间不存在", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, a.llLoading.getVisibility());

        // a stream the player can't open: the failure toast
        open("1003");
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("播放失败："));

        // unknown token: the message and the exit dialog
        TestBackend.login("nobody");
        open("1001");
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);

        // login expired on the server before following: the exit dialog's button clears the
        // token, opens phone login and closes this screen
        TestBackend.login("tk-1");
        PlaybackActivity b = open("1002");
        // The user is removed after room 1002 has loaded, so the follow request is refused; the
        // dialog shown before the tap is kept so the wait can tell a new one from it.
        server.data.getJSONObject("users").remove("tk-1");
        Dialog shown = ShadowDialog.getLatestDialog();
        b.tvFollow.performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != shown);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks the button click posted before finishing and the started activity are
        // checked.
        idle(0);
        assertTrue(b.isFinishing());
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("DXToken", Context.MODE_PRIVATE)
                .getString("token", null));
        assertEquals(InputPhoneActivity.class.getName(),
                shadowOf(b).getNextStartedActivity().getComponent().getClassName());

        // the server can't be reached: a toast, and the overlay goes
        server.stop();
        PlaybackActivity c = open("1001");
        // When the request fails the screen shows the connection toast and takes the loading
        // overlay down.
        assertEquals("无法连接到服务器，请重试。", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, c.llLoading.getVisibility());
    }
}
