/*
 * Shows prospectuses in two swipeable tabs, one per entry of tabTitles. Each tab holds a
 * ProspestusFragment created with its tab index, and TabPagerAdapter serves those fragments by
 * position. SlidingTabLayout is bound to the ViewPager so that the tab strip and the pages move
 * together.
 */
package com.calderex.module.home.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.calderex.R;
import com.calderex.base.CommonNavActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Prospectus library (招股书): one ProspestusFragment per tab; the tab position is the fragment's
 * index.
 */
public class ProspectusLibActivity extends CommonNavActivity {

    public ViewPager viewPager;
    public SlidingTabLayout tabLayout;
    /**
     * Built once in initViews and shared with TabPagerAdapter, which reads the same list.
     */
    public List<ProspestusFragment> fragments = new ArrayList<>();
    public String[] tabTitles = {"A股", "港股"};

    @Override
    public int getLayoutId() {
        return R.layout.activity_yanbao;
    }

    @Override
    public void initViews() {
        setNavigationTitle("招股书");

        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        // The fragment count follows tabTitles, so adding a title adds a tab whose fragment gets
        // the next index.
        for (int i = 0; i < tabTitles.length; i++) {
            fragments.add(ProspestusFragment.newInstance(i));
        }
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments));
        // A limit equal to the page count keeps every tab's fragment alive, so switching tabs does
        // not reload them.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setViewPager(viewPager, tabTitles);
        viewPager.setCurrentItem(0);
        tabLayout.setCurrentTab(0);
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {
        public List<ProspestusFragment> fragments;

        public TabPagerAdapter(FragmentManager fm, List<ProspestusFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
