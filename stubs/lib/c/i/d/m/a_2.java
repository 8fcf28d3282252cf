// Stand-in for the Cockroach crash guard (not served), short name kept as the code names it:
// install sets a default uncaught exception handler that hands each uncaught error to the callbacks.
package c.i.d.m;

import android.content.Context;

public class a_2 {

    public static void h(Context context, final b_2 handler) {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handler.g(t, e);
            }
        });
    }
}
