/*
 * Exercises the Message tab's company and investor feeds, the all-messages screens for one company
 * or investor, the recommendation screens and push handling, all against the stub server. The
 * helpers start the app through the launch activity and find the feed fragments among the children
 * of the fragment at index 3. They also force RecyclerView layout so rows exist and advance the
 * main looper's simulated clock so callbacks and animations complete. The tests compare visible
 * rows and the fragments' row maps with user 1's server record: tracked codes, feedback keys and
 * list sizes. Fixtures must be put on the user before launch. A filter or load-more must follow
 * settle so earlier animations have ended.
 */
package com.calderex.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;

import com.calderex.MainActivity;
import com.calderex.R;
import com.calderex.StubServerRule;
import com.calderex.module.login.RDLaunchActivity;
import com.calderex.module.home.activity.CompanyNativeDetailActivity;
import com.calderex.module.message.activity.CompanyAllMessageActivity;
import com.calderex.module.message.activity.CompanyDynamicFragment;
import com.calderex.module.message.activity.DynamicMessageFragment;
import com.calderex.module.message.activity.InvestorAllMessageActivity;
import com.calderex.module.message.activity.InvestorDynamicFragment;
import com.calderex.module.message.activity.RecommendCompanyOrInvestorActivity;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    @Rule
    public StubServerRule rule = new StubServerRule();

    /** Logs user 1 in, tracking these companies/investors, starts the app and shows the Message tab. */
    private MainActivity openMessageTab(String trackedField, String... codes) {
        rule.logIn();
        // The tracked codes are written before the launch activity runs, so the first feed request
        // already sees them. The list is a mutable ArrayList so the app's untrack requests can
        // remove entries.
        rule.server.find("users", "userId", 1).put(trackedField, new ArrayList<>(Arrays.asList(codes)));
        Robolectric.buildActivity(RDLaunchActivity.class).setup();
        MainActivity main = StubServerRule.startNext();
        // Child 3 of the tab bar is the Message tab, matching main.fragments.get(3), which the
        // other helpers read.
        main.tabBar.getChildAt(3).performClick();
        return main;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        // Company and investor feeds are child fragments of the Message fragment. The first child
        // of the requested class is returned, and the test fails if none has been added yet.
        for (Fragment f : ((DynamicMessageFragment) main.fragments.get(3)).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError(type + " not shown");
    }

    /** A row of the list as shown (laid out tall enough for the rows asked for). */
    private static View row(RecyclerView list, int position) {
        // Robolectric gives the list no real window size. Measuring and laying it out at 1080 by
        // 8000 pixels binds enough rows that positions such as row 19 get a view holder. A
        // position that was not laid out would return null and throw here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits for the condition while the main looper's simulated clock runs on. */
    private static void await(BooleanSupplier condition) {
        // Each poll advances the simulated clock by 50 ms before checking. Without this, work
        // posted with a delay on the main thread would never run and the condition could never
        // come true.
        StubServerRule.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** Lets the list's refresh/load-more animations end (the main looper's clock is simulated). */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static View popup(int id) {
        // Returns the latest popup window, so the caller must have opened the wanted popup just
        // before.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(id);
    }

    /** Opens the Message tab's filter popup and applies the type at this position (0: all). */
    private static void filter(MainActivity main, int position) {
        // The filter icon is in the Message fragment's own view. The tag at the given position
        // picks a type, and the commit button applies it.
        main.fragments.get(3).getView().findViewById(R.id.right_view_item1_iv).performClick();
        ((TagFlowLayout) popup(R.id.tag_flowlayout)).getChildAt(position).performClick();
        popup(R.id.commit_tv).performClick();
    }

    private static boolean shows(View view, String text) {
        // Depth-first search for a TextView with exactly this text. isShown needs the view and all
        // its ancestors to be visible, so text inside a hidden view does not count.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static Intent started(Class<?> type) {
        // Each call consumes one started intent from the application's queue. The target class is
        // checked before the intent is returned for extra checks.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static Object field(List<?> rows, int position, String key) {
        // Rows in the fragments' data lists are maps. This reads one key from the row at the given
        // position.
        return ((Map<?, ?>) rows.get(position)).get(key);
    }

    /** Loads the next page the way a pull-up does, after the last load's animations ended. */
    private static void loadMore(com.scwang.smart.refresh.layout.SmartRefreshLayout refreshLayout) {
        settle();
        // Starts the refresh layout's load-more as a pull-up would, which requests the next page
        // from the server.
        refreshLayout.autoLoadMore();
    }

    @SuppressWarnings("unchecked")
    private List<Object> userList(String field) {
        // Returns the list held in user 1's server record, so assertions see what the app's
        // requests wrote.
        return (List<Object>) rule.server.find("users", "userId", 1).get(field);
    }

    @Test
    public void companyFeedPagesFiltersTakesFeedbackTracksAndOpensCompany() {
        MainActivity main = openMessageTab("trackedCompanies", "c001", "c002", "c003");
        CompanyDynamicFragment feed = page(main, CompanyDynamicFragment.class);
        // The first page shows 20 rows. One load-more brings the total to 36, so the second page
        // adds 16.
        await(() -> feed.adapter.getItemCount() == 20);
        assertEquals("云川智能", text(row(feed.recyclerView, 0), R.id.tv_company_name));
        loadMore(feed.refreshLayout);
        await(() -> feed.adapter.getItemCount() == 36);

        // filter 融资动态 (7002, 8001): 10 of the 36
        settle();
        // Tag position 7 is the funding filter. The loop checks that every row left in
        // feed.messages has relateType 70.
        filter(main, 7);
        await(() -> feed.adapter.getItemCount() == 10);
        for (Object m : feed.messages) {
            assertEquals(70, ((Map<?, ?>) m).get("relateType"));
        }

        // feedback on the first message, then untrack its company
        row(feed.recyclerView, 0).findViewById(R.id.btn_action).performClick();
        // The action button opens a popup whose report entry sends feedback. The row then shows
        // its feedback marker, and the server records "company:" plus the message id in
        // feedbackMessages.
        popup(R.id.report).performClick();
        await(() -> row(feed.recyclerView, 0).findViewById(R.id.tv_feed_back).getVisibility() == View.VISIBLE);
        Object msgId = field(feed.messages, 0, "msgId");
        assertEquals(Arrays.asList("company:" + msgId), userList("feedbackMessages"));
        row(feed.recyclerView, 0).findViewById(R.id.btn_action).performClick();
        // The popup's track entry now reads as tracked. Tapping it untracks the first row's
        // company, which removes c001 from trackedCompanies and sets the row's tracked flag to
        // false.
        assertEquals("已追踪", text(popup(R.id.track_company).getRootView(), R.id.track_company));
        popup(R.id.track_company).performClick();
        await(() -> Boolean.FALSE.equals(field(feed.messages, 0, "tracked")));
        assertEquals(Arrays.asList("c002", "c003"), userList("trackedCompanies"));

        // open the company: its messages
        row(feed.recyclerView, 0).findViewById(R.id.btn_action).performClick();
        popup(R.id.go_to_company).performClick();
        // The go-to-company entry opens the company's all-messages screen with the numeric id,
        // which is 1 for this row.
        assertEquals(1, started(CompanyAllMessageActivity.class).getIntExtra("id", 0));
    }

    @Test
    public void investorFeedPagesFiltersTakesFeedbackTracksAndOpensInvestor() {
        MainActivity main = openMessageTab("trackedInvestors", "i001", "i002");
        // The first child group of the title tab bar holds the tab labels. Its second child
        // switches the inner pager to the investor feed.
        ViewGroup tabs = main.fragments.get(3).getView().findViewById(R.id.nav_title_tab);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        InvestorDynamicFragment feed = page(main, InvestorDynamicFragment.class);
        // of the server's first 20 rows, 14 are of the types shown (news, funding with funding news, new rounds)
        await(() -> feed.adapter != null && feed.adapter.getItemCount() == 14);
        assertEquals("远山资本", text(row(feed.recyclerView, 0), R.id.tv_company_name));
        loadMore(feed.refreshLayout);
        // Of the second server page, 8 rows are of shown types, which raises 14 to 22.
        await(() -> feed.adapter.getItemCount() == 22);

        // filter 投资事件 (7002)
        settle();
        // Tag position 2 keeps only rows with trackDimension 7002, which is 6 of the 22.
        filter(main, 2);
        await(() -> feed.adapter.getItemCount() == 6);
        for (Object m : feed.messageList) {
            assertEquals(7002, ((Map<?, ?>) m).get("trackDimension"));
        }

        row(feed.recyclerView, 0).findViewById(R.id.btn_action).performClick();
        // In the investor popup, the report entry is tv_report. Success shows as the row map's
        // feedback flag, and the server key is prefixed with "investor:".
        popup(R.id.tv_report).performClick();
        await(() -> Boolean.TRUE.equals(field(feed.messageList, 0, "feedback")));
        assertEquals(Arrays.asList("investor:" + field(feed.messageList, 0, "msgId")), userList("feedbackMessages"));
        row(feed.recyclerView, 0).findViewById(R.id.btn_action).performClick();
        assertEquals("已追踪", ((TextView) popup(R.id.tv_track)).getText().toString());
        popup(R.id.tv_track).performClick();
        await(() -> Boolean.FALSE.equals(field(feed.messageList, 0, "tracked")));
        assertEquals(Arrays.asList("i002"), userList("trackedInvestors"));

        row(feed.recyclerView, 0).findViewById(R.id.btn_action).performClick();
        popup(R.id.tv_investor).performClick();
        // The investor entry opens the investor's all-messages screen with id 101.
        assertEquals(101, started(InvestorAllMessageActivity.class).getIntExtra("id", 0));
    }

    @Test
    public void allMessagesOfOneCompanyAndOfOneInvestorPageByServerOffsets() {
        rule.logIn();
        // The screen takes the display name and the numeric company id as extras. It shows 20 rows
        // first, then 22 after one load-more.
        CompanyAllMessageActivity company = Robolectric.buildActivity(CompanyAllMessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CompanyAllMessageActivity.class)
                        .putExtra("name", "云川智能").putExtra("id", 1)).setup().get();
        await(() -> company.adapter.getItemCount() == 20);
        assertEquals("云川智能", text(row(company.recyclerView, 19), R.id.tv_company_name));
        loadMore(company.refreshLayout);
        await(() -> company.adapter.getItemCount() == 22);

        // 24 messages, 4 of a type the screen leaves out: the second page starts at the server's row 20
        InvestorAllMessageActivity investor = Robolectric.buildActivity(InvestorAllMessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InvestorAllMessageActivity.class)
                        .putExtra("name", "远山资本").putExtra("id", 101)).setup().get();
        await(() -> investor.adapter.getItemCount() > 0);
        loadMore(investor.refreshLayout);
        await(() -> investor.adapter.getItemCount() == 20);
        // If the next page had started at the number of rows shown rather than at the server's row
        // count, already shown messages would come back and the set would hold fewer than 20
        // distinct ids.
        HashSet<Object> ids = new HashSet<>();
        for (int i = 0; i < 20; i++) {
            ids.add(field(investor.messageList, i, "msgId"));
        }
        assertEquals(20, ids.size());
        assertEquals("远山资本", text(row(investor.recyclerView, 0), R.id.tv_company_name));
    }

    @Test
    public void withNothingTrackedTheFeedLeadsToRecommendationsToTrack() {
        // Passing no codes stores an empty tracked list. The feed then shows a dialog that leads
        // to the recommendations.
        MainActivity main = openMessageTab("trackedCompanies");
        await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("你暂时还没有追踪公司，去追踪公司会随时查看公司的动态", text(dialog.getWindow().getDecorView(), android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the button click, so startNext can find
        // the recommendation screen.
        shadowOf(Looper.getMainLooper()).idle();
        RecommendCompanyOrInvestorActivity companies = StubServerRule.startNext();
        // Six companies are recommended. Tracking the first adds c004 and sets its tracked flag,
        // and tapping the row opens company detail with the same code.
        await(() -> companies.adapter.getItemCount() == 6);
        View first = row(companies.recyclerView, 0);
        assertEquals("青禾农业", text(first, R.id.company_name));
        first.findViewById(R.id.company_track_button).performClick();
        await(() -> Boolean.TRUE.equals(field(companies.items, 0, "tracked")));
        assertEquals(Arrays.asList("c004"), userList("trackedCompanies"));
        first.performClick();
        assertEquals("c004", started(CompanyNativeDetailActivity.class).getStringExtra("code"));

        // Started directly with name "investor" to get the investor list. It has three entries,
        // and tracking the first stores i001.
        RecommendCompanyOrInvestorActivity investors = Robolectric.buildActivity(RecommendCompanyOrInvestorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecommendCompanyOrInvestorActivity.class)
                        .putExtra("name", "investor")).setup().get();
        await(() -> investors.adapter.getItemCount() == 3);
        row(investors.recyclerView, 0).findViewById(R.id.company_track_button).performClick();
        await(() -> Boolean.TRUE.equals(field(investors.items, 0, "tracked")));
        assertEquals(Arrays.asList("i001"), userList("trackedInvestors"));
    }

    @Test
    public void pushOfAnInvestorMessageShowsTheMessageTabWithTheInvestorFeed() {
        rule.logIn();
        rule.server.find("users", "userId", 1).put("trackedInvestors", new ArrayList<>(Arrays.asList("i001")));
        Robolectric.buildActivity(RDLaunchActivity.class).setup();
        MainActivity main = StubServerRule.startNext();
        // A local broadcast with type investor makes the main pager move to index 3 and the
        // Message fragment's inner pager move to page 1, the investor feed.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("the_push_message").putExtra("type", "investor"));
        await(() -> main.viewPager.getCurrentItem() == 3);
        ViewPager feeds = main.fragments.get(3).getView().findViewById(R.id.viewpager);
        await(() -> feeds.getCurrentItem() == 1);
        InvestorDynamicFragment feed = page(main, InvestorDynamicFragment.class);
        await(() -> feed.adapter != null && feed.adapter.getItemCount() > 0);
        assertEquals("远山资本", text(row(feed.recyclerView, 0), R.id.tv_company_name));
    }

    @Test
    public void filterThatLeavesNoMessageShowsTheEmptyState() {
        MainActivity main = openMessageTab("trackedCompanies", "c001", "c002", "c003");
        CompanyDynamicFragment feed = page(main, CompanyDynamicFragment.class);
        await(() -> feed.adapter.getItemCount() == 20);
        settle();
        filter(main, 3); // 应用排名: none of the tracked companies has one
        await(() -> feed.adapter.getItemCount() == 0);
        // With no rows left, the refresh layout is hidden and the status view shows the
        // empty-state text.
        assertEquals(View.GONE, feed.refreshLayout.getVisibility());
        assertTrue(shows(feed.statusView, "暂无数据"));
    }
}
