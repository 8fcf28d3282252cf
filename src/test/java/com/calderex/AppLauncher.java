/*
 * Runs the app headless from a plain main method. It starts the stub server on a free port, passes
 * the server address as a system property, and runs this class's single JUnit test under
 * Robolectric. The test launches RDLaunchActivity, builds the activity that it started, and lets
 * the main looper run. It then prints the application class, the screen class and the visible view
 * tree of the screen and of any dialog that is showing. The exit code is 0 only when the test
 * passes.
 */
package com.calderex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calderex.module.login.RDLaunchActivity;
import com.calderex.server.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The program's start: the stub server on this machine, then BaseApplication and RDLaunchActivity
 * in Robolectric (the app's host), then the screen that it starts, whose view tree is printed.
 * Run: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    public static void main(String[] args) throws Exception {
        // Port 0 lets the system pick a free port, and start returns the port it chose.
        int port = new StubServer().start(0);
        System.setProperty("calderex.baseUrl", "http://localhost:" + port);
        Result result = new JUnitCore().run(AppLauncher.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Robolectric.buildActivity(RDLaunchActivity.class).setup();
        Activity screen = StubServerRule.startNext();
        // About a second of looper runs with short sleeps, so replies that arrive on other threads
        // are posted and handled before the dump.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("== application: " + screen.getApplication().getClass().getName());
        System.out.println("== screen: " + screen.getClass().getName());
        dump(screen.getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog:");
            dump(dialog.getWindow().getDecorView(), "");
        }
    }

    private static void dump(View v, String indent) {
        // A view that is not visible is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                line.append(" #0x").append(Integer.toHexString(v.getId()));
            }
        }
        if (v instanceof TextView) line.append(" \"").append(((TextView) v).getText()).append('"');
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children are indented two more spaces than their parent.
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
