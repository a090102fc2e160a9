/*
 * Activity base that builds its screen through a fixed series of hooks and registers itself with
 * BackStackDocManager from create to destroy. It tracks whether it is running and whether it is
 * waiting for a window to show, and can watch keyboard visibility through layout changes. As a
 * DialogStateListener it clears the waiting flag when a dialog it listens to is dismissed.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.common.base;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public abstract class BasedocActivity extends AppCompatActivity implements BaseDocDialog.DialogStateListener{
    private boolean Running_bool;
    private boolean Waiting_forShowing_bool = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // onPreCreate runs before super.onCreate; setContentView comes after onPreLayout and
        // before initViews, so views exist when initViews runs.
        onPreCreate();
        Running_bool = true;
        super.onCreate(savedInstanceState);
        onPreLayout();
        setContentView(getLayoutId());
        initViews(savedInstanceState);
        bindEvents();
        onPostCreate();
        BackStackDocManager.add(this);
    }

    public void onPreCreate() {

    }

    public void onPostCreate() {
    }

    public void onPreLayout() {

    }

    public abstract int getLayoutId();

    public abstract void initViews(Bundle savedInstanceState);

    public void bindEvents() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The waiting flag is cleared on every resume as well as on dialog dismissal.
        Waiting_forShowing_bool = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BackStackDocManager.remove(this);
        Running_bool = false;
    }

    @Override
    public void onDialogShowing() {

    }

    @Override
    public void onDialogDismiss() {
        Waiting_forShowing_bool = false;
    }

    public void setWaitingForShowingWindow(boolean waitingWindow) {
        this.Waiting_forShowing_bool = waitingWindow;
    }

    public boolean isWaitingForShowingWindow() {
        return Waiting_forShowing_bool;
    }

    public boolean isRunning() {
        return Running_bool;
    }

    public interface OnKeyboardVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    public void setKeyboardVisibilityListener(final OnKeyboardVisibilityListener onKeyboardVisibilityListener) {
        // Watches the first child of the content view, so it must be called after setContentView.
        final View parentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final int defaultKeyboardHeightDP = 100;
            private final int EstimatKeyboardDP_int = defaultKeyboardHeightDP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);
            private final Rect rect = new Rect();

            private boolean alreadyOpen_bool;

            @Override
            public void onGlobalLayout() {
                int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatKeyboardDP_int, parentView.getResources().getDisplayMetrics());
                parentView.getWindowVisibleDisplayFrame(rect);
                // The keyboard counts as shown when the root height exceeds the visible frame
                // height by at least the estimate: at density 2 on API 21 and above the estimate
                // is 148 dp, or 296 px, so a 2000 px root with a 1200 px frame gives 800 and
                // reports shown.
                boolean isShown = parentView.getRootView().getHeight() - (rect.bottom - rect.top) >= estimatedKeyboardHeight;
                if (isShown == alreadyOpen_bool) {
                    return;
                }
                alreadyOpen_bool = isShown;
                onKeyboardVisibilityListener.onVisibilityChanged(isShown);
            }
        });
    }
}
