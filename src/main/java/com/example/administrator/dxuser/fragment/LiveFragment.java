/*
 * Shows a screen of live broadcast entries with an image banner on top, loads both from two POST
 * requests, and reloads the list on pull-down. onCreateView binds the views and registers this
 * fragment as the refresh listener. It then requests the banner images through advertItem, which
 * fills articles and calls initData, and the broadcast list through index(1), whose parsed rows go
 * into icons and a new MyRecyclerAdapter. A pull-down posts message 3 to handler, which calls
 * index(2); that path refills icons, notifies the adapter and ends the refresh. The response
 * callbacks return early once getView is null, and onDestroyView unbinds the views, cancels the
 * timer work and drops queued handler messages.
 */
package com.example.administrator.dxuser.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.example.administrator.dxuser.R;
import com.example.administrator.dxuser.activitys.GuaranteeActivity;
import com.example.administrator.dxuser.activitys.LiveingActivity;
import com.example.administrator.dxuser.activitys.PlaybackActivity;
import com.example.administrator.dxuser.adapters.BannerPagerAdapter;
import com.example.administrator.dxuser.adapters.MyRecyclerAdapter;
import com.example.administrator.dxuser.adapters.NetImageHolderView;
import com.example.administrator.dxuser.beans.ItemArticle;
import com.example.administrator.dxuser.beans.LiveTelecastList;
import com.example.administrator.dxuser.pullableview.PullableScrollView;
import com.example.administrator.dxuser.utlis.BannerTimerTask;
import com.example.administrator.dxuser.utlis.ScoreUtils;
import com.example.administrator.dxuser.utlis.TCConstants;
import com.example.administrator.dxuser.views.IndicatorView;
import com.example.administrator.dxuser.views.MyViewPager;
import com.example.administrator.dxuser.views.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LiveFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener {

    @Bind(R.id.pull_icon)
    ImageView pullIcon;
    @Bind(R.id.refreshing_icon)
    ImageView refreshingIcon;
    @Bind(R.id.state_tv)
    TextView stateTv;
    @Bind(R.id.state_iv)
    ImageView stateIv;
    @Bind(R.id.head_view)
    RelativeLayout headView;
    @Bind(R.id.viewpager)
    MyViewPager viewpager;
    @Bind(R.id.pointgroup)
    LinearLayout pointgroup;
    @Bind(R.id.iv_DXguarantee)
    ImageView ivDXguarantee;
    @Bind(R.id.content_view)
    RecyclerView contentView;
    @Bind(R.id.ll_show)
    LinearLayout llShow;
    @Bind(R.id.pullup_icon)
    ImageView pullupIcon;
    @Bind(R.id.loading_icon)
    ImageView loadingIcon;
    @Bind(R.id.loadstate_tv)
    TextView loadstateTv;
    @Bind(R.id.loadstate_iv)
    ImageView loadstateIv;
    @Bind(R.id.refresh_view)
    PullToRefreshLayout refreshView;
    @Bind(R.id.convenientBanner)
    ConvenientBanner convenientBanner;
    @Bind(R.id.scrollView)
    PullableScrollView scrollView;
    @Bind(R.id.idv_banner)
    IndicatorView idvBanner;
    public static final int AUTOBANNER_CODE = 0x1001;
    /**
     * Broadcast rows parsed from the list response. The list is cleared and refilled on every
     * status 200 answer, and the item click listener reads it by position.
     */
    private List<LiveTelecastList> icons = new ArrayList<>();
    private MyRecyclerAdapter recycleAdapter;
    /**
     * Banner image URLs, refilled on each successful banner response.
     */
    private List<String> articles = new ArrayList<>();
    /**
     * Page index computed by bannerHandler just before it moves viewpager.
     */
    private int mBannerPosition;
    private BannerPagerAdapter mBannerPagerAdapter;
    /**
     * Holds the task scheduled by startBannerTimer so a later call can cancel it before scheduling
     * another, which keeps at most one task on the timer.
     */
    private BannerTimerTask mBannerTimerTask;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onHiddenChanged repeats these same four window steps whenever the fragment is shown
        // again.
        Window window = getActivity().getWindow();
        if (window != null) {
            // 保持长亮
            window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // 由Window绘制系统栏背景
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 状态栏颜色
            window.setStatusBarColor(getResources().getColor(android.R.color.white));
            //设置状态栏字体和图标为深色
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        View view = inflater.inflate(R.layout.fragment_live, container, false);
        view.setFitsSystemWindows(true);
        // Binding must come before the next lines, because setOnRefreshListener and the later
        // response handlers all use the bound fields.
        ButterKnife.bind(this, view);
        refreshView.setOnRefreshListener(this);
        // Both requests run asynchronously, so initView runs before either response arrives; the
        // adapter and the banner pages are set only when the answers come back.
        advertItem();
        index(1);
        initView();
        return view;
    }
    /**
     * Requests the banner slides for position 1 and turns them into the list of image URLs that
     * convenientBanner shows.
     */
    public void advertItem() {
        RequestParams params = new RequestParams(new TCConstants().URL + "/version/v1/slide_item/index");
        params.addBodyParameter("position", 1 + "");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("advertItem", s);
                // An answer that arrives after onDestroyView finds the view fields unbound.
                if (getView() == null) return;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.getInt("status");
                    if (status == 200) {
                        JSONObject top = jsonObject.getJSONObject("data");
                        JSONArray top_ads = top.optJSONArray("ads");
                        // articles is cleared before the loop. An answer with no ads leaves it
                        // empty and skips initData, so the banner keeps whatever pages it already
                        // had.
                        articles.clear();
                        if (top_ads != null && top_ads.length() > 0) {
                            for (int i = 0; i < top_ads.length(); i++) {
                                JSONObject top_item = top_ads.getJSONObject(i);
                                // getString throws JSONException when a key is missing, which ends
                                // the loop. URLs added before that point stay in articles, but
                                // initData is not reached. Only image is kept; the other values
                                // and the ItemArticle object are not stored anywhere.
                                String id = top_item.getString("id");
                                String image = top_item.getString("image");
                                String type = top_item.getString("type");
                                String gid = top_item.getString("gid");
                                String target = top_item.getString("target");

                                ItemArticle itemArticle = new ItemArticle();
                                itemArticle.setImageUrl(image);
                                articles.add(image);
                            }
                        }
                        if (articles != null && articles.size() > 0) {
                            initData();
                        }

                    } else if (status == 403) {
                        // A 403 status opens the dialog from ScoreUtils and leaves the banner
                        // untouched.
                        ScoreUtils.exitDialog(getActivity());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * Bound to the looper of the thread that creates the fragment. Message what 1 moves viewpager
     * to the page carried in msg.obj as an Integer. Message what 3 starts the pull-down reload by
     * calling index(2).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    int page = (int) msg.obj;
                    viewpager.setCurrentItem(page);
                    break;
                case 3:
                    index(2);
                    break;
            }
        }
    };
    /**
     * Posts for the broadcast list with type fixed to "2" in the request body. The method's type
     * argument is not sent to the server; it is handed to parseJSONWithJSONObject to choose
     * between first setup (1) and refresh (any other value).
     */
    public void index(final int type) {
        RequestParams params = new RequestParams(new TCConstants().URL + "/api/live/index");
        params.addBodyParameter("type", "2");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("index", s);
                if (getView() == null) return;
                parseJSONWithJSONObject(s, type);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A failed request still calls refreshFinish(0), so a pull-down in progress ends.
                if (getView() == null) return;
                refreshView.refreshFinish(0);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * Parses the list response into icons. With status 200 the old rows are cleared and one
     * LiveTelecastList is built per data entry. Type 1 then sets up the RecyclerView and its
     * adapter, while any other type notifies the existing adapter and calls refreshFinish(0). Any
     * status other than 200 keeps the old rows, calls refreshFinish(0) and, for 403, opens the
     * exit dialog.
     */
    private void parseJSONWithJSONObject(String jsonData, int type) {
        try {

            JSONObject jsonObject = new JSONObject(jsonData);
            int status = jsonObject.getInt("status");
            if (status == 200) {
                if (icons != null && icons.size() > 0) {
                    icons.clear();
                }
                JSONArray data = jsonObject.optJSONArray("data");
                if (data != null && data.length() > 0) {
                    for (int j = 0; j < data.length(); j++) {
                        JSONObject data_item = data.getJSONObject(j);
                        String id = data_item.getString("id");
                        String title = data_item.getString("title");
                        String subhead = data_item.getString("subhead");
                        String type_name = data_item.getString("type");
                        String img = data_item.getString("img");
                        String des = data_item.getString("des");
                        // The people value becomes each row's viewer count, and db_play_url
                        // becomes its pull URL.
                        String db_play_url = data_item.getString("db_play_url");
                        String live_num = data_item.getString("people");
                        LiveTelecastList telecast = new LiveTelecastList();
                        telecast.setId(id);
                        telecast.setImg(img);
                        telecast.setDes(des);
                        telecast.setTitle(title);
                        telecast.setSubhead(subhead);
                        telecast.setPeopleNummber(live_num);
                        telecast.setType(type_name);
                        telecast.setPull_url(db_play_url);
                        icons.add(telecast);
                    }
                }
                if (type == 1) {
                    ivDXguarantee.setVisibility(View.VISIBLE);
                    // 固定各个Item的宽高
                    contentView.setHasFixedSize(true);
                    // With nested scrolling off, the list moves with the surrounding
                    // PullableScrollView instead of scrolling on its own.
                    contentView.setNestedScrollingEnabled(false);
                    // The adapter is created even with no rows, so a later refresh can show them.
                    if (icons != null) {
                        recycleAdapter = new MyRecyclerAdapter(getActivity(), icons, 2);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                        // 设置recyclerView的布局方式为竖向滚动
                        contentView.setLayoutManager(layoutManager);
                        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        // 给recyclerView添加适配器
                        contentView.setAdapter(recycleAdapter);
                        // The listener reads icons at click time, so after a refresh each position
                        // refers to the refilled rows. The row's type string picks the screen: the
                        // playback value opens PlaybackActivity and the live value opens
                        // LiveingActivity, each with the row id as the "id" extra. The not-started
                        // value, and any other value, open nothing.
                        recycleAdapter.setOnItemClickListener(new MyRecyclerAdapter.OnItemClickListener() {
                            String id;

                            @Override
                            public void onClick(int position) {
                                if (icons.size() > 0) {
                                    String type = icons.get(position).getType();
                                    if (type.equals("未开始")) {
                                    }
                                    if (type.equals("回放")) {
                                        id = icons.get(position).getId();
                                        Intent intent = new Intent(getActivity(), PlaybackActivity.class);
                                        intent.putExtra("id", id);
                                        startActivity(intent);
                                    }
                                    if (type.equals("直播中")) {
                                        id = icons.get(position).getId();
                                        Intent intent = new Intent(getActivity(), LiveingActivity.class);
                                        intent.putExtra("id", id);
                                        startActivity(intent);
                                    }
                                }
                            }

                            @Override
                            public void onLongClick(int position) {
                            }
                        });
                    }
                } else {
                    // A refresh that arrives before the type 1 setup has run finds no adapter and
                    // only ends the refresh.
                    if (recycleAdapter != null) {
                        recycleAdapter.notifyDataSetChanged();
                    }
                    refreshView.refreshFinish(0);
                }
            } else {
                refreshView.refreshFinish(0);
                if (status == 403) {
                    ScoreUtils.exitDialog(getActivity());
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // The rows parsed so far are shown, and a refresh in progress ends.
            if (recycleAdapter != null) {
                recycleAdapter.notifyDataSetChanged();
            }
            refreshView.refreshFinish(0);
        }

    }

    /**
     * Sets up the guarantee image click and the bottom-of-scroll check; both need only the bound
     * views, not the loaded data.
     */
    private void initView() {
        ivDXguarantee.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GuaranteeActivity.class);
                startActivity(intent);
            }
        });
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 滚动到底部时显示底部提示
                if (scrollView.getChildAt(0).getHeight() - scrollView.getHeight() == scrollView.getScrollY()) {
                    llShow.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
    }

    /**
     * Gives convenientBanner one NetImageHolderView per page over the articles URLs, with two
     * drawables for the indicator dots centred horizontally. It is called again after each
     * non-empty banner response, which replaces the pages.
     */
    private void initData() {

        convenientBanner.setPages(new CBViewHolderCreator() {
            @Override
            public Object createHolder() {
                return new NetImageHolderView(getActivity());
            }
        }, articles).setPageIndicator(new int[]{R.drawable.item, R.drawable.item1})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL).setPointViewVisible(true);
        convenientBanner.setManualPageable(true);//允许手动翻页
    }


    private Timer timer = new Timer();
    private boolean mIsUserTouched = false;

    /**
     * Each message advances viewpager by one page unless mIsUserTouched is set. The index wraps at
     * 10000, so page 9999 goes to page 0.
     */
    Handler bannerHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            if (!mIsUserTouched) {
                mBannerPosition = viewpager.getCurrentItem();
                mBannerPosition++;
                mBannerPosition = mBannerPosition % 10000;
                viewpager.setCurrentItem(mBannerPosition);
            }

            return true;
        }
    });

    /**
     * Schedules a BannerTimerTask that posts to bannerHandler after 5000 ms and then every 5000
     * ms. A cancelled Timer rejects new tasks, which is why a null timer is replaced before
     * scheduling.
     */
    private void startBannerTimer() {
        if (timer == null) {
            timer = new Timer();
        }

        // The earlier task is cancelled first so that two tasks never advance the pages at once.
        if (mBannerTimerTask != null) {
            mBannerTimerTask.cancel();
        }
        mBannerTimerTask = new BannerTimerTask(bannerHandler);
        if (timer != null && mBannerTimerTask != null)
            timer.schedule(mBannerTimerTask, 5000, 5000);
    }

    /**
     * Each time the fragment resumes, the scroll view returns to the top and the banner turns
     * pages every 5000 ms. onPause stops the turning, so it runs only while the fragment is
     * resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        smoothScrollTo();
        convenientBanner.startTurning(5000);

    }

    @Override
    public void onPause() {
        super.onPause();
        convenientBanner.stopTurning();
    }

    /**
     * The null check lets this be called while the views are not bound, in which case it does
     * nothing.
     */
    public void smoothScrollTo() {
        if (scrollView != null) {
            scrollView.smoothScrollTo(0, 0);
        }
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    /**
     * After unbinding, the bound fields are null; the response callbacks avoid them by checking
     * getView. Removing the queued handler messages keeps a pending what 1 page change from
     * reaching the null viewpager.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        if (mBannerTimerTask != null) {
            mBannerTimerTask.cancel();
            mBannerTimerTask = null;
        }
        // startBannerTimer makes a new timer if the view comes back.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The reload goes through handler message 3 instead of a direct index(2) call, so it runs on
     * the handler's looper and is dropped if onDestroyView clears the queue first.
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        handler.sendEmptyMessage(3);

    }

    /**
     * Pull-up does nothing here, and no further page is requested.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            smoothScrollTo();
            Window window = getActivity().getWindow();
            if (window != null) {
                // 保持长亮
                window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // 由Window绘制系统栏背景
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // 状态栏颜色
                window.setStatusBarColor(getResources().getColor(android.R.color.white));
                //设置状态栏字体和图标为深色
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }


        }
    }
}
