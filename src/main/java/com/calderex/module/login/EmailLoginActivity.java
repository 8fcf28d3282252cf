/*
 * Runs an email-and-password login screen. initViews binds the views, styles the agreement link
 * and wires three click handlers. The login click goes through an optional token fetch to
 * loginWithEmail. A request needs a non-empty trimmed email, a non-empty trimmed password and the
 * agreed flag, which the checkbox toggles and copies to SPUtils under "new_open_app". On response
 * code 0, loginWithEmail stores "USER_IS_LOGIN" as "1", reports the push device token and replaces
 * this screen with MainActivity. onResume clears the tick every time the screen comes to the
 * front, including the first time.
 */
package com.calderex.module.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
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

/**
 * Uses baseContext, requestManager and getNavigationView inherited from CommonNavActivity, and
 * fills its own view fields in initViews.
 */
public class EmailLoginActivity extends CommonNavActivity {

    public EditText emailEdit;
    public EditText passwordEdit;
    public Button loginButton;

    public TextView agreementText;
    public ImageView agreeImage;
    public NavigationView navigationView;
    /**
     * Boxed Boolean that starts at false and is auto-unboxed in each check. It is set by the
     * checkbox click and by updateAgreeState, and forced back to false on every onResume.
     */
    public Boolean agreed = false;
    public UserPrivateReceiver privateReceiver;


    @Override
    public int getLayoutId() {
        return R.layout.activity_email_login;
    }

    @Override
    public void initViews() {
        setupNavigation();
        loginButton = findViewById(R.id.login_button);
        emailEdit = findViewById(R.id.email_edit);
        passwordEdit = findViewById(R.id.password_edit);

        agreeImage = findViewById(R.id.agree_image);
        // On a new instance agreed is still false, so this picks the unchecked drawable.
        if (agreed) {
            agreeImage.setBackground(getResources().getDrawable(R.drawable.ic_select, null));
        } else {
            agreeImage.setBackground(getResources().getDrawable(R.drawable.ic_uncheck, null));
        }
        agreementText = findViewById(R.id.agreement_text);
        String text = "同意 《用户服务协议及隐私政策》";
        SpannableString ss = new SpannableString(text);
        // Both spans run from index 2 to the end. Index 2 is the space after the first two
        // characters, so the space and the bracketed title are underlined and tinted while the
        // leading word stays plain.
        ss.setSpan(new UnderlineSpan(), 2, text.length(), 0);
        ForegroundColorSpan graySpan = new ForegroundColorSpan(getColor(R.color.agreement_color));
        ss.setSpan(graySpan, 2, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// Span应用于文本
        agreementText.setText(ss);

        BarUtils.setStatusBarColor(this, getColor(R.color.toolbarColor));

        agreeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each toggle also writes the choice to SPUtils.getInstance() under "new_open_app".
                // initThirdPartySdk runs on every change from unticked to ticked, never when
                // unticking.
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
                // Opens WebViewActivity with the "type" and "name" extras. Which page it loads is
                // decided by that activity from these values.
                Intent intent = new Intent(baseContext, WebViewActivity.class);
                intent.putExtra("type", "rhino_privacy");
                intent.putExtra("name", "用户服务协议及隐私政策");
                startActivity(intent);
            }
        });


        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both values are trimmed, so input made only of spaces counts as empty and is
                // rejected below.
                String email = emailEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();
                // Checks run in the order email, password, agreement, and only the first failure
                // is toasted. For example, an empty email with no tick shows only the email
                // prompt.
                if (email.isEmpty() || password.isEmpty() || !agreed) {
                    if (email.isEmpty()) {
                        ToastUtils.showShort("请输入登录邮箱！");
                    } else if (password.isEmpty()) {
                        ToastUtils.showShort("请输入密码");
                    } else if (!agreed) {
                        ToastUtils.showShort("请勾选用户协议及隐私政策");
                    }
                } else {
                    String userToken = SPUtils.getInstance().getString("USER_TOKEN");
                    // When StringUtils.isEmpty(userToken) holds, a token is fetched first and
                    // loginWithEmail runs from that request's success callback. Otherwise login
                    // starts at once.
                    if (StringUtils.isEmpty(userToken)) {
                        fetchUserToken();
                    } else {
                        loginWithEmail();
                    }
                }
            }
        });

    }

    /**
     * Returns the raw maker string, for example "HUAWEI". reportPushToken reduces it to the values
     * the server is sent.
     */
    public final String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }


    /**
     * Stores the returned token under "USER_TOKEN" and continues to login only when the response
     * code is 0. Errors show their message; other codes end silently. The cast expects "code" to
     * be present and numeric.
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
                    // Saving the token means later login clicks skip this fetch and call
                    // loginWithEmail directly.
                    SPUtils.getInstance().put("USER_TOKEN", result.get("token").toString());
                    loginWithEmail();
                }
            }

            @Override
            public void onComplete() {

            }
        });
        // This callback is built with one argument and is not added to requestManager, unlike the
        // ones in loginWithEmail and reportPushToken.
        BookmarkApi.fetchToken(apiCallback);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (privateReceiver != null) {
            LocalBroadcastManager.getInstance(baseContext).unregisterReceiver(privateReceiver);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Because this runs on every resume, agreement must be ticked again after the user returns
        // from the agreement page or any other screen. "new_open_app" keeps its last saved value.
        updateAgreeState(false);
    }

    public final void setupNavigation() {
        navigationView = getNavigationView();
        navigationView.setTitleView("邮箱登录");
        navigationView.setClickCallBack(new NavigationView.NavigationClickCallback() {
            @Override
            public void onRightClick(View view) {
            }

            @Override
            public void onBackClick() {
                // The back arrow behaves like the system back press.
                onBackPressed();
            }
        });
    }

    /**
     * Rereads both fields when it runs rather than using the values checked at click time. After a
     * token fetch, whatever the fields hold when the token arrives is sent. The callback gets this
     * activity and true, and it is tracked by requestManager before the request starts.
     */
    public void loginWithEmail() {
        String email = emailEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        ApiCallback apiCallback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onError(String error, int code) {
                ToastUtils.showLong(error);
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                Number code = (Number) result.get("code");
                // Only code 0 counts as success. Any other code is shown after the failure text in
                // brackets, so code 5 shows the message followed by (5).
                if (code.intValue() == 0) {
                    // RDLaunchActivity reads this "1" on the next start and goes straight to
                    // MainActivity.
                    SPUtils.getInstance().put("USER_IS_LOGIN", "1");
                    // The token report is sent before navigation. Its result is ignored, so login
                    // goes ahead whether or not the upload succeeds.
                    reportPushToken();
                    openMainActivity();
                } else {
                    ToastUtils.showLong("登录失败（" + result.get("code").toString() + "）");
                }
            }

            @Override
            public void onComplete() {

            }
        }, this, true);
        requestManager.add(apiCallback);
        BookmarkApi.emailLogin(email, password, apiCallback);
    }

    /**
     * Sets the drawable and agreed together. Unlike the checkbox click, it neither writes
     * "new_open_app" nor calls initThirdPartySdk.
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

    public final void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finish removes this screen from the back stack, so pressing back in MainActivity does
        // not return here.
        finish();
    }

    /**
     * Binds the stored device token only when StringUtils.isEmpty(token) does not hold. The
     * manufacturer is sent as "huawei" or "xiaomi" for those makers in any case, and as "" for all
     * others: "HUAWEI" becomes "huawei", "samsung" becomes "".
     */
    public final void reportPushToken() {
        // Every outcome of the upload is ignored. The callback is added to requestManager even
        // when the token check below sends nothing.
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
     * Passes the "agree" extra, defaulting to false, to LogUtils.d. It does not change agreed or
     * the checkbox.
     */
    public class UserPrivateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean bb = intent.getBooleanExtra("agree", false);
            LogUtils.d("aaaaaaa", bb);
        }
    }

}
