/*
 * Robolectric tests of push handling: notification clicks that come through the Xiaomi receiver,
 * the Huawei custom activity, the Umeng click handler and deep links, plus device-token
 * registration, the Flutter push channel and the push entries in the manifest. Click payloads are
 * JSON with a messageType and optional companyCode or newsId. A company code leads to the company
 * detail screen, a news id to the web page, and an investor message to page 3 of MainActivity with
 * its inner feed 1. Robolectric only records started activities, so the test takes each one from
 * the queue through started and builds it itself when the flow has to go on.
 */
package com.calderex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SPUtils;
import com.calderex.MainActivity;
import com.calderex.R;
import com.calderex.Receivers.MIMessageReceiver;
import com.calderex.StubServerRule;
import com.calderex.base.BaseApplication;
import com.calderex.base.MipushActivity;
import com.calderex.channel.PushMethodChannel;
import com.calderex.module.h5.WebViewActivity;
import com.calderex.module.home.activity.CompanyNativeDetailActivity;
import com.calderex.module.home.activity.HuaweiPushCustomActivity;
import com.calderex.module.home.activity.IntentUrlActivity;
import com.calderex.module.login.RDLaunchActivity;
import com.calderex.module.login.RDLoginActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule
    public StubServerRule rule = new StubServerRule();

    /**
     * This is the context handed to receivers and click handlers, and the one whose started
     * activities and broadcasts are inspected.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The first activity of the given class that the app started since the last call, or null. */
    private Intent started(Class<?> cls) {
        Intent intent;
        // Each intent the loop looks at is taken off the queue, including ones that do not match,
        // so a later call cannot see them. Intents without a component are skipped, and null comes
        // back once the queue is empty.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void pushClickRoutesWhileMainScreenRuns() throws Exception {
        rule.logIn();
        // MainActivity is already running here, so each click goes straight to its screen instead
        // of through the launch screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MIMessageReceiver receiver = new MIMessageReceiver();

        // hot_news with a company code opens the company detail screen with that code.
        receiver.onNotificationMessageClicked(app, new MiPushMessage("{\"messageType\":\"hot_news\",\"companyCode\":\"c001\"}"));
        assertEquals("c001", started(CompanyNativeDetailActivity.class).getStringExtra("code"));
        // a push without a company code opens the news page
        receiver.onNotificationMessageClicked(app, new MiPushMessage("{\"messageType\":\"hot_news\",\"companyCode\":\"\",\"newsId\":\"n001\"}"));
        Intent news = started(WebViewActivity.class);
        assertEquals("news_detail", news.getStringExtra("type"));
        assertEquals("n001", news.getStringExtra("newsLink"));

        Robolectric.buildActivity(HuaweiPushCustomActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("calderex://push?messageType=hot_news&companyCode=c002"))).setup();
        assertEquals("c002", started(CompanyNativeDetailActivity.class).getStringExtra("code"));

        // Umeng hands its click handler the application context
        ((BaseApplication) app).initThirdPartySdk();
        // The Umeng message carries the same JSON in its custom field.
        UMessage message = new UMessage();
        message.custom = "{\"messageType\":\"hot_news\",\"companyCode\":\"c005\"}";
        PushAgent.getInstance(app).notificationClickHandler.launchApp(app, message);
        assertEquals("c005", started(CompanyNativeDetailActivity.class).getStringExtra("code"));
        // An investor message has no code, so it switches the running MainActivity to page 3 and
        // the message page's feed to 1; this happens asynchronously, so the test waits for it.
        message.custom = "{\"messageType\":\"investor\"}";
        PushAgent.getInstance(app).notificationClickHandler.launchApp(app, message);
        StubServerRule.waitFor(() -> main.viewPager.getCurrentItem() == 3 && messageFeed(main) == 1);
    }

    /** The feed that the message page shows: 0 companies, 1 investors. */
    private static int messageFeed(MainActivity main) {
        // This reads the inner ViewPager of page 3's fragment, so that fragment's view must
        // already be created.
        return ((ViewPager) main.fragments.get(3).getView().findViewById(R.id.viewpager)).getCurrentItem();
    }

    @Test
    public void pushClickGoesThroughLaunchScreenWhenMainScreenIsNotRunning() {
        rule.logIn();
        // With no MainActivity running, the click starts the launch screen and passes on an intent
        // carrying the payload.
        new MIMessageReceiver().onNotificationMessageClicked(app, new MiPushMessage("{\"messageType\":\"investor\"}"));
        Intent launch = started(RDLaunchActivity.class);
        // The launch screen's own intent is reused so the payload reaches the MainActivity it
        // starts, which then ends on the investor feed.
        Robolectric.buildActivity(RDLaunchActivity.class, launch).setup();
        Intent intent = started(MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        StubServerRule.waitFor(() -> main.viewPager.getCurrentItem() == 3 && messageFeed(main) == 1);
    }

    @Test
    public void deviceTokenIsStoredAndSentWhenLoggedIn() {
        rule.logIn();
        // A "register" command result carrying the token is what makes the receiver save and
        // upload it.
        new MIMessageReceiver().onCommandResult(app,
                new MiPushCommandMessage("register", Collections.singletonList("mi-token"), 0L));
        // The token is stored at once, while the upload to the server is asynchronous and needs
        // the wait below.
        assertEquals("mi-token", SPUtils.getInstance().getString("USER_DEVICE_TOKEN"));
        StubServerRule.waitFor(() -> rule.server.deviceTokens.containsValue("mi-token"));

        ((BaseApplication) app).initThirdPartySdk();
        // The Umeng callback writes to the same preference key, replacing the Xiaomi token.
        PushAgent.getInstance(app).registerCallback.onSuccess("umeng-token");
        assertEquals("umeng-token", SPUtils.getInstance().getString("USER_DEVICE_TOKEN"));
        StubServerRule.waitFor(() -> rule.server.deviceTokens.containsValue("umeng-token"));
    }

    @Test
    public void flutterChannelSetsTheBadgeAndStartsVendorPush() {
        Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
        // The registrar is handlers::put, so each channel's handler can be looked up by its
        // channel name.
        PushMethodChannel.pushMethodChannelRegister(handlers::put, app);
        List<Object> results = new ArrayList<>();
        // The result records the success value, the error code, or "none", so results lists each
        // call's outcome in order.
        MethodChannel.Result result = new MethodChannel.Result() {
            public void success(Object value) { results.add(value); }
            public void error(String code, String message, Object details) { results.add(code); }
            public void notImplemented() { results.add("none"); }
        };
        MethodChannel.MethodCallHandler handler = handlers.get("com.calderex.yunxin.push");

        handler.onMethodCall(new MethodCall("updatePushBadge", Collections.singletonMap("badge", 3)), result);
        handler.onMethodCall(new MethodCall("userAgreementMethod", null), result);
        // Both calls answered success with true.
        assertEquals(List.of(true, true), results);
        // The badge update goes out as a broadcast whose badge_count extra holds the requested 3.
        Intent badge = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(3, badge.getIntExtra("badge_count", 0));
    }

    @Test
    public void deepLinkOpensLoginWithoutTokenElseTheLinkedScreen() {
        // Without a login token the link leads to the login screen; after logIn, the same intent
        // opens the linked company.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("calderex://open?companyCode=c004"));
        Robolectric.buildActivity(IntentUrlActivity.class, link).setup();
        assertTrue(started(RDLoginActivity.class) != null);

        rule.logIn();
        Robolectric.buildActivity(IntentUrlActivity.class, link).setup();
        assertEquals("c004", started(CompanyNativeDetailActivity.class).getStringExtra("code"));
    }

    @Test
    public void vendorEntriesAreDeclared() throws Exception {
        PackageManager pm = app.getPackageManager();
        String pkg = app.getPackageName();
        // Each check resolves an action within the app's own package and reads the first match, so
        // the service and receiver must be declared in the manifest with these actions.
        assertEquals("com.calderex.push.HuaweiPushMessageService", pm.queryIntentServices(
                new Intent("com.huawei.push.action.MESSAGING_EVENT").setPackage(pkg), 0).get(0).serviceInfo.name);
        assertEquals("com.calderex.push.HonorPushMsgService", pm.queryIntentServices(
                new Intent("com.hihonor.push.action.MESSAGING_EVENT").setPackage(pkg), 0).get(0).serviceInfo.name);
        assertEquals(MIMessageReceiver.class.getName(), pm.queryBroadcastReceivers(
                new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(pkg), 0).get(0).activityInfo.name);
        // MipushActivity must be exported, and its layout must contain nav_view.
        assertTrue(pm.getActivityInfo(new ComponentName(app, MipushActivity.class), 0).exported);
        assertTrue(Robolectric.buildActivity(MipushActivity.class).setup().get().findViewById(R.id.nav_view) != null);
    }
}
