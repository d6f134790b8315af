/*
 * Plays back a recorded stream whose address is fetched from the server. onCreate reads the "id"
 * extra and posts it with the user token to getInfoWithId; only a status-200 reply creates the
 * player, registers its listeners and calls prepareToPlay, and the prepared callback then hides
 * the loading layout, starts playback and begins network watching. Player events reach the
 * activity through static listener classes that hold weak references and forward to private
 * handlers. A Handler reruns showVideoProgressInfo once a second to refresh the seek bar and time
 * labels, while inSeek, isCompleted and flagDoubleCick coordinate seeking, the play/pause button
 * and replay after the end.
 */
package com.example.administrator.dxuser.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alivc.player.AliVcMediaPlayer;
import com.alivc.player.MediaPlayer;
import com.aliyun.vodplayerview.utils.NetWatchdog;
import com.example.administrator.dxuser.R;
import com.example.administrator.dxuser.beans.TCUserInfoMgr;
import com.example.administrator.dxuser.utlis.Formatter;
import com.example.administrator.dxuser.utlis.ScoreUtils;
import com.example.administrator.dxuser.utlis.TCConstants;
import com.jaeger.library.StatusBarUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The activity itself is the click listener for the play/pause, exit and follow views that
 * initView registers.
 */
public class PlaybackActivity extends BaseAppCompatActivity implements View.OnClickListener {


    @Bind(R.id.asspreview_view)
    SurfaceView asspreviewView;
    @Bind(R.id.iv_BusinessHead)
    CircleImageView ivBusinessHead;
    @Bind(R.id.tv_anchorName)
    TextView tvAnchorName;
    @Bind(R.id.tv_ViewingNumber)
    TextView tvViewingNumber;
    @Bind(R.id.tv_follow)
    TextView tvFollow;
    @Bind(R.id.currentPosition)
    TextView currentPosition;
    @Bind(R.id.progress)
    SeekBar progress;
    @Bind(R.id.totalDuration)
    TextView totalDuration;
    @Bind(R.id.rl_bottomMenu)
    LinearLayout rlBottomMenu;
    @Bind(R.id.rl_LiveOnLive)
    RelativeLayout rlLiveOnLive;
    @Bind(R.id.iv_switch)
    ImageView ivSwitch;
    @Bind(R.id.iv_exit)
    ImageView ivExit;
    @Bind(R.id.loading)
    ProgressBar loading;
    @Bind(R.id.ll_loading)
    LinearLayout llLoading;
    /**
     * Stays null until a successful info response; start, pause, stop, resume and destroyPlayer
     * check for null, so calls made before then do nothing.
     */
    private AliVcMediaPlayer mPlayer = null;
    /**
     * Filled from the response data just before start hands it to prepareToPlay.
     */
    private String db_play_url = null;
    /**
     * True from a drag release until onSeekCompleted or onFrameInfoListener clears it; while it is
     * true, showVideoProgressInfo leaves the bar alone, so it does not jump back to the old
     * position.
     */
    private boolean inSeek = false;
    /**
     * Set by onCompleted and cleared by replay; while true, the play button restarts the stream
     * through stop and prepare rather than plain play.
     */
    private boolean isCompleted = false;
    /**
     * When false, the next tap on the switch button pauses; when true, it plays. onCompleted sets
     * it to true, so the first tap after the end replays.
     */
    boolean flagDoubleCick = false;  //false代表开始
    private String id;
    /**
     * Read once, when the activity instance is created, and sent as the "token" parameter in both
     * requests.
     */
    private String token = TCUserInfoMgr.getInstance().getUserId();

    /**
     * Any message posted here runs showVideoProgressInfo, which posts message 0 again after 1000
     * ms. This forms a one-second loop until stopUpdateTimer removes the pending message.
     */
    private Handler progressUpdateTimer = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showVideoProgressInfo();
        }
    };

    /**
     * Created in initView, started only in onPrepared and stopped in onDestroy.
     */
    private NetWatchdog netWatchdog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
        StatusBarUtil.setTransparent(this);
        setContentView(R.layout.activity_playback);
        // Must follow setContentView, because the binder searches the inflated layout; before this
        // call every @Bind field is null.
        ButterKnife.bind(this);
        //获取直播间id
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        // The request is asynchronous, so initView runs before any reply arrives; the listeners
        // exist before the player does, which is why the surface and seek callbacks check mPlayer.
        getInfoWithId(id);
        initView();
    }
    //根据id获取详细信息
    public void getInfoWithId(String live_id){
        // The base URL comes from TCConstants, and the token and live_id are sent as form body
        // parameters.
        RequestParams params = new RequestParams(new TCConstants().URL + "/api/live/getInfoWithId");
        params.addBodyParameter("token",token);
        params.addBodyParameter("live_id",live_id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("getInfoWithId555",result);
                // A player made after onDestroy would never be destroyed.
                if (isDestroyed()) return;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    // For a reply such as status 200 with data holding db_play_url, is_favorite 1,
                    // title and live_num, the player is built and prepared, follow is hidden and
                    // both labels are set. A missing key throws JSONException and skips the rest
                    // of the block, but any player already created keeps preparing.
                    if (status == 200) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        db_play_url = object.getString("db_play_url");
                        //初始化播放器
                        initVodPlayer();
                        start();
                        int is_favorite = object.getInt("is_favorite");
                        // Values other than 0 or 1 leave the follow button as the layout declares
                        // it.
                        if (is_favorite == 1) {
                            tvFollow.setVisibility(View.GONE);
                        } else if (is_favorite == 0) {
                            tvFollow.setVisibility(View.VISIBLE);
                        }
                        String title = object.getString("title");
                        String live_num = object.getString("live_num");
                        tvAnchorName.setText(title);
                        tvViewingNumber.setText(live_num+ "人观看");
                    } else {
                        String message = jsonObject.getString("msg");
                        Toast.makeText(PlaybackActivity.this, message, Toast.LENGTH_SHORT).show();
                        // Every non-200 status shows the server's msg; 403 additionally calls
                        // ScoreUtils.exitDialog.
                        if (status == 403) {
                            ScoreUtils.exitDialog(PlaybackActivity.this);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a connection failure no player is ever created, so the loading layout is
                // hidden here instead of in onPrepared.
                llLoading.setVisibility(View.GONE);
                Toast.makeText(x.app(), "无法连接到服务器，请重试。", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
    //初始化控件
    private void initView() {

        ivSwitch.setOnClickListener(this);
        ivExit.setOnClickListener(this);
        tvFollow.setOnClickListener(this);
        //surface回调
        asspreviewView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
                holder.setKeepScreenOn(true);
                if (mPlayer != null) {
                    // Reattaches the new surface when it is recreated, for example after the
                    // activity returns to the foreground; this is skipped if the info reply has
                    // not yet created the player.
                    mPlayer.setVideoSurface(holder.getSurface());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (mPlayer != null) {
                    // Lets the player adapt its output to the new surface size.
                    mPlayer.setSurfaceChanged();
                }
            }
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.e("lfj0930", "surfaceDestroyed ");
            }
        });
        //网络监听器
        netWatchdog = new NetWatchdog(this);
        // Network changes are reported only after onPrepared calls startWatch, so mPlayer already
        // exists when these callbacks run.
        netWatchdog.setNetChangeListener(new NetWatchdog.NetChangeListener() {
            @Override
            public void onWifiTo4G() {
                // 播放器切网处理
                if (mPlayer.isPlaying()) {
                    // Playback pauses before the dialog asks; the positive button resumes, and the
                    // negative button has no listener, so it only closes the dialog and leaves
                    // playback paused.
                    pause();
                }
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(PlaybackActivity.this);
                alertDialog.setTitle(PlaybackActivity.this.getString(R.string.net_change_to_4g));
                alertDialog.setMessage(PlaybackActivity.this.getString(R.string.net_change_to_continue));
                alertDialog.setPositiveButton(PlaybackActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        resume();
                    }
                });
                alertDialog.setNegativeButton(PlaybackActivity.this.getString(R.string.no), null);
                AlertDialog alert = alertDialog.create();
                alert.show();
                Toast.makeText(getApplicationContext(), R.string.net_change_to_4g, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void on4GToWifi() {
                Toast.makeText(getApplicationContext(), R.string.net_change_to_wifi, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetDisconnected() {
                Toast.makeText(getApplicationContext(), R.string.net_disconnect, Toast.LENGTH_SHORT).show();
            }
        });
        //进度条控制中拖动的监听
        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override

            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The bar's max is set to the duration in showVideoProgressInfo, so its progress is a
            // position in the same units the player reports. After completion inSeek stays false;
            // otherwise it blocks bar updates until the seek finishes.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mPlayer != null) {
                    mPlayer.seekTo(seekBar.getProgress());
                    if (isCompleted) {
                        inSeek = false;
                    }else {
                        inSeek = true;
                    }
                }
            }
        });
    }

    /**
     * Each listener holds only a weak reference to this activity, so registering it with the
     * player does not keep a finished activity reachable through the player.
     */
    private void initVodPlayer() {
        //创建播放器
        mPlayer = new AliVcMediaPlayer(this, asspreviewView);
        //设置显示模式
        mPlayer.setVideoScalingMode(MediaPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        //设置准备回调函数
        mPlayer.setPreparedListener(new MyPrepareListener(PlaybackActivity.this));
        //设置播放器输出的PCM数据回调
        mPlayer.setPcmDataListener(new MyPcmDataListener(PlaybackActivity.this));
        //设置单次循环播放开始的回调
        mPlayer.setCircleStartListener(new MyCircleStartListener(PlaybackActivity.this));
        //设置帧信息回调，播放器会定时将当前帧的信息回调上来
        mPlayer.setFrameInfoListener(new MyFrameInfoListener(PlaybackActivity.this));
        //设置出错监听回调
        mPlayer.setErrorListener(new MyErrorListener(PlaybackActivity.this));
        //设置播放结束回调
        mPlayer.setCompletedListener(new MyCompletedListener(PlaybackActivity.this));
        //设置Seek完成回调
        mPlayer.setSeekCompleteListener(new MySeekCompleteListener(PlaybackActivity.this));
        //设置停止回调
        mPlayer.setStoppedListener(new MyPlayerStoppedListener(PlaybackActivity.this));
        //设置缓冲更新回调
        mPlayer.setBufferingUpdateListener(new MyBufferUpdateListener(PlaybackActivity.this));
        //关闭底层日志输出
        mPlayer.disableNativeLog();
    }

    /**
     * 准备成功
     */
    private void onPrepared() {
        // Playback starts here rather than in start, because prepareToPlay only prepares; the
        // watchdog starts last, once the player exists.
        llLoading.setVisibility(View.GONE);
        //开始播放
        resume();
        //网络监测开始
        netWatchdog.startWatch();
    }

    /**
     * PCM数据回调
     */
    private void onPcmData(byte[] buf, int size) {
    }

    /**
     * 循环播放开始回调
     */
    private void onCircleStart() {
    }

    /**
     * 播放出错回调
     */
    private void onError(int code, String msg) {
        // Hides the loading layout so it does not stay up after a failure, pauses the player, and
        // shows the player's message after the fixed failure text.
        llLoading.setVisibility(View.GONE);
        //暂停播放
        pause();
        Log.e("mUrl4465",code + "");
        Toast.makeText(getApplicationContext(), getString(R.string.toast_fail_msg)+msg,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * 播放结束回调
     */
    private void onCompleted() {
        //更换图片
        ivSwitch.setImageResource(R.drawable.icon_return_stop_default);
        // Sets the same state a pause tap leaves behind, so the next tap takes the play branch;
        // isCompleted then routes that tap to replay.
        flagDoubleCick = true;
        isCompleted = true;
        showVideoProgressInfo();
        // showVideoProgressInfo has just queued the next tick, and this removes it, ending the
        // one-second loop at the end of the stream.
        stopUpdateTimer();
    }

    /**
     * seek结束回调
     */
    private void onSeekCompleted() {
        // Once the seek lands, the next tick may move the bar again.
        inSeek = false;
        Log.e("lfj0929", "MediaPlayerSeekCompleteListener inSeek = " + inSeek);
    }

    /**
     * 停止结束回调
     */
    private void onStopped() {
    }

    /**
     * 缓冲更新回调
     */
    private void onBufferingUpdateListener(int percent) {
        updateBufferingProgress(percent);
    }

    /**
     * 显示进度条的变更
     */
    private void showVideoProgressInfo() {
        int curPosition = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        int bufferPosition = mPlayer.getBufferPosition();
        Log.d("lfj0929", "curPosition = " + curPosition + " , duration = " + duration + " ， inSeek = " + inSeek);
        //当前正在播放且不是拖动的状态
        if (mPlayer.isPlaying() && !inSeek) {
            currentPosition.setText(Formatter.formatTime(curPosition));
            totalDuration.setText(Formatter.formatTime(duration));
            progress.setMax(duration);
            progress.setSecondaryProgress(bufferPosition);
            progress.setProgress(curPosition);
        }
        startUpdateTimer();
    }

    /**
     * 启动进度更新
     */
    private void startUpdateTimer() {
        // Removing first keeps at most one pending tick, even when frame-info callbacks and the
        // timer both call in.
        progressUpdateTimer.removeMessages(0);
        progressUpdateTimer.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * 停止进度更新
     */
    private void stopUpdateTimer() {
        progressUpdateTimer.removeMessages(0);
    }

    /**
     * 更新网络缓冲进度
     */
    private void updateBufferingProgress(int percent) {
        int duration = mPlayer.getDuration();
        // For example, a duration of 200000 at 25 percent gives 200000 * 25 * 1.0f / 100 = 50000
        // for the secondary progress.
        int secondProgress =  (int) (duration * percent * 1.0f / 100);
        progress.setSecondaryProgress(secondProgress);
    }

    /**
     * Frame info is one of the callers that starts the progress loop, and it also ends any seek
     * state.
     */
    private void onFrameInfoListener() {
        inSeek = false;
        showVideoProgressInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //关注
            case R.id.tv_follow:
                favorite(id);
                break;
            //播放或暂停
            case R.id.iv_switch:
                // Trace: while playing, a tap pauses and sets the flag to true, and the next tap
                // resumes and sets it to false; after completion the flag is already true, so one
                // tap replays.
                if (flagDoubleCick == false) {
                    //更换图片
                    ivSwitch.setImageResource(R.drawable.icon_return_stop_default);
                    pause();
                    flagDoubleCick = true;
                } else {
                    //更换图片
                    ivSwitch.setImageResource(R.drawable.icon_return_play_default);
                    if(isCompleted){
                        // Replay goes through a fresh prepare, and playback restarts in
                        // onPrepared.
                        replay();
                    }else {
                        resume();
                    }
                    flagDoubleCick = false;
                }
                break;
            //退出
            case R.id.iv_exit:
                // Finishing leads to onDestroy, which releases the player and the timer.
                finish();
                break;
        }
    }

    //关注
    private void favorite(String live_id){
        // Uses the same token and live_id parameters and the same 403 handling as getInfoWithId;
        // only a status-200 reply hides the follow button.
        RequestParams params = new RequestParams(new TCConstants().URL + "/api/live/favorite");
        params.addBodyParameter("live_id",live_id);
        params.addBodyParameter("token",token);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("favorite",result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if(status == 200){
                        String message = jsonObject.getString("msg");
                        Toast.makeText(x.app(), message, Toast.LENGTH_SHORT).show();
                        tvFollow.setVisibility(View.GONE);
                    }else{
                        String message = jsonObject.getString("msg");
                        Toast.makeText(x.app(), message, Toast.LENGTH_SHORT).show();
                        if(status == 403){
                            ScoreUtils.exitDialog(PlaybackActivity.this);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("ex",ex + "");
                Toast.makeText(x.app(), "无法连接到服务器，请重试。", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * This and the listener classes below share one pattern: each forwards one player event to the
     * matching private method, but drops it once the activity is no longer reachable.
     */
    private static class MyFrameInfoListener implements MediaPlayer.MediaPlayerFrameInfoListener {
        private WeakReference<PlaybackActivity> vodModeActivityWeakReference;

        public MyFrameInfoListener(PlaybackActivity vodModeActivity) {
            vodModeActivityWeakReference = new WeakReference<PlaybackActivity>(vodModeActivity);
        }

        @Override
        public void onFrameInfoListener() {
            PlaybackActivity vodModeActivity = vodModeActivityWeakReference.get();
            if (vodModeActivity != null) {
                vodModeActivity.onFrameInfoListener();
            }
        }
    }

    /**
     * Prepares only; playback begins when the prepared callback calls resume.
     */
    private void start() {
        if (mPlayer != null) {
            mPlayer.prepareToPlay(db_play_url);
        }
    }


    private void pause() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    private void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    private void resume() {
        if (mPlayer != null) {
            mPlayer.play();
        }
    }

    private void destroyPlayer() {
        if (mPlayer != null) {
            //先销毁surface，再销毁播放器
            mPlayer.releaseVideoSurface();
            mPlayer.stop();
            mPlayer.destroy();
        }
    }


    /**
     * Clears the completed flag before stopping and preparing again, so the new playback is
     * treated as a normal one by the play button and seek handling.
     */
    private void replay() {
        isCompleted = false;
        stop();
        start();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses when the activity leaves the screen; onResume does not restart playback.
        savePlayerState();
    }

    //保存播放器的状态
    private void savePlayerState() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player before clearing the timer. removeCallbacksAndMessages(null) drops
        // every pending message, and the handler is then set to null. The watchdog stops before
        // super.onDestroy.
        destroyPlayer();
        stopUpdateTimer();
        if (progressUpdateTimer != null) {
            progressUpdateTimer.removeCallbacksAndMessages(null);
            progressUpdateTimer = null;
        }
        netWatchdog.stopWatch();
        super.onDestroy();
    }


    /**
     * Passes the buffered percentage to updateBufferingProgress, which turns it into a
     * secondary-progress position.
     */
    private static class MyBufferUpdateListener implements MediaPlayer.MediaPlayerBufferingUpdateListener {

        private WeakReference<PlaybackActivity> vodModeActivityWeakReference;

        public MyBufferUpdateListener(PlaybackActivity vodModeActivity) {
            vodModeActivityWeakReference = new WeakReference<PlaybackActivity>(vodModeActivity);
        }

        @Override
        public void onBufferingUpdateListener(int percent) {
            PlaybackActivity vodModeActivity = vodModeActivityWeakReference.get();
            if (vodModeActivity != null) {
                vodModeActivity.onBufferingUpdateListener(percent);
            }
        }
    }

    /**
     * onStopped has an empty body, so this event currently changes nothing.
     */
    private static class MyPlayerStoppedListener implements MediaPlayer.MediaPlayerStoppedListener {
        private WeakReference<PlaybackActivity> vodModeActivityWeakReference;

        public MyPlayerStoppedListener(PlaybackActivity vodModeActivity) {
            vodModeActivityWeakReference = new WeakReference<PlaybackActivity>(vodModeActivity);
        }

        @Override
        public void onStopped() {
            PlaybackActivity vodModeActivity = vodModeActivityWeakReference.get();
            if (vodModeActivity != null) {
                vodModeActivity.onStopped();
            }
        }
    }

    /**
     * Its callback clears inSeek, which lets the bar resume tracking the position.
     */
    private static class MySeekCompleteListener implements MediaPlayer.MediaPlayerSeekCompleteListener {
        private WeakReference<PlaybackActivity> vodModeActivityWeakReference;

        public MySeekCompleteListener(PlaybackActivity vodModeActivity) {
            vodModeActivityWeakReference = new WeakReference<PlaybackActivity>(vodModeActivity);
        }

        @Override
        public void onSeekCompleted() {
            PlaybackActivity vodModeActivity = vodModeActivityWeakReference.get();
            if (vodModeActivity != null) {
                vodModeActivity.onSeekCompleted();
            }
        }
    }

    /**
     * Its callback switches the button state and ends the progress loop.
     */
    private static class MyCompletedListener implements MediaPlayer.MediaPlayerCompletedListener {
        private WeakReference<PlaybackActivity> vodModeActivityWeakReference;

        public MyCompletedListener(PlaybackActivity vodModeActivity) {
            vodModeActivityWeakReference = new WeakReference<PlaybackActivity>(vodModeActivity);
        }

        @Override
        public void onCompleted() {
            PlaybackActivity vodModeActivity = vodModeActivityWeakReference.get();
            if (vodModeActivity != null) {
                vodModeActivity.onCompleted();
            }
        }
    }

    /**
     * Forwards the player's error code and message to onError.
     */
    private static class MyErrorListener implements MediaPlayer.MediaPlayerErrorListener {
        private WeakReference<PlaybackActivity> vodModeActivityWeakReference;

        public MyErrorListener(PlaybackActivity vodModeActivity) {
            vodModeActivityWeakReference = new WeakReference<PlaybackActivity>(vodModeActivity);
        }

        @Override
        public void onError(int code, String msg) {
            PlaybackActivity vodModeActivity = vodModeActivityWeakReference.get();
            if (vodModeActivity != null) {
                vodModeActivity.onError(code, msg);
            }
        }
    }

    /**
     * onCircleStart has an empty body, so the forwarded event is ignored.
     */
    private static class MyCircleStartListener implements MediaPlayer.MediaPlayerCircleStartListener {
        private WeakReference<PlaybackActivity> vodModeActivityWeakReference;

        public MyCircleStartListener(PlaybackActivity vodModeActivity) {
            vodModeActivityWeakReference = new WeakReference<PlaybackActivity>(vodModeActivity);
        }

        @Override
        public void onCircleStart() {
            PlaybackActivity vodModeActivity = vodModeActivityWeakReference.get();
            if (vodModeActivity != null) {
                vodModeActivity.onCircleStart();
            }
        }
    }

    /**
     * The PCM buffer and size reach onPcmData, which ignores them.
     */
    private static class MyPcmDataListener implements MediaPlayer.MediaPlayerPcmDataListener {
        private WeakReference<PlaybackActivity> vodModeActivityWeakReference;

        public MyPcmDataListener(PlaybackActivity vodModeActivity) {
            vodModeActivityWeakReference = new WeakReference<PlaybackActivity>(vodModeActivity);
        }

        @Override
        public void onPcmData(byte[] pcmData, int size) {
            PlaybackActivity vodModeActivity = vodModeActivityWeakReference.get();
            if (vodModeActivity != null) {
                vodModeActivity.onPcmData(pcmData, size);
            }
        }
    }

    /**
     * Its callback is the one that actually starts playback and network watching after
     * prepareToPlay.
     */
    private static class MyPrepareListener implements MediaPlayer.MediaPlayerPreparedListener {
        private WeakReference<PlaybackActivity> vodModeActivityWeakReference;

        public MyPrepareListener(PlaybackActivity vodModeActivity) {
            vodModeActivityWeakReference = new WeakReference<PlaybackActivity>(vodModeActivity);
        }

        @Override
        public void onPrepared() {
            PlaybackActivity vodModeActivity = vodModeActivityWeakReference.get();
            if (vodModeActivity != null) {
                vodModeActivity.onPrepared();
            }
        }
    }
}
