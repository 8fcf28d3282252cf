/*
 * Hosts five report-category tabs, each backed by a YanBaoTypeFragment created from its tab index.
 * setupViewPager builds the fragments, hands them to TabPagerAdapter and binds the sliding tab
 * strip to the pager. setupNavigation titles the screen 蓝鲸研报 and sends back presses to
 * onBackPressed.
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

public class YanbaoLibActivity extends CommonNavActivity {

    public ViewPager viewPager;
    public YanbaoLibActivity.TabPagerAdapter pagerAdapter;
    public List<YanBaoTypeFragment> reportFragments = new ArrayList();
    public SlidingTabLayout tabLayout;
    /**
     * Titles and fragments pair by index: the title at index i labels the fragment made by
     * newInstance(i), from 0 全部 (all) to 4 其他 (other).
     */
    public String[] tabTitles = {"全部", "周报", "月报", "谍报", "其他"};

    @Override
    public int getLayoutId() {
        return R.layout.activity_yanbao;
    }

    @Override
    public void initViews() {
        setupViewPager();
        setupNavigation();
    }

    public final void setupNavigation() {
        NavigationView navigationView = getNavigationView();
        navigationView.setTitleView("蓝鲸研报");

        navigationView.setClickCallBack(new NavigationView.NavigationClickCallback() {
            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onBackClick() {
                onBackPressed();
            }
        });
    }

    public final void setupViewPager() {
        this.tabLayout = (SlidingTabLayout)this.findViewById(R.id.tab_layout);
        this.viewPager = (ViewPager)this.findViewById(R.id.view_pager);

        for (int i = 0;i < this.tabTitles.length;i++) {
            YanBaoTypeFragment fragment = YanBaoTypeFragment.newInstance(i);
            reportFragments.add(fragment);
        }

        this.pagerAdapter = new YanbaoLibActivity.TabPagerAdapter(this.getSupportFragmentManager(), this.reportFragments);
        this.viewPager.setAdapter(this.pagerAdapter);
        // With the offscreen limit equal to the fragment count (5), all pages are kept alive while
        // swiping between tabs.
        this.viewPager.setOffscreenPageLimit(this.reportFragments.size());
        // This must follow setAdapter, because the tab strip is built from the pager's pages and
        // is labelled with these titles.
        this.tabLayout.setViewPager(this.viewPager, this.tabTitles);
        this.viewPager.setCurrentItem(0);
        this.tabLayout.setCurrentTab(0);
    }

    /**
     * Serves the prebuilt fragment list that it shares with the activity, instead of creating
     * fragments in getItem; a null list gives a count of 0.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        public List<YanBaoTypeFragment> fragments = null;

        public TabPagerAdapter(FragmentManager fm, List<YanBaoTypeFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return this.fragments == null ? 0 : this.fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }
    }
}
