/*
 * Shows a paged message list built from locally generated MessageModel samples, in a RecyclerView
 * with a loading footer. onCreate fills the static recylerList with the first 10 items and wraps
 * RecyclerAdapter in HeaderAndFooterRecyclerViewAdapter. When the scroll listener reports the end
 * of the list, the footer is marked as the end once 120 items exist; otherwise it is set to
 * loading and requestData starts. requestData builds the next items on a background thread after a
 * one-second pause, appends them to recylerList and sends message -1. PreviewHandler handles that
 * message on the main thread by passing the list to the adapter and resetting the footer.
 */
package com.seltarix.icm.icmapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.adapter.HeaderAndFooterRecyclerViewAdapter;
import com.seltarix.icm.icmapp.adapter.RecyclerAdapter;
import com.seltarix.icm.icmapp.bean.MessageModel;
import com.seltarix.icm.icmapp.control.RecyclerOnScrollListener;
import com.seltarix.icm.icmapp.util.RecyclerViewStateUtils;
import com.seltarix.icm.icmapp.util.weight.LoadingFooter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NoticesInfoActivity extends BaseActivity {
    /**
     * Items per page. It is also the page size passed to the footer state helper.
     */
    private static final int REQUEST_COUNT = 10;
    /**
     * Upper bound on generated items, equal to 12 pages of 10.
     */
    private static final int TOTAL_COUNTER = 120;
    private ImageView btnBack;                                                        // 头部返回按钮

    /**
     * Number of items loaded so far. It gates onLoadNextPage and becomes the first id of the next
     * page.
     */
    private int mCurrentCounter = 0;
    /**
     * Static, so it is shared by every instance of this screen and outlives them. onCreate clears
     * it before refilling it, and the worker thread appends to it.
     */
    private static ArrayList<MessageModel> recylerList = new ArrayList<>();


    private RecyclerView recyclerView = null;
    private PreviewHandler mHandler = new PreviewHandler(this);
    private RecyclerAdapter sampleRecyclerAdapter = null;
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;

    /**
     * Holds the activity only through a weak reference, so a pending message does not keep a
     * closed screen alive. Messages are dropped once the activity is gone or finishing.
     */
    private static class PreviewHandler extends Handler {
        private WeakReference<NoticesInfoActivity> ref;

        PreviewHandler(NoticesInfoActivity activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            NoticesInfoActivity activity = ref.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                // -1 delivers a finished page and returns the footer to Normal so the next scroll
                // can load again. -2 refreshes the wrapping adapter, and -3 shows the network
                // error footer, whose click retries through mFooterClick.
                case -1:
                    activity.addItems(recylerList);
                    RecyclerViewStateUtils.setFooterViewState(activity.recyclerView, LoadingFooter.State.Normal);
                    break;
                case -2:
                    activity.notifyDataSetChanged();
                    break;
                case -3:
                    RecyclerViewStateUtils.setFooterViewState(activity, activity.recyclerView,
                            REQUEST_COUNT, LoadingFooter.State.NetWorkError, activity.mFooterClick);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notices_info);

        TextView tv=(TextView)findViewById(R.id.header_white_title);
        tv.setText("消息");
        btnBack=(ImageView)findViewById(R.id.header_white_btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        //init data
        recylerList.clear();
        ArrayList<MessageModel> beginData = new ArrayList<>();
        for (int i = 0; i < REQUEST_COUNT; i++) {
            MessageModel item = new MessageModel();
            item.setId(mCurrentCounter + i);
            item.setSampleText("新的列表项" + item.id);
            item.setTime("2016-05-08");
            item.setContent("内容是什么：\n 你是XXXXX" + item.id);
            item.setPic(String.valueOf(R.drawable.pic));
            beginData.add(item);
        }
        recylerList.addAll(beginData);
        // After the first page this is 10, which requestData uses as the starting id.
        mCurrentCounter = recylerList.size();

        sampleRecyclerAdapter = new RecyclerAdapter(this);
        sampleRecyclerAdapter.addItems(recylerList);
        recyclerView.setAdapter(sampleRecyclerAdapter);

        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(sampleRecyclerAdapter);
        // Replaces the plain adapter set just above, so from here on the view shows the wrapper
        // around sampleRecyclerAdapter.
        recyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setOnScrollListener(mOnScrollListener);
    }

    private void notifyDataSetChanged() {
        mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
    }

    private void addItems(ArrayList<MessageModel> list) {
        sampleRecyclerAdapter.addItems(list);
        // Takes the full size of the shared list, not the number of items just added; after the
        // second page it is 20.
        mCurrentCounter = list.size();
    }

    private RecyclerOnScrollListener mOnScrollListener = new RecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(recyclerView);
            // A Loading footer means a page is still being produced, so scrolling does not start a
            // second request.
            if (state == LoadingFooter.State.Loading) {
                Log.d("NoticesInfo", "the state is Loading, just wait..");
                return;
            }

            // Once 120 items exist, the footer switches to TheEnd and no further request starts
            // from scrolling.
            if (mCurrentCounter < TOTAL_COUNTER) {
                // loading more
                RecyclerViewStateUtils.setFooterViewState(NoticesInfoActivity.this, recyclerView, REQUEST_COUNT, LoadingFooter.State.Loading, null);
                requestData();
            } else {
                //the end
                RecyclerViewStateUtils.setFooterViewState(NoticesInfoActivity.this, recyclerView, REQUEST_COUNT, LoadingFooter.State.TheEnd, null);
            }
        }
    };
    private void requestData() {
        new Thread() {

            @Override
            public void run() {
                super.run();
                try {
                    // The pause stands in for request latency. An interruption lands in the catch
                    // block, and no page is posted.
                    Thread.sleep(1000);

                    int currentSize = mCurrentCounter;

                    ArrayList<MessageModel> newList = new ArrayList<>();
                    for (int i = 0; i < REQUEST_COUNT; i++) {
                        // Stops before the total reaches TOTAL_COUNTER. Starting from 110 the loop
                        // adds ids 110 to 119, and the next scroll then shows the end.
                        if (newList.size() + currentSize >= TOTAL_COUNTER) {
                            break;
                        }
                        MessageModel item = new MessageModel();
                        item.setId(currentSize + i);
                        item.setSampleText("新的列表项" + item.id);
                        item.setTime("2016-05-08");
                        item.setContent("内容是什么：\n 你是谁" + item.id);
                        item.setPic(String.valueOf(R.drawable.pic));
                        newList.add(item);
                    }
                    recylerList.addAll(newList);
                    // The list is appended on this worker thread, while the adapter is touched
                    // only when the handler processes -1 on the main thread.
                    mHandler.sendEmptyMessage(-1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Retry action for the network error footer: it shows Loading again and repeats requestData
     * for the same next page.
     */
    private View.OnClickListener mFooterClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            RecyclerViewStateUtils.setFooterViewState(NoticesInfoActivity.this, recyclerView, REQUEST_COUNT, LoadingFooter.State.Loading, null);
            requestData();
        }
    };

}
