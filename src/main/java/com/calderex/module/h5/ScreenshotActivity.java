/*
 * Shows the screenshot bitmap stored in ScreenshotHolder and lets the user share it to WeChat chat
 * or WeChat Moments through the Umeng share SDK, or save it to the gallery. initViews hides the
 * navigation bar and wires the four buttons. Saving goes through SaveClickListener and
 * SavePermissionCallback, which reach saveBitmap only once the storage permissions are granted. A
 * successful share or a save ends with onBackPressed. onActivityResult hands results to UMShareAPI
 * so the share SDK can report back to shareListener.
 */
package com.calderex.module.h5;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.app.screenshot.ScreenshotHolder;

import com.blankj.utilcode.util.ToastUtils;
import com.calderex.base.CommonNavActivity;
import com.calderex.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenshotActivity extends CommonNavActivity {

    public ImageView backButton;

    /**
     * Storage read and write permissions that SaveClickListener requests before anything is saved
     * to external storage.
     */
    public static String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public ImageView screenshotImage;

    public ImageView wechatShareButton;

    public ImageView wechatCircleShareButton;

    public ImageView saveButton;

    /**
     * Lets SaveClickListener reach the activity's baseContext when requesting permissions.
     */
    public static Context contextOf(ScreenshotActivity activity) {
        return activity.baseContext;
    }

    public static String[] getPermissions() {
        return PERMISSIONS;
    }

    @Override
    public void initViews() {
        getNavigationView().setVisibility(View.GONE);
        initViews2();
    }

    public final void initViews2() {
        backButton = findViewById(R.id.activity_screenshot_backBtn);
        wechatShareButton = findViewById(R.id.activity_screenshot_wechatShare);
        wechatCircleShareButton = findViewById(R.id.activity_screenshot_wechatCircleShare);
        saveButton = findViewById(R.id.activity_screenshot_save);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        screenshotImage = findViewById(R.id.screenshot_image);
        // Read once: all three buttons capture this same reference, so a later change to the
        // holder does not reach them.
        Bitmap bitmap = ScreenshotHolder.getInstance().bitmap;
        screenshotImage.setImageBitmap(bitmap);

        wechatShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMImage image = new UMImage(ScreenshotActivity.this, bitmap);
                // The shared image serves as its own thumbnail; the Moments button below builds
                // its image the same way.
                image.setThumb(image);
                new ShareAction(ScreenshotActivity.this).setCallback(shareListener)
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .withMedia(image)
                        .share();

            }
        });

        wechatCircleShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMImage image = new UMImage(ScreenshotActivity.this, bitmap);
                image.setThumb(image);
                new ShareAction(ScreenshotActivity.this).setCallback(shareListener)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(image)
                        .share();
            }
        });

        // Saving is not done directly: the listener first requests PERMISSIONS, and only the
        // all-granted path calls saveBitmap.
        saveButton.setOnClickListener(new SaveClickListener(this, bitmap));



    }


    /**
     * Writes the bitmap as JPEG at quality 90 to DCIM/Camera on external storage, named by the
     * current time in milliseconds (a time of 1234 gives 1234.jpg). It then asks the media scanner
     * to index the file and closes the screen.
     */
    public void saveBitmap(Bitmap bitmap) {
        File file = null;
        String imagePath = null;
        //图片名
        String imageName = "" + System.currentTimeMillis();
        //存储路径
        String fileUrl = Environment.getExternalStorageDirectory() + File.separator
                + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
        FileOutputStream outputStream = null;
        // True only when compress reports success; it stays false if opening the stream or
        // compressing throws.
        boolean written = false;
        try {
            // file and imagePath are set before the stream opens, so the scan broadcast below
            // still has a path when opening fails.
            file = new File(fileUrl, imageName + ".jpg");
            imagePath = file.toString();
            outputStream = new FileOutputStream(imagePath);
            //格式为 JPEG
            written = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        } catch (Exception e) {
            e.getStackTrace();
        } finally {
            // The stream is closed whether compress succeeded or threw.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        //通知媒体库更新,在相册中显示
        ContentResolver cr = getContentResolver();
        // Only when the file could not be written is the picture stored in the media store
        // itself (imagePath as its title); a written file comes in through the scan below.
        if (!written) {
            MediaStore.Images.Media.insertImage(cr, bitmap, imagePath, null);
        }
        //发送广播，通知刷新图库的显示
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        sendBroadcast(intent);

        ToastUtils.showLong("图片保存成功");

        onBackPressed();
    }

    /**
     * Only onResult leaves the screen; errors and cancellations show a toast and keep the
     * screenshot open for another try.
     */
    public UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            //分享结果获取
            ToastUtils.showLong("分享成功！");
            onBackPressed();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            ToastUtils.showLong("分享失败！");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) { //分享取消
            ToastUtils.showLong("取消了分享！");
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result of the app opened for sharing to the share SDK, so it can deliver the
        // outcome to shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_screenshot;
    }
}
