/*
 * Shows the launch screen that is used without guide pages, by inflating a single layout.
 */
package com.seltarix.icm.icmapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltarix.icm.icmapp.R;

/**
 * 启动页（无引导页）
 */
public class LauncherNoGuideFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. Attaching it here as well would give the view a parent too early, and
        // the later add would fail.
        return inflater.inflate(R.layout.fragment_launcher_no_guide, container, false);
    }
}
