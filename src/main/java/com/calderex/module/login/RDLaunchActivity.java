/*
 * Acts as the entry screen that decides where the user goes. It locks portrait orientation and
 * closes at once when it was only brought back to the front. Otherwise it hides the navigation bar
 * when one is reported, then routes by the stored "USER_IS_LOGIN" flag. A logged-in user reaches
 * MainActivity with the "paramsUrlStr" and "xiaomiPushMap" extras carried over when present;
 * anyone else reaches WeixinLoginActivity. Both routes finish this activity, so it never stays on
 * the back stack.
 */
package com.calderex.module.login;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;

import com.calderex.MainActivity;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Map;

public class RDLaunchActivity extends AppCompatActivity {

    /**
     * 是否有底部导航栏
     *
     * @param context context
     * @return boolean
     */
    public boolean hasNavigationBar(Context context) {
        // Begins with the framework resource "config_showNavigationBar" and lets the
        // "qemu.hw.mainkeys" system property override it. "1" means no bar, "0" means a bar, and
        // any other value keeps the resource result.
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        //获取id
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        //是否存在id
        if (id > 0) {
            //获取值
            hasNavigationBar = rs.getBoolean(id);
        }
        // Any failure in the reflective lookup is swallowed, and the resource value decides.
        try {
            //获取系统类
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            //获取指定的方法
            Method m = systemPropertiesClass.getMethod("get", String.class);
            //反射返回的结果
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
        }
        return hasNavigationBar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 应用已在运行时被重新唤起，不再重复启动
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        hideNavigationBar();
        // onCreate already runs on the UI thread, so runOnUiThread runs checkLoginStatus at once
        // rather than queuing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkLoginStatus();
            }
        });
    }

    public final void hideNavigationBar() {
        if (hasNavigationBar(this)) {
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // These flags are applied only when hasNavigationBar reports a bar. On devices without
            // one, the window attributes are left as they are.
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            params.systemUiVisibility = uiOptions;
            window.setAttributes(params);
        }
    }

    public final void checkLoginStatus() {
        String userIsLogin = SPUtils.getInstance().getString("USER_IS_LOGIN");
        // Only "1", compared ignoring case, counts as logged in. "0", "true" or a missing value
        // all lead to WeixinLoginActivity.
        if (StringUtils.isEmpty(userIsLogin) || !StringUtils.equalsIgnoreCase("1", userIsLogin)) {
            Intent intent = new Intent(this, WeixinLoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent next = getIntent();
            Intent intent = new Intent(this, MainActivity.class);
            String paramsUrlSTR = next.getStringExtra("paramsUrlStr");
            if (!StringUtils.isEmpty(paramsUrlSTR)) {
                intent.putExtra("paramsUrlStr", paramsUrlSTR);
            }

            // An absent extra gives null, which ObjectUtils.isEmpty treats as empty, so nothing is
            // forwarded. An empty map is also dropped.
            Map<String, String> pushParams = (Map <String, String>) next.getSerializableExtra("xiaomiPushMap");
            if (!ObjectUtils.isEmpty(pushParams)) {
                intent.putExtra("xiaomiPushMap", (Serializable) pushParams);
            }

            startActivity(intent);
            finish();
        }
    }

}
