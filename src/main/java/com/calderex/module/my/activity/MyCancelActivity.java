/*
 * Shows the notice for changing personal data and closing the account. initViews sets up the title
 * and back action, then fills the notice text with the web address in a highlight colour. The
 * button on the screen passes the context to ServiceUtils.openService.
 */
package com.calderex.module.my.activity;

import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.calderex.utils.SpanUtils;
import com.app.common.ServiceUtils;

import com.calderex.R;
import com.calderex.base.CommonNavActivity;
import com.calderex.widget.nav.NavigationView;

/**
 * 我的-用户注销
 */
public class MyCancelActivity extends CommonNavActivity {

    private NavigationView navigationView;
    private TextView cancelButton;

    private TextView noticeText;
    private TextView wechatText;
    @Override
    public void initViews() {
        initNavAndButtons();
        fillNotice();
    }

    private void initNavAndButtons(){
        navigationView = getNavigationView();
        navigationView.setTitleView("用户信息修改及注销");
        // Only the back action does anything; the right button has no handler.
        navigationView.setClickCallBack(new NavigationView.NavigationClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick(View view) {

            }
        });

        // The button is bound through the layout id contactButton.
        cancelButton = findViewById(R.id.contactButton);
        noticeText =  findViewById(R.id.noticeText);
        wechatText =  findViewById(R.id.wechatText);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServiceUtils.openService(baseContext);


            }
        });
    }

    private void fillNotice(){
        // The same bracketed literal also appears inside text, so any change must be made to both
        // strings.
        String highlightText = "（www.venture-insight.example）";
        String text = "1.如需修改您的个人信息可在PC端\n" +
                "（www.venture-insight.example）" +
                "- 账户设置中进行操作。";

        // getColor with a null theme reads the plain colour resource; this overload needs API
        // level 23.
        int color = getResources().getColor(R.color.jc_blue_normal,null);
        SpannableString spannableText = SpanUtils.highlight(color, text, highlightText);

        noticeText.setText(spannableText);
        wechatText.setText("添加星河队长微信");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_cancel;
    }
}
