/*
 * Base screen with a navigation bar. initLayout clears the window content and adds a vertical
 * LinearLayout placed below a white status bar with dark icons. It inflates common_nav_layout into
 * that layout, then the subclass layout from getLayoutId, so the bar sits above the content.
 * Subclasses set the title through setNavigationTitle and show errors with a retry button through
 * showResult.
 */
package com.calderex.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.StringUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.calderex.R;
import com.calderex.widget.nav.NavigationView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.shehuan.statusview.StatusView;

public abstract class CommonNavActivity extends BaseActivity {

    /**
     * Created in setupContentLayout; inflateContent attaches to it, so it must not be called
     * before that.
     */
    public LinearLayout contentLayout;

    @Override
    public void initLayout() {
        setupContentLayout(R.layout.common_nav_layout);
    }

    public final void inflateContent(int layoutId) {
        // Appends the layout to contentLayout, below any views added earlier.
        LayoutInflater.from(this).inflate(layoutId, contentLayout, true);
    }

    public NavigationView getNavigationView() {
        return (NavigationView) findView(R.id.nav_view);
    }

    /**
     * Titles the navigation bar, whose back button then goes back.
     */
    public void setNavigationTitle(String title) {
        getNavigationView().setTitleView(title);
        // Each call replaces the click callback: back runs onBackPressed and the right button does
        // nothing.
        getNavigationView().setClickCallBack(new NavigationView.NavigationClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick(View view) {
            }
        });
    }

    public void showResult(String msg, int errorCode, SmartRefreshLayout refreshLayout, StatusView statusView) {
        // An empty or null message shows no toast.
        if (!StringUtils.isEmpty(msg)) {
            ToastUtils.showShort(msg);
        }
        // Codes 80001 to 80005 each pick an error layout; for example, 80004 uses emptyStateResId.
        // Any other code keeps the error view set earlier and still shows it.
        switch (errorCode) {
            case 80001: {
                statusView.setErrorView(layoutResId);
            }
            break;
            case 80002:
                statusView.setErrorView(dialogLayoutResId);
                break;
            case 80003: {
                statusView.setErrorView(accentColorResId);
            }
            break;
            case 80004:
                statusView.setErrorView(emptyStateResId);
                break;
            case 80005: {
                statusView.setErrorView(themeResId);
            }
            break;
        }
        statusView.showErrorView();

        // Looked up after the error view is chosen, so each error layout must contain error_btn.
        Button retryBtn = (Button) statusView.findViewById(R.id.error_btn);
        retryBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry starts a refresh and switches back to the content view at once, without
                // waiting for the result.
                refreshLayout.autoRefresh();
                statusView.showContentView();
            }
        });
    }

    public final void setupContentLayout(int layoutId) {
        ViewGroup contentView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        // Removes any content already set, so the layouts built below are the only children.
        contentView.removeAllViews();

        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        contentView.addView(contentLayout);

        BarUtils.setStatusBarColor(this, getColor(R.color.title_bar_white));
        // The top margin equals the status bar height, so content starts below the bar; light mode
        // gives dark icons on the white bar.
        BarUtils.addMarginTopEqualStatusBarHeight(contentLayout);
        BarUtils.setStatusBarLightMode(this, true);

        LayoutInflater.from(this).inflate(layoutId, contentLayout, true);

        // The subclass layout is inflated last, so it sits under the navigation layout.
        inflateContent(getLayoutId());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
