/*
 * Builds a title bar in code. A background RelativeLayout holds a horizontal bar with a 48 dp back
 * button, a weighted title area that takes the remaining width, and a 96 dp right area. The right
 * area holds a text button, an image button and an icon, all three hidden at first. Screens show,
 * tint or fill these views through the setters, and taps reach the one NavigationClickCallback set
 * through setClickCallBack. The three right views share one listener that passes the tapped view,
 * so the callback tells them apart by the view or its id.
 */
package com.calderex.widget.nav;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calderex.R;

/**
 * The title bar of the app's screens: in a background layout (nav_bg_layout), a back button, a
 * title (or a custom title view) and a right area with a text button, an image button
 * (right_view_item1_iv) and an icon.
 */
public class NavigationView extends LinearLayout {

    public ImageView backView;
    public LinearLayout customTitleView;
    public TextView titleView;
    public LinearLayout rightBtnLayout;
    public TextView rightTitle;
    public ImageView rightImageView1;
    public ImageView rightIcon;
    /**
     * Read at tap time, so a callback set after construction still gets clicks. While it is null,
     * taps do nothing.
     */
    public NavigationClickCallback clickCallBack;

    public interface NavigationClickCallback {
        void onBackClick();

        void onRightClick(View view);
    }

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Builds the bar once (the constructor calls it; later calls keep the bar as it is).
     */
    public void initView() {
        // The bar is the first child added, so any existing child means it is already built. This
        // stops a second call from adding another bar.
        if (getChildCount() > 0) {
            return;
        }
        RelativeLayout bgLayout = new RelativeLayout(getContext());
        bgLayout.setId(R.id.nav_bg_layout);
        addView(bgLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout bar = new LinearLayout(getContext());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        // Keeps the bar at least 48 dp tall, the same as the square buttons.
        bar.setMinimumHeight(dp(48));
        bgLayout.addView(bar, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        backView = new ImageView(getContext());
        backView.setImageResource(R.drawable.ic_back);
        backView.setPadding(dp(12), dp(12), dp(12), dp(12));
        backView.setOnClickListener(v -> {
            if (clickCallBack != null) {
                clickCallBack.onBackClick();
            }
        });
        bar.addView(backView, new LayoutParams(dp(48), dp(48)));

        customTitleView = new LinearLayout(getContext());
        customTitleView.setGravity(Gravity.CENTER);
        titleView = new TextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(getContext().getColor(R.color.md_black_1000));
        titleView.setSingleLine();
        customTitleView.addView(titleView);
        // Width 0 with weight 1 gives the title all the width left over after the back button and
        // the right area.
        bar.addView(customTitleView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        rightBtnLayout = new LinearLayout(getContext());
        rightBtnLayout.setGravity(Gravity.CENTER_VERTICAL);
        rightTitle = new TextView(getContext());
        rightTitle.setPadding(dp(12), 0, dp(12), 0);
        rightTitle.setVisibility(GONE);
        rightImageView1 = new ImageView(getContext());
        rightImageView1.setId(R.id.right_view_item1_iv);
        rightImageView1.setPadding(dp(12), dp(12), dp(12), dp(12));
        rightImageView1.setVisibility(GONE);
        rightIcon = new ImageView(getContext());
        rightIcon.setPadding(dp(12), dp(12), dp(12), dp(12));
        rightIcon.setVisibility(GONE);
        // One listener serves all three right views, and the callback receives whichever one was
        // tapped.
        OnClickListener right = v -> {
            if (clickCallBack != null) {
                clickCallBack.onRightClick(v);
            }
        };
        rightTitle.setOnClickListener(right);
        rightImageView1.setOnClickListener(right);
        rightIcon.setOnClickListener(right);
        rightBtnLayout.addView(rightTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        rightBtnLayout.addView(rightImageView1, new LayoutParams(dp(48), dp(48)));
        rightBtnLayout.addView(rightIcon, new LayoutParams(dp(48), dp(48)));
        // The fixed 96 dp width fits two 48 dp buttons side by side.
        bar.addView(rightBtnLayout, new LayoutParams(dp(96), LayoutParams.MATCH_PARENT));
    }

    public void setClickCallBack(NavigationClickCallback clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    public void setTitleView(String title) {
        titleView.setText(title);
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Takes a colour resource id, unlike setTitleColor, which takes a colour value.
     */
    public void setTitleViewTextColor(int colorRes) {
        titleView.setTextColor(getContext().getColor(colorRes));
    }

    /**
     * Back icon and title in one colour.
     */
    public void setTitleColor(int iconRes, int color) {
        setLeftIcon(iconRes, color);
        titleView.setTextColor(color);
    }

    public void setLeftIcon(int iconRes, int color) {
        backView.setImageResource(iconRes);
        // The tint paints the icon in this one colour.
        backView.setImageTintList(ColorStateList.valueOf(color));
    }

    public void setRightIcon(int iconRes, int color) {
        rightIcon.setImageResource(iconRes);
        rightIcon.setImageTintList(ColorStateList.valueOf(color));
        // This is the only place that makes the icon visible.
        rightIcon.setVisibility(VISIBLE);
    }

    /**
     * Type 0: the right area holds image buttons; otherwise a text button.
     */
    public void setType(int type) {
        // Shows either the text button or the image button and hides the other. rightIcon is left
        // as it is.
        rightTitle.setVisibility(type == 0 ? GONE : VISIBLE);
        rightImageView1.setVisibility(type == 0 ? VISIBLE : GONE);
    }

    public void setRightImageView1(int imageRes) {
        rightImageView1.setImageResource(imageRes);
    }

    public void setRightTitle(String title) {
        rightTitle.setText(title);
    }

    public TextView getRightTitle() {
        return rightTitle;
    }

    public View getRightBtnLayoutView() {
        return rightBtnLayout;
    }

    public View getBackView() {
        return backView;
    }

    /**
     * Replaces the default title text. titleView stays in its field, so setTitleView still writes
     * to it even after it is removed from the bar.
     */
    public void setCustomTitleView(View view) {
        customTitleView.removeAllViews();
        customTitleView.addView(view);
    }

    public LinearLayout getCustomTitleView() {
        return customTitleView;
    }

    public void setBackgroundAlpha(int colorRes, float alpha) {
        setBackgroundColor(getContext().getColor(colorRes));
        // alpha is truncated to an int on the 0-255 scale of Drawable.setAlpha, so 127.9 becomes
        // 127.
        getBackground().setAlpha((int) alpha);
    }

    private int dp(int value) {
        // Converts dp to pixels and truncates: 48 dp at density 2.75 gives 132 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
