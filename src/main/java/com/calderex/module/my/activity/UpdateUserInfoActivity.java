/*
 * Runs an investor-verification form: a RecyclerView driven by UpdateUserAdapter collects the
 * fields, and its avatar tap opens a bottom popup that leads to the camera (request 161) or the
 * gallery (request 160) once permissions are granted. onActivityResult decodes the returned image,
 * compresses it to a timestamped JPEG in app-private storage and uploads it. A successful upload
 * stores the returned "gridId" in logo, and submitApplication later merges it with the form map
 * into one JSON string. takePhoto and the 161 result share imageUri and photoFile, so the camera
 * result is read from the file the camera was told to write.
 */
package com.calderex.module.my.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.BarUtils;
import com.google.gson.Gson;
import com.calderex.adapters.Adapter.PopupMenuAdapter;
import shared.app.core.ImageHelper;
import app.core.data.net.api.BookmarkApi;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.callback.ResponseCallback;

import com.blankj.utilcode.util.ToastUtils;
import com.calderex.R;
import com.calderex.adapters.Adapter.UpdateUserAdapter;
import com.calderex.base.BaseActivity;
import com.calderex.base.BaseApplication;
import com.calderex.base.CommonNavActivity;
import com.calderex.widget.nav.NavigationView;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description:认证投资人页面
 */
public class UpdateUserInfoActivity extends CommonNavActivity {
    public RecyclerView recyclerView;
    public LinearLayout containerLayout;
    public NavigationView navigationView;
    public UpdateUserAdapter adapter;
    /**
     * The popup window and its view are inflated once, on the first showPhotoPopup call, and then
     * reused.
     */
    public PopupWindow popupWindow = null;
    public View popupView = null;
    /**
     * Set by takePhoto just before the camera is launched and read back when result 161 arrives.
     */
    public Uri imageUri;
    /**
     * Fixed path at the root of external storage, so each capture overwrites the previous photo.
     */
    public File photoFile = new File(Environment.getExternalStorageDirectory().getPath() + "/photo.jpg");
    /**
     * Id from the last successful upload response, or null until one succeeds; it is sent as
     * "logo" on submit.
     */
    public String logo;

    @Override
    public int getLayoutId() {
        return R.layout.activity_update_investor;
    }

    @Override
    public void initViews() {
        navigationView = getNavigationView();
        // Records the analytics event each time the views are initialised.
        MobclickAgent.onEvent(baseContext, "InIdentificatyVCPageTotal_ID");
        navigationView.setTitleView("认证投资人");
        recyclerView = findViewById(R.id.update_user_recyclerview);
        containerLayout = findViewById(R.id.container_layout);
        adapter = new UpdateUserAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The back button delegates to onBackPressed, and the right button has no action.
        navigationView.setClickCallBack(new NavigationView.NavigationClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }
            @Override
            public void onRightClick(View rightView) {
            }
        });
        // The adapter raises both user actions: submit passes the collected form map, and an
        // avatar tap opens the photo picker.
        adapter.setListener(new UpdateUserAdapter.UserActionListener() {
            @Override
            public void onSubmit(Map dataMap) {
                submitApplication(dataMap);
                MobclickAgent.onEvent(baseContext, "SubmitInIdentificationTotal_ID");
            }

            @Override
            public void onAvatarClick(View v) {
                showPhotoPopup();
            }
        });
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 在EditText外部滑动时，隐藏键盘
        if (event.getAction() == MotionEvent.ACTION_MOVE && isTouchOutsideEditText(getCurrentFocus(), event)) {
            hideKeyboard();
        }
        // The event is always passed on, so scrolling still works after the keyboard is hidden.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, and request codes other than 160 and 161 fall through the
        // switch.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri;
            Bitmap image;
            File file;
            switch (requestCode) {
                case 160:
                    if (isSdCardMounted()) {
                        // Tries to resolve a file path from the gallery URI; when none is found,
                        // the returned URI is decoded directly.
                        String path = ImageHelper.getPathFromUri(this, data.getData());
                        uri = path == null ? data.getData() : Uri.parse(path);
                        // When a path was resolved, API 24 and above turn it back into a content
                        // URI through the app's FileProvider authority before decoding.
                        if (path != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(this, "com.calderex.fileprovider", new File(uri.getPath()));
                        }
                        // Two bitmaps are decoded because saveBitmapToFile recycles the one it is
                        // given; the first copy survives to be shown as the avatar.
                        image = ImageHelper.decodeBitmap(uri, this);
                        file = saveBitmapToFile(ImageHelper.decodeBitmap(uri, this));
                        if (file != null) {
                            uploadImage(file, image);
                        } else {
                            ToastUtils.showShort("上传失败！");
                        }
                    } else {
                        ToastUtils.showShort("设备没有SD卡！");
                    }
                    break;
                case 161:
                    // imageUri points at photoFile; it is rebuilt here if the activity was recreated.
                    if (imageUri == null) {
                        imageUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                ? FileProvider.getUriForFile(this, "com.calderex.fileprovider", photoFile)
                                : Uri.fromFile(photoFile);
                    }
                    image = ImageHelper.decodeBitmap(imageUri, this);
                    file = saveBitmapToFile(ImageHelper.decodeBitmap(imageUri, this));
                    if (file != null) {
                        uploadImage(file, image);
                    } else {
                        ToastUtils.showShort("上传失败！");
                    }
                    break;
            }
        }
    }

    /**
     * 压缩图片并保存至文件，保存后回收该图片
     *
     * @param bitmap 要保存的图片
     * @return 保存的文件，保存失败时为 null
     */
    public static File saveBitmapToFile(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // Integer division truncates to whole KB, so 512,999 bytes counts as 500 and ends the
        // loop.
        while (baos.toByteArray().length / 1024 > 500) {
            baos.reset();
            options -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            int length = baos.toByteArray().length;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = sdf.format(new Date(System.currentTimeMillis()));
        // Uses the application context because this method is static and has no activity to hand.
        ContextWrapper cw = new ContextWrapper(BaseApplication.getInstance().getBaseContext());
        File file = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File saveFile = new File(file, date + ".jpg");
        FileOutputStream fos = null;
        // Becomes true only after both write and flush succeed, and the result depends on it.
        boolean saved = false;
        try {
            fos = new FileOutputStream(saveFile);
            try {
                fos.write(baos.toByteArray());
                fos.flush();
                saved = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed in finally so a failed write still releases it.
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        recycleBitmaps(bitmap);
        return saved ? saveFile : null;
    }

    /**
     * 判断 sd 卡是否被挂载
     *
     * @return true | false
     */
    public static boolean isSdCardMounted() {
        // Compares against MEDIA_MOUNTED only, so storage mounted read-only counts as not mounted.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public final void uploadImage(File file, final Bitmap avatar) {
        LogUtils.i("File size="+ FileUtils.getSize(file));
        // The callback is registered with requestManager before the request is sent.
        ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onError(String error, int statusCode) {
                ToastUtils.showLong(error);
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                Number code = (Number) result.get("code");
                // The avatar is shown in the adapter before the response code is checked.
                if(avatar!=null){
                    adapter.setAvatarBitmap(avatar);
                }
                // Code 0 marks success; only then is "gridId" kept as the logo for submission.
                if (code.intValue() == 0) {
                    logo = result.get("gridId").toString();
                } else {
                    ToastUtils.showLong("上传失败！");
                }
            }

            @Override
            public void onComplete() {

            }
        }, baseContext, true);
        requestManager.add(callback);
        BookmarkApi.uploadFile(file, callback);
    }

    /**
     * 提交认证申请材料
     *
     * @param map 所提交的资料Map
     */
    public final void submitApplication(Map map) {
        // Copies every form entry under the string form of its key into the JSON body.
        Map<String, Object> bodyMap = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        Gson jsonUtils = new Gson();
        if (!map.isEmpty()) {
            for (Object objectKey : map.keySet()) {
                String key = objectKey.toString();
                bodyMap.put(key, map.get(key));
            }
        }
        // Put last, so it replaces any "logo" from the form; a null logo is left out of the
        // output, because Gson skips null fields by default.
        bodyMap.put("logo", logo);
        // The whole body travels as one JSON string under "apply", e.g. {"name":"A","logo":"x"},
        // with key order following the HashMap.
        params.put("apply", jsonUtils.toJson(bodyMap));
        ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onError(String error, int statusCode) {
                ToastUtils.showLong(error);
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                // On code 0, the form is replaced by the success layout, whose finish button
                // leaves the page.
                if (((Number) result.get("code")).intValue() == 0) {
                    containerLayout.removeAllViews();
                    View personalAuthSuccessfulView = LayoutInflater.from(baseContext).inflate(R.layout.layout_register_investor_successful, null);
                    containerLayout.addView(personalAuthSuccessfulView);
                    Button finished = personalAuthSuccessfulView.findViewById(R.id.btn_finished);
                    finished.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });
                } else {
                    ToastUtils.showShort("提交认证失败！");
                }
            }

            @Override
            public void onComplete() {

            }
        });
        requestManager.add(callback);
        BookmarkApi.submitForm(params, callback);
    }

    /**
     * 图片选择器
     */
    public final void showPhotoPopup() {
        // The popup spans the screen width, and its height is the screen height plus the status
        // bar minus the navigation bar, so it covers the content area.
        if (popupView == null || popupWindow == null) {
            popupView = LayoutInflater.from(this).inflate(R.layout.photo_popup_menu, null, false);
            popupWindow = new PopupWindow(popupView, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight() + BarUtils.getStatusBarHeight() - BaseActivity.getNavigationBarHeight(this));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // The list, its adapter and the listeners are rebuilt on every call even though the window
        // itself is reused.
        RelativeLayout relativeLayout = popupView.findViewById(R.id.rl_content);
        RecyclerView popupRecyclerView = popupView.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        popupRecyclerView.setLayoutManager(layoutManager);
        PopupMenuAdapter popupMenuAdapter = new PopupMenuAdapter(this);
        popupRecyclerView.setAdapter(popupMenuAdapter);
        popupMenuAdapter.setItems(new ArrayList<String>() {{
            add("拍照");
            add("从相册选择");
            add("取消");
        }});
        popupMenuAdapter.setClickListener(new PopupMenuAdapter.OnMoreItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position 0 opens the camera and 1 the gallery; 2 ("取消") only dismisses the
                // popup.
                if (position == 0) {
                    takePhoto();
                } else if (position == 1) {
                    pickPhoto();
                }
                popupWindow.dismiss();
            }
        });
        // Tapping the backdrop around the menu dismisses the popup.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its bounds
     * in the window. The comparisons are strict, so a touch exactly on an edge counts as outside.
     * Any other focused view, including null, gives false.
     */
    public boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (v instanceof EditText) {
            int[] leftTop = {0, 0};
            // 获取输入框在当前窗口的位置，leftTop[0]为x坐标,leftTop[1]为y坐标
            v.getLocationInWindow(leftTop);
            int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top
                    && event.getY() < bottom) {
                // 如果触摸点在输入框内，返回false
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 从相册获取图片
     */
    public final void pickPhoto() {
        // Asks for the same three permissions as takePhoto; only when all are granted does the
        // gallery open with request code 160.
        requestPermissionsWithCallback(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA}, new BaseActivity.PermissionCallback() {
            @Override
            public void onAllGranted() {
                ImageHelper.pickImage(UpdateUserInfoActivity.this, 160);
            }

            @Override
            public void onDenied() {
                ToastUtils.showLong("部分权限获取失败，正常功能受到影响");
            }
        });
    }

    /**
     * 调用摄像头
     */
    public final void takePhoto() {
        requestPermissionsWithCallback(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA}, new BaseActivity.PermissionCallback() {
            @Override
            public void onAllGranted() {
                // External storage is required because photoFile lives there and the camera writes
                // into it.
                if(isSdCardMounted()){
                    // API 24 and above hand the camera a FileProvider content URI; older versions
                    // get a plain file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imageUri = FileProvider.getUriForFile(UpdateUserInfoActivity.this, "com.calderex.fileprovider", photoFile);
                    } else {
                        imageUri = Uri.fromFile(photoFile);
                    }
                    ImageHelper.takePhoto(UpdateUserInfoActivity.this, imageUri, 161);
                }else{
                    ToastUtils.showLong("设备没有SD卡！");
                }
            }

            @Override
            public void onDenied() {
                ToastUtils.showLong("部分权限获取失败，正常功能受到影响");
            }
        });
    }

    /**
     * 及时回收Bitmap资源
     *
     * @param bitmaps 可变参数
     */
    public static void recycleBitmaps(Bitmap... bitmaps) {
        // A null array returns at once; null entries and bitmaps that are already recycled are
        // skipped.
        if (bitmaps == null) {
            return;
        }
        for (Bitmap bm : bitmaps) {
            if (null != bm && !bm.isRecycled()) {
                bm.recycle();
            }
        }
    }
}
