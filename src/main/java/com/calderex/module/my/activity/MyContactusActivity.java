/*
 * Shows the contact-us screen with a title, a back action, and a button that passes the context to
 * ServiceUtils.openService.
 */
package com.calderex.module.my.activity;

import android.view.View;
import android.widget.TextView;

import com.app.common.ServiceUtils;

import com.calderex.R;
import com.calderex.base.CommonNavActivity;
import com.calderex.widget.nav.NavigationView;

/**
 * 我的-联系我们
 */
public class MyContactusActivity extends CommonNavActivity {

    private NavigationView navigationView;
    private TextView contactButton;
    @Override
    public void initViews() {
        initNavigation();

        contactButton = findViewById(R.id.contactButton);
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServiceUtils.openService(baseContext);
            }
        });
    }

    private void initNavigation(){
        navigationView = getNavigationView();
        navigationView.setTitleView("联系我们");
        // Only the back action is wired; the right button has no action.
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


    @Override
    public int getLayoutId() {
        return R.layout.activity_my_contactus;
    }
}
