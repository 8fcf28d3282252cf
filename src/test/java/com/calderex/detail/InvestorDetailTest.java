/*
 * Exercises the investor detail screen for investor code i001 against the stub server. The first
 * test checks that its sections are present, that tracking and untracking write through to the
 * stub user record, that bookmarking works, and that the long-screenshot menu hands a bitmap to
 * the screenshot screen. The second test follows the events and managed-funds rows into their list
 * screens. Every test starts from open(), which waits for the detail list to fill. The expected
 * row counts come from events() and funds(), which count the stub tables, so the assertions follow
 * the data rather than fixed numbers.
 */
package com.calderex.detail;

import static com.calderex.detail.CompanyDetailTest.animate;
import static com.calderex.detail.CompanyDetailTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calderex.R;
import com.app.screenshot.ScreenshotHolder;
import com.calderex.StubServerRule;
import com.calderex.module.h5.ScreenshotActivity;
import com.calderex.module.home.activity.InvestorEventActivity;
import com.calderex.module.home.activity.InvestorListMoreActivity;
import com.calderex.module.home.activity.InvestorNativeDetailActivity;
import com.flyco.tablayout.SlidingTabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InvestorDetailTest {
    @Rule
    public StubServerRule rule = new StubServerRule();

    /** Opened as the investor rows of the search and library lists open it (extras investorId, name, code). */
    private InvestorNativeDetailActivity open() {
        // The session is set up before the activity is built; later assertions read the stub
        // record of user 1.
        rule.logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvestorNativeDetailActivity.class)
                .putExtra("investorId", 101).putExtra("name", "远山资本").putExtra("code", "i001");
        InvestorNativeDetailActivity activity = Robolectric.buildActivity(InvestorNativeDetailActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The sections arrive from the server after setup, so this waits until more than five rows
        // are bound before any test looks for row texts.
        StubServerRule.waitFor(() -> list.getAdapter().getItemCount() > 5);
        return activity;
    }

    /**
     * This helper only works for ids that name a TextView; any other view fails the cast.
     */
    private static String text(android.app.Activity parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsSectionsTracksUntracksBookmarksAndGatesShare() {
        InvestorNativeDetailActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Each lookup must find a row with the given text, so these three calls act as presence
        // checks for the intro, a managed fund and an address section.
        row(list, "远山资本是一家");
        row(list, "示例基金1号");
        row(list, "示例路");

        activity.findViewById(R.id.track_layout).performClick();
        StubServerRule.waitFor(() -> "已追踪".equals(text(activity, R.id.track_text)));
        // Tracking stores the investor's code, not its numeric id, in the user's trackedInvestors
        // list.
        assertEquals(List.of("i001"), rule.server.find("users", "userId", 1).get("trackedInvestors"));
        activity.findViewById(R.id.track_layout).performClick();
        StubServerRule.waitFor(() -> "追踪".equals(text(activity, R.id.track_text)));
        // Untracking leaves an empty list rather than removing the field, so the comparison is
        // with List.of().
        assertEquals(List.of(), rule.server.find("users", "userId", 1).get("trackedInvestors"));

        activity.findViewById(R.id.favorites_layout).performClick();
        StubServerRule.waitFor(() -> "已收藏".equals(text(activity, R.id.favorites_text)));

        activity.findViewById(R.id.right_view_item1_iv).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The holder is cleared first, so the height check below proves that this click produced a
        // fresh bitmap.
        ScreenshotHolder.getInstance().bitmap = null;
        row(popup.getContentView().findViewById(R.id.recycler_view), "截长图").performClick();
        assertFalse(popup.isShowing());
        animate();
        assertEquals(ScreenshotActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ScreenshotHolder.getInstance().bitmap.getHeight() > 0);

        // again, with the list already at the bottom
        activity.findViewById(R.id.right_view_item1_iv).performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        row(popup.getContentView().findViewById(R.id.recycler_view), "截长图").performClick();
        // Only the start is checked this time; the holder still has the first bitmap, so checking
        // its height would prove nothing.
        assertEquals(ScreenshotActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Funding events of i001 in the data (disclosed or not; null: all). */
    private long events(Boolean disclosed) {
        // Boolean.equals is used, so an event with no disclosed field counts only when disclosed
        // is null, which means all events.
        return rule.server.table("fundings").stream().filter(f -> ((List<?>) f.get("investorCodes")).contains("i001")
                && (disclosed == null || disclosed.equals(f.get("disclosed")))).count();
    }

    private long funds() {
        // The constant-first equals makes a fund with no investorCode simply not match.
        return rule.server.table("funds").stream().filter(f -> "i001".equals(f.get("investorCode"))).count();
    }

    @Test
    public void eventTabsPageAndNarrowAndFundListPages() {
        InvestorNativeDetailActivity activity = open();
        row(activity.findViewById(R.id.recycler_view), "投资事件").performClick();
        InvestorEventActivity events = StubServerRule.startNext();
        animate();
        List<Fragment> tabs = new java.util.ArrayList<>();
        // Only InvestorEventFragment instances are collected, so any other fragment in the manager
        // cannot shift the tab indices used below.
        for (Fragment f : events.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.calderex.module.home.activity.InvestorEventFragment) {
                tabs.add(f);
            }
        }
        // The tabs are, in order: all events, disclosed and undisclosed.
        assertEquals(3, tabs.size());
        RecyclerView all = tabs.get(0).getView().findViewById(R.id.recycler_view);
        // A page holds at most 20 rows; with 27 events, for example, this expects 20 here and
        // min(40, 27) = 27 after load-more.
        StubServerRule.waitFor(() -> all.getAdapter().getItemCount() == Math.min(20, events(null)));
        animate();
        ((SmartRefreshLayout) tabs.get(0).getView().findViewById(R.id.refresh_layout)).autoLoadMore();
        animate();
        StubServerRule.waitFor(() -> all.getAdapter().getItemCount() == Math.min(40, events(null)));
        RecyclerView disclosed = tabs.get(1).getView().findViewById(R.id.recycler_view);
        RecyclerView undisclosed = tabs.get(2).getView().findViewById(R.id.recycler_view);
        SlidingTabLayout tabLayout = events.findViewById(R.id.stlayout);
        // Each tab is switched to before its list is awaited, and its expected count is taken from
        // the matching filter of events().
        tabLayout.setCurrentTab(1);
        animate();
        StubServerRule.waitFor(() -> disclosed.getAdapter().getItemCount() == Math.min(20, events(true)));
        tabLayout.setCurrentTab(2);
        animate();
        StubServerRule.waitFor(() -> undisclosed.getAdapter().getItemCount() == Math.min(20, events(false)));
        row(undisclosed, "启明芯片").performClick();
        // The company row passes its code as the code extra of the screen it starts.
        assertEquals("c006", shadowOf(events).getNextStartedActivity().getStringExtra("code"));

        // Finishing the events screen returns to the still-live detail activity, whose funds row
        // is clicked next.
        events.finish();
        row(activity.findViewById(R.id.recycler_view), "管理基金").performClick();
        InvestorListMoreActivity funds = StubServerRule.startNext();
        animate();
        RecyclerView fundList = funds.findViewById(R.id.list_investor);
        StubServerRule.waitFor(() -> fundList.getAdapter().getItemCount() == Math.min(20, funds()));
        animate();
        ((SmartRefreshLayout) funds.findViewById(R.id.refresh_layout)).autoLoadMore();
        animate();
        StubServerRule.waitFor(() -> fundList.getAdapter().getItemCount() == Math.min(40, funds()));
        // A fund numbered 25 lies beyond a first page of 20, so it is looked up only after
        // load-more has appended rows.
        row(fundList, "示例基金25号");
    }
}
