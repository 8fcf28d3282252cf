/*
 * Robolectric tests of the main screen's topic tab, opened by tapping tab-bar button 2 of a fresh
 * MainActivity after logging in on the stub server. Pages are found among the tab's child
 * fragments by their "index" argument. Rows are scrolled into layout before they are read, and
 * follow state is checked against the trackedTopics of server user 1. TopicDetailTest also uses
 * the await helper defined here.
 */
package com.calderex.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calderex.MainActivity;
import com.calderex.R;
import com.calderex.StubServerRule;
import com.calderex.base.BaseFragment;
import com.calderex.module.topic.activity.TopicDetailActivity;
import com.calderex.module.topic.activity.TopicFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TopicTabTest {
    @Rule
    public StubServerRule rule = new StubServerRule();

    /** Lets the refresh animations run while waiting for the server's answer. */
    static void await(BooleanSupplier condition) {
        // Each poll first advances the main looper by 200 ms of fake time, which runs posted work
        // and delayed animation frames, and then tests the condition; StubServerRule.waitFor
        // decides how long polling goes on.
        StubServerRule.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    /** The Topic tab of the main screen, opened by its tab-bar button. */
    private TopicFragment openTopicTab(MainActivity main) {
        // idle() runs the work the click posted before the fragment at index 2 is read.
        main.tabBar.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (TopicFragment) main.fragments.get(2);
    }

    private static RecyclerView page(TopicFragment tab, int index) {
        // Returns null while the matching page is not created or has no view yet, so waits call it
        // inside their condition; a child fragment without arguments makes this line throw a
        // NullPointerException.
        for (Fragment page : tab.getChildFragmentManager().getFragments()) {
            if (page.getArguments().getInt("index") == index && ((BaseFragment) page).mView != null) {
                return ((BaseFragment) page).mView.findViewById(R.id.recycler_view);
            }
        }
        return null;
    }

    /** The list scrolled so that this row is laid out. */
    private static RecyclerView shown(RecyclerView list, int position) {
        // scrollToPosition only asks for a layout; the wait lets that layout run until the row has
        // a holder.
        list.scrollToPosition(position);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list;
    }

    private static String name(RecyclerView list, int position) {
        // The row must already be laid out; otherwise the holder is null and this throws.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_theme_name)).getText().toString();
    }

    private List<?> follows() {
        // The user is looked up again on every call, so each wait sees the list as the server
        // holds it at that moment.
        return (List<?>) rule.server.find("users", "userId", 1).get("trackedTopics");
    }

    @Test
    public void followedTopicsPageAndCategoryTopicsOpenTheirDetail() {
        rule.logIn();
        TopicFragment tab = openTopicTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        RecyclerView followed = page(tab, 0);
        await(() -> followed.getAdapter().getItemCount() == 10);
        assertEquals("并购观察", name(followed, 0));
        SmartRefreshLayout refresh = (SmartRefreshLayout) followed.getParent();
        await(refresh::autoLoadMore);
        await(() -> followed.getAdapter().getItemCount() == 12);
        // Waiting for the load to end first means the false below comes from having nothing left
        // to load, not from a load that is still running.
        await(() -> !refresh.isLoading());
        assertFalse("all 12 followed topics shown: no more to load", refresh.autoLoadMore());

        ViewGroup tabs = (ViewGroup) ((ViewGroup) tab.mView.findViewById(R.id.title_tab)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        // page(tab, 1) is null until the second page has made its view, so the null check has to
        // come first.
        await(() -> page(tab, 1) != null && page(tab, 1).getAdapter().getItemCount() == 5);
        RecyclerView category = shown(page(tab, 1), 2);
        assertEquals("认证投资人专享", name(category, 2));
        category.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), next.getComponent().getClassName());
        // The intent carries the row's topic id and name as the extras TopicDetailActivity is
        // opened with.
        assertEquals(52, next.getIntExtra("topicId", 0));
        assertEquals("认证投资人专享", next.getStringExtra("topicName"));
    }

    @Test
    public void followThenUnfollowOnCategoryAndFollowedTabs() {
        rule.logIn();
        TopicFragment tab = openTopicTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        ViewGroup tabs = (ViewGroup) ((ViewGroup) tab.mView.findViewById(R.id.title_tab)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        await(() -> page(tab, 1) != null && page(tab, 1).getAdapter().getItemCount() == 5);
        RecyclerView category = shown(page(tab, 1), 2);
        // topic 52 (row 2) is not followed: the first tap follows it, the second unfollows it; the row stays
        category.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btn_track).performClick();
        await(() -> follows().contains(52L));
        // The follow can rebind the list, so this waits for layout to settle, and row 2 is looked
        // up again below instead of reusing an old holder.
        await(() -> category.findViewHolderForAdapterPosition(2) != null && !category.isLayoutRequested());
        // Row 3 still names the next topic, so following moved and dropped no rows.
        assertEquals("募资动态", name(shown(category, 3), 3));
        category.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btn_track).performClick();
        await(() -> !follows().contains(52L));
        assertEquals(5, category.getAdapter().getItemCount());

        // on the followed tab an unfollowed topic leaves the list
        tabs.getChildAt(0).performClick();
        RecyclerView followed = page(tab, 0);
        await(() -> followed.getAdapter().getItemCount() == 10 && followed.findViewHolderForAdapterPosition(0) != null);
        followed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_track).performClick();
        await(() -> !follows().contains(50L));
        // Unfollowing topic 50, row 0 of 10, leaves 9 rows, and the next topic moves up to row 0.
        await(() -> followed.getAdapter().getItemCount() == 9);
        assertEquals("早期融资", name(followed, 0));
    }
}
