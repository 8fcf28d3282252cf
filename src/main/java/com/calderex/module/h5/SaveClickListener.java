/*
 * Click handler for the save button: it asks the screenshot activity for storage permissions and
 * passes a SavePermissionCallback holding this listener, so the bitmap is saved only after all are
 * granted.
 */
package com.calderex.module.h5;

import android.graphics.Bitmap;
import android.view.View;

public class SaveClickListener implements View.OnClickListener {

    public final ScreenshotActivity activity;

    public final Bitmap bitmap;

    public SaveClickListener(ScreenshotActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }


    @Override
    public void onClick(View v) {
        activity.requestPermissionsWithCallback(ScreenshotActivity.contextOf(activity),
                ScreenshotActivity.getPermissions(), new SavePermissionCallback(this));
    }

}
