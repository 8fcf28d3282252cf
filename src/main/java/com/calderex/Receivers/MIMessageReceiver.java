/*
 * Handles Xiaomi push callbacks for the app. A successful register command stores the registration
 * ID, and uploads it when the user is logged in. A notification click parses the JSON content into
 * a map and then does one of two things. If MainActivity is in the stack, it routes the map at
 * once through action. Otherwise it starts RDLaunchActivity with the map in the "xiaomiPushMap"
 * extra. The other callbacks only delegate to the superclass or log.
 */
package com.calderex.Receivers;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import app.core.data.net.api.BookmarkApi;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.callback.ResponseCallback;

import com.calderex.MainActivity;
import com.calderex.module.h5.WebViewActivity;
import com.calderex.module.home.activity.CompanyNativeDetailActivity;
import com.calderex.utils.RDConstants;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 继承 {@link com.xiaomi.mipush.sdk.PushMessageReceiver} 的 BroadcastReceiver
 * 功能：1. 接收小米推送的通知消息.
 * 2. 处理应用在命令发送后的响应，如：注册
 */
public class MIMessageReceiver extends PushMessageReceiver {
    /**
     * Set only by onCommandResult, from the first argument of a successful register command.
     */
    private String mRegId;
    private String mTopic;
    private String mAlias;
    private String mAccount;
    private String mStartTime;
    private String mEndTime;

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        super.onReceiveRegisterResult(context, message);
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        String miPushContent = message.getContent();
        // Parses the notification content as JSON into a raw map, using the shared RDConstants
        // config and map type.
        Map miPushMap = (Map) RDConstants.config.fromJson(miPushContent, RDConstants.mapType);
        //判断是否在主页面
        if (ActivityUtils.isActivityExistsInStack(MainActivity.class)) {
            // Brings the running app to the front, then routes the map in place.
            AppUtils.launchApp("com.calderex");
            action(miPushMap, context);
        } else {
            Intent intent = new Intent();
            ComponentName componentName = new ComponentName("com.calderex", "com.calderex.module.login.RDLaunchActivity");
            intent.setComponent(componentName);
            intent.setAction(Intent.ACTION_MAIN);
            // A receiver context is not an Activity, so starting an activity from it requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The cast succeeds only if the map returned by fromJson implements Serializable. The
            // launch activity reads the map back under the "xiaomiPushMap" key.
            intent.putExtra("xiaomiPushMap", (Serializable) miPushMap);
            context.startActivity(intent);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
        // Arrival is only logged; routing happens when the notification is clicked.
        LogUtils.d("收到推送消息===" + message);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Commands other than "register" are ignored.
        if ("register".equals(command)) {
            // Only result code 0 is handled. On that code the first command argument is taken as
            // the registration ID.
            if (message.getResultCode() == 0L) {
                mRegId = arguments.get(0);
                LogUtils.d("mRegID=" + mRegId);
                // The token is stored whatever the login state is.
                SPUtils.getInstance().put("USER_DEVICE_TOKEN", mRegId);
                String isLogin = SPUtils.getInstance().getString("USER_IS_LOGIN");
                if (!StringUtils.isEmpty(isLogin)) {
                    // The upload happens only when USER_IS_LOGIN equals "1", ignoring case. For
                    // example, "1" stores and uploads the token, while "0" or a missing value only
                    // stores it.
                    if (StringUtils.equalsIgnoreCase("1", isLogin)) {
                        updateUserDeviceToken(mRegId);
                    }
                }
            }
        }
    }

    /**
     * Static, so the launch path can route a saved map without a receiver instance. It reads the
     * messageType, companyCode and newsId keys from the map.
     */
    public static void action(Map miPushMap, Context context) {
        // A missing messageType reads as "null", which matches no type, so nothing is routed.
        String messageType = String.valueOf(miPushMap.get("messageType"));
        // companyCode takes precedence when present. newsId is read only when companyCode
        // does not pass the check.
        if(StringUtils.equals(messageType, "hot_news")){
            //最新资讯
            if (miPushMap.get("companyCode") != null && !StringUtils.isEmpty(miPushMap.get("companyCode").toString())) {
                //跳转到原生详情
                String companyCode = miPushMap.get("companyCode").toString();

                Intent intent = new Intent(context, CompanyNativeDetailActivity.class);

                intent.putExtra("code", companyCode);
                // The detail screen gets only the code; name is empty and id is 0.
                intent.putExtra("name", "");
                intent.putExtra("id", 0);
                // NEW_TASK is added because the context passed in may not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            }else if(!StringUtils.isEmpty(miPushMap.get("newsId").toString())){
                //跳转到新闻详情页
                String newsId = miPushMap.get("newsId").toString();

                Intent intent = new Intent(context, WebViewActivity.class);

                intent.putExtra("type", "news_detail");
                // The newsId value is passed as "newsLink" with the type "news_detail".
                intent.putExtra("newsLink", newsId);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }else if(StringUtils.equals(messageType, "company") || StringUtils.equals(messageType, "investor")){
            // The broadcast uses the action "the_push_message", and its "type" extra repeats the
            // messageType. It goes through LocalBroadcastManager, so only receivers registered
            // there get it.
            Intent intent = new Intent("the_push_message");

            if(StringUtils.equals(messageType, "company")){
                intent.putExtra("type", "company");
            }else if(StringUtils.equals(messageType, "investor")){
                intent.putExtra("type", "investor");
            }

            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    private void updateUserDeviceToken(String deviceToken) {
        // Uploads the token under the push channel name "xiaomi" through BookmarkApi.
        BookmarkApi.uploadDeviceToken(deviceToken, "xiaomi", new ApiCallback(new ResponseCallback() {

            @Override
            public void onSuccess(Map<String, Object> responseObj) {

            }

            @Override
            public void onError(String errorMessage, int statusCode) {

            }

            @Override
            public void onComplete() {

            }

        }));
    }
}
