/*
 * Base class for the app's screens. onCreate records the screen in ActivityStack, sets
 * getLayoutId() as the content view and then calls initViews(), so subclasses do all their view
 * setup in initViews. onDestroy undoes the stack entry and clears requestManager. The class also
 * keeps the error layouts that subclasses pass to showResult, a one-at-a-time permission request
 * with its callback, and small helpers for dialogs, URL decoding and the keyboard.
 */
package com.calderex.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.core.data.net.RequestManager;
import app.core.manager.ActivityStack;

import com.blankj.utilcode.util.SPUtils;
import com.calderex.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the app's screens: sets the layout, then initViews(); holds the screen's requests and
 * the error layouts that CommonNavActivity.showResult picks by code.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public Context baseContext;
    /**
     * Screens add their request callbacks here, as NewsLibActivity.loadNews does with each
     * ApiCallback, and onDestroy clears it.
     */
    public RequestManager requestManager = new RequestManager();

    /**
     * These five fields hold the network, time-out, service, unknown and empty error layouts, in
     * that order.
     */
    public int layoutResId = R.layout.error_network_view;
    public int dialogLayoutResId = R.layout.error_time_out_view;
    public int accentColorResId = R.layout.error_service_view;
    public int emptyStateResId = R.layout.error_unknown_view;
    public int themeResId = R.layout.error_empty_view;

    /**
     * Holds the callback of the permission request in flight, if any. A second request made before
     * the first answer arrives replaces it.
     */
    public PermissionCallback permissionCallback;

    public abstract int getLayoutId();

    public abstract void initViews();

    public interface PermissionCallback {
        void onAllGranted();

        void onDenied();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initLayout and initViews, so subclass setup code can already use baseContext.
        baseContext = this;
        ActivityStack.getInstance().add(this);
        initLayout();
        initViews();
    }

    public void initLayout() {
        setContentView(getLayoutId());
    }

    public <T extends View> T findView(int id) {
        return findViewById(id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestManager.clear();
        ActivityStack.getInstance().remove(this);
    }

    /**
     * 首次打开时的隐私政策弹窗: agreeing stores new_open_app and starts the third-party SDKs.
     */
    public void showPrivacyDialog() {
        // Once the user has agreed, new_open_app is true and the dialog is never shown again.
        if (SPUtils.getInstance().getBoolean("new_open_app", false)) {
            return;
        }
        // The dialog cannot be dismissed, so the user must choose. Declining finishes the screen,
        // and the question comes back on the next launch.
        new AlertDialog.Builder(this)
                .setTitle("用户服务协议及隐私政策")
                .setMessage("请阅读并同意《用户服务协议及隐私政策》后使用本应用，协议全文可在登录页底部查看。")
                .setCancelable(false)
                .setPositiveButton("同意", (dialog, which) -> {
                    SPUtils.getInstance().put("new_open_app", true);
                    BaseApplication.getInstance().initThirdPartySdk();
                })
                .setNegativeButton("不同意", (dialog, which) -> finish())
                .show();
    }

    /**
     * 访问次数受限提示 (codes in RDConstants.errorCodes)
     */
    public void showAccessLimitDialog(int code) {
        new AlertDialog.Builder(this)
                .setTitle("访问受限")
                .setMessage("您的账号已达到访问上限 (code=" + code + ")，请联系客服开通更多权限。")
                .setPositiveButton("知道了", null)
                .show();
    }

    /**
     * Decodes as UTF-8; for example, "a%20b+c" becomes "a b c". A malformed escape such as "a%2"
     * throws IllegalArgumentException, and the input is then returned unchanged.
     */
    public String urlDecode(String url) {
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return url;
        }
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Requests only the permissions that are not yet granted. If CAMERA is granted and
     * READ_CONTACTS is not, only READ_CONTACTS is requested; if none are missing, onAllGranted
     * runs at once and no dialog is shown.
     */
    public void requestPermissionsWithCallback(Context context, String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onAllGranted();
            return;
        }
        permissionCallback = callback;
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionCallback == null) {
            return;
        }
        // The field is cleared before the callback runs, so the callback can start a new request
        // without it being overwritten afterward. The request code is not checked.
        PermissionCallback callback = permissionCallback;
        permissionCallback = null;
        // An empty result array, which the system gives when the request is interrupted, counts as
        // a denial.
        if (grantResults.length == 0) {
            callback.onDenied();
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                callback.onDenied();
                return;
            }
        }
        callback.onAllGranted();
    }

    /**
     * Shallow copy: the nested values are the same objects as in the source map.
     */
    public static Map copyMap(Map map) {
        return new HashMap(map);
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // Returns 0 when the platform has no navigation_bar_height dimension.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
