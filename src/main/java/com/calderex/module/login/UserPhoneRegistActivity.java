/*
 * Runs a screen where the user logs in with a phone number and a code sent by text message. The
 * get-code button checks the phone format, starts a 60-second lock on itself and asks the server
 * to send a code. The login button checks that both fields are non-empty and calls phoneLogin. On
 * code 0 it sets the login flag, uploads any stored device token and replaces itself with
 * MainActivity. The countdown runnable and countdownHandler share countdownSeconds on the main
 * looper, and onDestroy clears their pending work.
 */
package com.calderex.module.login;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SPUtils;
import app.core.data.net.api.BookmarkApi;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.callback.ResponseCallback;

import com.blankj.utilcode.util.ToastUtils;
import com.calderex.MainActivity;
import com.calderex.R;
import com.calderex.base.CommonNavActivity;
import com.calderex.widget.nav.NavigationView;

import java.util.Map;

public class UserPhoneRegistActivity extends CommonNavActivity {

    public Button loginButton;
    public Button getCodeButton;
    public EditText phoneEdit;
    public EditText codeEdit;

    public NavigationView navigationView;

    /**
     * 验证码倒计时
     */
    public int countdownSeconds = 60;

    @Override
    public void initViews() {
        // navigationView is set and titled before the buttons are looked up and wired.
        initNavigation();
        loginButton = findViewById(R.id.btn_login);
        getCodeButton = findViewById(R.id.btn_getVerifyCode);
        phoneEdit = findViewById(R.id.et_phone);
        codeEdit = findViewById(R.id.et_verifyCode);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = phoneEdit.getText().toString().trim();
                // A code is requested only once RegexUtils.isMobileSimple accepts the trimmed
                // phone. Otherwise a toast is shown and the countdown never starts.
                if (!RegexUtils.isMobileSimple(phone)) {
                    ToastUtils.showShort("请输入有效的电话号码！");
                    return;
                }
                sendVerifyCode(phone);
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = phoneEdit.getText().toString().trim();
                String code = codeEdit.getText().toString().trim();
                // An empty phone wins over an empty code: with both fields empty only the phone
                // prompt appears. Only emptiness is checked here, not the phone format the
                // get-code button checks.
                if (phone.isEmpty() || code.isEmpty()) {
                    if (phone.isEmpty()) {
                        ToastUtils.showShort("请输入手机号码！");
                    } else if (code.isEmpty()) {
                        ToastUtils.showShort("请输入验证码");
                    }
                    return;
                }
                login(phone, code);
            }
        });
    }

    public final String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 登录
     */
    public void login(String phone, String code) {
        // onError shows the server's message. onSuccess acts only on code 0, so any other code
        // leaves the screen silently unchanged.
        ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onError(String msg, int code) {
                ToastUtils.showLong(msg);
            }

            @Override
            public void onSuccess(Map<String, Object> res) {
                // The code is read as a Number and compared by intValue, so whatever numeric type
                // the parsed map holds compares the same.
                Number status = (Number) res.get("code");
                if (status.intValue() == 0) {
                    // The flag is stored as the string "1", not a boolean.
                    SPUtils.getInstance().put("USER_IS_LOGIN", "1");
                    // The token upload is fired without waiting for its reply. goToMain then
                    // finishes this activity.
                    uploadDeviceToken();
                    goToMain();
                }
            }

            @Override
            public void onComplete() {

            }
        }, baseContext, true);
        requestManager.add(callback);
        BookmarkApi.phoneLogin(phone, code, callback);
    }

    /**
     * 发送验证码
     */
    public void sendVerifyCode(String phone) {
        // The countdown starts before the request is sent and whatever its outcome. On error a
        // toast appears, but the button stays locked until the 60 seconds run out.
        startCountdown();
        ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onError(String msg, int code) {
                ToastUtils.showLong(msg);
            }

            @Override
            public void onSuccess(Map<String, Object> res) {

            }

            @Override
            public void onComplete() {

            }
        });
        requestManager.add(callback);
        BookmarkApi.sendVerifyCode(phone, callback);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_login;
    }

    /**
     * 初始化导航栏
     */
    public final void initNavigation() {
        navigationView = getNavigationView();
        navigationView.setTitleView("绑定手机号");
        navigationView.setClickCallBack(new NavigationView.NavigationClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick(View view) {

            }
        });
    }

    /**
     * 倒计时
     */
    public void startCountdown() {
        Runnable timeRunnable = new Runnable() {
            @Override
            public void run() {
                // Every tick runs on countdownHandler's thread, once a second. Counting from
                // 60, the first label shown is "59s". After the tick that reaches 0, the button is
                // released and the counter goes back to 60 for the next request.
                countdownSeconds--;
                if (countdownSeconds < 1) {
                    // Message 0 makes handleMessage restore the button label and clickability. No
                    // further tick is posted, so the chain stops here.
                    countdownHandler.sendEmptyMessage(0);
                    countdownSeconds = 60;
                } else {
                    countdownHandler.sendEmptyMessage(1);
                    countdownHandler.postDelayed(this, 1000);
                }
            }
        };
        // Dropping earlier callbacks and messages first keeps two countdowns from ticking at once
        // if this is ever called again mid-count. The counter is then reset to a full 60.
        countdownHandler.removeCallbacksAndMessages(null);
        countdownSeconds = 60;
        countdownHandler.post(timeRunnable);
    }

    /**
     * Built with no Looper argument while the activity's fields are initialised, so it handles
     * messages on the main thread. The countdown runnable is posted to this same handler. What 0
     * locks nothing and restores the label. What 1 shows the remaining seconds and locks the
     * button.
     */
    public Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 0:
                    getCodeButton.setText("获取验证码");
                    getCodeButton.setClickable(true);
                    break;
                case 1:
                    // The label reads countdownSeconds when the message is handled. Ticks and
                    // messages share one looper, so the value is the one the tick just set.
                    getCodeButton.setText(countdownSeconds + "s");
                    getCodeButton.setClickable(false);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Pending ticks and messages are removed before the activity is torn down, so no callback
        // touches the button afterwards.
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * 跳转主页
     */
    public final void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * The callback is registered even when nothing is sent. The request goes out only if
     * USER_DEVICE_TOKEN is non-empty. A manufacturer matching either listed name in any letter
     * case is sent in lowercase, so an all-caps value becomes the lowercase string. Every other
     * manufacturer is sent as an empty string.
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
}
