/*
 * Checks three reading libraries, each opened through Home.open and compared with the stub
 * server's own reply to the route it reads. Tabbed screens keep their pages in a list on the
 * activity, and tab() reaches a page's list through its view, so the ViewPager is moved to a page
 * before its list is read. Each test ends by opening the first row and checking the started screen
 * and the extra it carries.
 */
package com.calderex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calderex.R;
import com.calderex.StubServerRule;
import com.calderex.module.h5.WebViewActivity;
import com.calderex.module.home.activity.NewsLibActivity;
import com.calderex.module.home.activity.PdfViewActivity;
import com.calderex.module.home.activity.ProspectusLibActivity;
import com.calderex.module.home.activity.YanbaoLibActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** The reading libraries of the Home menu: research reports, news and prospectuses. */
@RunWith(RobolectricTestRunner.class)
public class ReadingLibsTest {
    @Rule
    public StubServerRule rule = new StubServerRule();

    /**
     * Needs the fragment's view to exist; getView() is null for a page not yet created, which is
     * why setCurrentItem runs first.
     */
    private static RecyclerView tab(Fragment page) {
        return page.getView().findViewById(R.id.recycler_view);
    }

    /** 星河研报: five tabs by type; the 月报 tab lists monthly reports only; a row opens the report page. */
    @Test
    public void researchTabsByTypeAndOpenReport() {
        YanbaoLibActivity lib = Home.open(rule, 7);
        assertEquals(5, lib.viewPager.getAdapter().getCount());
        // Tab index 2 is the one matched below against the route asked with type 2.
        lib.viewPager.setCurrentItem(2);
        RecyclerView monthly = tab(lib.reportFragments.get(2));
        int total = ((Number) Home.ask(rule, "research/list", Map.of("type", 2)).get("total")).intValue();
        // A first page holds at most 20 rows: a total of 7 gives 7 rows, a total of 45 gives 20.
        Home.await(() -> monthly.getAdapter().getItemCount() == Math.min(total, 20));
        for (int i = 0; i < monthly.getAdapter().getItemCount(); i++) {
            // Each row's first text is its title, so every title on the page must carry "月报".
            assertTrue(Home.texts(Home.row(monthly, i)).get(0).contains("月报"));
        }
        Home.row(monthly, 0).performClick();
        Intent next = Home.next();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("rhino_yanbao_detail", next.getStringExtra("type"));
    }

    /** 新闻库: the latest news, newest first; a row opens the news page. */
    @Test
    public void newsLibraryListsLatestAndOpensNews() {
        NewsLibActivity lib = Home.open(rule, 5);
        Home.await(() -> lib.newsList.size() == 20);
        List<Map<String, Object>> latest = (List) Home.ask(rule, "news/latest", Map.of()).get("list");
        // Matching the first title against the server's first entry checks that the reply's order
        // is kept.
        assertEquals(latest.get(0).get("title"), lib.newsList.get(0).get("title"));
        Home.row(lib.recyclerView, 0).performClick();
        Intent next = Home.next();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // The news page receives the item's newsId under the "newsLink" key.
        assertEquals(latest.get(0).get("newsId"), next.getStringExtra("newsLink"));
    }

    /** 招股书: A-share and HK tabs; a prospectus opens as a file in the PDF screen. */
    @Test
    public void prospectusTabsAndOpenFile() {
        ProspectusLibActivity lib = Home.open(rule, 6);
        lib.viewPager.setCurrentItem(1);
        // Tab index 1 is the HK list, read from the fragments list at the same index.
        RecyclerView hk = tab(lib.fragments.get(1));
        int total = ((Number) Home.ask(rule, "prospectus/hk/ids", Map.of()).get("total")).intValue();
        Home.await(() -> hk.getAdapter().getItemCount() == Math.min(total, 20));
        assertTrue(Home.texts(Home.row(hk, 0)).get(0).contains("招股章程"));
        Home.row(hk, 0).performClick();
        Intent next = Home.next();
        assertEquals(PdfViewActivity.class.getName(), next.getComponent().getClassName());
        // The URL must end in a path of the form /file/report/p<digits>/p<digits>.pdf.
        assertTrue(next.getStringExtra("url").matches(".*/file/report/p\\d+/p\\d+\\.pdf"));
    }
}
