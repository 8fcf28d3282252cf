/*
 * Honor push service that hands binding, token delivery and data messages to the NIM mixpush base
 * class. Its only addition is a log line for each new token.
 */
package com.calderex.push;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.hihonor.push.sdk.HonorPushDataMsg;
import com.netease.nimlib.sdk.mixpush.HonorPushMessageService;

public class HonorPushMsgService extends HonorPushMessageService {


    private static final String TAG = "HonorPushMsgService";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    /**
     * The token is logged and then passed on to the base onNewToken handling.
     */
    @Override
    public void onNewToken(String token) {
        // 此方法用来接收Push Token
        Log.i(TAG, " onNewToken, token=" + token);
        super.onNewToken(token);
    }

    @Override
    public void onMessageReceived(HonorPushDataMsg honorPushDataMsg) {
        // Message handling is left entirely to the base class; nothing is processed locally.
        super.onMessageReceived(honorPushDataMsg);
    }
}
