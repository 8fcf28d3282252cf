/*
 * Acts as a pass-through screen opened from a push notification, and does all its work in
 * onResume. It turns its own launching intent into an intent-scheme URI string. If the main screen
 * is already in the task stack, it routes on that URI's query parameters. Otherwise it restarts
 * the app's launch screen in a new task and hands the string over as "paramsUrlStr". It finishes
 * itself on every resume, whichever branch runs.
 */
package com.calderex.module.home.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;

import com.calderex.MainActivity;
import com.calderex.module.h5.WebViewActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

// 用户点击华为推送消息后，进入的第一个中间activity，在此来处理跳转逻辑
public class HuaweiPushCustomActivity extends Activity {

    /**
     * 根据传入的uri进行路由跳转
     * @param uri 深度链接
     */
    private void routePushUri(Uri uri) {
        // getQueryParameter throws UnsupportedOperationException on a non-hierarchical URI, so an
        // opaque URI is dropped here before any parameter is read.
        if (uri.isOpaque()) {
            return;
        }
        String messageType = uri.getQueryParameter("messageType");

        if (StringUtils.equals(messageType, "hot_news")) {
            String companyCode = uri.getQueryParameter("companyCode");
            String newsId = uri.getQueryParameter("newsId");
            // A company code wins over a news id when both are present; if neither is present,
            // nothing is opened.
            if (!StringUtils.isEmpty(companyCode)) {
                Intent intent = new Intent(this, CompanyNativeDetailActivity.class);
                intent.putExtra("code", companyCode);
                intent.putExtra("name", "");
                intent.putExtra("id", 0);
                startActivity(intent);
            } else {
                if (!StringUtils.isEmpty(newsId)) {
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("type", "news_detail");
                    intent.putExtra("newsLink", newsId);
                    startActivity(intent);
                }
            }
        } else if (StringUtils.equals(messageType, "company") || StringUtils.equals(messageType, "investor")) {
            // The broadcast stays inside this process and reaches only receivers registered with
            // LocalBroadcastManager; its "type" extra mirrors messageType.
            Intent broadIntent = new Intent("the_push_message");
            if (StringUtils.equals(messageType, "company")) {
                broadIntent.putExtra("type", "company");
            } else if (StringUtils.equals(messageType, "investor")) {
                broadIntent.putExtra("type", "investor");
            }

            LocalBroadcastManager.getInstance(this).sendBroadcast(broadIntent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // URI_INTENT_SCHEME packs the intent's action, data and extras into one string, so it can
        // be logged, parsed and forwarded as a plain extra.
        String intentUri = getIntent().toUri(Intent.URI_INTENT_SCHEME);
        LogUtils.d("intentUri==" + intentUri);
        Uri uri = Uri.parse(intentUri);
        if (ActivityUtils.isActivityExistsInStack(MainActivity.class)) {
            routePushUri(uri);
        } else {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.calderex", "com.calderex.module.login.RDLaunchActivity"));
            intent.setAction("android.intent.action.MAIN");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("paramsUrlStr", intentUri);
            startActivity(intent);
        }
        // Runs in both branches, so this screen never stays in the back stack.
        finish();
    }
}
