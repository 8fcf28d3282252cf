/*
 * Huawei push service that passes binding and new tokens to the NIM mixpush base class. After the
 * base class handles each token, it logs a fixed message.
 */
package com.calderex.push;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.netease.nimlib.sdk.mixpush.HWPushMessageService;

public class HuaweiPushMessageService extends HWPushMessageService {



    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.i("aaaa","onNewToken: 1122112");

    }
}
