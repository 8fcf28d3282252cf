/*
 * Activity opened for push notification clicks through Umeng's click flow; it shows
 * common_nav_layout and reads the "body" extra from each message intent.
 */
package com.calderex.base;

import android.content.Intent;
import android.os.Bundle;

import com.calderex.R;
import com.umeng.message.UmengNotifyClickActivity;

public class MipushActivity extends UmengNotifyClickActivity {
    /**
     * Fully qualified class name, for code that needs this activity's name as a string.
     */
    public static String className = MipushActivity.class.getName();

    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        setContentView(R.layout.common_nav_layout);
    }
    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        String body = intent.getStringExtra("body");

    }
}
