/*
 * Feedback photo picker. An async cursor task fills a grid with local image URIs, and each tap
 * toggles a selection kept in tap order. The done button turns each chosen URI into a file path
 * and appends it to the shared Bimp.tempSelectBitmap list. The cap counts images already in that
 * list plus this screen's picks against PublicWay.num.
 */
package com.seltarix.icm.icmapp.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.adapter.ImageAdapter;
import com.seltarix.icm.icmapp.util.ImageUtil;
import com.seltarix.icm.icmapp.util.ImageWorker;
import com.seltarix.icm.icmapp.util.LoadLocalPhotoCursorTask;
import com.seltarix.icm.icmapp.util.ToastUtil;
import com.seltarix.icm.icmapp.util.feedback.Bimp;
import com.seltarix.icm.icmapp.util.feedback.ImageItem;
import com.seltarix.icm.icmapp.util.feedback.PublicWay;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 反馈选图：从本地图片中选择，连同已选的最多 PublicWay.num 张，确定后加入 Bimp.tempSelectBitmap
 */
public class FeedBackAllPActivity extends BaseActivity {
    private ImageAdapter adapter;
    private ImageWorker imageWorker;
    private LoadLocalPhotoCursorTask cursorTask;
    /**
     * Replaced wholesale by the cursor task's result and empty until then, so grid positions index
     * into it only after loading.
     */
    private ArrayList<Uri> uriArray = new ArrayList<Uri>();
    /**
     * Keyed by the grid item id; the LinkedHashMap keeps tap order, which is the order images are
     * appended on done.
     */
    private final LinkedHashMap<Long, Uri> selected = new LinkedHashMap<Long, Uri>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdcard);
        ((TextView) findViewById(R.id.header_white_title)).setText(R.string.lable_upload_iamge);
        findViewById(R.id.header_white_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final TextView selectedNum = (TextView) findViewById(R.id.selected_num);
        final Button doneBtn = (Button) findViewById(R.id.ok_btn);
        GridView gridView = (GridView) findViewById(R.id.sdcard);
        imageWorker = new ImageWorker(this);
        imageWorker.setLoadBitmap(Bitmap.createBitmap(new int[1], 1, 1, Bitmap.Config.ARGB_8888));
        adapter = new ImageAdapter(imageWorker, this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox selectBtn = (CheckBox) view.findViewById(R.id.select_btn);
                // Tapping a selected item deselects it, which is allowed even at the cap.
                if (selected.containsKey(id)) {
                    selected.remove(id);
                } else if (Bimp.tempSelectBitmap.size() + selected.size() >= PublicWay.num) {
                    ToastUtil.showToast(FeedBackAllPActivity.this, getString(R.string.lable_max_picture, PublicWay.num));
                    return;
                } else {
                    // The key is the adapter's item id but the URI is taken from uriArray by
                    // position, so the adapter's ids and uriArray must stay in the same order.
                    selected.put(id, uriArray.get(position));
                }
                // The checkbox, the adapter's map, the counter and the done button are all set
                // from the same selected map, so they stay in agreement.
                selectBtn.setChecked(selected.containsKey(id));
                adapter.putSelectMap(id, selected.containsKey(id));
                // The counter is blank when nothing is picked and otherwise shows the count; the
                // done button is visible only while something is picked.
                selectedNum.setText(selected.isEmpty() ? "" : "已选择 " + selected.size() + " 张");
                doneBtn.setVisibility(selected.isEmpty() ? View.GONE : View.VISIBLE);
            }
        });
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends in tap order; the paths from ImageUtil.getRealFilePath are not checked
                // here.
                for (Uri uri : selected.values()) {
                    ImageItem item = new ImageItem();
                    item.imagePath = ImageUtil.getRealFilePath(FeedBackAllPActivity.this, uri);
                    Bimp.tempSelectBitmap.add(item);
                }
                finish();
            }
        });
        cursorTask = new LoadLocalPhotoCursorTask(this);
        cursorTask.setOnLoadPhotoCursor(new LoadLocalPhotoCursorTask.OnLoadPhotoCursor() {
            @Override
            public void onLoadPhotoSursorResult(ArrayList<Uri> uris, ArrayList<Long> origIdArray) {
                // From here on, grid positions refer to this list.
                uriArray = uris;
                findViewById(R.id.load_layout).setVisibility(View.GONE);
                adapter.setOrigIdArray(origIdArray);
                adapter.notifyDataSetChanged();
            }
        });
        cursorTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both background workers are told to stop early so they do not keep loading for a
        // finished screen.
        cursorTask.setExitTasksEarly(true);
        imageWorker.setExitTasksEarly(true);
    }
}
