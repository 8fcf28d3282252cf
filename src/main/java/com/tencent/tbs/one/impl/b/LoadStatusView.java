package com.tencent.tbs.one.impl.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.tbs.one.TBSOneCallback;
import com.tencent.tbs.one.TBSOneManager;
import com.tencent.tbs.one.impl.common.a_2;
import com.tencent.tbs.one.optional.TBSOneDebugPlugin;

/**
 * A frame layout that first shows a centered progress text, then hands a callback and
 * debuggerPolicy to a_2.a. Progress updates change the text. On completion, the text is replaced
 * with a full-size debugging view created from the TBSOneDebugPlugin result. On error, the text is
 * removed and a toast is shown.
 */
public final class LoadStatusView extends FrameLayout {

  /**
   * Static and read only in the constructor, so setDebuggerPolicy must run before a view is
   * created to affect it. It is null if never set.
   */
  private static TBSOneManager.Policy debuggerPolicy;
  final String pluginName;
  TextView statusText;
  Handler mainHandler;

  public LoadStatusView(Context context, String pluginName) {
    super(context);
    this.mainHandler = new Handler(Looper.getMainLooper());
    this.pluginName = pluginName;
    statusText = new TextView(context);
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.gravity = Gravity.CENTER;
    addView(statusText, layoutParams);
    a_2.a(context, new TBSOneCallback() {

      @Override
      public final void onProgressChanged(int oldProgress, final int newProgress) {
        final Runnable runnable = new Runnable() {
          @Override
          public final void run() {
            // For newProgress 42 the text reads 已加载 42; oldProgress is ignored.
            statusText.setText(String.format("已加载 %d", Integer.valueOf(newProgress)));
          }
        };
        // Callbacks may arrive on any thread, and views must change on the main thread. The
        // runnable runs inline when already on the main looper and is otherwise posted to
        // mainHandler.
        if (Looper.getMainLooper() == Looper.myLooper()) {
          runnable.run();
        } else {
          mainHandler.post(runnable);
        }
      }

      @Override
      public final void onCompleted(Object result) {
        // A result of any other type throws ClassCastException here, on the callback's thread.
        final TBSOneDebugPlugin debugPlugin = (TBSOneDebugPlugin) result;
        Runnable runnable = new Runnable() {
          @Override
          public final void run() {
            removeView(statusText);
            View debuggingView = debugPlugin.createDebuggingView(getContext(), pluginName);
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams2.gravity = Gravity.CENTER;
            addView(debuggingView, layoutParams2);

            Toast.makeText(getContext(), "加载调试组件成功", Toast.LENGTH_SHORT).show();
          }
        };
        if (Looper.getMainLooper() == Looper.myLooper()) {
          runnable.run();
        } else {
          mainHandler.post(runnable);
        }
      }

      @Override
      public final void onError(final int errorCode, String message) {
        Runnable runnable = new Runnable() {
          @Override
          public final void run() {
            // Only the status text is removed; the layout stays empty and neither errorCode nor
            // message is shown.
            removeView(statusText);
            Toast.makeText(getContext(), "加载调试组件失败，请稍后重试", Toast.LENGTH_SHORT).show();
          }
        };
        if (Looper.getMainLooper() == Looper.myLooper()) {
          runnable.run();
        } else {
          mainHandler.post(runnable);
        }
      }

    }, debuggerPolicy);
  }

  public static void setDebuggerPolicy(TBSOneManager.Policy policy) {
    debuggerPolicy = policy;
  }
}
