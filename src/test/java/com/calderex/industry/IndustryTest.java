/*
 * Walks the industry screens end to end against the stub server after logging in, by finding shown
 * texts and clicking them. findText, waitText, scroll and click form one path: waitText polls
 * through waitFor, scrolling every list a little on each miss until the text is laid out, and
 * click climbs from the found view to the nearest ancestor with a click listener. Started screens
 * are checked by consuming intents from the application's shadow in start order, so each next() or
 * assertStarted must match one start. Screens are either reached through the main screen's
 * industry tab or built directly from an intent, several with the same baseInfo map.
 */
package com.calderex.industry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.core.data.net.config.ApiConfig;

import com.app.screenshot.ScreenshotHolder;
import com.calderex.MainActivity;
import com.calderex.R;
import com.calderex.StubServerRule;
import com.calderex.module.h5.ScreenshotActivity;
import com.calderex.module.h5.WebViewActivity;
import com.calderex.module.home.activity.CompanyNativeDetailActivity;
import com.calderex.module.home.activity.IndustryLibActivity;
import com.calderex.module.home.activity.PdfViewActivity;
import com.calderex.module.industry.activity.ActiveInvestorActivity;
import com.calderex.module.industry.activity.HotAreaFragment;
import com.calderex.module.industry.activity.IndustryChainFragment;
import com.calderex.module.industry.activity.IndustryChartActivity;
import com.calderex.module.industry.activity.IndustryCompanyActivity;
import com.calderex.module.industry.activity.IndustryDetailActivity;
import com.calderex.module.industry.activity.IndustryEventPageActivity;
import com.calderex.module.industry.activity.IndustryFragment;
import com.calderex.module.industry.activity.IndustryInvestorActivity;
import com.calderex.module.industry.activity.IndustryNewsActivity;
import com.calderex.module.industry.activity.IndustryReportActivity;
import com.calderex.module.industry.activity.IndustrySearchResultActivity;
import com.calderex.module.industry.activity.IndustrySystemFragment;
import com.calderex.module.industry.activity.IndustryTagsActivity;
import com.calderex.widget.ContactsView.ContactListActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IndustryTest {
    @Rule
    public StubServerRule rule = new StubServerRule();

    @Before
    public void logIn() {
        // Each test runs as a logged-in user, set before any activity is built.
        rule.logIn();
    }

    // ---- helpers: find a shown text under a view, click it (or the row that holds it) ----

    private static View findText(View view, String text) {
        // Matches the whole shown text exactly, depth first in child order, so the first match in
        // that order wins and "人工智能" does not match "人工智能 (9)".
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** As StubServerRule.waitFor, also moving the main looper's clock (refresh animations post delayed). */
    private static void waitFor(java.util.function.BooleanSupplier condition) {
        StubServerRule.waitFor(() -> {
            // Each poll advances the main looper by 50 ms, so delayed posts run between checks.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    private static View waitText(View root, String text) {
        try {
            // scroll always returns true and is joined with && false, so it runs only when the
            // text is missing and never makes the condition true by itself.
            waitFor(() -> findText(root, text) != null || scroll(root) && false);
        } catch (AssertionError e) {
            // The timeout is rethrown with every shown text under the root, separated by '|', to
            // show what was on screen instead.
            throw new AssertionError("no \"" + text + "\" in " + texts(root, new StringBuilder()));
        }
        // Searched again because the lambda cannot hand back the view it found.
        return findText(root, text);
    }

    /** Scrolls every list under the view a little further down (rows are laid out only when shown). */
    private static boolean scroll(View view) {
        // Only lists that can still move down are scrolled, 300 pixels at a time, and the walk
        // goes on into their children as well.
        if (view instanceof RecyclerView && view.canScrollVertically(1)) {
            view.scrollBy(0, 300);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scroll(((ViewGroup) view).getChildAt(i));
            }
        }
        return true;
    }

    private static StringBuilder texts(View view, StringBuilder all) {
        if (view instanceof TextView) {
            all.append('|').append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), all);
            }
        }
        return all;
    }

    private static void click(View root, String text) {
        View view = waitText(root, text);
        // Climbs until a view with a click listener is found, so clicking a label clicks the row
        // or layout that holds it.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static Intent next() {
        // getNextStartedActivity removes the intent it returns, so two calls in a row see two
        // different starts.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    private static void assertStarted(Class<? extends Activity> cls, String key, String value) {
        Intent intent = next();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getStringExtra(key));
    }

    /**
     * Returns the first child fragment of the class in the child manager's order; the test fails
     * if there is none.
     */
    private static <T extends Fragment> T child(Fragment parent, Class<T> cls) {
        for (Fragment fragment : parent.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) {
                return cls.cast(fragment);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** The industry tab of the main screen, on its page of the given index. */
    private static IndustryFragment industryTab(int page) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Page 1 of the main ViewPager holds the industry tab, read from fragments at the same
        // index.
        main.viewPager.setCurrentItem(1);
        IndustryFragment industry = (IndustryFragment) main.fragments.get(1);
        ((androidx.viewpager.widget.ViewPager) industry.getView().findViewById(R.id.viewpager)).setCurrentItem(page);
        return industry;
    }

    private static Intent withBaseInfo(Class<? extends Activity> cls) {
        Map<String, Object> baseInfo = new HashMap<>();
        // A HashMap is Serializable, so the whole map travels as one extra; its code "ind001"
        // matches the industry the detail tests open.
        baseInfo.put("id", 201);
        baseInfo.put("name", "人工智能");
        baseInfo.put("code", "ind001");
        return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("baseInfo", (Serializable) baseInfo);
    }

    private static <T extends FragmentActivity> View start(Class<T> cls, Intent intent) {
        // Returns the decor view so text searches cover the whole activity window.
        return Robolectric.buildActivity(cls, intent).setup().get().getWindow().getDecorView();
    }

    // ---- jobs ----

    /** Hot areas with their last updates; a row, a company, a news item and the footer open their screens. */
    @Test
    public void hotAreasOpenIndustryCompanyNewsAndLibrary() {
        // Each click below starts one screen, and its intent is consumed before the next click.
        View root = child(industryTab(0), HotAreaFragment.class).getView();
        click(root, "云川智能完成新一轮融资");
        Intent news = next();
        assertEquals(WebViewActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("n001", news.getStringExtra("newsLink"));
        click(root, "晨曦医疗");
        assertStarted(CompanyNativeDetailActivity.class, "code", "c009");
        // The row text includes the count in brackets and must match exactly.
        click(root, "人工智能 (9)");
        assertStarted(IndustryDetailActivity.class, "code", "ind001");
        click(root, "查看全部行业");
        assertEquals(IndustryLibActivity.class.getName(), next().getComponent().getClassName());
    }

    /** Picking lv1, lv2 and a lv3 tag of the industry tree opens the tag search; "全部" at lv2 searches the lv1 tag. */
    @Test
    public void industryTreeTagOpensTagSearch() {
        View root = child(industryTab(1), IndustrySystemFragment.class).getView();
        click(root, "信息技术");
        click(root, "人工智能");
        // "全部" at lv2 goes back to the lv1 tag
        View lv2 = findText(root, "人工智能");
        while (!(lv2 instanceof RecyclerView)) {
            lv2 = (View) lv2.getParent();
        }
        click(lv2, "全部");
        click(root, "查看公司");
        // After "全部" at lv2, the search is made for the lv1 tag.
        assertStarted(IndustrySearchResultActivity.class, "tagName", "信息技术");
        click(root, "人工智能");
        click(root, "机器人");
        assertStarted(IndustrySearchResultActivity.class, "tagName", "机器人");
    }

    /** The first chain's industries; a row opens the industry detail. */
    @Test
    public void chainRowOpensIndustryDetail() {
        IndustryChainFragment chains = child(industryTab(2), IndustryChainFragment.class);
        // The chain pages are child fragments that may not exist yet, so they are waited for
        // before the first is used.
        waitFor(() -> !chains.getChildFragmentManager().getFragments().isEmpty());
        click(chains.getChildFragmentManager().getFragments().get(0).getView(), "集成电路");
        assertStarted(IndustryDetailActivity.class, "code", "ind004");
    }

    /** The detail shows the industry and its sections; a report opens the PDF viewer. */
    @Test
    public void detailShowsSectionsAndOpensReport() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndustryDetailActivity.class).putExtra("code", "ind001");
        View root = start(IndustryDetailActivity.class, intent);
        waitText(root, "人工智能赛道介绍：占位说明文字。");
                click(root, "人工智能行业研究报告");
        // peekNextStartedActivity leaves the intent in place, so assertStarted can still consume
        // it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertStarted(PdfViewActivity.class, "url", ApiConfig.BASE_URL + "/file/report/r001");
    }

    /** The detail's menu removes the industry's bookmark, bookmarks it again (77004) and takes the long screenshot. */
    @Test
    public void detailMenuBookmarksAndTakesLongScreenshot() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndustryDetailActivity.class).putExtra("code", "ind001");
        IndustryDetailActivity detail = Robolectric.buildActivity(IndustryDetailActivity.class, intent).setup().get();
        View root = detail.getWindow().getDecorView();
        // the sections come in one go, after the description
        waitText(root, "人工智能行业研究报告");
        // computeIfAbsent gives the user record a bookmarks list if it lacks one, and this same
        // list object is polled below.
        List<?> bookmarks = (List<?>) rule.server.find("users", "userId", 1).computeIfAbsent("bookmarks", k -> new java.util.ArrayList<>());
        // Map equality compares values with equals, so the type must be a Long: Integer 77004
        // would not equal Long 77004, and the id must be the string "201".
        Map<String, Object> bookmark = Map.of("itemId", "201", "itemType", 77004L);
        View more = detail.navigationView.findViewById(R.id.right_view_item1_iv);
        more.performClick();
        // Each menu click opens a new popup, so the latest popup's content is searched each time.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "已收藏");
        waitFor(() -> !bookmarks.contains(bookmark));
        more.performClick();
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "收藏");
        waitFor(() -> bookmarks.contains(bookmark));

        more.performClick();
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "截长图");
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(ScreenshotActivity.class.getName(), next().getComponent().getClassName());
        // A nonzero bitmap height shows an image was captured into the holder.
        assertTrue(ScreenshotHolder.getInstance().bitmap.getHeight() > 0);

        // again, with the list already at the bottom
        more.performClick();
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "截长图");
        assertEquals(ScreenshotActivity.class.getName(), next().getComponent().getClassName());
    }

    /** The statistics charts; the rounds chart opens its events, fetched by the rounds' roundIds. */
    @Test
    public void roundChartOpensEventsOfRound() {
        View root = start(IndustryChartActivity.class, withBaseInfo(IndustryChartActivity.class));
        click(root, "融资事件轮次分布（仅统计国内）");
        // The rounds chart's click starts the event page, which is then used directly.
        IndustryEventPageActivity page = StubServerRule.startNext();
        View events = page.getWindow().getDecorView();
        // The bar label carries the number of events in that round.
        click(events, "A轮(1)");
        waitText(events, "云川智能");
    }

    /** Recently funded companies and the industry's reports. */
    @Test
    public void recentCompaniesAndReports() {
        waitText(start(IndustryCompanyActivity.class, withBaseInfo(IndustryCompanyActivity.class)), "Nova Robotics");
        View reports = start(IndustryReportActivity.class, withBaseInfo(IndustryReportActivity.class));
        click(reports, "人工智能行业研究报告");
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The PDF screen receives the report's title under the "name" extra.
        assertStarted(PdfViewActivity.class, "name", "人工智能行业研究报告");
    }

    /** Active investors and one investor's fundings; industry news; recommended tags. */
    @Test
    public void investorsNewsAndTags() {
        View investors = start(IndustryInvestorActivity.class, withBaseInfo(IndustryInvestorActivity.class));
        click(investors, "远山资本");
        // Opening an investor starts its active-investor screen, whose fundings must show a known
        // company.
        ActiveInvestorActivity active = StubServerRule.startNext();
        waitText(active.getWindow().getDecorView(), "Nova Robotics");
        View news = start(IndustryNewsActivity.class, withBaseInfo(IndustryNewsActivity.class));
        click(news, "人工智能行业观察：北辰机器人");
        assertStarted(WebViewActivity.class, "newsLink", "n010");
        View tags = start(IndustryTagsActivity.class, withBaseInfo(IndustryTagsActivity.class));
        click(tags, "集成电路");
        assertStarted(IndustryDetailActivity.class, "code", "ind004");
    }

    /** The tag search counts the tag's companies; a region picked in the drawer narrows them. */
    @Test
    public void filterDrawerNarrowsTagSearch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndustrySearchResultActivity.class).putExtra("tagName", "人工智能");
        IndustrySearchResultActivity search = Robolectric.buildActivity(IndustrySearchResultActivity.class, intent).setup().get();
        View root = search.getWindow().getDecorView();
        waitText(root, "共9条");
        View row = waitText(search.resultRecyclerView, "云川智能");
        // Shown and given a height, so the row is laid out and not only bound to the list.
        assertTrue(row.isShown() && row.getHeight() > 0);
        View filterIcon = search.navigationView.findViewById(R.id.right_view_item1_iv);
        // The filter icon may appear only later, so it is waited for before being clicked.
        waitFor(() -> filterIcon.getVisibility() == View.VISIBLE);
        filterIcon.performClick();
        // the drawer slides by computeScroll, which only drawing calls
        waitFor(() -> { search.drawerLayout.computeScroll(); return search.drawerLayout.isDrawerOpen(5); });
        click(root, "C轮");
        search.filterButton.performClick();
        // isDrawerVisible stays true while any part of the drawer shows, so this waits until the
        // drawer is fully closed.
        waitFor(() -> { search.drawerLayout.computeScroll(); return !search.drawerLayout.isDrawerVisible(5); });
        // Picking "C轮" leaves one company of the nine.
        waitText(root, "共1条");

        // a filter that leaves no company: the old rows give way to the empty state
        filterIcon.performClick();
        waitFor(() -> { search.drawerLayout.computeScroll(); return search.drawerLayout.isDrawerOpen(5); });
        click(root, "2015");
        search.filterButton.performClick();
        waitFor(() -> { search.drawerLayout.computeScroll(); return !search.drawerLayout.isDrawerVisible(5); });
        waitText(root, "共0条");
        // An empty result hides the list, so the old rows are not left shown.
        waitFor(() -> !search.resultRecyclerView.isShown());

        // reset: the rows are shown again
        filterIcon.performClick();
        waitFor(() -> { search.drawerLayout.computeScroll(); return search.drawerLayout.isDrawerOpen(5); });
        // Reset clears the picks, then the filter button applies the cleared filter.
        search.resetButton.performClick();
        search.filterButton.performClick();
        waitFor(() -> { search.drawerLayout.computeScroll(); return !search.drawerLayout.isDrawerVisible(5); });
        waitText(root, "共9条");
        View again = waitText(search.resultRecyclerView, "云川智能");
        assertTrue(again.isShown() && again.getHeight() > 0);
    }

    /** All industries A to Z; a row opens the industry detail. */
    @Test
    public void allIndustriesOpenDetail() {
        View root = start(ContactListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContactListActivity.class));
        // The header count confirms the list loaded before a row is clicked.
        waitText(root, "8个热门领域");
        click(root, "教育");
        assertStarted(IndustryDetailActivity.class, "code", "ind007");
    }
}
