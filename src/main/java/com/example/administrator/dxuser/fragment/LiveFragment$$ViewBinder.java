/*
 * Connects the views of an inflated fragment layout to the matching fields of a LiveFragment, and
 * clears those fields again later. bind runs one lookup-then-cast pair per field against the
 * source view, and unbind sets the same eighteen fields to null. Both lists must stay in step with
 * the @Bind fields of LiveFragment. LiveFragment calls bind through ButterKnife.bind right after
 * inflating and calls unbind through ButterKnife.unbind in onDestroyView, so the fields hold views
 * only between those two calls.
 */
package com.example.administrator.dxuser.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.example.administrator.dxuser.R;
import com.example.administrator.dxuser.pullableview.PullableScrollView;
import com.example.administrator.dxuser.views.IndicatorView;
import com.example.administrator.dxuser.views.MyViewPager;
import com.example.administrator.dxuser.views.PullToRefreshLayout;

public class LiveFragment$$ViewBinder<T extends LiveFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * Each field takes two steps. findRequiredView looks the id up under source and fails with the
     * quoted field description when the id is absent. castView then converts the view to the
     * field's declared type. A layout that lacks an id, or uses another widget class for it,
     * therefore stops binding at that field. The local variable view is reused for every lookup.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.pull_icon, "field 'pullIcon'");
        target.pullIcon = finder.castView(view, R.id.pull_icon, "field 'pullIcon'");
        view = finder.findRequiredView(source, R.id.refreshing_icon, "field 'refreshingIcon'");
        target.refreshingIcon = finder.castView(view, R.id.refreshing_icon, "field 'refreshingIcon'");
        view = finder.findRequiredView(source, R.id.state_tv, "field 'stateTv'");
        target.stateTv = finder.castView(view, R.id.state_tv, "field 'stateTv'");
        view = finder.findRequiredView(source, R.id.state_iv, "field 'stateIv'");
        target.stateIv = finder.castView(view, R.id.state_iv, "field 'stateIv'");
        view = finder.findRequiredView(source, R.id.head_view, "field 'headView'");
        target.headView = finder.castView(view, R.id.head_view, "field 'headView'");
        // LiveFragment later moves viewpager from its handlers by calling setCurrentItem, so this
        // binding must succeed before any handler message is processed.
        view = finder.findRequiredView(source, R.id.viewpager, "field 'viewpager'");
        target.viewpager = finder.castView(view, R.id.viewpager, "field 'viewpager'");
        view = finder.findRequiredView(source, R.id.pointgroup, "field 'pointgroup'");
        target.pointgroup = finder.castView(view, R.id.pointgroup, "field 'pointgroup'");
        view = finder.findRequiredView(source, R.id.iv_DXguarantee, "field 'ivDXguarantee'");
        target.ivDXguarantee = finder.castView(view, R.id.iv_DXguarantee, "field 'ivDXguarantee'");
        // contentView is the RecyclerView that LiveFragment gives a layout manager and adapter
        // once the list response arrives; binding here only makes the reference available.
        view = finder.findRequiredView(source, R.id.content_view, "field 'contentView'");
        target.contentView = finder.castView(view, R.id.content_view, "field 'contentView'");
        view = finder.findRequiredView(source, R.id.ll_show, "field 'llShow'");
        target.llShow = finder.castView(view, R.id.ll_show, "field 'llShow'");
        view = finder.findRequiredView(source, R.id.pullup_icon, "field 'pullupIcon'");
        target.pullupIcon = finder.castView(view, R.id.pullup_icon, "field 'pullupIcon'");
        view = finder.findRequiredView(source, R.id.loading_icon, "field 'loadingIcon'");
        target.loadingIcon = finder.castView(view, R.id.loading_icon, "field 'loadingIcon'");
        view = finder.findRequiredView(source, R.id.loadstate_tv, "field 'loadstateTv'");
        target.loadstateTv = finder.castView(view, R.id.loadstate_tv, "field 'loadstateTv'");
        view = finder.findRequiredView(source, R.id.loadstate_iv, "field 'loadstateIv'");
        target.loadstateIv = finder.castView(view, R.id.loadstate_iv, "field 'loadstateIv'");
        view = finder.findRequiredView(source, R.id.refresh_view, "field 'refreshView'");
        target.refreshView = finder.castView(view, R.id.refresh_view, "field 'refreshView'");
        view = finder.findRequiredView(source, R.id.convenientBanner, "field 'convenientBanner'");
        target.convenientBanner = finder.castView(view, R.id.convenientBanner, "field 'convenientBanner'");
        view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
        target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
        view = finder.findRequiredView(source, R.id.idv_banner, "field 'idvBanner'");
        target.idvBanner = finder.castView(view, R.id.idv_banner, "field 'idvBanner'");
    }

    /**
     * Nulls every bound field in the same order as bind, which drops the fragment's references to
     * the old view tree. Any LiveFragment code that reads these fields after this point finds
     * null, which is why its network callbacks check getView first.
     */
    @Override public void unbind(T target) {
        target.pullIcon = null;
        target.refreshingIcon = null;
        target.stateTv = null;
        target.stateIv = null;
        target.headView = null;
        target.viewpager = null;
        target.pointgroup = null;
        target.ivDXguarantee = null;
        target.contentView = null;
        target.llShow = null;
        target.pullupIcon = null;
        target.loadingIcon = null;
        target.loadstateTv = null;
        target.loadstateIv = null;
        target.refreshView = null;
        target.convenientBanner = null;
        target.scrollView = null;
        target.idvBanner = null;
    }
}
