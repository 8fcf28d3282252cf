/*
 * Hosts the result pages for one search term across six tabs, each a SearchBaseFragment that gets
 * the term under the Bundle key searchTitle. initViews sets up the title bar, records the term in
 * the stored search history, builds the fragments in tab order, and wires them to the ViewPager
 * and the SlidingTabLayout. Other screens can switch tabs by sending a local broadcast with action
 * change_the_search_result_page and an int page extra. The receiver is registered in initViews and
 * removed in onDestroy. Every control in the title bar only closes this screen.
 */
package com.calderex.module.home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.blankj.utilcode.util.SPUtils;
import com.calderex.module.home.activity.SearchAllFragment;
import com.calderex.module.home.activity.SearchCompanyFragment;
import com.calderex.module.home.activity.SearchInvestorFragment;
import com.calderex.module.home.activity.SearchNewsFragment;
import com.calderex.module.home.activity.SearchReportFragment;
import com.calderex.module.home.activity.SearchBaseFragment;
import com.calderex.module.home.activity.SearchIndustryFragment;

import com.flyco.tablayout.SlidingTabLayout;
import com.calderex.R;
import com.calderex.base.CommonNavActivity;
import com.calderex.widget.nav.NavigationView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchAllResultActivity extends CommonNavActivity {

    //fragment
    public List<SearchBaseFragment> fragments = new ArrayList<>();
    public SlidingTabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Titles are paired with fragments by index, so this order must match the order the fragments
     * are added in initViews; broadcast page numbers use the same indices.
     */
    public String[] tabTitles = new String[]{"全部", "公司", "机构", "赛道", "资讯", "报告"};
    public String searchTag;//搜索关键字

    public ImageView backButton;
    public Button searchButton;

    public EditText searchEdit;

    public NavigationView nav;

    public LocalBroadcastManager broadcastManager;

    public TabPagerAdapter pagerAdapter;


    public BroadcastReceiver pageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // page defaults to 0, the first tab, when the extra is missing.
            int page = intent.getIntExtra("page", 0);

            // The switch is posted to the current thread's looper so it runs after onReceive
            // returns; both the pager and the tab strip are moved so they stay in step.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(page);
                    tabLayout.setCurrentTab(page);
                }
            });
        }
    };


    @Override
    public int getLayoutId() {
        return R.layout.activity_search_all_result;
    }

    @Override
    public void initViews() {

        initTitleBar();

        tabLayout = findViewById(R.id.tab_result);
        viewPager = findViewById(R.id.vp_result);

        // The intent must carry searchTag, because saveSearchHistory calls trim on it.
        searchTag = getIntent().getStringExtra("searchTag");

        MobclickAgent.onEvent(baseContext, "searchTotal_ID");
        searchEdit.setText(searchTag);

        saveSearchHistory(searchTag);

        // One Bundle instance is shared as the arguments of all six fragments.
        Bundle bundle = new Bundle();
        bundle.putSerializable("searchTitle", searchTag);

        SearchBaseFragment allResultFragment = new SearchAllFragment();
        allResultFragment.setArguments(bundle);
        SearchBaseFragment companyResultFragment = new SearchCompanyFragment();
        companyResultFragment.setArguments(bundle);
        SearchBaseFragment institutionResultFragment = new SearchInvestorFragment();
        institutionResultFragment.setArguments(bundle);
        SearchBaseFragment trackResultFragment = new SearchIndustryFragment();
        trackResultFragment.setArguments(bundle);
        SearchBaseFragment newsResultFragmen = new SearchNewsFragment();
        newsResultFragmen.setArguments(bundle);
        SearchBaseFragment reportResultFragment = new SearchReportFragment();
        reportResultFragment.setArguments(bundle);

        fragments.add(allResultFragment);
        fragments.add(companyResultFragment);
        fragments.add(institutionResultFragment);
        fragments.add(trackResultFragment);
        fragments.add(newsResultFragmen);
        fragments.add(reportResultFragment);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);

        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps every page alive once it is created, so switching
        // tabs does not rebuild it.
        viewPager.setOffscreenPageLimit(fragments.size());

        tabLayout.setViewPager(viewPager, tabTitles);

        viewPager.setCurrentItem(0);
        tabLayout.setCurrentTab(0);

        // Registered here; onDestroy needs broadcastManager to have been set by this call.
        registerPageReceiver();
    }

    public final void initTitleBar() {

        nav = getNavigationView();
        nav.initView();
        nav.getBackView().setVisibility(View.GONE);

        ConstraintLayout titleView = (ConstraintLayout) LayoutInflater.from(this).inflate(R.layout.layout_title_bar_search, null);
        LinearLayout searchBar = titleView.findViewById(R.id.ll_search);
        searchBar.setBackground(getDrawable(R.drawable.corner_solid_white));
        nav.setCustomTitleView(titleView);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        titleView.setLayoutParams(params);

        backButton = titleView.findViewById(R.id.iv_back);
        searchButton = titleView.findViewById(R.id.btn_search);
        ImageView clearButton = (ImageView) findViewById(R.id.clear_button);

        searchEdit = titleView.findViewById(R.id.et_search);
        // The box only shows the term; with focus disabled, a tap reaches the click listener
        // below, which closes the screen.
        searchEdit.setFocusable(false);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchAllResultActivity.this.onBackPressed();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchAllResultActivity.this.onBackPressed();
            }
        });

        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchAllResultActivity.this.onBackPressed();
            }
        });

    }

    public final void registerPageReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(baseContext);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("change_the_search_result_page");
        broadcastManager.registerReceiver(pageReceiver, intentFilter);
    }

    public final void saveSearchHistory(String keywords) {

        // Example: stored a_b with keyword c becomes c_a_b; with keyword a the list stays a_b, so
        // a repeated term is not moved to the front; with nothing stored, the result is just the
        // keyword.
        keywords = keywords.trim();
        List histories = new ArrayList();

        String historyListJson = SPUtils.getInstance().getString("SEARCH_HISTORY_LIST");
        if (historyListJson != null && !historyListJson.isEmpty()) {
            // Entries are split on underscores, so a term that itself contains one is read back as
            // separate entries.
            String[] arr = historyListJson.split("_");
            histories = new ArrayList<>(Arrays.asList(arr));

            if (!histories.contains(keywords)) {
                histories.add(0, keywords);
            }

        } else {
            histories.add(keywords);
        }
        String his = "";
        // Rejoins the entries with underscores, newest first, into the single stored string.
        for (int i = 0; i < histories.size(); i++) {
            if (his.equals("")) {
                his = histories.get(i).toString();
            } else {
                his = his + "_" + histories.get(i).toString();
            }
        }
        SPUtils.getInstance().put("SEARCH_HISTORY_LIST", his);
    }

    @Override
    public void onBackPressed() {
        // After the default handling, finish and overridePendingTransition(0, 0) close the screen
        // with no exit animation.
        super.onBackPressed();

        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in registerPageReceiver, so page broadcasts stop reaching
        // this activity once it is destroyed.
        broadcastManager.unregisterReceiver(pageReceiver);
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {


        public List<SearchBaseFragment> fragments = null;

        public TabPagerAdapter(FragmentManager fm, List<SearchBaseFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instances in tab order; getCount reports 0 when no list was
            // given.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            if (fragments == null) {
                return 0;
            } else {
                return fragments.size();
            }
        }
    }
}
