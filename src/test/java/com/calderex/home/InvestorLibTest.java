/*
 * Checks the investor library's first page, its load-more, its stage filter and its row tap
 * against the stub server. Row 0 of investorList is a header, so every count is one more than the
 * investors shown and the first investor sits at index 1. Expected totals come from asking the
 * same route with the same filters the screen uses.
 */
package com.calderex.home;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.calderex.R;
import com.calderex.StubServerRule;
import com.calderex.module.home.activity.InvestorLibActivity;
import com.calderex.module.home.activity.InvestorNativeDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class InvestorLibTest {
    @Rule
    public StubServerRule rule = new StubServerRule();

    /** Total header and 20 investors; load-more appends the rest without skipping one; a stage filter narrows; a row opens the investor. */
    @Test
    public void investorsPageFilterAndOpenInvestor() {
        InvestorLibActivity lib = Home.open(rule, 2);
        // 21 is the header plus a first page of 20 investors; the four filter groups must be
        // loaded before the drawer is used.
        Home.await(() -> lib.investorList.size() == 21 && lib.filterGroups.size() == 4);
        int total = ((Number) Home.ask(rule, "investor/lib", Map.of("domestic", true)).get("total")).intValue();
        Home.settle(lib);
        // autoLoadMore is polled until it reports true, which starts the next page.
        Home.await(lib.refreshLayout::autoLoadMore);
        Home.await(() -> lib.investorList.size() == 1 + total);
        // If load-more skipped or repeated a row, the number of distinct codes collected here
        // would differ from total.
        Set<Object> codes = new HashSet<>();
        for (Map row : lib.investorList.subList(1, lib.investorList.size())) {
            codes.add(row.get("code"));
        }
        assertEquals(total, codes.size());

        int stage = ((Number) Home.ask(rule, "investor/lib", Map.of("domestic", true, "investor_stage_stage", 1)).get("total")).intValue();
        lib.navigationView.findViewById(R.id.right_view_item1_iv).performClick();
        Home.settle(lib);
        // The drawer is opened, "种子期" is picked in filter group 0, and the same icon is clicked
        // again to apply the pick.
        Home.row(lib.filterRecyclerView, Home.find(lib.filterRecyclerView, 0, "种子期")).performClick();
        lib.navigationView.findViewById(R.id.right_view_item1_iv).performClick();
        Home.settle(lib);
        // Only the first page shows, so 35 matches give 1 + 20 = 21 rows, while 7 matches give 8.
        Home.await(() -> lib.investorList.size() == 1 + Math.min(stage, 20));

        Home.row(lib.recyclerView, 1).performClick();
        Intent next = Home.next();
        assertEquals(InvestorNativeDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(lib.investorList.get(1).get("code"), next.getStringExtra("code"));
    }
}
