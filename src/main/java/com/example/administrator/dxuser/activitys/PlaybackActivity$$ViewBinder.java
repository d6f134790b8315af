/*
 * Binds the view fields of PlaybackActivity to the views of its layout by id, and clears them
 * again. bind looks each id up with findRequiredView, then castView converts the found view to the
 * field's declared type; unbind sets the same fourteen fields back to null.
 */
package com.example.administrator.dxuser.activitys;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.example.administrator.dxuser.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The type parameter lets one binder serve PlaybackActivity or any subclass, since every
 * assignment goes through the PlaybackActivity fields.
 */
public class PlaybackActivity$$ViewBinder<T extends PlaybackActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a layout without one of these ids fails here with an error naming
   * the field, not later with a null view. The view variable is reused for every id, and each
   * found view is cast and stored before the next lookup.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.asspreview_view, "field 'asspreviewView'");
    target.asspreviewView = finder.castView(view, R.id.asspreview_view, "field 'asspreviewView'");
    view = finder.findRequiredView(source, R.id.iv_BusinessHead, "field 'ivBusinessHead'");
    target.ivBusinessHead = finder.castView(view, R.id.iv_BusinessHead, "field 'ivBusinessHead'");
    view = finder.findRequiredView(source, R.id.tv_anchorName, "field 'tvAnchorName'");
    target.tvAnchorName = finder.castView(view, R.id.tv_anchorName, "field 'tvAnchorName'");
    view = finder.findRequiredView(source, R.id.tv_ViewingNumber, "field 'tvViewingNumber'");
    target.tvViewingNumber = finder.castView(view, R.id.tv_ViewingNumber, "field 'tvViewingNumber'");
    view = finder.findRequiredView(source, R.id.tv_follow, "field 'tvFollow'");
    target.tvFollow = finder.castView(view, R.id.tv_follow, "field 'tvFollow'");
    view = finder.findRequiredView(source, R.id.currentPosition, "field 'currentPosition'");
    target.currentPosition = finder.castView(view, R.id.currentPosition, "field 'currentPosition'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.totalDuration, "field 'totalDuration'");
    target.totalDuration = finder.castView(view, R.id.totalDuration, "field 'totalDuration'");
    view = finder.findRequiredView(source, R.id.rl_bottomMenu, "field 'rlBottomMenu'");
    target.rlBottomMenu = finder.castView(view, R.id.rl_bottomMenu, "field 'rlBottomMenu'");
    view = finder.findRequiredView(source, R.id.rl_LiveOnLive, "field 'rlLiveOnLive'");
    target.rlLiveOnLive = finder.castView(view, R.id.rl_LiveOnLive, "field 'rlLiveOnLive'");
    view = finder.findRequiredView(source, R.id.iv_switch, "field 'ivSwitch'");
    target.ivSwitch = finder.castView(view, R.id.iv_switch, "field 'ivSwitch'");
    view = finder.findRequiredView(source, R.id.iv_exit, "field 'ivExit'");
    target.ivExit = finder.castView(view, R.id.iv_exit, "field 'ivExit'");
    view = finder.findRequiredView(source, R.id.loading, "field 'loading'");
    target.loading = finder.castView(view, R.id.loading, "field 'loading'");
    view = finder.findRequiredView(source, R.id.ll_loading, "field 'llLoading'");
    target.llLoading = finder.castView(view, R.id.ll_loading, "field 'llLoading'");
  }

  /**
   * After unbind, any code that still touches these fields, such as a late network or player
   * callback, sees null instead of a stale view.
   */
  @Override public void unbind(T target) {
    target.asspreviewView = null;
    target.ivBusinessHead = null;
    target.tvAnchorName = null;
    target.tvViewingNumber = null;
    target.tvFollow = null;
    target.currentPosition = null;
    target.progress = null;
    target.totalDuration = null;
    target.rlBottomMenu = null;
    target.rlLiveOnLive = null;
    target.ivSwitch = null;
    target.ivExit = null;
    target.loading = null;
    target.llLoading = null;
  }
}
