/*
 * Fragment base that inflates a layout id supplied by the subclass, runs initViews and bindEvents
 * once the view exists, and turns resume, pause and menu-visibility changes into onVisible and
 * onInVisible calls.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.common.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseDocumemtFragment extends Fragment {

    /**
     * Only setMenuVisibility writes this, so it stays false, and onResume never calls onVisible,
     * until a host passes true there.
     */
    protected boolean IsVisibleToUser_bool;

    public void onPreCreate(){
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // onPreCreate runs before the framework's onCreate for this fragment.
        onPreCreate();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getFragmentLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view, savedInstanceState);
        bindEvents();
    }

    public abstract void initViews(View view, Bundle savedInstanceState);

    public void bindEvents() {

    }

    public abstract int getFragmentLayoutId();

    public void onVisible() {

    }

    public void onInVisible() {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (IsVisibleToUser_bool) {
            onVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause reports hidden only for a fragment marked visible, pairing each onVisible from
        // onResume.
        if (IsVisibleToUser_bool) {
            onInVisible();
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        IsVisibleToUser_bool = menuVisible;
        // While not resumed only the flag changes; the matching callback comes later from onResume
        // or onPause.
        if (isResumed() ) {// fragment is resumed
            if (IsVisibleToUser_bool) {
                // became visible while resumed
                onVisible();
            } else {
                // became hidden while resumed
                onInVisible();
            }
        }
    }

    public boolean isVisibleToUser() {
        return IsVisibleToUser_bool;
    }
}
