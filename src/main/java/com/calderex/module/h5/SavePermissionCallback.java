/*
 * Permission result for a save request: when all requested permissions are granted it saves the
 * listener's bitmap through the listener's activity; otherwise it only shows a toast.
 */
package com.calderex.module.h5;

import com.blankj.utilcode.util.ToastUtils;
import com.calderex.base.BaseActivity;

public class SavePermissionCallback implements BaseActivity.PermissionCallback {

    public final SaveClickListener listener;

    public SavePermissionCallback(SaveClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAllGranted() {
        listener.activity.saveBitmap(listener.bitmap);
    }

    @Override
    public void onDenied() {
        ToastUtils.showLong("部分权限获取失败，正常功能受到影响");
    }
}
