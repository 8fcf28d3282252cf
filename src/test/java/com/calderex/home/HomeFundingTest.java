/*
 * Checks the today's-funding block of the Home page: three tab fragments under one pager, with one
 * count label shared by all tabs. The counts and the company list are asked once from the stub
 * route with a limit of 100. They are then compared with the label as tabs switch, including a
 * late answer from a tab that is no longer shown. The test ends with load-more paging on the
 * domestic tab and a row opening the company detail.
 */
package com.calderex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Gravity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calderex.R;
import com.calderex.StubServerRule;
import com.calderex.module.home.activity.CompanyNativeDetailActivity;
import com.calderex.module.home.activity.FundingEventFragment;
import com.calderex.module.home.activity.HomeFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeFundingTest {
    @Rule
    public StubServerRule rule = new StubServerRule();

    /** Today's events: three tabs, the counts label per tab, load-more paging, a row opens the company. */
    @Test
    @SuppressWarnings("unchecked")
    public void todaysFundingTabsCountPageAndOpenCompany() {
        HomeFragment home = Home.start(rule);
        // The child fragment manager is expected to hold just the three tab fragments, so it is
        // cast as a list of them.
        List<FundingEventFragment> tabs = (List) home.getChildFragmentManager().getFragments();
        assertEquals(3, tabs.size());
        RecyclerView domestic = tabs.get(0).getView().findViewById(R.id.recycler_view);
        Home.await(() -> domestic.getAdapter().getItemCount() == 20);

        // One answer with limit 100 supplies both label counts and the full domestic list used for
        // paging below.
        Map<String, Object> vo = (Map<String, Object>) Home.ask(rule, "funding/today", Map.of("type", 1, "start", 0, "limit", 100)).get("person_HomeTodayFundingVO");
        ViewPager pager = home.getView().findViewById(R.id.vp_collect);
        TextView count = home.getView().findViewById(R.id.funding_count_tv);
        pager.setCurrentItem(1);
        // The label reads 今日, then the count of the visible tab, then 起.
        Home.await(() -> ("今日" + vo.get("countOtherToday") + "起").equals(count.getText().toString()));
        // the foreign page has answered too, so that its report comes before the switch back
        Home.await(() -> ((RecyclerView) tabs.get(1).getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 0);
        pager.setCurrentItem(0);
        Home.await(() -> ("今日" + vo.get("countChinaToday") + "起").equals(count.getText().toString()));
        // the IPO page answers after the switch back: the label stays on the visible tab's count
        pager.setCurrentItem(2);
        // Switching to tab 2 and straight back means its answer arrives while tab 0 is shown; that
        // is the case the label check below covers.
        pager.setCurrentItem(0);
        Home.await(() -> ((RecyclerView) tabs.get(2).getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 0);
        Home.settle(home.getActivity());
        assertEquals("今日" + vo.get("countChinaToday") + "起", count.getText().toString());

        List<Map<String, Object>> all = (List<Map<String, Object>>) vo.get("homeCompanyList");
        Home.settle(home.getActivity());
        // autoLoadMore serves as the condition and is retried until the layout accepts the load.
        Home.await(((SmartRefreshLayout) tabs.get(0).getView().findViewById(R.id.refresh_layout))::autoLoadMore);
        // The second page brings the total to at most 40, capped by the answer's list size.
        Home.await(() -> domestic.getAdapter().getItemCount() == Math.min(40, all.size()));
        // Position 20 is the first row of the second page, and it must show entry 20 of the
        // route's list, so paging keeps the server order.
        assertTrue(Home.texts(Home.row(domestic, 20)).contains(all.get(20).get("name")));

        Home.row(domestic, 20).performClick();
        Intent next = Home.next();
        assertEquals(CompanyNativeDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(all.get(20).get("code"), next.getStringExtra("code"));
    }
}
