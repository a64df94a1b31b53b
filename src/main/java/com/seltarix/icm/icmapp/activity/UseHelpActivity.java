/*
 * Builds the help screen's list from two string-array resources paired by index, questions with
 * answers, and hands it to UseHelpListViewAdapter; the back button closes the screen.
 */
package com.seltarix.icm.icmapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.adapter.UseHelpListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 使用帮助：常见问题与解答
 */
public class UseHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_help);
        ((TextView) findViewById(R.id.header_white_title)).setText(R.string.string_use_help);
        findViewById(R.id.header_white_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String[] questions = getResources().getStringArray(R.array.use_help_questions);
        String[] answers = getResources().getStringArray(R.array.use_help_answers);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // The loop runs over questions, so answers needs at least as many entries; extra answers
        // are ignored, and a shorter answers array throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < questions.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            // Every row gets the same default icon; the keys iconx, iconName and answer are what
            // the adapter receives.
            map.put("iconx", R.drawable.ico_default_pic);
            map.put("iconName", questions[i]);
            map.put("answer", answers[i]);
            list.add(map);
        }
        ((ListView) findViewById(R.id.use_help_listview)).setAdapter(new UseHelpListViewAdapter(this, list));
    }
}
