/*
 * Builds the home screen from several parts: a collapsing header with a search field, a paged grid
 * of nine menu shortcuts with three page dots, and a tab bar over a ViewPager. The ViewPager holds
 * three FundingEventFragment pages created with indexes 1 to 3. Each page broadcasts the day's
 * counts locally; the receiver stores them in chain_count, other_count and ipo_count, and
 * refreshFundingCount shows the one matching curr_selected_item in the header label. initData
 * registers that receiver before the pages are created and onDestroy unregisters it. A compact
 * navigation bar with its own search field stays hidden until the header has scrolled nearly out
 * of view.
 */
package com.calderex.module.home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import com.google.android.material.appbar.AppBarLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.calderex.R;
import com.calderex.base.BaseFragment;
import com.calderex.widget.PagerLayout.PagerGridLayoutManager;
import com.calderex.widget.nav.NavigationView;
import com.umeng.analytics.MobclickAgent;
import com.blankj.utilcode.util.LogUtils;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SizeUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {

    private FrameLayout headbgViewLayout = null;
    private RecyclerView menuRecyclerView;
    private SlidingTabLayout titleTabLabout;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private AppBarLayout appBarLayout = null;
    /**
     * Shows "今日N起" for the visible tab; only refreshFundingCount writes it.
     */
    private TextView fundingCount_tv = null; // 融资事件数量提示文本
    private EditText seatchEditText;

    private MenuAdapter menuAdapter;

    private NavigationView nav;
    /**
     * Filled once in initUI and shared with PagerAdaper, which serves these same instances.
     */
    private List<FundingEventFragment> fragmentLists = new ArrayList<>();

    /**
     * Latest counts from the pages' broadcasts; each broadcast overwrites all three.
     */
    private int chain_count = 0, other_count = 0, ipo_count = 0; // 默认：今日0条

    /**
     * Header height, measured on the first global layout; it is 0 until then.
     */
    private int top_head_view_high = 0; // 上头的高度
    /**
     * Tab position from 0 to 2 that refreshFundingCount uses to choose which count to show.
     */
    private int curr_selected_item = 0; // 当前选中索引

    /**
     * menu
     */
    private static final String[] mTabTitle = new String[]{"国内融资", "国外", "IPO"};
    /**
     * Titles and icons are paired by position, so both arrays must keep the same length and order.
     * The menu click switch relies on the same positions.
     */
    private static final String mMenuTitle[] = new String[]{"在融项目", "公司库", "机构库", "赛道库", "报告库", "新闻库", "招股书", "星河研报", "海外公司库"};
    private static final int[] mMenuIcon = new int[]{R.mipmap.icon_rounding, R.mipmap.icon_company, R.mipmap.icon_institution, R.mipmap.icon_match, R.mipmap.icon_yanbao, R.mipmap.icon_news, R.mipmap.icon_zhaogushu, R.mipmap.icon_rhino_report, R.mipmap.icon_abraod};

    RelativeLayout nav_bg_layout;
    LocalBroadcastManager broadcastManager;

    @Override
    public void initData() {
        registerReceiverOfUpdateTheFundingEventCount();

        // Status bar takes the theme colour, with light mode turned off.
        BarUtils.setStatusBarColor(getActivity(), getResources().getColor(R.color.color_theme_ground, null));
        BarUtils.setStatusBarLightMode(getActivity(), false);

        initUI();
        initNav();
    }

    private void initUI() {
        titleTabLabout = mView.findViewById(R.id.home_title_tab);
        fundingCount_tv = mView.findViewById(R.id.funding_count_tv);

        viewPager = mView.findViewById(R.id.vp_collect);
        appBarLayout = mView.findViewById(R.id.app_bar_layout);
        headbgViewLayout = mView.findViewById(R.id.head_bg_frame_layout);
        // The header and the nav bar each have a search field, and both open the search screen
        // through onSearchClickListener.
        EditText editText = headbgViewLayout.findViewById(R.id.et_search_title);
        editText.setOnClickListener(onSearchClickListener);
        menuRecyclerView = mView.findViewById(R.id.menu_recyclerView);

        page_one_img = mView.findViewById(R.id.page_one_img);
        page_two_img = mView.findViewById(R.id.page_two_img);
        page_three_img = mView.findViewById(R.id.page_three_img);
        PagerGridLayoutManager pagerGridLayoutManager = new PagerGridLayoutManager(1, 4, 1);
        pagerGridLayoutManager.setLoop(true);

        pagerGridLayoutManager.setOnPageChangedListener(new PagerGridLayoutManager.OnPageChangedListener() {
            @Override
            public void onPageSelected(int pageIndex) {
                LogUtils.d("pageIndex=" + pageIndex);
                if (pageIndex == 0) {
                    page_one_img.setBackgroundResource(R.mipmap.page_selected);
                    page_two_img.setBackgroundResource(R.mipmap.page_unselected);
                    page_three_img.setBackgroundResource(R.mipmap.page_unselected);
                } else if (pageIndex == 1) {
                    page_one_img.setBackgroundResource(R.mipmap.page_unselected);
                    page_two_img.setBackgroundResource(R.mipmap.page_selected);
                    page_three_img.setBackgroundResource(R.mipmap.page_unselected);
                } else {
                    page_one_img.setBackgroundResource(R.mipmap.page_unselected);
                    page_two_img.setBackgroundResource(R.mipmap.page_unselected);
                    page_three_img.setBackgroundResource(R.mipmap.page_selected);
                }
            }

            @Override
            public void onPageChanged(int pageIndex) {

            }
        });

        menuRecyclerView.setLayoutManager(pagerGridLayoutManager);
        menuAdapter = new MenuAdapter(context);
        menuRecyclerView.setAdapter(menuAdapter);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Example: with a 600 px header and a 150 px nav, the nav shows once the header
                // has scrolled 450 px or more and hides below that. Until top_head_view_high is
                // measured it is 0, so any offset passes the test.
                int absNum = Math.abs(verticalOffset);
                int h = SizeUtils.getMeasuredHeight(nav);

                // 头部滚出到导航栏高度以内时显示导航栏
                if (absNum >= (top_head_view_high - h)) {
                    nav.setVisibility(View.VISIBLE);
                } else {
                    nav.setVisibility(View.INVISIBLE);
                }
            }
        });

        // 添加页
        int len = mTabTitle.length;
        // Pages get 1-based indexes (i + 1); FundingEventFragment subtracts 1 again when it
        // reports its counts.
        for (int i = 0; i < len; i++) {
            fragmentLists.add(FundingEventFragment.newInstance(i + 1));
        }

        pagerAdapter = new PagerAdaper(getChildFragmentManager(), fragmentLists);

        // Keeping all three pages alive means each page is created at start and can load and
        // report its counts, not only the visible one.
        viewPager.setOffscreenPageLimit(fragmentLists.size()); // 预加载全部页面
        viewPager.setAdapter(pagerAdapter);
        titleTabLabout.setViewPager(viewPager, mTabTitle);
        viewPager.setCurrentItem(0); //默认为第一页

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // Posted so the label update runs on the main thread after this callback returns.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        curr_selected_item = position;
                        refreshFundingCount();
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        titleTabLabout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(final int position) {
                // Same deferred label update as a swipe, here for a tab tap.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        curr_selected_item = position;
                        refreshFundingCount();
                    }
                });
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        headbgViewLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first call so the height is read once; later layout changes don't
                // update it.
                headbgViewLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                top_head_view_high = headbgViewLayout.getHeight();
            }
        });
    }

    // 刷新融资事件数量
    private void refreshFundingCount() {
        // Example: position 1 with other_count 3 shows "今日3起"; any position above 1 uses
        // ipo_count.
        if (curr_selected_item == 0) {
            fundingCount_tv.setText("今日" + chain_count + "起");
        } else if (curr_selected_item == 1) {
            fundingCount_tv.setText("今日" + other_count + "起");
        } else {
            fundingCount_tv.setText("今日" + ipo_count + "起");
        }
    }

    private void initNav() {
        // The offset listener added in initUI reads nav, so this must keep running right after
        // initUI in initData.
        nav = mView.findViewById(R.id.home_nav_bar);

        nav.initView();
        nav.getBackView().setVisibility(View.GONE);

        LinearLayout newView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.top_search_layout, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The same dimension serves as both the left and right margin around the search view.
        int pading = (int) context.getResources().getDimension(R.dimen.split_line_h_15);
        layoutParams.setMargins(pading, 0, pading, 0);
        newView.setLayoutParams(layoutParams);

        seatchEditText = newView.findViewById(R.id.et_search_title);
        nav.setCustomTitleView(newView);

        nav_bg_layout = nav.findViewById(R.id.nav_bg_layout);
        nav_bg_layout.setBackgroundColor(context.getResources().getColor(R.color.color_theme_ground, null));

        // Starts hidden; the header offset listener shows it once the header scrolls away.
        nav.setVisibility(View.INVISIBLE);

        seatchEditText.setOnClickListener(onSearchClickListener);
    }

    public View.OnClickListener onSearchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, SearchHistoryActivity.class);
            startActivity(intent);
            // Zero animations make the search screen appear without a transition.
            getActivity().overridePendingTransition(0, 0);
        }
    };

    /**
     * 注册广播，以便更新每个页面融资事件数量
     */
    private void registerReceiverOfUpdateTheFundingEventCount() {
        // Registered before the pages exist so it is in place before any page reports; onDestroy
        // unregisters the same receiver.
        broadcastManager = LocalBroadcastManager.getInstance(getContext());

        // 创建Filter实例
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_funding_event_count");
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras count as 0. curr_selected_item is taken from the visible tab, so the
            // label follows the page the user sees, whichever page reported last.
            chain_count = intent.getIntExtra("count_china", 0); // 默认0
            other_count = intent.getIntExtra("count_other", 0);
            ipo_count = intent.getIntExtra("count_ipo", 0);
            // 以当前可见页为准
            curr_selected_item = viewPager.getCurrentItem();

            // Posted like the tab callbacks, so the label updates after this delivery returns. The
            // "index" extra the pages send is not read here.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    refreshFundingCount();
                }
            });
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData; otherwise the process-wide
        // LocalBroadcastManager would keep referencing this receiver after the fragment is gone.
        broadcastManager.unregisterReceiver(broadcastReceiver);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    class MenuAdapter extends RecyclerView.Adapter {
        private Context context = null;
        private LayoutInflater inflater = null;

        public MenuAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.home_menu_item_layout, parent, false);
            MenuHolderView menuHolderView = new MenuHolderView(view);
            return menuHolderView;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            MenuHolderView menuHolderView = (MenuHolderView) holder;
            String title = mMenuTitle[position];
            int icon = mMenuIcon[position];

            menuHolderView.menuTitle.setText(title);
            // Decodes the icon bitmap again on every bind.
            Bitmap bm = BitmapFactory.decodeResource(getResources(), icon);
            menuHolderView.menuIcon.setImageBitmap(bm);

            menuHolderView.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cases 1 and 8 open the same company library, told apart only by the isAbroad
                    // extra; case 3 also records an analytics event.
                    switch (position) {
                        case 0:
                            Intent intent = new Intent(context, FundingRequirementLibActivity.class);
                            startActivity(intent);
                            break;
                        case 1:
                            intent = new Intent(context, CompanyLibActivity.class);
                            intent.putExtra("isAbroad", false);
                            startActivity(intent);
                            break;
                        case 2:
                            intent = new Intent(context, InvestorLibActivity.class);
                            startActivity(intent);
                            break;
                        case 3:
                            intent = new Intent(context, IndustryLibActivity.class);
                            context.startActivity(intent);
                            MobclickAgent.onEvent(context, "selectindustryall_ID");
                            break;
                        case 4:
                            intent = new Intent(context, ReportLibActivity.class);
                            context.startActivity(intent);
                            break;
                        case 5:
                            intent = new Intent(context, NewsLibActivity.class);
                            startActivity(intent);
                            break;
                        case 6:
                            intent = new Intent(context, ProspectusLibActivity.class);
                            startActivity(intent);
                            break;
                        case 7:
                            intent = new Intent(context, YanbaoLibActivity.class);
                            startActivity(intent);
                            break;
                        case 8:
                            intent = new Intent(context, CompanyLibActivity.class);
                            intent.putExtra("isAbroad", true);
                            startActivity(intent);
                            break;
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count comes from the titles array, and the icons array is indexed with the same
            // positions.
            return mMenuTitle == null ? 0 : mMenuTitle.length;
        }

        public class MenuHolderView extends RecyclerView.ViewHolder {
            ImageView menuIcon;
            TextView menuTitle;

            public MenuHolderView(View itemView) {
                super(itemView);
                this.menuIcon = itemView.findViewById(R.id.menu_icon);
                this.menuTitle = itemView.findViewById(R.id.menu_title);
            }
        }
    }

    class PagerAdaper extends FragmentPagerAdapter {

        private List<FundingEventFragment> list = null;

        public PagerAdaper(FragmentManager fm, List<FundingEventFragment> mList) {
            super(fm);
            list = mList;
        }

        /**
         * Returns the prebuilt instances from fragmentLists instead of creating new ones.
         */
        @Override
        public Fragment getItem(int i) {
            return list.get(i);
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }
    }

    /**
     * The three dots under the menu grid, switched by the grid's page callback.
     */
    private ImageView page_one_img, page_two_img, page_three_img;
}
