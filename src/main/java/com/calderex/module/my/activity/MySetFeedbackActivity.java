/*
 * Collects free-text feedback and submits it, then swaps the form for a confirmation layout once
 * the server accepts it. initViews titles the navigation bar, binds the views and wires three
 * listeners: the back button, the submit button and a text watcher on the input. The watcher keeps
 * the submit button enabled only while the trimmed text is non-empty. The click handler trims the
 * text again and passes it to sendFeedback. sendFeedback wraps a response handler in an
 * ApiCallback, adds it to requestManager and starts the request with it.
 */
package com.calderex.module.my.activity;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.StringUtils;
import app.core.data.net.api.BookmarkApi;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.callback.ResponseCallback;

import com.blankj.utilcode.util.ToastUtils;
import com.calderex.R;
import com.calderex.base.CommonNavActivity;
import com.calderex.widget.nav.NavigationView;

import java.util.Map;

public class MySetFeedbackActivity extends CommonNavActivity {

    public EditText feedbackInput;
    public Button sumbitBtn;
    public ConstraintLayout container;
    public NavigationView navigationView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_set_feedback;
    }

    @Override
    public void initViews() {
            /*
                 意见反馈
             */
        navigationView = getNavigationView();
        navigationView.setTitleView("意见反馈");
        // INVISIBLE rather than GONE, so the right title keeps its space in the bar while showing
        // nothing.
        navigationView.getRightTitle().setVisibility(View.INVISIBLE);

        feedbackInput = findViewById(R.id.feedback_input);
        sumbitBtn = findViewById(R.id.sumbit_btn);
        container = findViewById(R.id.container);



        sumbitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty: "   " becomes "", so a
                // toast is shown and nothing is sent.
                String queryInput = feedbackInput.getText().toString().trim();
                if (!StringUtils.isEmpty(queryInput))
                {
                    sendFeedback(queryInput);
                }else {//当反馈内容为空时
                    ToastUtils.showLong("请输入反馈内容！");
                }
            }
        });

        // Back delegates to onBackPressed; the right click is a no-op, matching the hidden right
        // title.
        navigationView.setClickCallBack(new NavigationView.NavigationClickCallback() {
            @Override
            public void onBackClick() { onBackPressed(); }

            @Override
            public void onRightClick(View v) {

            }
        });

        feedbackInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing "a" gives trimmed length 1, which turns the blue background on and
                // enables the button; deleting back to spaces gives 0 and reverts both.
                if (s.toString().trim().length() > 0){
                    sumbitBtn.setBackground(getDrawable(R.drawable.form_btn_blue));
                    sumbitBtn.setEnabled(true);
                }else {
                    sumbitBtn.setBackground(getDrawable(R.drawable.btn_nocolor_disabled));
                    sumbitBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the empty case acts here, repeating the disable; enabling is left to
                // onTextChanged.
                if (s.toString().trim().length() > 0){
                    //提交按钮可点击
                }else {
                    sumbitBtn.setBackground(getDrawable(R.drawable.btn_nocolor_disabled));
                    sumbitBtn.setEnabled(false);
                }
            }
        });
    }

    public final void sendFeedback(String content) {
        ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> response) {
                // Read through Number so the value works whatever numeric type the response map
                // holds; only 0 counts as success.
                int code = ((Number) response.get("code")).intValue();
                if (code == 0) {
                    ToastUtils.showLong("反馈成功！");
                    // Clearing first means the confirmation view replaces the form instead of
                    // stacking below it; inflating with attachToRoot false takes the container's
                    // layout params, then addView attaches it once.
                    container.removeAllViews();
                    View view = LayoutInflater.from(baseContext).inflate(R.layout.view_my_set_feedback_detail, container, false);
                    container.addView(view);
                }else{
                    ToastUtils.showShort("出错了再试一下");
                }
            }

            @Override
            public void onError(String errMsg, int errCode) {
                ToastUtils.showShort(errMsg);
            }

            @Override
            public void onComplete() {

            }
        });
        // The same callback instance is added to requestManager and passed to the request, so the
        // handlers above receive the result.
        requestManager.add(callback);
        BookmarkApi.submitFeedback(content, callback);
    }
}
