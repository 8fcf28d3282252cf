/*
 * Builds the "my" tab: a vertical list of menu maps shown by MenuAdapter, plus three background
 * requests that fill in the user header and two tracked counts. initData assembles the items list,
 * wires the adapter's item and login-out listeners, and starts the requests; setUserVisibleHint
 * repeats the requests each time the page becomes visible. An item click opens WebViewActivity for
 * the two document entries, or resolves the entry's "activity" string to a class in this package
 * by reflection. Logout goes through a confirmation dialog, then clears stored login data, returns
 * MainActivity to its first page and opens the login screen.
 */
package com.calderex.module.my.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import app.core.manager.ActivityStack;
import com.calderex.base.BaseFragment;
import com.calderex.adapters.Adapter.MenuAdapter;
import app.core.data.net.api.BookmarkApi;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.callback.ResponseCallback;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.calderex.MainActivity;
import com.calderex.R;
import com.calderex.module.h5.WebViewActivity;
import com.calderex.module.login.WeixinLoginActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFragment extends BaseFragment {

    public RecyclerView recyclerView;
    public MenuAdapter adapter;

    /**
     * Menu rows in display order, passed to MenuAdapter; the click handler reads
     * items.get(position), so row positions must line up with indexes in this list.
     */
    public List<Map> items = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.my_fragment;
    }

    @Override
    public void initData() {
        // Cleared first so that a repeated initData call rebuilds the list instead of appending a
        // second set of rows.
        items.clear();

        // Requested before the adapter is created below; its success handler refreshes row 0
        // through the adapter field.
        loadUserInfo();

        recyclerView = mView.findViewById(R.id.recyclerview);
        // Entry at position 0 has no title or icon, only type 2 and an activity name, so tapping
        // it goes through the same reflection branch as the ordinary rows and resolves
        // UpdateUserInfoActivity.
        HashMap userinfo = new HashMap<String, Object>() {
            {
                put("activity", "UpdateUserInfoActivity");
                put("type", 2);
            }
        };
        // Each entry uses double-brace initialisation: an anonymous HashMap subclass whose
        // instance initializer fills the keys. Every type 1 entry carries a title, an icon
        // resource, a hidenLine flag and a target activity name.
        HashMap download = new HashMap<String, Object>() {
            {
                put("title", "我的下载");
                put("icon", R.mipmap.my_xz_icon);
                put("type", 1);
                put("hidenLine", false);
                put("activity", "MyDownLoadFileActivity");
            }
        };
        HashMap collection = new HashMap<String, Object>() {
            {
                put("title", "我的收藏");
                put("icon", R.mipmap.my_sc_icon);
                put("type", 1);
                put("hidenLine", false);
                put("activity", "MyCollectionActivity");
            }
        };
        HashMap area = new HashMap<String, Object>() {
            {
                put("title", "领域偏好");
                put("icon", R.mipmap.my_area_icon);
                put("type", 1);
                put("hidenLine", false);
                put("activity", "MySetAreaActivity");
            }
        };
        HashMap feedback = new HashMap<String, Object>() {
            {
                put("title", "意见反馈");
                put("icon", R.mipmap.my_yj_icon);
                put("type", 1);
                put("hidenLine", false);
                put("activity", "MySetFeedbackActivity");
            }
        };
        HashMap about = new HashMap<String, Object>() {
            {
                put("title", "关于我们");
                put("icon", R.mipmap.my_about_icon);
                put("type", 1);
                put("hidenLine", false);
                put("activity", "MySetAboutActivity");
            }
        };
        HashMap contactus = new HashMap<String, Object>() {
            {
                put("title", "联系我们");
                put("icon", R.mipmap.my_lx_icon);
                put("type", 1);
                put("hidenLine", false);
                put("activity", "MyContactusActivity");
            }
        };
        // The click handler matches this activity name before the reflection branch and opens
        // WebViewActivity instead.
        HashMap privacy = new HashMap<String, Object>() {
            {
                put("title", "隐私政策");
                put("icon", R.mipmap.my_yszc_icon);
                put("type", 1);
                put("hidenLine", true);
                put("activity", "MyPrivacyPolicyActivity");
            }
        };
        // "disclaimer" is not a class name; the click handler matches it explicitly, so it never
        // reaches Class.forName.
        HashMap disclaimer = new HashMap<String, Object>() {
            {
                put("title", "免责申明");
                put("icon", R.mipmap.my_mzsm_icon);
                put("type", 1);
                put("hidenLine", true);
                put("activity", "disclaimer");
            }
        };

        HashMap cancel = new HashMap<String, Object>() {
            {
                put("title", "用户信息修改及注销");
                put("icon", R.mipmap.my_zx_icon);
                put("type", 1);
                put("hidenLine", false);
                put("activity", "MyCancelActivity");
            }
        };

        // Has only a title and type 3 and no "activity" key; logging out is reached through the
        // adapter's login-out listener set below.
        HashMap logout = new HashMap<String, Object>() {
            {
                put("title", "退出登录");
                put("type", 3);
            }
        };

        // Added order is the display order and differs from declaration order: cancel, disclaimer
        // and privacy follow contactus, and logout comes last, giving eleven rows with userinfo at
        // index 0.
        items.add(userinfo);
        items.add(download);
        items.add(collection);
        items.add(area);
        items.add(feedback);
        items.add(about);
        items.add(contactus);
        items.add(cancel);
        items.add(disclaimer);
        items.add(privacy);
        items.add(logout);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MenuAdapter(this.context, items);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // The adapter's logout callback only opens the confirmation dialog; nothing is cleared
        // until the user confirms.
        adapter.setLoginOutClickListener(new MenuAdapter.OnLoginOutClickListener() {
            @Override
            public void onLoginOutClick() {
                showLogoutDialog();
            }
        });
        adapter.setItemClickListener(new MenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes items directly, so a row the adapter shows must sit at the same
                // index in items.
                Map item = items.get(position);
                String activity = item.get("activity").toString();

                if (activity.equals("MyPrivacyPolicyActivity")) {
                    Intent intent = new Intent(MyFragment.this.context, WebViewActivity.class);
                    intent.putExtra("type", "rhino_privacy");
                    intent.putExtra("name", "用户服务协议及隐私政策");
                    MyFragment.this.startActivity(intent);
                } else if (activity.equals("disclaimer")) {
                    Intent intent = new Intent(MyFragment.this.context, WebViewActivity.class);
                    intent.putExtra("type", "rhino_disclaimer");
                    intent.putExtra("name", "免责申明");
                    MyFragment.this.startActivity(intent);
                } else {
                    // The class name is built from the app package. For example, package
                    // com.calderex plus "MyCollectionActivity" gives
                    // com.calderex.module.my.activity.MyCollectionActivity. Target classes must
                    // sit in that package and have an accessible no-arg constructor, because
                    // newInstance() is called to obtain the class.
                    String packageName = getActivity().getApplicationContext().getPackageName();
                    try {
                        Object object = Class.forName(packageName + ".module.my.activity." + activity).newInstance();
                        Intent intent = new Intent(MyFragment.this.getActivity(), object.getClass());
                        // The whole row map goes along as the "map" extra; the cast holds because
                        // every entry is a HashMap instance, which is Serializable.
                        intent.putExtra("map", (Serializable) item);
                        startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (java.lang.InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Both counts are requested after the adapter exists, because their handlers write into it
        // by header index.
        loadCompanyCount();
        loadInvestorCount();
    }

    /**
     * On code 0, writes the count from person_TrackCompanySimpleVO into header slot 0 of the
     * adapter. Transport errors and non-zero codes are ignored and leave the slot as it was.
     */
    public final void loadCompanyCount() {
        ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> response) {
                int code = ((Number) response.get("code")).intValue();
                if (code == 0) {
                    Map<String, Object> track = (Map<String, Object>) response.get("person_TrackCompanySimpleVO");
                    // String.valueOf turns whatever object the count arrives as into the text the
                    // adapter shows.
                    String count = String.valueOf(track.get("count"));
                    adapter.updateHeaderCount(0, count);
                }
            }

            @Override
            public void onError(String msg, int code) {
            }

            @Override
            public void onComplete() {
            }
        });
        // Registered with compositeDisposable so the request can be disposed together with the
        // fragment's other subscriptions.
        compositeDisposable.add(callback);

        BookmarkApi.getTrackedCompanies(0, 5, callback);
    }

    /**
     * Same flow as loadCompanyCount, but reads person_TrackInvestorSimpleVO and writes header slot
     * 1.
     */
    public final void loadInvestorCount() {
        ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> response) {
                int code = ((Number) response.get("code")).intValue();
                if (code == 0) {
                    Map<String, Object> track = (Map<String, Object>) response.get("person_TrackInvestorSimpleVO");
                    String count = String.valueOf(track.get("count"));
                    adapter.updateHeaderCount(1, count);
                }
            }

            @Override
            public void onError(String msg, int code) {
            }

            @Override
            public void onComplete() {
            }
        });
        compositeDisposable.add(callback);

        BookmarkApi.getTrackedInvestors(0, 5, callback);
    }

    /**
     * On code 0, stores the user id and the whole user map, re-serialised to JSON with Gson, in
     * SharedPreferences under USER_ID and AUTH_USER_INFO. It then signs that id into the analytics
     * profile and refreshes row 0. A non-zero code shows a failure toast; transport errors are
     * ignored.
     */
    public final void loadUserInfo() {
        ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> response) {
                int code = ((Number) response.get("code")).intValue();
                if (code == 0) {
                    // 更新信息
                    Map<String, Object> user = (Map<String, Object>) response.get("person_UserInfoSimpleVO");
                    SPUtils.getInstance().put("USER_ID", user.get("userId").toString());
                    MobclickAgent.onProfileSignIn(user.get("userId").toString());
                    String authUserInfoJson = new Gson().toJson(user);
                    SPUtils.getInstance().put("AUTH_USER_INFO", authUserInfoJson);
                    adapter.notifyItemChanged(0);
                    String logTag = BaseFragment.TAG;
                    String logMessage = authUserInfoJson + "  3444";
                } else {
                    ToastUtils.showLong("获取用户信息失败！");
                }
            }

            @Override
            public void onError(String msg, int code) {

            }

            @Override
            public void onComplete() {

            }
        });
        compositeDisposable.add(callback);

        BookmarkApi.getUserInfo(callback);
    }

    /**
     * Runs only after the dialog is confirmed. On code 0 it tears down the session locally and
     * moves to the login screen; a non-zero code or a transport error shows a toast and changes
     * nothing.
     */
    public final void logout() {
        ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> response) {
                int code = ((Number) response.get("code")).intValue();
                if (code == 0) {
                    // Login state is cleared before any navigation: the token and cached user are
                    // removed, USER_IS_LOGIN is set to the string "0" and new_open_app to false.
                    SPUtils.getInstance().remove("USER_TOKEN");
                    SPUtils.getInstance().remove("AUTH_USER_INFO");
                    SPUtils.getInstance().put("USER_IS_LOGIN", "0");
                    SPUtils.getInstance().put("new_open_app", false);
                    Intent intent = new Intent(getContext(), WeixinLoginActivity.class);
                    MobclickAgent.onProfileSignOff();
                    // Other activities are finished and the pager is set to page 0 before the
                    // login screen starts, so MainActivity sits underneath on its first page.
                    ActivityStack.getInstance().finishAllExcept(MainActivity.class);
                    // The cast requires this fragment to be hosted by MainActivity, whose
                    // viewPager field is used directly.
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.viewPager.setCurrentItem(0);
                    startActivity(intent);
                } else {
                    ToastUtils.showLong("退出登录失败！");
                }
            }

            @Override
            public void onError(String msg, int code) {
                // Unlike the other requests here, a transport error is reported, with the numeric
                // code appended; for example, code 500 shows "退出登录失败！(500)".
                ToastUtils.showLong("退出登录失败！(" + code + ")");
            }

            @Override
            public void onComplete() {

            }
        });
        compositeDisposable.add(callback);

        BookmarkApi.logout(callback);
    }

    /**
     * logout runs only from the positive button. The negative button has a null listener, so it
     * just closes the dialog.
     */
    public final void showLogoutDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        // Set the dialog title
        builder.setTitle("温馨提示");
        builder.setMessage("确定要退出登录吗？");
        // Set the action buttons
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                logout();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Called when this page's visibility in the pager changes. Each time it becomes visible, all
     * three requests run again, so the header and counts refresh on every return to this tab. The
     * requests start before the superclass records the new hint.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            loadUserInfo();
            loadInvestorCount();
            loadCompanyCount();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
