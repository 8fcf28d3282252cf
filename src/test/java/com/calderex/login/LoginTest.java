/*
 * Runs the log-in flows from the launcher against the stub server: phone with SMS code, email with
 * password, WeChat for a known and a new user, and the privacy dialog. start() is the shared
 * entry, launching the launcher and waiting for the WeChat screen's token, so every test begins at
 * the launcher. Results are read from SPUtils, from the session user the server finds by the
 * stored token, and from started activities, which are waited for by peeking before being
 * consumed. Refused attempts are checked through toast text, some carrying the server's error
 * code.
 */
package com.calderex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.calderex.MainActivity;
import com.calderex.R;
import com.calderex.StubServerRule;
import com.calderex.base.BaseApplication;
import com.calderex.module.h5.WebViewActivity;
import com.calderex.module.login.EmailLoginActivity;
import com.calderex.module.login.RDLaunchActivity;
import com.calderex.module.login.RDLoginActivity;
import com.calderex.module.login.UserPhoneRegistActivity;
import com.calderex.module.login.WeixinLoginActivity;
import com.calderex.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public StubServerRule rule = new StubServerRule();

    /** The program's start when logged out: the launcher opens the WeChat log-in screen, which fetches a token. */
    private WeixinLoginActivity start() {
        // The launcher is built and set up; the screen it starts is taken with startNext.
        Robolectric.buildActivity(RDLaunchActivity.class).setup();
        WeixinLoginActivity login = StubServerRule.startNext();
        // Waits for a non-empty USER_TOKEN, since sessionUser and later requests look up the
        // session by it.
        StubServerRule.waitFor(() -> !SPUtils.getInstance().getString("USER_TOKEN").isEmpty());
        return login;
    }

    @SuppressWarnings("unchecked")
    private String smsCode(String phone) {
        // Sent codes appear in the server's data under "smsCodes" keyed by phone; polling waits
        // for the send to reach it.
        StubServerRule.waitFor(() -> rule.server.data.get("smsCodes") instanceof Map
                && ((Map<String, Object>) rule.server.data.get("smsCodes")).containsKey(phone));
        // String.valueOf turns the stored code into text whatever type the server keeps it as.
        return String.valueOf(((Map<String, Object>) rule.server.data.get("smsCodes")).get(phone));
    }

    private void assertMainStarted() {
        // Peeking first leaves the intent in place until it has arrived; it is then consumed and
        // checked.
        StubServerRule.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", SPUtils.getInstance().getString("USER_IS_LOGIN"));
    }

    private Map<String, Object> sessionUser() {
        // The email test expects null here after a failed log-in.
        return rule.server.user(SPUtils.getInstance().getString("USER_TOKEN"));
    }

    /** Waits for the toast (blankj ToastUtils shows it later, its text in the toast's view). */
    static void waitForToast(String text) {
        StubServerRule.waitFor(() -> {
            Toast toast = ShadowToast.getLatestToast();
            // The text lives in the toast view's message TextView; a toast without a view yields
            // no match, so polling goes on.
            TextView message = toast == null || toast.getView() == null ? null : toast.getView().findViewById(android.R.id.message);
            return message != null && text.equals(message.getText().toString());
        });
    }

    @Test
    public void phoneLoginSendsCodeCountsDownAndOpensMain() {
        // Stored before log-in so the device token sent after log-in can be compared with it.
        SPUtils.getInstance().put("USER_DEVICE_TOKEN", "device-1");
        start().findViewById(R.id.tv_rhino_login).performClick();
        RDLoginActivity screen = StubServerRule.startNext();
        screen.phoneEdit.setText("13800138000");
        screen.sendCodeButton.performClick();
        String code = smsCode("13800138000");
        // "59s" is the first tick of the countdown, and the button must not be clickable during
        // it.
        StubServerRule.waitFor(() -> "59s".equals(screen.sendCodeButton.getText().toString()));
        assertFalse(screen.sendCodeButton.isClickable());
        // Moving the main looper 60 seconds runs every countdown tick, after which the label and
        // clickability come back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", screen.sendCodeButton.getText().toString());
        assertTrue(screen.sendCodeButton.isClickable());

        screen.codeEdit.setText(code);
        screen.agreeImage.performClick();
        screen.loginButton.performClick();
        assertMainStarted();
        assertEquals("13800138000", SPUtils.getInstance().getString("USER_PHONE"));
        assertEquals("13800138000", sessionUser().get("phone"));
        // The server keys device tokens by session token, so the stored device token must arrive
        // under the new session.
        StubServerRule.waitFor(() -> rule.server.deviceTokens.containsKey(SPUtils.getInstance().getString("USER_TOKEN")));
        assertEquals(SPUtils.getInstance().getString("USER_DEVICE_TOKEN"),
                rule.server.deviceTokens.get(SPUtils.getInstance().getString("USER_TOKEN")));
    }

    @Test
    public void phoneLoginRefusesEmptyPhoneWrongCodeAndUnknownPhone() {
        start().findViewById(R.id.tv_rhino_login).performClick();
        RDLoginActivity screen = StubServerRule.startNext();
        // With an empty phone, sending a code shows one toast and logging in another, and no code
        // reaches the server.
        screen.sendCodeButton.performClick();
        waitForToast("请输入有效的电话号码！");
        screen.loginButton.performClick();
        waitForToast("请输入手机号码！");
        assertNull(rule.server.data.get("smsCodes"));

        screen.phoneEdit.setText("13800138000");
        screen.sendCodeButton.performClick();
        // Appending "9" makes the code wrong, which the server refuses with -201.
        screen.codeEdit.setText(smsCode("13800138000") + "9");
        screen.agreeImage.performClick();
        screen.loginButton.performClick();
        waitForToast("登录失败（-201）");

        screen.phoneEdit.setText("13900000001");
        screen.sendCodeButton.performClick();
        screen.codeEdit.setText(smsCode("13900000001"));
        // The agreement image is not clicked again here; this phone has no account, and the server
        // answers -203.
        screen.loginButton.performClick();
        waitForToast("账号不存在,只支持微信注册,请走微信授权登录（-203）");
        // No screen started, and the log-in flag stays empty.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("", SPUtils.getInstance().getString("USER_IS_LOGIN"));
    }

    @Test
    public void emailLoginChecksPasswordAndOpensMain() {
        start().findViewById(R.id.tv_email_login).performClick();
        EmailLoginActivity screen = StubServerRule.startNext();
        screen.emailEdit.setText("li.ming@example.com");
        screen.passwordEdit.setText("wrong");
        screen.agreeImage.performClick();
        screen.loginButton.performClick();
        waitForToast("登录失败（-201）");
        // A failed log-in leaves no user behind the stored token.
        assertNull(sessionUser());

        screen.passwordEdit.setText("calderex123");
        screen.loginButton.performClick();
        assertMainStarted();
        assertEquals("li.ming@example.com", sessionUser().get("email"));
    }

    /** What WeChat does after the log-in request: it calls WXEntryActivity back with the auth code. */
    private void weChatAnswers(String code) {
        // The response carries only the auth code, the part WXEntryActivity reads.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
    }

    @Test
    public void weChatLoginOfKnownUserOpensMain() {
        WeixinLoginActivity login = start();
        login.loginButton.performClick();
        // Without the agreement ticked, the log-in button only shows a toast.
        waitForToast("请勾选用户协议及隐私政策");
        login.agreeImage.performClick();
        List<BaseReq> sent = new ArrayList<>();
        IWXAPI api = BaseApplication.wxApi;
        // The proxy records each sendReq argument and forwards every call unchanged to the saved
        // API.
        BaseApplication.wxApi = (IWXAPI) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
            if (method.getName().equals("sendReq")) {
                sent.add((BaseReq) args[0]);
            }
            return method.invoke(api, args);
        });
        login.loginButton.performClick();
        StubServerRule.waitFor(() -> !sent.isEmpty());
        // The first request sent is a SendAuth.Req asking for the userinfo scope.
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(0)).scope);

        // WeChat answers in a process where the API is not made yet
        BaseApplication.wxApi = null;
        weChatAnswers("wx-code-known");
        assertMainStarted();
        // The known code leads to union id wx-union-1 and to the user with that phone.
        assertEquals("wx-union-1", SPUtils.getInstance().getString("USER_UNIONID"));
        assertEquals("13800138000", sessionUser().get("phone"));
    }

    @Test
    public void newWeChatUserBindsPhoneThenOpensMain() {
        WeixinLoginActivity login = start();
        login.agreeImage.performClick();
        weChatAnswers("wx-code-new");
        StubServerRule.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // An unknown union id leads to the phone-binding screen instead of the main screen.
        UserPhoneRegistActivity bind = StubServerRule.startNext();
        assertEquals("wx-union-2", SPUtils.getInstance().getString("USER_UNIONID"));

        bind.phoneEdit.setText("13900139000");
        bind.getCodeButton.performClick();
        bind.codeEdit.setText(smsCode("13900139000"));
        bind.loginButton.performClick();
        assertMainStarted();
        // The bound user is found by phone and must carry the new union id and be the session
        // user.
        Map<String, Object> user = rule.server.find("users", "phone", "13900139000");
        assertEquals("wx-union-2", user.get("unionid"));
        assertEquals(user, sessionUser());
    }

    @Test
    public void privacyDialogOnFirstStartAndAgreementPage() {
        WeixinLoginActivity first = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Declining the privacy dialog finishes the WeChat screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StubServerRule.waitFor(first::isFinishing);

        start();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubServerRule.waitFor(() -> SPUtils.getInstance().getBoolean("new_open_app"));
        // The shadow's record of dialogs is cleared, so a null latest dialog below means none was
        // shown.
        ShadowDialog.reset();
        WeixinLoginActivity login = start();
        assertNull(ShadowDialog.getLatestDialog());

        login.privacyTextView.performClick();
        WebViewActivity page = StubServerRule.startNext();
        assertEquals("用户服务协议及隐私政策", page.navigationView.getTitleView().getText().toString());
        // The page title and the loaded URL show the agreement page opened in the web view.
        assertEquals("https://www.sample-site.example/privacy.html",
                shadowOf(page.agentWeb.getWebCreator().getWebView()).getLastLoadedUrl());
    }
}
