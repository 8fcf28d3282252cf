package com.calderex.base;

import android.content.Intent;
import android.os.Bundle;

import com.umeng.message.UmengNotifyClickActivity;

/**
 * Activity that Umeng opens when a notification is tapped.
 */
public class MipushActivity extends UmengNotifyClickActivity {
    public static String className = MipushActivity.class.getName();

    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        setContentView(2131427362);
    }
    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        String body = intent.getStringExtra("body");

    }
}
