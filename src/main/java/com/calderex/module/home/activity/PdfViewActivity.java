/*
 * Shows a PDF from a URL as a vertical list of page bitmaps. The file is cached in files/pdf under
 * the MD5 of the URL, so a file that is already there opens at once without downloading. A
 * download runs on OkHttp's background thread and writes to a ".part" file, which is renamed when
 * complete. Back on the UI thread, it records the row and opens the file with PdfRenderer.
 * PageAdapter draws one page per row from the open renderer, and onDestroy closes the renderer and
 * its descriptor.
 */
package com.calderex.module.home.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.calderex.R;
import com.calderex.base.CommonNavActivity;
import com.calderex.utils.RDConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shows a PDF file: extras "url" (the file), "name" (the title) and, optionally, "map" (the
 * report or file row). The file is downloaded once into the app's files dir; a downloaded row is
 * recorded in "SPUtils_reports_data_file_name" under its file id, which the lists and the
 * downloads screen read.
 */
public class PdfViewActivity extends CommonNavActivity {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private PdfRenderer renderer;
    private ParcelFileDescriptor descriptor;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pdf_view;
    }

    @Override
    public void initViews() {
        setNavigationTitle(getIntent().getStringExtra("name"));

        recyclerView = findViewById(R.id.pdf_recycler_view);
        progressBar = findViewById(R.id.pdf_progress);
        recyclerView.setLayoutManager(new LinearLayoutManager(baseContext, RecyclerView.VERTICAL, false));

        String url = getIntent().getStringExtra("url");
        // The cache name depends only on the URL, so the same URL always maps to the same file,
        // whichever screen opened it.
        File file = new File(new File(getFilesDir(), "pdf"), EncryptUtils.encryptMD5ToString(url) + ".pdf");
        if (file.exists()) {
            showFile(file);
        } else {
            download(url, file);
        }
    }

    private void download(String url, final File file) {
        Request.Builder request = new Request.Builder().url(url);
        String token = SPUtils.getInstance().getString("USER_TOKEN");
        // Adds the stored user token as a "token" header when one is saved.
        if (!token.isEmpty()) {
            request.header("token", token);
        }
        // OkHttp runs these callbacks off the main thread, so every view change is posted with
        // runOnUiThread.
        new OkHttpClient().newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> showError("文件下载失败"));
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    runOnUiThread(() -> showError("文件下载失败"));
                    return;
                }
                // Writing to a separate ".part" file means that file.exists() in initViews only
                // becomes true after a complete download. An interrupted copy is deleted and never
                // taken for a cached file.
                File part = new File(file.getPath() + ".part");
                file.getParentFile().mkdirs();
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    part.delete();
                    runOnUiThread(() -> showError("文件下载失败"));
                    return;
                }
                part.renameTo(file);
                runOnUiThread(() -> {
                    // The row is recorded only after a fresh download; opening an already cached
                    // file does not record it again.
                    recordDownload();
                    showFile(file);
                });
            }
        });
    }

    /**
     * Stores the row as JSON under its file id (report_fileid or fileid).
     */
    private void recordDownload() {
        Map map = (Map) getIntent().getSerializableExtra("map");
        if (map == null) {
            return;
        }
        // report_fileid is used when it is present; otherwise fileid is used. When both are empty,
        // nothing is stored.
        Object fileId = ObjectUtils.isEmpty(map.get("report_fileid")) ? map.get("fileid") : map.get("report_fileid");
        if (!ObjectUtils.isEmpty(fileId)) {
            SPUtils.getInstance("SPUtils_reports_data_file_name").put(fileId.toString(), RDConstants.config.toJson(map));
        }
    }

    private void showFile(File file) {
        // A download can finish after the user has left the screen, so nothing is opened then.
        if (isFinishing()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
        } catch (IOException | RuntimeException e) {
            // A file that cannot be opened is deleted, so the next visit downloads it again
            // instead of failing on the same cached file.
            file.delete();
            showError("文件无法打开");
            return;
        }
        // The adapter is set only after renderer exists, because every PageAdapter method uses it.
        recyclerView.setAdapter(new PageAdapter());
    }

    private void showError(String msg) {
        progressBar.setVisibility(View.GONE);
        ToastUtils.showShort(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (renderer != null) {
                // The renderer is closed before the descriptor it reads from.
                renderer.close();
            }
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * One page per row, drawn at the list's width.
     */
    class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return renderer.getPageCount();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setAdjustViewBounds(true);
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // PdfRenderer lets only one page be open at a time, so each page is closed right after
            // it is drawn.
            PdfRenderer.Page page = renderer.openPage(position);
            // Before layout the list width is 0, and createBitmap rejects a zero size, hence the
            // minimum of 1.
            int width = Math.max(recyclerView.getWidth(), 1);
            // Keeps the page's aspect ratio. A 612×792 page drawn at width 1080 gets a height of
            // 1080×792/612 = 1397 after integer division.
            int height = Math.max(width * page.getHeight() / page.getWidth(), 1);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            ((ImageView) holder.itemView).setImageBitmap(bitmap);
        }
    }
}
