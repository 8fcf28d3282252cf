/*
 * Sets up app-wide state when the process starts. The static block registers default refresh
 * header and footer factories before any layout exists. onCreate stores the instance and the
 * application context, sets up the utility library and the crash handler, then reads the persisted
 * USER_IS_LOGIN flag. When that flag is "1" it initializes sharing, push and vendor push SDKs, and
 * otherwise it only pre-initializes Umeng. Push registration saves the device token and uploads it
 * for logged-in users, and notification clicks parse the JSON payload to open a company page, open
 * a news page or send a local broadcast.
 */
package com.calderex.base;

import androidx.multidex.MultiDex;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import app.core.data.net.api.BookmarkApi;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.callback.ResponseCallback;
import com.calderex.R;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;

import com.blankj.utilcode.util.ToastUtils;
import com.calderex.module.h5.WebViewActivity;
import com.calderex.module.home.activity.CompanyNativeDetailActivity;
import com.calderex.utils.RDConstants;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.message.inapp.InAppMessageManager;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;
import java.util.Map;

import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.oppo.OppoRegister;

public class BaseApplication extends Application {
    /**
     * Set in onCreate to the application object that the system created; it is static so code
     * without a Context can reach it.
     */
    public static BaseApplication instance;

    /**
     * Created and registered only in initThirdPartySdk, so it stays null until that method runs.
     */
    public static IWXAPI wxApi;
    /**
     * Application context captured in onCreate; initUmengPush passes it to the in-app message
     * manager and the vendor registers, so it must be set before that method runs.
     */
    public static Context appContext;

    /**
     * Once onCreate has stored the instance, this returns it without taking the lock; the inner
     * null check runs under the class lock.
     */
    public static BaseApplication getInstance() {
        if (instance == null) {
            synchronized (BaseApplication.class) {
                if (instance == null) {
                    instance = new BaseApplication();
                }
            }
        }

        return instance;
    }
    static {
        // Runs once when the class loads, before onCreate, so every SmartRefreshLayout created
        // later gets these factories unless it sets its own header or footer.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                // The colors are applied to the layout each time a header is created, not once for
                // the whole app.
                layout.setPrimaryColorsId(R.color.refresh_primary, R.color.refresh_accent);
                ClassicsHeader classicsHeader = new ClassicsHeader(context);
                classicsHeader.setTextSizeTitle(14.0F);
                // Hides the line that would show the time of the last refresh.
                classicsHeader.setEnableLastTime(false);
                classicsHeader.setDrawableSize(16.0F);

                return classicsHeader;
            }
        });

        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                ClassicsFooter classicsFooter = new ClassicsFooter(context);
                classicsFooter.setTextSizeTitle(14.0F);
                classicsFooter.setAccentColor(context.getColor(R.color.refresh_accent));

                return classicsFooter;
            }
        });
    }
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, right after super, so classes in secondary dex files can be
        // loaded before onCreate runs.
        MultiDex.install(this);
    }

    public final String getManufacturer() {
        // The raw manufacturer string, which initThirdPartySdk compares without regard to case to
        // choose a push channel.
        return Build.MANUFACTURER;
    }

    /**
     * 初始化第三方SDK
     */
    public void initThirdPartySdk() {
        // The third argument turns on signature checking, and the same app id is then registered
        // with the WeChat client.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        //日志开关
        UMConfigure.setLogEnabled(false);
        // Getting the share API here creates its instance before any share screen asks for it.
        UMShareAPI.get(this);

        // Full Umeng init with channel "Umeng", phone device type and the push secret; it has to
        // come before the push agent is registered in initUmengPush.
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        // Authority that WeChat sharing uses to reach files through the app's FileProvider.
        PlatformConfig.setWXFileProvider("com.calderex.fileprovider");

        String manufacturer = getManufacturer();
        // Push routing by manufacturer: for the two names tested here nothing is registered, for
        // "xiaomi" (so "Xiaomi" matches too) only MiPush is registered, and every other maker goes
        // through initUmengPush.
        if (!"huawei".equalsIgnoreCase(manufacturer) && !"HONOR".equalsIgnoreCase(manufacturer)) {
            if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                // 小米推送只在主进程中注册
                if (isMainProcess()) {
                    MiPushClient.registerPush(this, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");

                }
            } else {
                initUmengPush();
            }
        }
    }

    public final void initCrashHandler() {
        // Passes this application and a callback object. d prints the stack trace and logs, e logs
        // the safe_mode_tip text, f does nothing, and g builds a message and posts work to the
        // main looper.
        c.i.d.m.a_2.h(this, new c.i.d.m.b_2() {
            @Override
            public void d(Throwable e) {
                e.printStackTrace();
                LogUtils.d("Cockroach Worked");
            }

            @Override
            public void e() {
                LogUtils.d(getResources().getString(R.string.safe_mode_tip));
            }

            @Override
            public void f(Throwable e) {
            }

            @Override
            public void g(Thread t, Throwable e) {
                String exceptionStr = "--->onUncaughtExceptionHappened:" + t + "<---";
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        String exceptionMessage = getResources().getString(R.string.crash_exception_tip) + "\n" + e.toString();
                    }
                });
            }
        });

    }

    public final void initUmengPush() {
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setNotificationPlaySound(0);
        mPushAgent.setNotificationPlayLights(0);
        mPushAgent.setNotificationPlayVibrate(0);

        // The push SDK looks up its resources under this package name, which matters when the
        // application id differs from it.
        mPushAgent.setResourcePackageName("com.calderex");
        mPushAgent.setDisplayNotificationNumber(0);

        //注册推送服务
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                LogUtils.d("注册成功 deviceToken= " + deviceToken);
                // The token is always saved, so code that runs later can read USER_DEVICE_TOKEN.
                // It is uploaded now only when USER_IS_LOGIN equals "1", ignoring case.
                SPUtils.getInstance().put("USER_DEVICE_TOKEN", deviceToken);
                String is_login = SPUtils.getInstance().getString("USER_IS_LOGIN");
                if (!StringUtils.isEmpty(is_login) && StringUtils.equalsIgnoreCase("1", is_login)) {
                    uploadDeviceToken(BaseApplication.this, deviceToken);
                }
            }

            @Override
            public void onFailure(String s, String s1) {
                LogUtils.d("注册失败");
            }
        });
        // Relies on appContext, which onCreate assigns before any path that leads here.
        InAppMessageManager.getInstance(appContext).setInAppMsgDebugMode(true);
        mPushAgent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg) {

                super.dealWithNotificationMessage(context, msg);
            }

            /**
             * 自定义消息的回调方法
             */
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // Custom messages are recorded as clicks on the main thread through the
                // application's looper.
                new Handler(BaseApplication.this.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        UTrack.getInstance(context).trackMsgClick(msg);

                    }
                });
            }

            /**
             * 自定义通知栏样式的回调方法
             */
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                return super.getNotification(context, msg);
            }
        });
        //设置通知的点击处理方式
        mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void launchApp(Context context, UMessage uMessage) {
                // The custom field is parsed as JSON into a map, and messageType picks the route.
                // For example, {"messageType":"hot_news","companyCode":"A1"} opens the company
                // page with code "A1", an empty name and id 0. Without companyCode, newsId is
                // passed as newsLink to the web page with type news_detail.
                String message = uMessage.custom;
                String uM = uMessage.custom.trim();
                LogUtils.d("uMessage=" + uM);
                Map<String, Object> dataMap = (Map<String, Object>) RDConstants.config.fromJson(message, RDConstants.mapType);

                Object messageTypeValue = dataMap.get("messageType");
                if (messageTypeValue == null) {
                    // When messageType is missing, the method returns before super.launchApp, so
                    // the default launch is skipped.
                    return;
                }
                String messageType = messageTypeValue.toString();
                if (StringUtils.equals(messageType, "hot_news")) {
                    //  hot_news 带companyCode
                    if (!ObjectUtils.isEmpty(dataMap.get("companyCode"))) {
                        //跳转公司详情
                        Intent intent = new Intent(context, CompanyNativeDetailActivity.class);
                        intent.putExtra("code", dataMap.get("companyCode").toString());
                        intent.putExtra("name", "");
                        intent.putExtra("id", 0);
                        // NEW_TASK is needed because the context here is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        //跳转新闻详情
                        String hrefUrl = dataMap.get("newsId").toString();
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("type", "news_detail");
                        intent.putExtra("newsLink", hrefUrl);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }

                } else if (StringUtils.equals(messageType, "company") ||
                        StringUtils.equals(messageType, "investor")) {
                    //广播通知企业或投资人页面

                    Intent messageIntent = new Intent("the_push_message");
                    if (StringUtils.equals(messageType, "company")) {
                        messageIntent.putExtra("type", "company");
                    } else if (StringUtils.equals(messageType, "investor")) {
                        messageIntent.putExtra("type", "investor");
                    }
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(messageIntent);
                }

                // The default launch still runs after the routing above for every message that has
                // a messageType.
                super.launchApp(context, uMessage);
            }

            @Override
            public void openUrl(Context context, UMessage uMessage) {
                super.openUrl(context, uMessage);
            }

            @Override
            public void openActivity(Context context, UMessage uMessage) {
                super.openActivity(context, uMessage);
            }

            @Override
            public void dealWithCustomAction(Context context, UMessage uMessage) {
                String messageCustom = uMessage.custom;
                // A custom action shows the raw payload as a long toast and logs it.
                ToastUtils.showLong(messageCustom);
                LogUtils.d("push==" + messageCustom);
            }
        });
        // Vendor channels are registered on every device that reaches initUmengPush, using
        // appContext.
        MeizuRegister.register(appContext, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");
        OppoRegister.register(appContext, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET");
    }

    /**
     * 判断是否主进程
     */
    public final boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        // A process counts as main only when its pid is this process's pid and its name equals the
        // application's processName. A separate process such as ":push" shares the pid check but
        // fails the name check.
        String mainProcessName = getApplicationInfo().processName;
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                LogUtils.d("info.pid==" + info.pid + "processName=" + mainProcessName);
                LogUtils.d("xiaom注册成功！");
                return true;
            }
        }
        return false;
    }


    public static void uploadDeviceToken(BaseApplication baseApplication, String deviceToken) {
        // Static helper that forwards to the instance method.
        baseApplication.reportDeviceToken(deviceToken);
    }

    public final void reportDeviceToken(String deviceToken) {
        // Sends the token with an empty second argument; completion, error and success are all
        // ignored.
        BookmarkApi.uploadDeviceToken(deviceToken, "", new ApiCallback(new ResponseCallback() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(String msg, int errorCode) {
            }

            @Override
            public void onSuccess(Map<String, Object> data) {
            }

        }));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance and appContext are assigned before any init call, because initUmengPush and
        // other code read them.
        instance = this;
        appContext = getApplicationContext();
        Utils.init(instance);

        //异常捕获日志
        initCrashHandler();
        SPUtils.getInstance().getBoolean("new_open_app", false);

        String is_login = SPUtils.getInstance().getString("USER_IS_LOGIN");
        // The login flag gates full SDK setup: only "1", ignoring case, triggers it.
        if (!StringUtils.isEmpty(is_login) && StringUtils.equalsIgnoreCase("1", is_login)) {
            initThirdPartySdk();
        } else {
            // Users who are not logged in get only Umeng preInit with the key and channel; full
            // init happens when initThirdPartySdk is called.
            UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "Umeng");
        }
    }
}
