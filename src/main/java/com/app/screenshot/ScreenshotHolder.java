package com.app.screenshot;

import android.graphics.Bitmap;

/**
 * Hands the long screenshot of a detail screen to ScreenshotActivity (a bitmap is too big for an
 * Intent extra).
 */
public class ScreenshotHolder {

    private static final ScreenshotHolder instance = new ScreenshotHolder();

    public Bitmap bitmap;

    public static ScreenshotHolder getInstance() {
        return instance;
    }
}
