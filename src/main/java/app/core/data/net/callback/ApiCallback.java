/*
 * Receives the response bodies of one subscribed request, parses each into a map and forwards it
 * to a ResponseCallback, with an optional progress dialog from subscription to the end. A chained
 * request such as those in RegionApi emits several bodies, so onSuccess can run several times
 * before the single onComplete. Transport failures and a body that won't parse both reach the
 * ResponseCallback as onError followed by onComplete.
 */
package app.core.data.net.callback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.calderex.utils.RDConstants;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;

import io.reactivex.observers.DisposableObserver;
import okhttp3.ResponseBody;
import retrofit2.HttpException;

/**
 * Observer of one request: parses the body into a map with RDConstants.config and hands it to
 * the ResponseCallback. Transport failures are reported with the codes that the screens switch
 * on: 80001 network, 80002 time-out, 80003 server, 80004 unknown.
 */
public class ApiCallback extends DisposableObserver<ResponseBody> {

    public ResponseCallback callback;
    public Context context;
    public boolean showLoading;
    public ProgressDialog loadingDialog;
    private boolean parseFailed;

    public ApiCallback(ResponseCallback callback) {
        this(callback, null, false);
    }

    public ApiCallback(ResponseCallback callback, Context context, boolean showLoading) {
        this.callback = callback;
        this.context = context;
        this.showLoading = showLoading;
    }

    @Override
    protected void onStart() {
        // Runs when subscribe is called, on the calling thread. The dialog appears only for an
        // Activity that isn't finishing, and only dismissLoading hides it.
        if (showLoading && context instanceof Activity && !((Activity) context).isFinishing()) {
            loadingDialog = ProgressDialog.show(context, null, "加载中...", true, true);
        }
    }

    @Override
    public void onNext(ResponseBody body) {
        Map<String, Object> res;
        try {
            // body.string() consumes the body. Any exception is routed through onError: a parse
            // error reports 80004, and an IOException while reading reports 80001.
            res = RDConstants.config.fromJson(body.string(), RDConstants.mapType);
        } catch (Exception e) {
            // Set before calling onError so that the observable's later onComplete is skipped,
            // since onError has already called the ResponseCallback's onComplete once.
            parseFailed = true;
            onError(e);
            return;
        }
        callback.onSuccess(res);
    }

    @Override
    public void onError(Throwable e) {
        dismissLoading();
        // SocketTimeoutException is an IOException, so it must be tested before that branch, or a
        // time-out would report 80001. The connect and read time-outs set in ApiClient end up
        // here.
        if (e instanceof SocketTimeoutException) {
            callback.onError("请求超时", 80002);
        } else if (e instanceof HttpException) {
            callback.onError("服务器错误", 80003);
        } else if (e instanceof IOException) {
            callback.onError("网络连接失败", 80001);
        } else {
            callback.onError("未知错误", 80004);
        }
        callback.onComplete();
    }

    @Override
    public void onComplete() {
        if (parseFailed) {
            return;
        }
        dismissLoading();
        callback.onComplete();
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared even when the dialog was already hidden, so a second call after onError does
        // nothing.
        loadingDialog = null;
    }
}
