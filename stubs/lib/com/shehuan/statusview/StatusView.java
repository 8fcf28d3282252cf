// Stand-in for shehuan StatusView (not served): a FrameLayout whose first child is the content,
// swapped for the error view on demand. The status view shown is put first, so
// findViewById finds its views before any of the hidden content.
package com.shehuan.statusview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class StatusView extends FrameLayout {

    private View contentView;
    private View statusView;
    private int errorLayoutId;
    private StatusViewBuilder builder;

    public StatusView(Context context) {
        super(context);
    }

    public StatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    public void setErrorView(int layoutId) {
        errorLayoutId = layoutId;
    }

    public void config(StatusViewBuilder builder) {
        this.builder = builder;
    }

    public void showContentView() {
        show(null);
    }

    public void showErrorView() {
        show(LayoutInflater.from(getContext()).inflate(errorLayoutId, this, false));
    }

    private void show(View view) {
        if (statusView != null) {
            removeView(statusView);
        }
        statusView = view;
        if (contentView != null) {
            contentView.setVisibility(view == null ? VISIBLE : GONE);
        }
        if (view != null) {
            addView(view, 0);
        }
    }
}
