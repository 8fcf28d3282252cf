/*
 * Shows the user's saved items as five tabs. Each tab is a MyCollectionNewsFragment created with
 * its tab index, and all of them are held in one list. TabPagerAdapter serves that list to the
 * ViewPager, and the SlidingTabLayout is bound to the pager together with the title array.
 */
package com.calderex.module.my.activity;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.calderex.module.my.activity.MyCollectionNewsFragment;
import com.flyco.tablayout.SlidingTabLayout;
import com.calderex.R;
import com.calderex.base.CommonNavActivity;
import com.calderex.widget.nav.NavigationView;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionActivity extends CommonNavActivity {
    /**
     * The same list object is given to TabPagerAdapter, so both read the same fragments.
     */
    private List fragments = new ArrayList();
    private NavigationView navigationView;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;

    private String[] tabTitles = null;
    private TabPagerAdapter pagerAdapter = null;

    @Override
    public void initViews() {
        initNavigation();
        initTabs();
    }

    private void initNavigation(){
        navigationView = getNavigationView();
        navigationView.setTitleView("我的收藏");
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

    private void initTabs() {
        tabTitles  = new String[]{"公司","机构","行业","新闻","星河研报"};

        tabLayout = findViewById(R.id.sliding_tablayout);
        viewPager = findViewById(R.id.viewpager);

        // One fragment per title, in title order; fragment i receives index i, so index 0 belongs
        // to the first tab.
        for (int i = 0; i < tabTitles.length; i++) {
            fragments.add(MyCollectionNewsFragment.newInstance(i));
        }

        pagerAdapter = new MyCollectionActivity.TabPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // With the limit equal to the page count (5), every page stays loaded once created, so
        // switching tabs does not rebuild fragments.
        viewPager.setOffscreenPageLimit(fragments.size());

        // This must run after the adapter is set; the five titles line up with the five pages by
        // position.
        tabLayout.setViewPager(viewPager, tabTitles);
        tabLayout.setCurrentTab(0);
    }

    @Override
   public int getLayoutId() {
        return R.layout.activity_my_collection;
    }
    /**
     * Returns the shared fragments by position and reports 0 pages when the list is null.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        private List fragments = null;

        public TabPagerAdapter(FragmentManager fm, List fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }
    }
}
