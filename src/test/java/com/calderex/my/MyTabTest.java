/*
 * Robolectric tests of the My tab, run against the stub server that StubServerRule provides. Each
 * test may first edit the stub server's user record, then logs in, runs the launch screen and
 * clicks the fifth tab-bar button on the MainActivity it starts. The helpers until and row step
 * the main looper forward 50 ms at a time through StubServerRule.waitFor, so asynchronous loads
 * and list layouts finish before anything is read. The tests then check shown texts, stored
 * preferences, started intents and changes in the stub server's records.
 */
package com.calderex.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.calderex.MainActivity;
import com.calderex.R;
import com.calderex.StubServerRule;
import com.calderex.module.login.RDLaunchActivity;
import com.calderex.module.login.WeixinLoginActivity;
import com.calderex.module.my.activity.MyFragment;
import com.calderex.module.my.activity.MyTrackedActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The My tab (MainActivity page 4): profile with counts, log-out, tracked lists with untrack.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own rule and its own
     * stub server state.
     */
    @Rule
    public StubServerRule rule = new StubServerRule();

    /** Logs in, starts the app and opens the My tab by its tab-bar button. */
    static MainActivity openMyTab(StubServerRule rule) {
        // The login must come before the launch screen runs; the log-out test shows that, without
        // a login, the launch screen starts WeixinLoginActivity instead of MainActivity.
        rule.logIn();
        Robolectric.buildActivity(RDLaunchActivity.class).setup();
        MainActivity main = StubServerRule.startNext();
        // Child 4 is the fifth tab button; the first test checks that it selects pager page 4.
        main.tabBar.getChildAt(4).performClick();
        return main;
    }

    /** Runs the main looper, its clock moving on (animations, delayed posts), until cond holds. */
    static void until(BooleanSupplier cond) {
        StubServerRule.waitFor(() -> {
            // Each poll first lets 50 ms of the app's clock pass, so posted and delayed work runs
            // before cond is checked again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return cond.getAsBoolean();
        });
    }

    /** The row's view, laid out (scrolled to if needed). */
    static View row(RecyclerView list, int position) {
        // The adapter must hold the row before scrolling; for position 2 this waits until the
        // count is at least 3.
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        // scrollToPosition only asks for a layout, so the view holder appears only after the
        // looper has run.
        until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void profileShowsUserAndCountsAndRowsOpenTheirScreens() {
        Map<String, Object> user = rule.server.find("users", "userId", 1);
        user.put("trackedCompanies", new ArrayList<>(Arrays.asList("c001", "c002", "c003")));
        user.put("trackedInvestors", new ArrayList<>(Arrays.asList("i001")));
        MainActivity main = openMyTab(rule);
        assertEquals(4, main.viewPager.getCurrentItem());
        MyFragment my = (MyFragment) main.fragments.get(4);

        // Row 0 is the header; the expected count 3 comes from the three company codes set above.
        // The lambda calls row again on each poll, so a rebound header is picked up.
        until(() -> "3".equals(((TextView) row(my.recyclerView, 0).findViewById(R.id.tracked_company_count)).getText().toString()));
        View header = row(my.recyclerView, 0);
        assertEquals("1", ((TextView) header.findViewById(R.id.tracked_investor_count)).getText().toString());
        until(() -> "李明".equals(((TextView) row(my.recyclerView, 0).findViewById(R.id.user_name_tv)).getText().toString()));
        // The user's id 1 is stored as the string "1".
        assertEquals("1", SPUtils.getInstance().getString("USER_ID"));

        // Row 2 opens the collection screen, and its title travels inside the serializable "map"
        // extra.
        row(my.recyclerView, 2).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("com.calderex.module.my.activity.MyCollectionActivity", next.getComponent().getClassName());
        assertEquals("我的收藏", ((Map<?, ?>) next.getSerializableExtra("map")).get("title"));
    }

    @Test
    public void logOutReturnsToHomeAndNextStartShowsLogIn() {
        MainActivity main = openMyTab(rule);
        MyFragment my = (MyFragment) main.fragments.get(4);
        // The last item is the log-out row, which asks for confirmation in a dialog first.
        row(my.recyclerView, my.items.size() - 1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Log-out finishes asynchronously, so the test waits for the login flag before checking
        // the token, the server session and the pager.
        until(() -> "0".equals(SPUtils.getInstance().getString("USER_IS_LOGIN")));
        assertFalse(SPUtils.getInstance().contains("USER_TOKEN"));
        assertFalse(rule.server.sessions.containsKey("test-session"));
        assertEquals(0, main.viewPager.getCurrentItem());
        assertEquals(WeixinLoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A fresh launch after log-out now leads to the login screen.
        Robolectric.buildActivity(RDLaunchActivity.class).setup();
        assertTrue(StubServerRule.startNext() instanceof WeixinLoginActivity);
    }

    @Test
    public void trackedCompaniesAndInvestorsListAndUntrack() {
        Map<String, Object> user = rule.server.find("users", "userId", 1);
        // Two companies are tracked, so untracking the first one should leave exactly one.
        user.put("trackedCompanies", new ArrayList<>(Arrays.asList("c001", "c002")));
        user.put("trackedInvestors", new ArrayList<>(Arrays.asList("i001")));
        MainActivity main = openMyTab(rule);
        MyFragment my = (MyFragment) main.fragments.get(4);
        row(my.recyclerView, 0).findViewById(R.id.tracked_company_layout).performClick();
        MyTrackedActivity companies = StubServerRule.startNext();

        // Row 1 shows c002's name, so the tracked list keeps the order stored on the server.
        assertEquals(rule.server.find("companies", "code", "c002").get("name"),
                ((TextView) row(companies.recyclerView, 1).findViewById(R.id.name)).getText().toString());
        // Untracking row 0 (c001) is written back to the same user map the server holds, which is
        // why the map read at the start shows the change.
        row(companies.recyclerView, 0).findViewById(R.id.trackButton).performClick();
        until(() -> companies.trackedList.size() == 1);
        assertEquals(Arrays.asList("c002"), user.get("trackedCompanies"));
        assertEquals("c002", companies.trackedList.get(0).get("code"));

        // The My fragment stays alive behind the opened screen, so its header can still be
        // clicked.
        row(my.recyclerView, 0).findViewById(R.id.tracked_investor_layout).performClick();
        MyTrackedActivity investors = StubServerRule.startNext();
        assertEquals(rule.server.find("investors", "code", "i001").get("name"),
                ((TextView) row(investors.recyclerView, 0).findViewById(R.id.name)).getText().toString());
        row(investors.recyclerView, 0).findViewById(R.id.trackButton).performClick();
        // Untracking the only tracked investor empties both the screen's list and the server's
        // list.
        until(() -> investors.trackedList.isEmpty());
        assertEquals(new ArrayList<>(), user.get("trackedInvestors"));
    }
}
