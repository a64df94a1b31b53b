/*
 * Fetches an advertisement list from the server and shows it as an auto-advancing image carousel
 * with indicator dots, hiding the view when there is nothing to show. onActivityCreated starts the
 * request. A successful response goes through doADVdata, which also caches the list in shared
 * preferences. A failed request falls back to that cached list. Either path ends in init, which
 * builds the pages and dots from reslist, then startScroll, which posts runnableNotice to turn
 * pages. reslist, imageSource and currPage are shared between these steps, and init must run
 * before startScroll because the runnable reads viewPager and imageSource.
 */
package com.seltarix.icm.icmapp.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.activity.WebviewActivity;
import com.seltarix.icm.icmapp.bean.AVDInfoRsp;
import com.seltarix.icm.icmapp.bean.AVDListInfo;
import com.seltarix.icm.icmapp.bean.AVDListInfoRsp;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;
import com.seltarix.icm.icmapp.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 首页Fragment
 */
@SuppressLint("HandlerLeak")
public class AVDFragment extends Fragment {
    // 监听是否滑动
    boolean isContinue = true;
    // 定时器任务
    ScheduledExecutorService scheduled;
    // 当前页
    private int currPage = 0;
    /**
     * Index of the dot currently drawn as selected, so onPageSelected knows which dot to reset.
     */
    private int oldPage = 0;
    // 装载指示点
    private ViewGroup group;
    // viewpage
    ViewPager viewPager;

    MyPagerAdapter adapter;

    /**
     * Indicator dots, one per page, in the same order as imageSource.
     */
    ImageView[] imageViews;

    /**
     * Pages actually shown: one ImageView per ad with a non-empty image path, so it can be shorter
     * than reslist.
     */
    private List<ImageView> imageSource;

    DisplayMetrics metrics;

    /**
     * Kept so doADVdata and init can look up child views and toggle visibility.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_avd, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request runs here, once the activity exists, because getAVDdata needs getActivity()
        // for the HTTP context and the URL lookup.
        getAVDdata();
    }

    /**
     * Ads currently displayed. Callers clear it before each refill, so a new response replaces the
     * old list instead of appending to it.
     */
    private List<AVDListInfo> reslist = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // At this point reslist is still empty, so nothing is written under the key the failure
        // path reads.
        if (getActivity()!=null && reslist.size() > 0)
            SharedPreferencesUtil.setTabListAVD(getActivity(), reslist, "page_main_avds");
    }

    /**
     * The request body is an AVDInfoRsp with channel and position both "1", serialized to JSON by
     * Gson and posted to the configured "getADVlist" URL.
     */
    public void getAVDdata() {
        Gson gson = new Gson();
        Map<String, String> map = new HashMap<>();
        map.put("advPubCannel", "1");
        map.put("positionId", "1");
        final AVDInfoRsp aVDInfoRsp = new AVDInfoRsp();
        aVDInfoRsp.setAdvPubCannel("1");
        aVDInfoRsp.setPositionId("1");
        String reqParam = gson.toJson(aVDInfoRsp);
        // 广告信息
        AsyncHttpHelper.getInstance().post(getActivity(), HBApplication.REQURL + ConfigUtil.getPropertiesURL(getActivity(), "getADVlist"), reqParam, new HttpCallBack<AVDListInfoRsp>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, AVDListInfoRsp response) {
                // 获取交互码
                String code = response.getRsCode();
                // Only this exact response code counts as success; any other code shows the raw
                // JSON in a toast and leaves the current carousel unchanged.
                if ("AAAAAAA".equals(code)) {
                    reslist.clear();
                    List<AVDListInfo> reslistREP=response.getList();
                    doADVdata(reslistREP);

                } else {
                    ToastUtil.showToast(getActivity(), rawJsonResponse, Toast.LENGTH_SHORT);

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, AVDListInfoRsp errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                reslist.clear();
                // Stops any running auto-advance before the cached list is shown, so startScroll
                // below does not leave two copies of the runnable posted.
                if (refreshHandler != null && runnableNotice != null)
                    refreshHandler.removeCallbacks(runnableNotice);
                // 请求失败时使用缓存的广告列表
                List<AVDListInfo> cached = isAdded() && getActivity()!=null ? SharedPreferencesUtil.getTabListAVD(getActivity(), "page_main_avds") : null;
                if (cached != null)
                    reslist.addAll(cached);
                // With no cached list nothing is rebuilt, and unlike doADVdata the view is not
                // hidden here.
                if(reslist!=null&&reslist.size()>0) {
                    init();
                    startScroll();
                }
            }
        });
    }

    /**
     * For example, with three ads returned, reslist gets all three, the cache is overwritten, and
     * the view is shown with up to three pages. For a null or empty list, reslist stays empty and
     * the view goes GONE. The cache is not overwritten then, so a later failure still falls back
     * to the last non-empty list.
     */
    public void doADVdata(List<AVDListInfo> reslistREP) {
        if (reslistREP != null && reslistREP.size() > 0) {
            reslist.addAll(reslistREP);
            if (isAdded() && getActivity()!=null)
                SharedPreferencesUtil.setTabListAVD(getActivity(), reslist, "page_main_avds");
        }
        // getView() is null before the view is created and after it is destroyed, so this skips
        // building pages for a view that is not there.
        if (isAdded() && getView() != null && reslist != null && reslist.size() > 0) {
            view.setVisibility(View.VISIBLE);
            init();
            startScroll();
        } else {
            view.setVisibility(View.GONE);
        }
    }

    Handler refreshHandler = new Handler();

    /**
     * Runs every second and turns the page on every sixth run. Starting at noticeTime 5, the runs
     * at 1 to 5 seconds count it down to 0, and the run at 6 seconds resets it to 5 and advances.
     * It re-posts itself on both branches, so it keeps running until removeCallbacks is called.
     */
    Runnable runnableNotice = new Runnable() {
        @Override
        public void run() {
            if (noticeTime > 0) {
                noticeTime--;
                refreshHandler.postDelayed(this, 1000);
            } else {
                noticeTime = 5;
                refreshHandler.postDelayed(this, 1000);
                if (reslist.size() > 0) {
                    // Bounded by imageSource, not reslist, because ads with empty paths have no
                    // page. For example, four ads with one blank path give three pages, and
                    // currPage cycles 0, 1, 2, 0.
                    if (currPage < imageSource.size() - 1) {
                        int setpoint = currPage + 1;
                        viewPager.setCurrentItem(setpoint);
                        currPage = setpoint;
                    } else {
                        viewPager.setCurrentItem(0);
                        currPage = 0;
                    }
                }
            }
        }
    };

    /**
     * Seconds left before the next page change; runnableNotice resets it to 5 after each advance.
     */
    int noticeTime = 5;

    Timer timer;

    TimerTask task;

    private void startScroll() {
        timer = new Timer();
        task = new TimerTask() {

            @Override
            public void run() {
                currPage = (currPage + 1) % reslist.size();
                handler.sendEmptyMessage(currPage);
            }
        };
        // The first run happens one second from now, so the first page change comes about six
        // seconds after the carousel appears.
        refreshHandler.postDelayed(runnableNotice, 1000);
    }

    /**
     * Rebuilds the pager, pages, dots and listeners from reslist each time it is called.
     */
    private void init() {
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);

        viewPager = (ViewPager) view.findViewById(R.id.scroll_pager);
        //获取当前控件的布局对象
        ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
        //获取当前宽度，并计算高度
        lp.height = (metrics.widthPixels / 2);
        //将高度赋值给控件
        viewPager.setLayoutParams(lp);

        group = (ViewGroup) view.findViewById(R.id.viewGroup);
        // Drops the dots from a previous init so that rebuilding does not duplicate them.
        group.removeAllViews();

        imageSource = new ArrayList<>();
        for (int i = 0; i < reslist.size(); i++) {
            final AVDListInfo aVDListInfo = reslist.get(i);
            String imageUrl = aVDListInfo.getAdvPath();
            if (!TextUtils.isEmpty(imageUrl)) {
                final ImageView image = new ImageView(getActivity());
                Glide.with(getActivity()).load(imageUrl).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                        // Returning false lets Glide carry on with its default error handling for
                        // the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                        // The ad is stretched to fill the pager only once the image has loaded.
                        // Returning false still lets Glide set the drawable into the view.
                        if (image != null) {
                            if (image.getScaleType() != ImageView.ScaleType.FIT_XY)
                                image.setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                        return false;
                    }
                }).into(image);
                imageSource.add(image);
                image.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Uses the ad captured for this page; an empty link makes the tap do
                        // nothing.
                        String link = aVDListInfo.getAdvLink();
                        if (!TextUtils.isEmpty(link)) {
                            Intent intent = new Intent(getActivity(), WebviewActivity.class);
                            intent.putExtra("url", link);

                            getActivity().startActivity(intent);
                        }
                    }
                });
            }
        }

        // Exactly one dot per page, so a dot's index in group equals its page index, which
        // onPageSelected relies on.
        imageViews = new ImageView[imageSource.size()];

        for (int i = 0; i < imageSource.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            // Sizes, padding and margins here are raw pixels.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
            imageView.setPadding(5, 5, 10, 5);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 0, 10, 20);
            imageView.setLayoutParams(params);
            imageViews[i] = imageView;
            if (i == 0) {
                // 默认选中第一个指示点
                imageViews[i]
                        .setBackgroundResource(R.drawable.point_selected);
            } else {
                // 其他指示点都设置未选中状态
                imageViews[i]
                        .setBackgroundResource(R.drawable.point_unselected);
            }
            group.addView(imageViews[i]);
        }

        adapter = new MyPagerAdapter();
        viewPager.setAdapter(adapter);
        // 滑动事件监听，当ViewPager中的页面改变时调用
        MyPageChangeListener listener = new MyPageChangeListener();
        // Keeps the dots and currPage in step with the page shown, including after manual swipes.
        viewPager.setOnPageChangeListener(listener);
        // 单一的类实例化线程
        scheduled = Executors.newSingleThreadScheduledExecutor();
        viewPager.setCurrentItem(0);
        // 触摸时记录是否在滑动
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isContinue = false;
                        break;

                    case MotionEvent.ACTION_UP:
                        isContinue = true;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        isContinue = false;
                        break;
                    default:
                        isContinue = true;
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the page-turning runnable so it does not drive viewPager after the view is gone,
        // and shuts down the executor created in init.
        if (scheduled != null)
            scheduled.shutdown();
        if (timer != null)
            timer.cancel();
        if (refreshHandler != null && runnableNotice != null) {
            refreshHandler.removeCallbacks(runnableNotice);
        }
    }

    @Override
    public void onDestroy() {
        // Repeats the cancellation; removeCallbacks does nothing if the runnable is not posted.
        if (timer != null)
            timer.cancel();
        if (refreshHandler != null && runnableNotice != null) {
            refreshHandler.removeCallbacks(runnableNotice);
        }
        super.onDestroy();
    }

    // 设置指示点的样式
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Selects the new dot and resets the previous one. Setting currPage here makes
            // auto-advance continue from a page the user swiped to.
            group.getChildAt(position).setBackgroundResource(
                    R.drawable.point_selected);
            group.getChildAt(oldPage).setBackgroundResource(
                    R.drawable.point_unselected);
            oldPage = position;
            currPage = position;

        }

    }

    // 实现ViewPager的Adapter类
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Page count comes from imageSource, so ads without an image path never get a page.
            return imageSource.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the prebuilt view so it can be added back when the page is instantiated
            // again.
            container.removeView(imageSource.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same ImageView instances are reused every time instead of being inflated again.
            container.addView(imageSource.get(position));
            return imageSource.get(position);
        }

    }

    // Handler 切换具体页面
    private Handler handler = new Handler() {
        // Moves the pager to currPage and ignores the message's contents; the sender updates
        // currPage before sending.
        public void handleMessage(Message msg) {
            viewPager.setCurrentItem(currPage);
        }

    };


}
