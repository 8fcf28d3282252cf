/*
 * Runs a phone-number login that uses a server-sent verification code. initViews wires the
 * agreement checkbox and link the same way as the email screen. It also wires a send-code button,
 * which checks the number with RegexUtils.isMobileSimple, and a login button. Both send-code and
 * login fetch "USER_TOKEN" first when none is stored, then continue from that fetch's success
 * callback. countdown and countdownHandler hold the shared state between the Runnable in
 * startCountdown, which posts the ticks, and handleMessage, which updates the button. On login
 * code 0 the phone and the login flag are stored, the push token is registered and MainActivity
 * replaces this screen.
 */
package com.calderex.module.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SPUtils;
import app.core.data.net.api.BookmarkApi;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.callback.ResponseCallback;

import com.blankj.utilcode.util.ToastUtils;
import com.calderex.MainActivity;
import com.calderex.R;
import com.calderex.base.BaseApplication;
import com.calderex.base.CommonNavActivity;
import com.calderex.module.h5.WebViewActivity;
import com.calderex.widget.nav.NavigationView;

import java.util.Map;

public class RDLoginActivity extends CommonNavActivity {

    public EditText phoneEdit;
    public EditText codeEdit;
    public Button sendCodeButton;
    public Button loginButton;

    public TextView agreementText;
    public ImageView agreeImage;
    public NavigationView navigationView;
    /**
     * Boxed flag set by the checkbox and updateAgreeState. onResume clears it on every return to
     * the foreground.
     */
    public Boolean agreed = false;
    public UserPrivateReceiver privateReceiver;

    /**
     * Seconds left before send-code is enabled again. startCountdown sets it to 60, and the
     * Runnable decrements it and puts it back to 60 when it falls below 1.
     */
    public int countdown = 60;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the UI
     * thread, so handleMessage may change sendCodeButton. Message 0 restores the label and
     * clickability. Message 1 shows the current count, for example "42s", and blocks clicks. Any
     * other message is ignored.
     */
    public Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    sendCodeButton.setText("获取验证码");
                    sendCodeButton.setClickable(true);
                    break;
                case 1:
                    sendCodeButton.setText(countdown + "s");
                    sendCodeButton.setClickable(false);
                    break;
            }
        }
    };


    @Override
    public int getLayoutId() {
        return R.layout.activity_rd_login;
    }

    @Override
    public void initViews() {
        setupNavigation();
        loginButton = findViewById(R.id.login_button);
        sendCodeButton = findViewById(R.id.send_code_button);
        phoneEdit = findViewById(R.id.phone_edit);
        codeEdit = findViewById(R.id.code_edit);

        agreeImage = findViewById(R.id.agree_image);
        agreementText = findViewById(R.id.agreement_text);

        // Same span layout as the email screen: from index 2, the space, to the end is underlined
        // and tinted.
        String text = "同意 《用户服务协议及隐私政策》";
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new UnderlineSpan(), 2, text.length(), 0);
        ForegroundColorSpan graySpan = new ForegroundColorSpan(getColor(R.color.agreement_color));
        ss.setSpan(graySpan, 2, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// Span应用于文本
        agreementText.setText(ss);

        BarUtils.setStatusBarColor(this, getColor(R.color.toolbarColor));

        // Ticking saves true and calls initThirdPartySdk each time the box goes from unticked to
        // ticked. Unticking only saves false.
        agreeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (agreed) {
                    agreed = false;
                    SPUtils.getInstance().put("new_open_app", false);
                    agreeImage.setBackground(getResources().getDrawable(R.drawable.ic_uncheck, null));
                } else {
                    agreed = true;
                    SPUtils.getInstance().put("new_open_app", true);
                    agreeImage.setBackground(getResources().getDrawable(R.drawable.ic_select, null));
                    BaseApplication.getInstance().initThirdPartySdk();
                }
            }
        });

        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(baseContext, WebViewActivity.class);
                intent.putExtra("type", "rhino_privacy");
                intent.putExtra("name", "用户服务协议及隐私政策");
                startActivity(intent);
            }
        });

        // Sending a code does not need the agreement tick. Repeat presses are held off only by
        // setClickable(false) while the countdown runs.
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = phoneEdit.getText().toString().trim();
                // A phone number failing RegexUtils.isMobileSimple stops here with a toast, and no
                // request is sent.
                if (!RegexUtils.isMobileSimple(phone)) {
                    ToastUtils.showShort("请输入有效的电话号码！");
                } else {
                    String userToken = SPUtils.getInstance().getString("USER_TOKEN");
                    // Without a stored token, the code is sent only after the token request
                    // returns code 0. Errors show their message; other codes send nothing. The
                    // phone value captured at click time is used.
                    if (StringUtils.isEmpty(userToken)) {
                        ApiCallback apiCallback = new ApiCallback(new ResponseCallback() {
                            @Override
                            public void onError(String error, int code) {
                                ToastUtils.showLong(error);
                            }

                            @Override
                            public void onSuccess(Map<String, Object> result) {
                                Number code = (Number) result.get("code");
                                if (code.intValue() == 0) {
                                    SPUtils.getInstance().put("USER_TOKEN", result.get("token").toString());
                                    // The countdown starts inside sendVerifyCode. If the token
                                    // fetch fails or returns another code, the button stays
                                    // clickable and no countdown begins.
                                    sendVerifyCode(phone);
                                }
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                        BookmarkApi.fetchToken(apiCallback);
                    } else {
                        sendVerifyCode(phone);
                    }
                }
            }
        });


        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String phone = phoneEdit.getText().toString().trim();
                String code = codeEdit.getText().toString().trim();
                // Only the first failing check is toasted, in the order phone, code, agreement.
                // Here the phone is only checked for emptiness, not with RegexUtils, so a
                // malformed number can still reach loginWithPhone.
                if (phone.isEmpty() || code.isEmpty() || !agreed) {
                    if (phone.isEmpty()) {
                        ToastUtils.showShort("请输入手机号码！");
                    } else if (code.isEmpty()) {
                        ToastUtils.showShort("请输入验证码");
                    } else if (!agreed) {
                        ToastUtils.showShort("请勾选用户协议及隐私政策");
                    }
                } else {
                    String userToken = SPUtils.getInstance().getString("USER_TOKEN");
                    // Login waits for a token when StringUtils.isEmpty(userToken) holds, and
                    // continues from the fetch callback.
                    if (StringUtils.isEmpty(userToken)) {
                        fetchUserToken();
                    } else {
                        loginWithPhone();
                    }

                }
            }
        });

    }

    public final String getDeviceManufacturer() {
        // Raw maker string such as "Xiaomi". registerPushDevice reduces it to "xiaomi".
        return Build.MANUFACTURER;
    }

    /**
     * Same binding rule as the email screen: the token is sent only when StringUtils.isEmpty(token)
     * does not hold, and the maker is "huawei", "xiaomi" or "".
     */
    public final void registerPushDevice() {
        ApiCallback apiCallback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onError(String error, int code) {
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
            }

            @Override
            public void onComplete() {

            }
        });
        // Tracked by requestManager before the token check, so it is registered even when no
        // upload is made.
        requestManager.add(apiCallback);

        String token = SPUtils.getInstance().getString("USER_DEVICE_TOKEN");
        if (!StringUtils.isEmpty(token)) {
            String manufacturer = getDeviceManufacturer();
            if ("huawei".equalsIgnoreCase(manufacturer)) {
                manufacturer = "huawei";
            } else if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                manufacturer = "xiaomi";
            } else {
                manufacturer = "";
            }
            BookmarkApi.uploadDeviceToken(token, manufacturer, apiCallback);
        }
    }


    /**
     * Proceeds to loginWithPhone only on response code 0. Errors show their message; other codes
     * stop silently.
     */
    public void fetchUserToken() {
        ApiCallback apiCallback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onError(String error, int code) {
                ToastUtils.showLong(error);
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                Number code = (Number) result.get("code");
                if (code.intValue() == 0) {
                    // A stored token lets later send-code and login presses skip this fetch.
                    SPUtils.getInstance().put("USER_TOKEN", result.get("token").toString());
                    loginWithPhone();
                }
            }

            @Override
            public void onComplete() {

            }
        });
        // Unlike the send-code and login callbacks, this one is not added to requestManager.
        BookmarkApi.fetchToken(apiCallback);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears both the countdown Runnable and any pending 0 or 1 messages, so no tick reaches
        // the button after destruction.
        countdownHandler.removeCallbacksAndMessages(null);
        if (privateReceiver != null) {
            LocalBroadcastManager.getInstance(baseContext).unregisterReceiver(privateReceiver);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Leaves the checkbox unticked on every resume, including the first, while "new_open_app"
        // keeps its last saved value.
        updateAgreeState(false);
    }

    public void sendVerifyCode(String phone) {
        // The countdown starts before the request is sent, and onError does not stop it. A failed
        // send still locks the button until the countdown ends.
        startCountdown();
        ApiCallback apiCallback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onError(String error, int code) {
                ToastUtils.showLong(error);
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
            }

            @Override
            public void onComplete() {

            }
        });
        requestManager.add(apiCallback);
        BookmarkApi.sendVerifyCode(phone, apiCallback);
    }

    public final void setupNavigation() {
        navigationView = getNavigationView();
        navigationView.setTitleView("手机号登录");
        navigationView.setClickCallBack(new NavigationView.NavigationClickCallback() {
            @Override
            public void onRightClick(View view) {
            }

            @Override
            public void onBackClick() {
                onBackPressed();
            }
        });
    }

    /**
     * Rereads the trimmed fields when it runs, so after a token fetch the phone and code sent are
     * those in the fields when the token arrives. The callback gets this activity and true, and it
     * is tracked by requestManager.
     */
    public void loginWithPhone() {
        String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        ApiCallback apiCallback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onError(String error, int code) {
                ToastUtils.showLong(error);
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                Number code = (Number) result.get("code");
                if (code.intValue() == 0) {
                    // phone is the value read when loginWithPhone started, not re-read when the
                    // response arrives.
                    SPUtils.getInstance().put("USER_PHONE", phone);
                    SPUtils.getInstance().put("USER_IS_LOGIN", "1");
                    // Registers the push token before navigating, and ignores its outcome.
                    registerPushDevice();
                    openMainActivity();
                } else if (code.intValue() == -203) {
                    ToastUtils.showLong("账号不存在,只支持微信注册,请走微信授权登录（" + result.get("code").toString() + "）");
                } else {
                    ToastUtils.showLong("登录失败（" + result.get("code").toString() + "）");
                }
            }

            @Override
            public void onComplete() {

            }
        }, this, true);
        requestManager.add(apiCallback);
        BookmarkApi.phoneLogin(phone, code, apiCallback);
    }

    /**
     * Sets the drawable and the flag without saving "new_open_app" or initialising the SDK.
     */
    public final void updateAgreeState(boolean agree) {
        if (agree) {
            agreeImage.setBackground(getResources().getDrawable(R.drawable.ic_select, null));
            agreed = true;
        } else {
            agreeImage.setBackground(getResources().getDrawable(R.drawable.ic_uncheck, null));
            agreed = false;
        }
    }

    /**
     * The first tick is posted at once to countdownHandler, replacing any earlier countdown and
     * restarting from 60. Later ticks are posted to countdownHandler
     * every 1000 ms. Starting from 60 the button shows 59s down to 1s, and about 59 seconds after
     * the press it is reset and countdown returns to 60.
     */
    public void startCountdown() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                countdown--;
                // Below 1 the loop sends message 0 and resets countdown to 60 without posting
                // again, which ends the countdown. Otherwise it shows the new value and schedules
                // the next tick one second later.
                if (countdown < 1) {
                    countdownHandler.sendEmptyMessage(0);
                    countdown = 60;
                } else {
                    countdownHandler.sendEmptyMessage(1);
                    countdownHandler.postDelayed(this, 1000);
                }
            }
        };
        // Removes everything queued on this handler, pending 0 or 1 messages included, so two
        // presses never leave two loops decrementing the same countdown.
        countdownHandler.removeCallbacksAndMessages(null);
        countdown = 60;
        countdownHandler.post(runnable);
    }


    public final void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finish drops this screen, so pressing back in MainActivity does not return to login.
        finish();
    }


    /**
     * Logs the "agree" extra, defaulting to false, through LogUtils.d. The agreement state is left
     * untouched.
     */
    public class UserPrivateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean bb = intent.getBooleanExtra("agree", false);
            LogUtils.d("aaaaaaa", bb);
        }
    }

}
