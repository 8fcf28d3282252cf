/*
 * Bridges a Flutter method channel to native launcher-badge updates and vendor push setup.
 * pushMethodChannelRegister installs a handler on the named channel, and the handler matches
 * method names case-insensitively. updatePushBadge reads an integer badge argument, passes it to
 * BadgeNumberManager and returns its boolean result. userAgreementMethod runs
 * channelPushServiceInit for the Huawei, Honor, OPPO and vivo SDKs, then answers true. Any other
 * method gets notImplemented.
 */
package com.calderex.channel;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.heytap.msp.push.HeytapPushManager;
import com.hihonor.push.sdk.HonorPushClient;
import com.huawei.hms.support.common.ActivityMgr;
import com.calderex.badgenumber.BadgeNumberManager;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.PushConfig;
import com.vivo.push.util.VivoPushException;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class PushMethodChannel {
    /**
     * Only calls sent on this exact channel name reach the handler registered below.
     */
    private static String CHANNEL_NAME = "com.calderex.yunxin.push";
    private static String TAG = "PushMethodChannel";

    public static void pushMethodChannelRegister(final BinaryMessenger binaryMessenger, final Context context){
        MethodChannel channel = new MethodChannel(binaryMessenger, CHANNEL_NAME);
        channel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
                Log.v(TAG,"收到方法调用: " + call.method);
                //执行角标更新操作
                if(call.method.equalsIgnoreCase("updatePushBadge")) {
                    try {
                        // Arguments must be a map holding an Integer under badge. Non-map
                        // arguments throw ClassCastException, and a missing key throws
                        // NullPointerException on unboxing; both are caught below and reported as
                        // BADGE_UPDATE_FAILED.
                        Map callArgs = (Map) call.arguments;
                        int badgeVal = (int) callArgs.get("badge");
                        Log.e(TAG, "设置角标数值: " + badgeVal);
                        boolean ret = BadgeNumberManager.getInstance().setBadgeNumber(context, badgeVal);
                        result.success(ret);
                    } catch (RuntimeException e) {
                        Log.e(TAG, "角标更新失败: " + e.getMessage());
                        result.error("BADGE_UPDATE_FAILED", e.getMessage(), null);
                    }
                }//执行推送服务初始化
                else if(call.method.equalsIgnoreCase("userAgreementMethod")) {
                    Log.i(TAG, "执行推送服务初始化");
                    // True is returned once the init calls return; the outcome of vivo's
                    // turnOnPush arrives later through its listener and is only logged.
                    channelPushServiceInit(context);
                    result.success(true);
                } else {
                    result.notImplemented();
                }
            }
        });
    }

    /**
     * The Huawei and Honor calls sit outside any try, so an exception there propagates out of the
     * handler before OPPO and vivo setup runs.
     */
    private static void channelPushServiceInit(final Context context) {
        // 华为
        Application app = (Application) context.getApplicationContext();

        ActivityMgr.INST.init(app);

        // 荣耀
        HonorPushClient.getInstance().init(context, true);

        // oppo
        try {
            HeytapPushManager.init(context, true);
        }catch ( Throwable error){
            Log.e("OPPO_PUSH", "HeytapPushManager.init failed: " + error);
        }

        // vivo
        try {
            PushClient vivo = PushClient.getInstance(context);
            PushConfig config = new PushConfig.Builder()
                    .agreePrivacyStatement(true)
                    .build();
            vivo.initialize(config);
            // turnOnPush is attempted only when initialize returned without throwing and the
            // device reports vivo push support.
            if (vivo.isSupport()) {
                vivo.turnOnPush(new IPushActionListener() {
                    @Override
                    public void onStateChanged(int state) {
                        Log.i("VIVO_PUSH", "turnOnPush state=" + state);
                    }
                });
            } else {
                Log.w("VIVO_PUSH", "device does not support vivo push");
            }
        } catch (VivoPushException e) {
            Log.e("VIVO_PUSH", "initialize failed: " + e);
        }catch (Throwable error){
            Log.e("VIVO_PUSH", "unexpected init failure: " + error);
        }

    }
}
