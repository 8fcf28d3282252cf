/*
 * Shows an investor's investment events in three swipeable tabs. initViews reads "investorId" from
 * the launching intent, sets the title and back action, and builds one InvestorEventFragment per
 * tab title, passing the tab index and the investor id. The fragments are kept in a list shared
 * with InvestorEventPagerAdapter, and the tab strip is bound to the pager with the same titles.
 * The tabs are All, Disclosed events and Undisclosed events, in that index order.
 */
package com.calderex.module.home.activity;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.calderex.R;
import com.calderex.base.CommonNavActivity;
import com.calderex.widget.nav.NavigationView;

import java.util.ArrayList;
import java.util.List;

public class InvestorEventActivity extends CommonNavActivity {

    private NavigationView navigationView;
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;

    private String[] tabTitles = {"全部", "已公开事件", "未公开事件"};
    private List fragments = new ArrayList();
    private InvestorEventPagerAdapter pagerAdapter = null;

    /**
     * Stays 0 when the launching intent has no "investorId" extra.
     */
    private int investorId = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_investor_event;
    }

    @Override
    public void initViews() {
        investorId = getIntent().getIntExtra("investorId", 0);

        setupNavigation();
        setupPager();
    }

    private void setupNavigation() {
        navigationView = getNavigationView();
        navigationView.setTitleView("投资事件");
        navigationView.setClickCallBack(new NavigationView.NavigationClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick(View view) {

            }
        });
    }

    private void setupPager() {
        tabLayout = (SlidingTabLayout) findViewById(R.id.stlayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        for (int i = 0; i < tabTitles.length; i++) {
            // The index i passed to each fragment matches the position of its title in tabTitles,
            // so fragment 0 is the "all" tab.
            fragments.add(InvestorEventFragment.newInstance(i, investorId));
        }

        pagerAdapter = new InvestorEventPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 keeps every page alive when swiping, so switching tabs does not rebuild a
        // fragment.
        viewPager.setOffscreenPageLimit(fragments.size());

        // Each title in tabTitles labels the page at the same position, so the two must have the
        // same count.
        tabLayout.setViewPager(viewPager, tabTitles);
        tabLayout.setCurrentTab(0);
    }

    public class InvestorEventPagerAdapter extends FragmentPagerAdapter {

        /**
         * Holds the same list object the activity fills, not a copy.
         */
        List fragments = null;

        public InvestorEventPagerAdapter(FragmentManager fm, List fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        @Override
        public int getCount() {
            // Guards against a null list by reporting zero pages.
            return null == fragments ? 0 : fragments.size();
        }
    }
}
