/*
 * Runs the entry login screen, which logs in through WeChat and links to the email and alternative
 * login screens and the privacy page. A token is fetched at start-up. The agreement checkbox
 * toggles agreed, persists new_open_app and, when ticked, starts third-party SDK setup. Login
 * needs the box ticked and WeChat installed. It ensures a USER_TOKEN exists and then sends a
 * SendAuth request. The auth code comes back through the "wx_auth_receiver" local broadcast
 * registered in onCreate, and wxLogin exchanges it with the server. Code 0 goes to MainActivity,
 * and -203 goes to the phone-binding screen. A second back press within two seconds ends the whole
 * app.
 */
package com.calderex.module.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import app.core.manager.ActivityStack;
import app.core.data.net.api.BookmarkApi;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.callback.ResponseCallback;

import com.blankj.utilcode.util.ToastUtils;
import com.calderex.MainActivity;
import com.calderex.R;
import com.calderex.base.BaseActivity;
import com.calderex.base.BaseApplication;
import com.calderex.module.h5.WebViewActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.socialize.UMShareAPI;

import java.util.Map;

public class WeixinLoginActivity extends BaseActivity {

    public Button loginButton;
    public ImageView agreeImage;
    public TextView privacyTextView;
    /**
     * Set by the checkbox and read by both login checks. Reset to false on every onResume.
     */
    public Boolean agreed = false;

    public TextView emailLoginTextView;
    public TextView rhinoLoginTextView;

    public BroadcastReceiver wxAuthReceiver;

    /**
     * Keeps registerWxReceiver from registering twice and limits onDestroy's unregistering to when
     * registration happened.
     */
    public boolean hasRegested = false;
    public UserPrivateReceiver userPrivateReceiver;

    public LocalBroadcastManager localBroadcastManager;

    /**
     * Starts at 0, so the first back press always lands in the toast branch.
     */
    public long lastBackPressTime;

    @Override
    public int getLayoutId() {
        return R.layout.activity_weixin_login;
    }

    @Override
    public void initViews() {
        // The token is requested as soon as the screen is built. onLoginClick fetches it again if
        // USER_TOKEN is still empty at click time.
        fetchToken();
        showPrivacyDialog();
        loginButton = findViewById(R.id.btn_login);
        rhinoLoginTextView = findViewById(R.id.tv_rhino_login);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(baseContext.getResources().getColor(R.color.tab_color, null));
        SpannableStringBuilder spannableString = new SpannableStringBuilder(rhinoLoginTextView.getText().toString());
        // Colour and a 12dp size apply from index 5 to the end of the layout's text, so that text
        // must be at least 5 characters long or setSpan throws.
        spannableString.setSpan(colorSpan, 5, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(SizeUtils.dp2px(12.0F)), 5, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        rhinoLoginTextView.setText(spannableString);
        rhinoLoginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseContext, RDLoginActivity.class);
                startActivity(intent);
            }
        });
        agreeImage = findViewById(R.id.iv_istrue);
        emailLoginTextView = findViewById(R.id.tv_email_login);
        emailLoginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(baseContext, EmailLoginActivity.class);
                startActivity(intent);
            }
        });
        privacyTextView = findViewById(R.id.tv_privacy);
        SpannableString content = new SpannableString("同意 《用户服务协议及隐私政策》");
        // The prompt is 16 characters long, so indices 2 to 16 style everything after the first
        // two characters: the space, both brackets and the title between them.
        content.setSpan(new UnderlineSpan(), 2, 16, 0);  //下划线
        content.setSpan(new ForegroundColorSpan(getColor(R.color.main_nav_icon)), 2, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyTextView.setText(content);

        BarUtils.setStatusBarColor(this, getColor(R.color.color_1));

        agreeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unticking only stores false and swaps the icon. Each re-tick stores true and
                // calls initThirdPartySdk again.
                if (agreed) {
                    agreed = false;
                    SPUtils.getInstance().put("new_open_app", false);
                    agreeImage.setBackground(getResources().getDrawable(R.mipmap.xuanze_btn_nomal, null));
                } else {
                    agreed = true;
                    UMShareAPI.get(BaseApplication.getInstance());
                    SPUtils.getInstance().put("new_open_app", true);
                    //可见 agreed (勾选的框为 R.mipmap.xuanze_btn_s) 就开始集成第三方SDK
                    agreeImage.setBackground(getResources().getDrawable(R.mipmap.xuanze_btn_s, null));
                    BaseApplication.getInstance().initThirdPartySdk();
                }
            }
        });
        privacyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(baseContext, WebViewActivity.class);
                intent.putExtra("type", "rhino_privacy");
                intent.putExtra("name", "用户服务协议及隐私政策");
                startActivity(intent);
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // agreed is checked here and again inside onLoginClick.
                if (!agreed) {
                    ToastUtils.showShort("请勾选用户协议及隐私政策");
                    return;
                }
                // Without the WeChat client installed no auth request is attempted and the user is
                // told so.
                if (!BaseApplication.wxApi.isWXAppInstalled()) {
                    ToastUtils.showLong("你未安装微信客户端");
                    return;
                }
                onLoginClick();
            }
        });
    }

    /**
     * The request is fire-and-forget. Its outcome reaches this screen only as the
     * "wx_auth_receiver" local broadcast handled by registerWxReceiver.
     */
    public final void requestWxAuth() {
        SendAuth.Req req = new SendAuth.Req();
        // state is always sent as the fixed value "calderex".
        req.scope = "snsapi_userinfo";
        req.state = "calderex";
        BaseApplication.wxApi.sendReq(req);
    }

    public final String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 获取 token
     */
    public void fetchToken() {
        // Errors are ignored here, and a non-zero code only shows a toast. Only code 0 stores the
        // returned token as a string under USER_TOKEN.
        ApiCallback callback = new ApiCallback(new ResponseCallback() {

            @Override
            public void onError(String msg, int code) {
            }

            @Override
            public void onSuccess(Map<String, Object> res) {
                Number status = (Number) res.get("code");
                if (status.intValue() == 0) {
                    String token = res.get("token").toString();
                    SPUtils.getInstance().put("USER_TOKEN", token);
                } else {
                    ToastUtils.showLong("获取token 失败");
                }
            }

            @Override
            public void onComplete() {

            }
        });
        BookmarkApi.fetchToken(callback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens once per activity instance, so the broadcast listener exists before
        // any login click can send an auth request.
        registerWxReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when registration succeeded and then clears the flag, so a second pass
        // does nothing.
        if (hasRegested && wxAuthReceiver != null) {
            hasRegested = false;
            localBroadcastManager.unregisterReceiver(wxAuthReceiver);
            localBroadcastManager.unregisterReceiver(userPrivateReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With presses at 10000 ms and 11500 ms the gap is 1500, so the app exits. A third
            // press at 14000 ms would only toast again. Returning true consumes the key, so a
            // single back press never closes the screen.
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                Toast toast = Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT);
                toast.show();
                lastBackPressTime = System.currentTimeMillis();
            } else { // 最后再点击退出应用
                // Every activity on the stack is finished before the process is terminated.
                ActivityStack.getInstance().finishAll();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the screen returns to the foreground, for example from the privacy page, the
        // box is unticked and must be ticked again.
        updateAgreeIcon(false);
    }

    /**
     * 使用 code 登录
     */
    public void wxLogin(String code) {
        ApiCallback callback = new ApiCallback(new ResponseCallback() {

            @Override
            public void onError(String msg, int code) {
                ToastUtils.showLong(msg);
            }

            @Override
            public void onSuccess(Map<String, Object> res) {

                // Code 0 stores the login flag and unionid, uploads the device token and opens
                // MainActivity. -203 stores unionid and opens the phone-binding screen without
                // finishing this one, so back returns here. -2 or -3 shows a toast with the code.
                // Any other code gives no feedback.
                Number status = (Number) res.get("code");
                if (status.intValue() == 0) {
                    SPUtils.getInstance().put("USER_IS_LOGIN", "1");
                    SPUtils.getInstance().put("USER_UNIONID", res.get("unionid").toString());
                    uploadDeviceToken();
                    goToMain();
                } else if (status.intValue() == -203) {
                    SPUtils.getInstance().put("USER_UNIONID", res.get("unionid").toString());
                    goToPhoneRegist();
                } else if (status.intValue() == -2 || status.intValue() == -3) {
                    ToastUtils.showLong("微信验证出错 (code=" + status.intValue() + ")");
                }
            }

            @Override
            public void onComplete() {

            }
        }, this, true);
        requestManager.add(callback);
        BookmarkApi.wxLogin(callback, code);
    }

    public final void goToPhoneRegist() {
        Intent intent = new Intent(this, UserPhoneRegistActivity.class);
        startActivity(intent);
    }

    /**
     * 注册微信广播
     */
    public final void registerWxReceiver() {
        if (!hasRegested) {
            localBroadcastManager = LocalBroadcastManager.getInstance(this);
            wxAuthReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // getStringExtra yields null when the broadcast carries no "code" extra, and
                    // that null is passed on to wxLogin as is.
                    String code = intent.getStringExtra("code");
                    LogUtils.d("wx auth code received");
                    // LocalBroadcastManager delivers on the main thread, so this handler posts
                    // wxLogin to run on the main looper after onReceive returns.
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            wxLogin(code);
                        }
                    });
                }
            };
            IntentFilter wxAuthFilter = new IntentFilter();
            wxAuthFilter.addAction("wx_auth_receiver");
            localBroadcastManager.registerReceiver(wxAuthReceiver, wxAuthFilter);

            hasRegested = true;
        }
    }

    /**
     * 勾选图标
     */
    public final void updateAgreeIcon(boolean flag) {
        if (flag) {
            agreeImage.setBackground(getResources().getDrawable(R.mipmap.xuanze_btn_s, null));
            agreed = true;
        } else {
            agreeImage.setBackground(getResources().getDrawable(R.mipmap.xuanze_btn_nomal, null));
            agreed = false;
        }
    }

    /**
     * 跳转主页
     */
    public final void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * The callback is registered even when nothing is sent. Nothing is sent when USER_DEVICE_TOKEN
     * is empty. The manufacturer is lowercased for either listed name in any case and sent as an
     * empty string otherwise.
     */
    public final void uploadDeviceToken() {
        ApiCallback callback = new ApiCallback(new ResponseCallback() {

            @Override
            public void onError(String msg, int code) {

            }

            @Override
            public void onSuccess(Map<String, Object> res) {
            }

            @Override
            public void onComplete() {

            }
        });
        requestManager.add(callback);
        String deviceToken = SPUtils.getInstance().getString("USER_DEVICE_TOKEN");
        if (!StringUtils.isEmpty(deviceToken)) {
            String phoneType = getManufacturer();
            if ("huawei".equalsIgnoreCase(phoneType)) {
                phoneType = "huawei";
            } else if ("xiaomi".equalsIgnoreCase(phoneType)) {
                phoneType = "xiaomi";
            } else {
                phoneType = "";
            }
            BookmarkApi.uploadDeviceToken(deviceToken, phoneType, callback);
        }
    }


    /**
     * Reads the boolean "agree" extra, defaulting to false, and only logs it. The local variable
     * shadows the outer agreed field, which stays unchanged.
     */
    public class UserPrivateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean agreed = intent.getBooleanExtra("agree", false);
            LogUtils.d("aaaaaaa", agreed);
        }
    }

    /**
     * 登录
     */
    public final void onLoginClick() {
        // When StringUtils.isEmpty holds for the stored USER_TOKEN, a token is fetched first, and
        // WeChat auth is requested only if it comes back with code 0. Otherwise auth is requested
        // at once.
        if (agreed) {
            String token = SPUtils.getInstance().getString("USER_TOKEN");
            if (StringUtils.isEmpty(token)) {
                ApiCallback callback = new ApiCallback(new ResponseCallback() {

                    @Override
                    public void onError(String msg, int code) {
                        ToastUtils.showLong(msg);
                    }

                    @Override
                    public void onSuccess(Map<String, Object> res) {
                        Number status = (Number) res.get("code");
                        if (status.intValue() == 0) {
                            // This local token shadows the one read above. It is stored before
                            // requestWxAuth runs, so a later click skips the fetch.
                            String token = res.get("token").toString();
                            SPUtils.getInstance().put("USER_TOKEN", token);
                            requestWxAuth();
                        } else {
                            ToastUtils.showLong("获取token 失败");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
                BookmarkApi.fetchToken(callback);
            } else {
                requestWxAuth();
            }
        } else {
            ToastUtils.showShort("请勾选用户协议及隐私政策");
        }
    }
}
