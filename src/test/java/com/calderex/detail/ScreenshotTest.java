/*
 * Checks the screenshot screen, which is started with its picture in ScreenshotHolder and no
 * extras. It must show that exact bitmap and stay open after a share click. A save with storage
 * not fully allowed must write nothing. Once both storage permissions are granted, a save inserts
 * into the gallery, broadcasts a media scan and finishes the screen. A further save while the
 * camera folder exists writes one file there and no second MediaStore insert.
 */
package com.calderex.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;

import com.app.screenshot.ScreenshotHolder;
import com.calderex.StubServerRule;
import com.calderex.module.h5.ScreenshotActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotTest {
    @Rule
    public StubServerRule rule = new StubServerRule();

    /** Started as the detail screens start it: the long picture in ScreenshotHolder, no extras. */
    @Test
    public void showsTheHeldPictureSharesAndSavesItToTheGalleryOnceAllowed() {
        // A tall 200 by 900 bitmap stands in for a long capture; assertSame shows the very object
        // from the holder is displayed.
        Bitmap picture = Bitmap.createBitmap(200, 900, Bitmap.Config.ARGB_8888);
        ScreenshotHolder.getInstance().bitmap = picture;
        ScreenshotActivity activity = Robolectric.buildActivity(ScreenshotActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScreenshotActivity.class)).setup().get();
        assertSame(picture, ((BitmapDrawable) activity.screenshotImage.getDrawable()).getBitmap());

        activity.wechatShareButton.performClick();
        assertFalse(activity.isFinishing());

        // storage not allowed: nothing is saved
        activity.saveButton.performClick();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // The answer is mixed, one permission granted and one denied, and that is enough to keep
        // the screen open and leave the resolver untouched.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertFalse(activity.isFinishing());
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());

        // With both permissions already granted, the next click saves at once without a permission
        // answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.saveButton.performClick();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The scan request is the most recent broadcast, so it is read from the end of the list.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());
        assertTrue(activity.isFinishing());

        // with the camera folder there, the written file is the gallery's one copy
        File camera = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera");
        // mkdirs returning true shows the folder did not exist before this save.
        assertTrue(camera.mkdirs());
        activity.saveButton.performClick();
        assertEquals(1, camera.listFiles().length);
        assertEquals(1, shadowOf(activity.getContentResolver()).getInsertStatements().size());
    }
}
