/*
 * Pages through the shared Bimp.tempSelectBitmap list. The start index comes from the "position"
 * string extra, tapping the image moves to the next one with wraparound, and delete removes the
 * current image from the shared list and keeps Bimp.max equal to its size.
 */
package com.seltarix.icm.icmapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.util.feedback.Bimp;

/**
 * 反馈图片预览：从 "position" 起逐张查看已选图片，可删除当前一张
 */
public class FeedBackPreviewActivity extends BaseActivity {
    private int position;
    private ImageView image;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back_preview);
        image = (ImageView) findViewById(R.id.preview_image);
        title = (TextView) findViewById(R.id.header_white_title);
        try {
            // A missing or non-numeric extra falls back to 0; parseInt(null) also throws
            // NumberFormatException, which is caught here.
            position = Integer.parseInt(getIntent().getStringExtra("position"));
        } catch (NumberFormatException e) {
            position = 0;
        }
        findViewById(R.id.header_white_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps to the start: with 3 images, position 2 becomes (2 + 1) % 3 = 0.
                position = (position + 1) % Bimp.tempSelectBitmap.size();
                show();
            }
        });
        findViewById(R.id.preview_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bimp.tempSelectBitmap.remove(position);
                Bimp.max = Bimp.tempSelectBitmap.size();
                if (Bimp.tempSelectBitmap.isEmpty()) {
                    finish();
                } else {
                    // Deleting the last image steps back one: with 3 images at position 2, the
                    // list shrinks to 2 and position becomes min(2, 1) = 1.
                    position = Math.min(position, Bimp.tempSelectBitmap.size() - 1);
                    show();
                }
            }
        });
        // Finishing when the list is empty avoids indexing into it.
        if (Bimp.tempSelectBitmap.isEmpty()) {
            finish();
        } else {
            // Clamps the incoming index into range: 5 with 3 images becomes 2, and -1 becomes 0.
            position = Math.max(0, Math.min(position, Bimp.tempSelectBitmap.size() - 1));
            show();
        }
    }

    private void show() {
        title.setText((position + 1) + "/" + Bimp.tempSelectBitmap.size());
        image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
    }
}
