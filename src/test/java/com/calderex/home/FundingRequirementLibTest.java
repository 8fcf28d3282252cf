/*
 * Drives the funding-requirement library opened from Home menu item 0, which starts with 20
 * companies and three filter groups. It selects the company-provided source with a BP, expects the
 * empty state, and switches the BP choice to get rows back. Those rows are checked against a total
 * asked directly from the stub route. Reset then restores the first option of the first group and
 * a full page, and a row opens the company detail with its code.
 */
package com.calderex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Gravity;

import com.calderex.R;
import com.calderex.module.home.activity.CompanyNativeDetailActivity;
import com.calderex.module.home.activity.FundingRequirementLibActivity;
import com.calderex.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FundingRequirementLibTest {
    @Rule
    public StubServerRule rule = new StubServerRule();

    /** The source filter narrows the list, after an empty result too; reset brings back "全部"; a row opens the company. */
    @Test
    public void sourceFilterNarrowsResetRestoresAndRowOpensCompany() {
        FundingRequirementLibActivity lib = Home.open(rule, 0);
        Home.await(() -> lib.companies.size() == 20 && lib.filterGroups.size() == 3);
        // The expected total is asked with source 75050, an empty BP value and no tags; the final
        // check that it is below 20 makes the exact size comparison valid, because all matches fit
        // on one page.
        int expected = ((Number) Home.ask(rule, "funding-requirement/page",
                Map.of("funding_requirement_source", 75050, "funding_requirement_hasBP", "", "tag_names", List.of())).get("total")).intValue();
        Home.settle(lib);

        // 企业提供 with a BP matches nothing: the empty state; then without a BP the rows come back
        lib.navigationView.findViewById(R.id.right_view_item1_iv).performClick();
        Home.settle(lib);
        Home.row(lib.filterList, Home.find(lib.filterList, 0, "企业提供")).performClick();
        Home.row(lib.filterList, Home.find(lib.filterList, 0, "有")).performClick();
        lib.navigationView.findViewById(R.id.right_view_item1_iv).performClick();
        Home.settle(lib);
        // The empty state shows as the list view being hidden rather than as zero rows.
        Home.await(() -> !lib.listView.isShown());
        lib.navigationView.findViewById(R.id.right_view_item1_iv).performClick();
        Home.settle(lib);
        // The source choice is not clicked again, so only the BP choice changes between the two
        // rounds.
        Home.row(lib.filterList, Home.find(lib.filterList, 0, "无")).performClick();
        lib.navigationView.findViewById(R.id.right_view_item1_iv).performClick();
        Home.settle(lib);
        Home.await(() -> lib.companies.size() == expected && lib.listView.isShown());
        Home.settle(lib);
        // A child row with a non-zero height shows that the returning rows were actually laid out,
        // not just counted.
        assertTrue(lib.listView.getChildCount() > 0 && lib.listView.getChildAt(0).getHeight() > 0);

        lib.navigationView.findViewById(R.id.right_view_item1_iv).performClick();
        Home.settle(lib);
        lib.resetButton.performClick();
        // After reset, the first option of the first group is marked selected with the value 1.
        assertEquals(1, ((Map) ((List) lib.filterGroups.get(0).get("arr")).get(0)).get("selected"));
        lib.navigationView.findViewById(R.id.right_view_item1_iv).performClick();
        Home.settle(lib);
        Home.await(() -> lib.companies.size() == 20);

        Home.row(lib.listView, 0).performClick();
        Intent next = Home.next();
        assertEquals(CompanyNativeDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(lib.companies.get(0).get("companyCode"), next.getStringExtra("code"));
        assertTrue(expected < 20);
    }
}
