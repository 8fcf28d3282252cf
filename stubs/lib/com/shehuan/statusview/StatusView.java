// Stand-in for shehuan StatusView (not served): a FrameLayout whose first child is the content,
// swapped for a loading, empty or error view on demand. The status view shown is put first, so
// findViewById finds its views before any of the hidden content.
package com.shehuan.statusview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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

    public void showLoadingView() {
        show(centered(new ProgressBar(getContext())));
    }

    public void showEmptyView() {
        TextView emptyText = new TextView(getContext());
        emptyText.setText("暂无数据");
        show(centered(emptyText));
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

    private View centered(View view) {
        view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return view;
    }
}
