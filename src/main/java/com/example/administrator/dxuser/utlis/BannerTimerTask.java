package com.example.administrator.dxuser.utlis;

import android.os.Handler;

import com.example.administrator.dxuser.fragment.LiveFragment;

import java.util.TimerTask;

/** Each run asks the banner's handler to turn one page. */
public class BannerTimerTask extends TimerTask {
    private final Handler handler;

    public BannerTimerTask(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // Runs on the Timer's thread and touches no view. The page turn happens on the handler's
        // thread.
        handler.sendEmptyMessage(LiveFragment.AUTOBANNER_CODE);
    }
}
