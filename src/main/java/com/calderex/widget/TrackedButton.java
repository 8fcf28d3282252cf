/*
 * Plays one animation when a touch goes down and another when it lifts or is cancelled, while
 * still passing every event to the button's own handling.
 */
package com.calderex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatButton;

import com.calderex.R;

/**
 * 按下和抬起时播放动画的按钮
 */
public class TrackedButton extends AppCompatButton {
    public Context context;

    public TrackedButton(Context context) {
        super(context);
        this.context = context;
    }

    public TrackedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TrackedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public final synchronized void playAnimation(int animResource) {
        Animation animationInitial = AnimationUtils.loadAnimation(context, animResource);
        // The duration from the loaded resource is replaced with 50 ms, and fillAfter keeps the
        // end state on screen until the next animation replaces it.
        animationInitial.setDuration(50);
        animationInitial.setFillAfter(true);
        startAnimation(animationInitial);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first so the button still handles clicks and pressed state; its return value
        // is then dropped, and true is returned for every event.
        super.onTouchEvent(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                playAnimation(R.anim.anim_shrining);
                break;
            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_UP:
                playAnimation(R.anim.anim_shrined);
                break;
            // Cancel plays the same animation as a lift, so an interrupted touch ends in the same
            // state as a release.
            case MotionEvent.ACTION_CANCEL:
                playAnimation(R.anim.anim_shrined);
                break;

        }
        return true;
    }
}
