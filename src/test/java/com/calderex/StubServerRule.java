package com.calderex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.core.data.net.config.ApiConfig;

import com.blankj.utilcode.util.SPUtils;
import com.calderex.server.StubServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Starts the stub server on a free port of this machine for one test, points the app at it and
 * clears the stored state; helpers to run the app's screens the way the app starts them.
 */
public class StubServerRule extends ExternalResource {
    public StubServer server;

    @Override
    protected void before() throws Throwable {
        server = new StubServer();
        ApiConfig.BASE_URL = "http://localhost:" + server.start(0);
        SPUtils.getInstance().clear();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Stores the logged-in state of user 1 (13800138000) with a session token the server knows. */
    public void logIn() {
        String token = "test-session";
        server.sessions.put(token, server.find("users", "userId", 1));
        SPUtils.getInstance().put("USER_TOKEN", token);
        SPUtils.getInstance().put("USER_IS_LOGIN", "1");
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The activity that the app started last, created and shown. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no activity started");
        }
        try {
            Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
