/*
 * Covers the two company library screens opened from Home menu items 1 and 8. Each test waits for
 * the first page of 20 rows and the six filter groups. It then picks a filter and checks that
 * every remaining row matches it. The domestic test also checks load-more paging against a total
 * asked directly from the stub route, and that a row opens the company detail with its code.
 */
package com.calderex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Gravity;

import androidx.recyclerview.widget.RecyclerView;

import com.calderex.R;
import com.calderex.StubServerRule;
import com.calderex.module.home.activity.CompanyLibActivity;
import com.calderex.module.home.activity.CompanyNativeDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CompanyLibTest {
    @Rule
    public StubServerRule rule = new StubServerRule();

    /** Domestic library: pages of 20 up to the total, a round from the filter drawer narrows it, a row opens the company. */
    @Test
    public void domesticLibraryPagesFiltersAndOpensCompany() {
        CompanyLibActivity lib = Home.open(rule, 1);
        Home.await(() -> lib.resultList.size() == 20 && lib.filterGroups.size() == 6);
        // The total comes from the stub route with regions 1 to 4 and caps the second page; for
        // example, a total of 33 means 33 rows are expected, not 40.
        int total = ((Number) Home.ask(rule, "company/lib", Map.of("corporate_regionIds", List.of(1, 2, 3, 4))).get("total")).intValue();
        Home.settle(lib);
        // autoLoadMore serves as the condition, so this retries until the refresh layout accepts
        // the load.
        Home.await(lib.refreshLayout::autoLoadMore);
        Home.await(() -> lib.resultList.size() == Math.min(40, total));
        // Either the layout is in a footer state or fewer than 40 rows show that the list ran out.
        assertTrue(lib.refreshLayout.getState().isFooter || lib.resultList.size() < 40);

        // The same toolbar icon opens the drawer here and applies the choice when clicked again
        // after the filter row.
        lib.navigationView.findViewById(R.id.right_view_item1_iv).performClick();
        Home.settle(lib);
        assertTrue(lib.drawerLayout.isDrawerOpen(Gravity.RIGHT));
        RecyclerView filters = lib.filterRecyclerView;
        Home.row(filters, Home.find(filters, 0, "B轮")).performClick();
        lib.navigationView.findViewById(R.id.right_view_item1_iv).performClick();
        Home.settle(lib);
        // A non-empty result below 20 rows shows that the round filter narrowed the list.
        Home.await(() -> !lib.resultList.isEmpty() && lib.resultList.size() < 20);
        for (Map row : lib.resultList) {
            // Picking B轮 also admits B+轮 rows, so both names pass.
            assertTrue(List.of("B轮", "B+轮").contains(row.get("roundName")));
        }

        Home.row(lib.recyclerView, 0).performClick();
        Intent next = Home.next();
        assertEquals(CompanyNativeDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(lib.resultList.get(0).get("code"), next.getStringExtra("code"));
    }

    /** Abroad library: only companies abroad; the first region of the drawer (a country) narrows the list. */
    @Test
    public void abroadLibraryListsAbroadAndFiltersByRegion() {
        CompanyLibActivity lib = Home.open(rule, 8);
        Home.await(() -> lib.resultList.size() == 20 && lib.filterGroups.size() == 6);
        for (Map row : lib.resultList) {
            // The abroad flag is compared as Boolean true, so a missing or false value fails.
            assertEquals(true, row.get("abroad"));
        }
        RecyclerView filters = lib.filterRecyclerView;
        Home.row(filters, Home.find(filters, 0, "美国")).performClick();
        Home.settle(lib);
        // Here the region choice takes effect through a refresh of the list, not through the
        // drawer icon.
        lib.refreshLayout.autoRefresh();
        Home.await(() -> !lib.resultList.isEmpty() && lib.resultList.size() < 20);
        for (Map row : lib.resultList) {
            assertEquals("美国", row.get("location"));
        }
    }
}
