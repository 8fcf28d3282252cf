/*
 * Shows the about screen: a navigation bar titled 关于我们 whose back button returns to the previous
 * screen, and a text view with the app's version code.
 */
package com.calderex.module.my.activity;

import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;

import com.calderex.R;
import com.calderex.base.CommonNavActivity;
import com.calderex.widget.nav.NavigationView;

public class MySetAboutActivity extends CommonNavActivity {

    public NavigationView navigationView;
    public TextView versionView;

    @Override
    public int getLayoutId() {
        return R.layout.setting_about_view;
    }

    @Override
    public void initViews() {
        navigationView = getNavigationView();
        navigationView.setTitleView("关于我们");
        versionView = findViewById(R.id.version);

        navigationView.setClickCallBack(new NavigationView.NavigationClickCallback() {
            @Override
            public void onBackClick() {
                MySetAboutActivity.this.onBackPressed();
            }

            @Override
            public void onRightClick(View v) {

            }
        });

        // AppUtils.getAppVersionCode returns the integer version code, not the version name, so a
        // code of 12 displays as "版本号 V 12".
        String version = String.valueOf(AppUtils.getAppVersionCode());
        versionView.setText("版本号 V " + version);
    }
}
