/*
 * Edits one field of the user's profile: the user name, identity, company or position, chosen by
 * the "type" key of the "map" extra. initViews copies four current values from the "userInfo"
 * extra into updateParams, then shows either the text input or the identity list. The text watcher
 * writes each edit into updateParams under the key that matches the type. The save button, or a
 * tap on an identity, sends all four fields through submitParams, whose success callback shows a
 * toast and closes the screen.
 */
package com.calderex.module.my.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.calderex.adapters.Adapter.ItemAdapter;
import app.core.data.net.api.BookmarkApi;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.callback.ResponseCallback;

import com.blankj.utilcode.util.ToastUtils;
import com.calderex.R;
import com.calderex.base.CommonNavActivity;
import com.calderex.widget.nav.NavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户修改页面，包括设置职业，身份，姓名，公司等
 */
public class EditUserInfoActivity extends CommonNavActivity {
    /**
     * Current profile values from the "userInfo" extra; only used to seed updateParams.
     */
    private Map userInfo = null;
    /**
     * From the "map" extra: "type" picks the mode, "name" is the title, "value" is the prefilled
     * text and "identitytype" is the preselected identity code.
     */
    private Map extras = null;
    private EditText inputEdit;
    private NavigationView navigationView;
    private RecyclerView recyclerView;
    private ItemAdapter adapter;

    /**
     * The request body; it always holds orgName, identify, username and position, so fields the
     * user did not touch are sent with their old values.
     */
    private Map updateParams = null;
    /**
     * Identity options, each a map of title, numeric type code as a string, and a "selected" flag
     * of "0" or "1".
     */
    private List identityTypes = null;

    @Override
    public void initViews() {
        navigationView = getNavigationView();
        inputEdit = findViewById(R.id.inputEdit);
        // The watcher is attached before the show methods call setText, so the prefilled "value"
        // also passes through onTextChanged into updateParams.
        inputEdit.addTextChangedListener(new EditTextWatcher());

        recyclerView = findViewById(R.id.identifyRecyclerView);
        Intent intent = getIntent();
        userInfo = (Map) intent.getSerializableExtra("userInfo");
        extras = (Map) intent.getSerializableExtra("map");

        navigationView.getRightTitle().setVisibility(View.VISIBLE);
        navigationView.setRightTitle("保存");
        // "name" must be present in extras, or toString() throws a NullPointerException; "type" at
        // the next use has the same requirement.
        navigationView.setTitleView(extras.get("name").toString());
        navigationView.setClickCallBack(new NavigationView.NavigationClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick(View view) {
                submitParams(updateParams);
            }
        });

        String type = extras.get("type").toString();
        // updateParams must be filled before the mode is chosen, because setText in the show
        // methods fires the watcher, which writes into this map.
        if (updateParams == null) {
            updateParams = new HashMap();
        }
        updateParams.put("orgName", userInfo.get("orgName"));
        updateParams.put("identify", userInfo.get("identify"));
        updateParams.put("username", userInfo.get("username"));
        updateParams.put("position", userInfo.get("position"));

        // A type matching none of the four strings sets up neither view, so the layout's default
        // visibility remains.
        if(type.equals("username")){
            showUsernameInput();
        }else if(type.equals("identify")){
            showIdentifyPicker();
        }else if(type.equals("company")){
            showCompanyInput();
        }else if(type.equals("position")){
            showPositionInput();
        }

    }

    private void showCompanyInput(){
        inputEdit.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        // In text modes extras must carry "value"; the watcher then copies it into orgName.
        inputEdit.setText(extras.get("value").toString());
        inputEdit.setHint("公司");
    }

    private void showIdentifyPicker(){
        inputEdit.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        // The list is created only once, but the four entries are appended on every call.
        if (identityTypes == null) {
            identityTypes = new ArrayList();
        }
        Map identityType1 = new HashMap() {{
            put("title", "投资人");
            put("type", "61010");
            put("selected", "0");
        }};
        identityTypes.add(identityType1);

        Map identityType2 = new HashMap() {{
            put("title", "FA");
            put("type", "61020");
            put("selected", "0");
        }};
        identityTypes.add(identityType2);

        Map identityType3 = new HashMap() {{
            put("title", "创业者");
            put("type", "61030");
            put("selected", "0");
        }};
        identityTypes.add(identityType3);

        Map identityType4 = new HashMap() {{
            put("title", "其他");
            put("type", "61040");
            put("selected", "0");
        }};
        identityTypes.add(identityType4);

        // Preselection: an identitytype of "61020" matches the second entry, so only that map's
        // flag becomes "1"; a missing or empty value leaves all four at "0".
        if(ObjectUtils.isNotEmpty(extras.get("identitytype"))) {
            String identitytype = extras.get("identitytype").toString();
            for (int i = 0; i < identityTypes.size(); i++) {
                Map item = (Map) identityTypes.get(i);
                if(StringUtils.equals(identitytype, item.get("type").toString())){
                    item.put("selected", "1");
                }
            }
        }


        adapter = new ItemAdapter(this);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        adapter.setData(identityTypes);
        adapter.setOnItemClickListener(new ItemAdapter.EditItemClickListener(){
            @Override
            public void onItemClick(int position) {
                // Keeps a single selection: the tapped row becomes "1" and every other row "0";
                // tapping row 2 stores identify as the Integer 61030.
                for (int i = 0; i < identityTypes.size(); i++) {
                    Map item = (Map) identityTypes.get(i);
                    if(i ==position){
                        item.put("selected", "1");
                        updateParams.put("identify", Integer.parseInt(item.get("type").toString()));
                    }else{
                        item.put("selected", "0");
                    }
                }

                // Choosing an identity saves at once, without the save button; the list is redrawn
                // with the new flags while the request is pending.
                submitParams(updateParams);
                adapter.setData(identityTypes);
            }
        });
    }

    private void showPositionInput(){
        inputEdit.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        inputEdit.setText(extras.get("value").toString());
        inputEdit.setHint("职位");
    }

    private void showUsernameInput(){
        inputEdit.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        inputEdit.setText(extras.get("value").toString());
        inputEdit.setHint("用户名");
    }

    /**
     * Maps the text mode to a request key: username to username, company to orgName, position to
     * position; identify mode has no visible text field.
     */
    class EditTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String type = extras.get("type").toString();
            if(type.equals("username")){
                updateParams.put("username", s.toString());
            }else if(type.equals("company")){
                updateParams.put("orgName", s.toString());
            }else if(type.equals("position")){
                updateParams.put("position", s.toString());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable arg0) {
        }
    }

    /**
     * A response code of 0 shows the success toast and any other code shows the failure toast, and
     * both paths close the screen. onError is empty, so on a failed request the screen stays open
     * with no message.
     */
    private void submitParams(Map params){
        ApiCallback apiCallback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> data) {
                // The response must carry "code" as a Number; a missing key or a different type
                // fails here.
                int code = ((Number) data.get("code")).intValue();
                if(code == 0) {
                    ToastUtils.showShort("更新成功！");
                }else{
                    ToastUtils.showShort("更新失败！");
                }
                onBackPressed();
            }

            @Override
            public void onError(String errorMsg, int errorCode) {

            }

            @Override
            public void onComplete() {


            }
        });
        // The callback is registered with the base class's requestManager before the request is
        // sent.
        requestManager.add(apiCallback);
        BookmarkApi.submit(params, apiCallback);
    }

    /**
     * Every exit, including after a successful save, calls setResult(RESULT_CANCELED), so the
     * caller gets the same result code in every case.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EditUserInfoActivity.this.setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_userinfo;
    }
}
