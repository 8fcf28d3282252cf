/*
 * Handles a link opened from outside the app: onCreate sets the layout and calls openIntentUrl.
 * openIntentUrl asks IntentRouter for a target intent built from the intent's data URI. With no
 * stored user token it opens the login screen instead and drops the target. With a token and no
 * main screen in the stack it starts the main screen and the target together. Otherwise it first
 * closes any open company or investor detail screens, then starts the target. A missing URI, a
 * null target or any exception just finishes this screen.
 */
package com.calderex.module.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPUtils;
import com.calderex.R;
import com.calderex.utils.IntentRouter;

import com.calderex.MainActivity;
import com.calderex.module.login.RDLoginActivity;

/**
 * 对于外部链接的处理整合到这里。
 * 处理逻辑为：router -> 处理业务 -> 合并跳转（首页和新生成的那个页面）
 */
public class IntentUrlActivity extends Activity {

    public void openIntentUrl() {
        Uri uri = getIntent().getData();
        LogUtils.dTag("openActivity", uri);

        try {
            if (!ObjectUtils.isEmpty(uri)) {
                // 由链接解析出目标页面
                Intent intent = IntentRouter.buildIntent(this, uri.toString(), "");
                if (null == intent) {
                    finish();
                } else {
                    // The flag is added before either branch, so the target intent always carries
                    // NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // An empty or absent "USER_TOKEN" counts as logged out.
                    String userToken = SPUtils.getInstance().getString("USER_TOKEN");
                    if (StringUtils.isEmpty(userToken)) {
                        startActivity(new Intent(this, RDLoginActivity.class));
                    } else {
                        if (!ActivityUtils.isActivityExistsInStack(MainActivity.class)) {
                            Intent intentHome = new Intent();
                            intentHome.setClass(this, MainActivity.class);
                            // startActivities puts the last intent on top, so the target shows
                            // first and going back lands on the home screen.
                            startActivities(new Intent[]{intentHome, intent});
                        } else {
                            // Existing detail screens are finished first, so the new one does not
                            // stack on top of an old one.
                            if (ActivityUtils.isActivityExistsInStack(CompanyNativeDetailActivity.class)) {
                                ActivityUtils.finishActivity(CompanyNativeDetailActivity.class);
                            }
                            if (ActivityUtils.isActivityExistsInStack(InvestorNativeDetailActivity.class)) {
                                ActivityUtils.finishActivity(InvestorNativeDetailActivity.class);
                            }

                            startActivity(intent);
                        }
                    }
                    // Finishes in every branch that starts a screen, so this screen never stays in
                    // the stack.
                    finish();
                }
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intent_url);
        openIntentUrl();
    }
}
