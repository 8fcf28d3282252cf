/*
 * Base fragment that inflates a subclass layout and runs the subclass's initData once, only after
 * the view exists and the fragment is reported visible. It configures a StatusView first so
 * subclasses can switch between content and error screens. setUserVisibleHint and
 * onActivityCreated both feed the same flags through lazyInitData, so whichever arrives last
 * starts loading. Subclasses register request disposables in compositeDisposable, which onDestroy
 * disposes. handleTheFaultStatus maps an error code to one of the error layout fields and hooks
 * its retry button to a SmartRefreshLayout, and static helpers capture, scale and stack bitmaps.
 */
package com.calderex.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calderex.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.shehuan.statusview.StatusView;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.shehuan.statusview.StatusViewBuilder;
import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseFragment extends Fragment {

    public static final String TAG = "BaseFragment";
    /**
     * Root view returned by onCreateView; lazyInitData and subclasses look up children through it,
     * so it must be set before initData runs.
     */
    public View mView;
    /**
     * Once set, lazyInitData never runs initData again for this instance, even if visibility turns
     * false and back to true.
     */
    private boolean isInitData = false;//防止非可视界面初始化数据
    private boolean isVisibleToUser = false;
    private boolean isPrepareView = false;
    /**
     * Collects request disposables from subclasses and is disposed as a whole in onDestroy; by
     * RxJava's CompositeDisposable rules, anything added after that is disposed at once.
     */
    public CompositeDisposable compositeDisposable = new CompositeDisposable();
    public StatusView statusView;  //界面状态
    public Context context;
    /**
     * Layout ids handed to StatusView.setErrorView; public and non-final, so a subclass can swap
     * in its own layouts before a failure is handled.
     */
    public int error_empty_layoutID = R.layout.error_empty_view;
    public int error_network_layoutID = R.layout.error_network_view;
    public int error_timeout_layoutID = R.layout.error_time_out_view;
    public int error_service_layoutID = R.layout.error_service_view;
    public int error_unknowu_layoutID = R.layout.error_unknown_view;

    protected abstract int getLayoutId();//每个继承之类布局id

    protected abstract void initData();//初始化每个每个继承之类组件

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(getLayoutId(), container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Marks that mView is inflated; the lazyInitData call in onActivityCreated, which the
        // lifecycle runs after this, relies on the flag.
        isPrepareView = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stores the hint, then retries lazy init: when the hint turns true after the view is
        // ready, this call is the one that starts loading.
        this.isVisibleToUser = isVisibleToUser;
        lazyInitData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    //保证当它所在的Activity第一次展示在手机屏幕时,Fragment所显示的内容也是被需要加载的
    private void lazyInitData() {
        // All three conditions must hold: not yet initialised, visible and view prepared. While
        // the hint is false, onActivityCreated does nothing and loading waits for
        // setUserVisibleHint(true).
        if (!isInitData && isVisibleToUser && isPrepareView) {
            isInitData = true;
            // The subclass layout must contain a view with id status_view; statusView stays null
            // until here, so handleTheFaultStatus must not run before initData.
            statusView = mView.findViewById(R.id.status_view);
            statusView.config(new StatusViewBuilder.Builder()
                    .showEmptyRetry(true)
                    .build());
            // Runs after statusView is configured, so subclass code can switch to error or content
            // views from within initData.
            initData();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lazyInitData();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        compositeDisposable.dispose();
    }

    /**
     * 处理请求失败信息
     *
     * @param tipString     提示信息
     * @param code          错误码
     * @param refreshLayout 刷新组件
     */
    public void handleTheFaultStatus(String tipString, int code, SmartRefreshLayout refreshLayout) {
        // An empty tipString skips the toast and shows only the error layout, as FundNeedFragment
        // does when it passes "" with 80005.
        if (!StringUtils.isEmpty(tipString)) {
            ToastUtils.showLong(tipString);
        }
        // Codes outside 80001 to 80005 set no layout, so showErrorView then displays whatever
        // error view StatusView already holds.
        switch (code) {
            case 80001:
                statusView.setErrorView(error_network_layoutID);
                break;
            case 80002:
                statusView.setErrorView(error_timeout_layoutID);
                break;
            case 80003:
                statusView.setErrorView(error_service_layoutID);
                break;
            case 80004:
                statusView.setErrorView(error_unknowu_layoutID);
                break;
            case 80005:
                statusView.setErrorView(error_empty_layoutID);
                break;
        }
        statusView.showErrorView();
        // Each error layout needs a Button with id error_btn. Retry shows the content view again
        // and starts an automatic refresh, which fires the layout's OnRefreshListener.
        Button button = statusView.findViewById(R.id.error_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                statusView.showContentView();
                refreshLayout.autoRefresh();
            }
        });
    }

    /**
     * 合并两个 bitmap（上下拼接）
     *
     * @param bitmap  上方 bitmap
     * @param bitmap2 下方 bitmap
     */
    public static Bitmap mergeBitmap(Bitmap bitmap, Bitmap bitmap2) {

        Bitmap bmp3;
        Canvas canvas;

        int width = bitmap.getWidth();

        // Only bitmap2 is scaled, and the result always has bitmap's width. The new height keeps
        // bitmap2's aspect ratio using integer division: a 540x300 bitmap2 under a 1080-wide
        // bitmap becomes 1080*300/540 = 600 high.
        if (bitmap2.getWidth() != width) {
            // 如果两个 bitmap 宽度不一，就 resize bitmap2 的宽度和高度
            int scaledHeight = width * bitmap2.getHeight() / bitmap2.getWidth();

            // 新建一个 bitmap
            bmp3 = Bitmap.createBitmap(width, bitmap.getHeight() + scaledHeight,
                    Bitmap.Config.ARGB_8888);
            // 新建一个画布
            canvas = new Canvas(bmp3);

            // 把 bitmap2 拉伸
            bitmap2 = resizeBitmap(bitmap2, width, scaledHeight);

            // 往画布上画上方的 bitmap
            canvas.drawBitmap(bitmap, 0, 0, null);

            //往画布上画下方的 bitmap
            canvas.drawBitmap(bitmap2, 0, bitmap.getHeight(), null);

        } else {
            // 如果两个 bitmap 宽度一致，就直接处理
            bmp3 = Bitmap.createBitmap(width, bitmap.getHeight() + bitmap2.getHeight(),
                    Bitmap.Config.ARGB_8888);

            canvas = new Canvas(bmp3);

            canvas.drawBitmap(bitmap, 0, 0, null);

            canvas.drawBitmap(bitmap2, 0, bitmap.getHeight(), null);


        }

        return bmp3;
    }

    /**
     * 调整bitmap的尺寸
     */
    public static Bitmap resizeBitmap(Bitmap bitmap,int newWidth,int newHeight){
        int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Float division gives separate factors per axis, for example 540 to 1080 wide is 2.0;
            // because the axes scale independently, the aspect ratio can change.
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            // The final true argument requests filtering while scaling; the source bitmap itself
            // is not changed.
            Bitmap newbm = Bitmap.createBitmap(bitmap,0,0, width, height, matrix, true);
            return newbm;

    }

    /**
     * 截取 view 可视区域的截图
     */
    public static Bitmap shotViewBitmap(View webView) {
        // Uses the view's current size, so the view must already be laid out; a zero width or
        // height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        webView.draw(canvas);
        return bitmap;
    }
}
