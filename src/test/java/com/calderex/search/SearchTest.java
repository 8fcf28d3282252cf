/*
 * Robolectric tests of search: the home search screen with hot words, industries, history and
 * suggestions; the result screen's tabs; paged news results; the empty state; and tag search.
 * Helpers find views by their shown text, walking the view tree and advancing the main looper 50
 * ms on each call. click waits for a text and then clicks its nearest ancestor that has a click
 * listener, and next takes the next started activity and checks its class. Expected counts come
 * from the stub server's own search route through total, and expected names, ids and briefs from
 * its records, so the assertions follow the seeded data.
 */
package com.calderex.search;

import static com.calderex.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.calderex.MainActivity;
import com.calderex.R;
import com.calderex.StubServerRule;
import com.calderex.module.h5.WebViewActivity;
import com.calderex.module.home.activity.CompanyNativeDetailActivity;
import com.calderex.module.home.activity.PdfViewActivity;
import com.calderex.module.home.activity.SearchAllResultActivity;
import com.calderex.module.home.activity.SearchBaseFragment;
import com.calderex.module.home.activity.TagSearchResultActivity;
import com.calderex.module.home.activity.SearchHistoryActivity;
import com.calderex.module.industry.activity.IndustryDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class SearchTest {
    @Rule
    public StubServerRule rule = new StubServerRule();

    @Test
    public void homeSearchShowsHotWordsIndustriesHistoryAndSuggestions() {
        rule.logIn();
        // History is one string with entries joined by "_"; new keywords go in front, as the
        // result test shows.
        SPUtils.getInstance().put("SEARCH_HISTORY_LIST", "旧词_区块链");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.et_search_title).performClick();
        SearchHistoryActivity search = StubServerRule.startNext();
        waitFor(() -> find(search.recyclerView, "集成电路") != null);
        assertNotNull(find(search.recyclerView, "星海热搜"));
        click(search.recyclerView, "集成电路");
        // Clicking an industry opens IndustryDetailActivity with the industry's code.
        assertEquals("ind004", next(IndustryDetailActivity.class).getStringExtra("code"));
        click(search.recyclerView, "区块链");
        assertSearch("区块链");
        // a deleted entry stays gone when the history is bound again
        ((View) find(search.recyclerView, "旧词").getParent()).findViewById(R.id.delete_history_img).performClick();
        // Rebinding the list and ticking the clock checks that the deletion was saved and not just
        // hidden.
        search.recyclerView.getAdapter().notifyDataSetChanged();
        tick();
        assertNull(find(search.recyclerView, "旧词"));
        assertNotNull(find(search.recyclerView, "区块链"));
        click(search.recyclerView, "清空搜索历史");
        // Clearing the history leaves an empty string in the preference, not a missing key.
        assertEquals("", SPUtils.getInstance().getString("SEARCH_HISTORY_LIST"));
        waitFor(() -> find(search.recyclerView, "搜索历史") == null);

        // Typing produces suggestions; clicking one starts a search with the suggestion's text.
        search.searchEditText.setText("智能");
        waitFor(() -> find(search.recyclerView, "云川智能") != null);
        click(search.recyclerView, "人工智能");
        assertSearch("人工智能");
        // the search bar now holds the tag, and its suggestions replace the last ones
        waitFor(() -> find(search.recyclerView, "云川智能") == null);
        assertNull(find(search.recyclerView, "星海热搜"));
        // With the bar emptied, the shown words still start searches with their own text.
        search.searchEditText.setText("");
        click(search.recyclerView, "芯片");
        assertSearch("芯片");
        click(search.recyclerView, "启明芯片");
        assertSearch("启明芯片");
        search.searchEditText.setText("储能");
        // The keyboard's search action submits the typed text.
        search.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertSearch("储能");
    }

    @Test
    public void resultTabsSearchEachKindSwitchTabsTrackAndOpenDetails() {
        rule.logIn();
        SPUtils.getInstance().put("SEARCH_HISTORY_LIST", "旧词");
        SearchAllResultActivity result = startResults("人工智能");
        // Opening the results adds the keyword to the front of the history: the seeded entry
        // becomes the second one after the keyword.
        assertEquals("人工智能_旧词", SPUtils.getInstance().getString("SEARCH_HISTORY_LIST"));
        View all = result.fragments.get(0).getView();
        waitFor(() -> find(all, "人工智能行业研究报告") != null);
        // The all tab's link shows the company total that the server's search route gives for this
        // keyword.
        assertNotNull(find(all, "查看全部" + total("company", "人工智能") + "条"));
        click(all, "云川智能");
        assertEquals("c001", next(CompanyNativeDetailActivity.class).getStringExtra("code"));

        // These section labels in the all tab switch the pager: news is page 4, industries 3,
        // reports 5 and companies 1.
        click(all, "资讯");
        waitFor(() -> result.viewPager.getCurrentItem() == 4);
        click(result.fragments.get(4).getView(), "人工智能行业观察：北辰机器人");
        assertEquals("n010", next(WebViewActivity.class).getStringExtra("newsLink"));
        click(all, "赛道");
        waitFor(() -> result.viewPager.getCurrentItem() == 3);
        click(result.fragments.get(3).getView(), "人工智能");
        assertEquals("ind001", next(IndustryDetailActivity.class).getStringExtra("code"));
        click(all, "报告");
        waitFor(() -> result.viewPager.getCurrentItem() == 5);
        click(result.fragments.get(5).getView(), "人工智能行业研究报告");
        // The PDF screen starts asynchronously, so the wait peeks at the queue without taking the
        // intent.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertTrue(next(PdfViewActivity.class).getStringExtra("url").endsWith("/file/report/r001/r001.pdf"));

        click(all, "公司");
        waitFor(() -> result.viewPager.getCurrentItem() == 1);
        View companies = result.fragments.get(1).getView();
        waitFor(() -> find(companies, "云川智能") != null);
        View row = find(companies, "云川智能");
        // The loop climbs to the row's own view, the RecyclerView's direct child, so that row's
        // track button is found.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.btn_track).performClick();
        // Tracking is written to the server's user record asynchronously; its list, turned into
        // text, must then contain c001.
        waitFor(() -> String.valueOf(rule.server.find("users", "userId", 1).get("trackedCompanies")).contains("c001"));
        click(companies, "云川智能");
        assertEquals("c001", next(CompanyNativeDetailActivity.class).getStringExtra("code"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void newsTabLoadsMoreWithEachHitsHighlight() {
        rule.logIn();
        SearchAllResultActivity result = startResults("摘要");
        click(result.fragments.get(0).getView(), "资讯");
        SearchBaseFragment news = result.fragments.get(4);
        // tick always returns true, so putting it first makes each poll move the clock. The first
        // page holds 20 items, and autoLoadMore then loads pages until the count reaches the
        // server's news total.
        waitFor(() -> tick() && news.dataArr != null && news.dataArr.size() == 20);
        waitFor(() -> tick() && news.refreshLayout.autoLoadMore());
        waitFor(() -> tick() && news.dataArr.size() == ((Number) total("news", "摘要")).intValue());
        for (Object row : news.dataArr) {
            Map<String, Object> item = (Map<String, Object>) row;
            String brief = String.valueOf(rule.server.find("news", "id", item.get("newsId")).get("brief"));
            // Each hit's content is its brief with spaces removed and "..." added; a brief "a b"
            // becomes "ab...".
            assertEquals(brief.replace(" ", "") + "...", item.get("content"));
        }
    }

    @Test
    public void searchWithoutHitsShowsEmptyStatus() {
        rule.logIn();
        SearchAllResultActivity result = startResults("无此结果");
        waitFor(() -> find(result.fragments.get(0).getView(), "暂无数据") != null);
        // Switching to page 1 makes the company tab shown, so its empty text can be found.
        result.viewPager.setCurrentItem(1);
        waitFor(() -> find(result.fragments.get(1).getView(), "暂无数据") != null);
    }

    @Test
    public void tagSearchListsCompaniesWithTheTag() {
        // a level-2 tag, as a company detail's tag row opens it
        rule.logIn();
        // The tag comes in the searchTitle extra; the list must include companies with the tag and
        // leave out one without it.
        TagSearchResultActivity tags = Robolectric.buildActivity(TagSearchResultActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), TagSearchResultActivity.class).putExtra("searchTitle", "人工智能应用")).setup().get();
        View list = tags.findViewById(R.id.result_recycler_view);
        waitFor(() -> find(list, "北辰机器人") != null);
        assertNull(find(list, "星河生物"));
        click(list, "云川智能");
        assertEquals("c001", next(CompanyNativeDetailActivity.class).getStringExtra("code"));
    }

    private static SearchAllResultActivity startResults(String keyword) {
        // The keyword goes in the searchTag extra, which is also what assertSearch reads back from
        // started searches.
        return Robolectric.buildActivity(SearchAllResultActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), SearchAllResultActivity.class).putExtra("searchTag", keyword)).setup().get();
    }

    @SuppressWarnings("unchecked")
    private Object total(String kind, String keyword) {
        // The stub server's search/page route is called directly, with the keyword under "input"
        // in a mutable copy of the map, and the total is read from data under the given kind.
        Map<String, Object> data = (Map<String, Object>) rule.server.routes.get("search/page")
                .apply(new HashMap<>(Map.of("input", keyword)), null).get("data");
        return ((Map<String, Object>) data.get(kind)).get("total");
    }

    private static void assertSearch(String keyword) {
        assertEquals(keyword, next(SearchAllResultActivity.class).getStringExtra("searchTag"));
    }

    static Intent next(Class<?> screen) {
        // The intent is taken off the queue, so each call checks the next started screen in turn.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The shown TextView under root whose text is text, or null. */
    static TextView find(View root, String text) {
        // Every call, including each recursive one, advances the clock 50 ms before looking.
        tick();
        // isShown is false when the view or any of its ancestors is not visible, so hidden copies
        // of a text are skipped.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            // The search is depth-first in child order, so the first match found is returned.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets 50 ms of the app's time pass (delayed posts and animations of the refresh layouts run). */
    static boolean tick() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        // Returning true lets tick sit at the start of an && condition so that each poll moves the
        // clock.
        return true;
    }

    /** Waits for the text under root to show, then clicks it or its nearest ancestor that listens to clicks. */
    static void click(View root, String text) {
        waitFor(() -> find(root, text) != null);
        View view = find(root, text);
        // Texts are often labels inside a row whose listener is set on the row or on a container,
        // so the loop climbs until it finds a view that has a listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // idle runs the work the click posted without moving the clock on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
