/*
 * Shows one investor's details as a vertical list. loadInvestorDetail fetches the base record
 * using the "code" intent extra and puts it first in dataList. It then starts loadDetailSections,
 * which appends each successful section, and loadBookmarkStatus, which reads the favorite state
 * for the parsed id. The toolbar switches between a light and a dark style depending on whether
 * the first row has scrolled above the top. The share popup either shares a web link through
 * Umeng, or sets isCapturing and scrolls to the end so the idle-scroll listener stitches the
 * toolbar and rows into one bitmap for ScreenshotActivity.
 */
package com.calderex.module.home.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.calderex.adapters.Adapter.ShareAdapter;
import com.app.screenshot.ScreenshotHolder;
import app.core.data.net.config.ApiConfig;
import app.core.data.net.api.BookmarkApi;
import app.core.data.net.api.InvestorApi;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.callback.ResponseCallback;

import com.blankj.utilcode.util.ToastUtils;
import com.calderex.R;
import com.calderex.adapters.Adapter.InvesorDetailAdapter;
import com.calderex.base.BaseActivity;
import com.calderex.base.BaseFragment;
import com.calderex.module.h5.ScreenshotActivity;
import com.calderex.utils.RDConstants;
import com.calderex.utils.ScrollSpeedLinearLayoutManger;
import com.calderex.widget.nav.NavigationView;
import com.shehuan.statusview.StatusView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Detail screen for one investor, opened with the investor's code in the "code" extra.
 */
public class InvestorNativeDetailActivity extends BaseActivity {

    NavigationView navigationView;
    LinearLayout feedbackLayout;
    LinearLayout trackLayout;
    LinearLayout favoriteLayout;
    TextView favoriteText;
    ImageView favoriteIcon;
    ImageView trackIcon;
    TextView trackText;
    StatusView statusView;
    RecyclerView recyclerView;
    InvesorDetailAdapter adapter;

    /**
     * Read from the intent in initViews and sent to the detail request, the feedback screen and
     * the share URL.
     */
    String investorCode = null;
    /**
     * Matched by position to the results collected in loadDetailSections: the i-th collected
     * result is tagged with detailTypes[i], so reordering this array changes the row type each
     * result gets.
     */
    String[] detailTypes = {
            "investor_detail_type_trent",
            "investor_detail_type_event",
            "investor_detail_type_news",
            "investor_detail_type_fund",
            "investor_detail_type_contact"
    };
    /**
     * Rows handed to the adapter; each map gets a "type" entry before it is added, and the
     * base-info map is always inserted first.
     */
    List dataList;
    private String title = null;
    /**
     * The "person_InvestorVO" map from the detail response; it is both the first list row and the
     * source of tracked, id, name, logo and desc, and it stays null until the detail loads.
     */
    Map detailMap;
    /**
     * Parsed from detailMap's "id"; it keeps the int default 0 until the detail request succeeds,
     * so a favorite or track tap before that sends 0.
     */
    int investorId;
    /**
     * Set from the bookmark status and by successful add or cancel calls; the favorite click uses
     * it to choose between adding and removing.
     */
    Boolean isCollected = false;
    private Toolbar toolbar;
    /**
     * True only from choosing the long-image share item until takeScreenshot finishes, so ordinary
     * scrolling to the end never captures.
     */
    private Boolean isCapturing;
    /**
     * Last style applied by updateTitleStyle; takeScreenshot forces the light style for the
     * capture and then restores this value.
     */
    private Boolean isDarkTitle;

    @Override
    public int getLayoutId() {
        return R.layout.activity_investor_native_detail;
    }

    @Override
    public void initViews() {
        // isCapturing is a boxed Boolean that the scroll listener unboxes, so it must be non-null
        // before any scroll event arrives.
        isCapturing = false;
        dataList = new ArrayList();
        navigationView = findViewById(R.id.nav_title);
        toolbar = findViewById(R.id.top_toolbar);
        statusView = findViewById(R.id.status_view);
        recyclerView = findViewById(R.id.recycler_view);
        feedbackLayout = findViewById(R.id.feedback_layout);
        trackLayout = findViewById(R.id.track_layout);
        trackIcon = findViewById(R.id.track_img);
        trackText = findViewById(R.id.track_text);
        favoriteLayout = findViewById(R.id.favorites_layout);
        favoriteText = findViewById(R.id.favorites_text);
        favoriteIcon = findViewById(R.id.favorites_img);

        statusView.config(new com.shehuan.statusview.StatusViewBuilder.Builder().build());

        favoriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed add or cancel leaves isCollected unchanged, so the next tap repeats the
                // same request.
                if (isCollected) {
                    cancelFavorite(String.valueOf(investorId));
                } else {
                    // 77003 is passed unchanged to BookmarkApi.addBookmark as the entity type.
                    addFavorite(String.valueOf(investorId), 77003);
                }
            }
        });
        trackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTrack();
            }
        });
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads investorCode at click time, so it carries whatever code the activity was
                // opened with.
                Intent intent = new Intent(baseContext, CompanyFeedBackActivity.class);
                intent.putExtra("code", investorCode);
                intent.putExtra("type", "investor");
                startActivity(intent);
            }
        });

        // Must be read before setupList, because setupList ends by calling loadInvestorDetail,
        // which sends investorCode.
        investorCode = getIntent().getStringExtra("code");

        navigationView.setRightIcon(R.drawable.ic_share_more, getColor(R.color.title_bar_white));
        // Starts in the light style (gradient background, white icons, no title) because the list
        // opens at its top.
        updateTitleStyle(false);
        setupList();
        MobclickAgent.onEvent(this, "InvestorPage_ID");
    }

    /**
     * Shows a toast when message is non-empty, chooses the error layout by type, shows it and
     * wires its retry button. Every caller here passes 80003; a type outside 80001–80005 keeps
     * whichever error view was set before.
     */
    public void showErrorView(String message, int type, StatusView statusView) {
        if (!StringUtils.isEmpty(message)) {
            ToastUtils.showShort(message);
        }

        switch (type) {
            case 80001:
                statusView.setErrorView(layoutResId);
                break;
            case 80002:
                statusView.setErrorView(dialogLayoutResId);
                break;
            case 80003:
                statusView.setErrorView(accentColorResId);
                break;
            case 80004:
                statusView.setErrorView(emptyStateResId);
                break;
            case 80005:
                statusView.setErrorView(themeResId);
                break;
        }
        statusView.showErrorView();
        ((Button) statusView.findViewById(R.id.error_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry returns to the content view and reruns the whole detail load, which clears
                // and rebuilds dataList.
                statusView.showContentView();
                loadInvestorDetail();
            }
        });
    }

    /**
     * Sets up the navigation callbacks, list, adapter and scroll listener, then starts the first
     * load; the listener must be attached before loading so capture and title switching work from
     * the first scroll.
     */
    private void setupList() {
        navigationView.setType(0);
        navigationView.setLeftIcon(R.mipmap.nav_back_arrow, getColor(R.color.title_bar_white));
        navigationView.setClickCallBack(new NavigationView.NavigationClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick(View view) {
                showSharePopup();
            }
        });
        ScrollSpeedLinearLayoutManger manager = new ScrollSpeedLinearLayoutManger(baseContext);
        recyclerView.setLayoutManager(manager);

        adapter = new InvesorDetailAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Uses getChildAt(0), the first laid-out child. For example, if its top is -12px
                // the header has scrolled under the bar and the dark style with the title is
                // applied; at top 0 it switches back to light.
                if (manager != null) {
                    View firstChildView = manager.getChildAt(0);
                    if (firstChildView != null) {
                        if (firstChildView.getTop() < 0) {
                            updateTitleStyle(true);
                        } else {
                            updateTitleStyle(false);
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only the idle state is checked, so the capture runs once the scroll started by
                // the long-image option has settled rather than on every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItemPosition = -1;
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    // GridLayoutManager is tested before LinearLayoutManager because it is a
                    // subclass and would otherwise match the linear branch.
                    if (layoutManager instanceof GridLayoutManager) {
                        lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                    } else if (layoutManager instanceof LinearLayoutManager) {
                        lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                        // A staggered layout reports one last position per span, and the largest
                        // is the true last row.
                        int[] lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                        staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
                        lastVisibleItemPosition = findMax(lastPositions);
                    }
                    //滚动到最后一条时生成长图
                    if (lastVisibleItemPosition == recyclerView.getLayoutManager().getItemCount() - 1 && isCapturing) {
                        takeScreenshot(recyclerView);
                    }
                }
            }
        });

        // Cleared before the first load so the list starts with only what loadInvestorDetail adds.
        dataList.clear();

        loadInvestorDetail();
    }

    /**
     * Stores the flag for takeScreenshot to restore. Dark means a solid white bar with dark icons
     * and the investor name; light means the gradient drawable, white icons and an empty title.
     */
    private void updateTitleStyle(Boolean isDarkTitle) {
        this.isDarkTitle = isDarkTitle;
        if (isDarkTitle) {
            toolbar.setBackground(null);
            toolbar.setBackgroundColor(getColor(R.color.title_bar_white));
            navigationView.setLeftIcon(R.mipmap.nav_back_arrow, getColor(R.color.nav_icon_dark));
            navigationView.setRightIcon(R.drawable.ic_share_more, getColor(R.color.nav_icon_dark));
            navigationView.setTitleView(title);
        } else {
            toolbar.setBackground(getDrawable(R.drawable.investor_title_bg));
            navigationView.setLeftIcon(R.mipmap.nav_back_arrow, getColor(R.color.title_bar_white));
            navigationView.setRightIcon(R.drawable.ic_share_more, getColor(R.color.title_bar_white));
            navigationView.setTitleView("");
        }

        navigationView.setBackgroundAlpha(R.color.nav_bar_transparent, 255f);
        // Light status-bar mode (dark status icons) is used exactly when the bar is white, keeping
        // the icons readable.
        BarUtils.setStatusBarLightMode(InvestorNativeDetailActivity.this, isDarkTitle);
    }

    /**
     * Asks the server to toggle tracking. The local label and icon are flipped only when the code
     * is 0 and plain_result is non-zero; a plain_result of 0 shows the limit-reached toast
     * instead.
     */
    private void toggleTrack() {
        ApiCallback apiCallback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                Number code = (Number) result.get("code");
                if (code.intValue() == 0) {
                    if (((Number) result.get("plain_result")).intValue() == 0) {
                        ToastUtils.showLong(R.string.track_limit_reached);
                    } else {
                        // An empty dataList means the detail has not loaded and detailMap is null,
                        // so the UI is left alone.
                        if (dataList.size() > 0) {
                            // Flips the cached "tracked" value rather than reading it from the
                            // response, so detailMap must mirror the server state.
                            if (detailMap.get("tracked").equals(true)) {
                                detailMap.put("tracked", false);
                                trackText.setText("追踪");
                                trackIcon.setBackgroundResource(R.drawable.ic_investor_untracked);
                                //记录友盟事件
                                MobclickAgent.onEvent(baseContext, "CancelTrackInvestmentInstitutionsTotal_ID");

                            } else {
                                detailMap.put("tracked", true);
                                trackText.setText("已追踪");
                                trackIcon.setBackgroundResource(R.drawable.ic_investor_tracked);
                                //记录友盟事件
                                MobclickAgent.onEvent(baseContext, "TrackInvestmentInstitutionsTotal_ID");
                            }
                        }
                    }
                } else {
                    ToastUtils.showShort("出错了！");
                }
            }

            @Override
            public void onError(String errorMsg, int code) {
                ToastUtils.showShort(baseContext.getString(R.string.network_request_error));
            }

            @Override
            public void onComplete() {

            }
        });
        requestManager.add(apiCallback);
        InvestorApi.toggleTrack(investorId, apiCallback);
    }

    /**
     * Loads the base record. On code 0 it rebuilds the list with that single row and then fans out
     * to the bookmark and section requests.
     */
    private void loadInvestorDetail() {
        ApiCallback apiCallback = new ApiCallback(new ResponseCallback() {

            @Override
            public void onSuccess(Map<String, Object> result) {
                Number code = (Number) result.get("code");
                if (code.intValue() == 0) {
                    dataList.clear();
                    detailMap = (Map) result.get("person_InvestorVO");
                    // The "tracked" value must be present; calling equals on a missing key would
                    // throw.
                    if (detailMap.get("tracked").equals(true)) {
                        trackText.setText("已追踪");
                        trackIcon.setBackgroundResource(R.drawable.ic_investor_tracked);
                    } else {
                        trackText.setText("追踪");
                        trackIcon.setBackgroundResource(R.drawable.ic_investor_untracked);
                    }
                    // The id must stringify to a plain integer such as "1024", or parseInt throws
                    // NumberFormatException. It is parsed before loadBookmarkStatus and
                    // loadDetailSections because both send it.
                    investorId = Integer.parseInt(detailMap.get("id").toString());
                    loadBookmarkStatus(investorId + "");
                    // Kept for updateTitleStyle(true) and the share title; the light style never
                    // shows it.
                    title = detailMap.get("name").toString();
                    // The same map object is both the list row and the track-state holder, so
                    // toggleTrack's updates to "tracked" change this row's data as well.
                    detailMap.put("type", "investor_detail_type_base_info");
                    dataList.add(detailMap);
                    adapter.setItems(dataList);
                    loadDetailSections();
                } else {
                    dataList.clear();
                    // Codes in RDConstants.errorCodes replace the list with one placeholder row of
                    // type "investor_detail_visit_overrun" that carries the code; any other code
                    // shows the full error view.
                    if (RDConstants.errorCodes.contains(code.intValue())) {
                        Map errorWrapper = new HashMap();
                        errorWrapper.put("type", "investor_detail_visit_overrun");
                        errorWrapper.put("code", code);
                        dataList.add(errorWrapper);
                    } else {
                        String errorMessage = getString(R.string.network_request_error);
                        showErrorView(errorMessage, 80003, statusView);
                    }
                    adapter.setItems(dataList);
                }
            }

            @Override
            public void onError(String errorMsg, int code) {
                String errorMessage = baseContext.getString(R.string.network_request_error);
                showErrorView(errorMessage, 80003, statusView);
            }

            @Override
            public void onComplete() {

            }
        }, baseContext, true);
        requestManager.add(apiCallback);
        InvestorApi.getInvestor(investorCode, apiCallback);
    }

    /**
     * Collects each response, failures included, in resultList and only filters them in
     * onComplete, so each result keeps its position for the detailTypes lookup.
     */
    private void loadDetailSections() {
        List<Map> resultList = new ArrayList<>();

        ApiCallback apiCallback = new ApiCallback(new ResponseCallback() {

            @Override
            public void onSuccess(Map<String, Object> result) {
                Number code = (Number) result.get("code");
                if (code.intValue() == 0) {
                    resultList.add(result);
                } else {
                    resultList.add(result);
                    String errorMessage = baseContext.getString(R.string.network_request_error);
                    // Once the base row is already shown, a section failure is only a toast
                    // instead of replacing the page with the error view.
                    if (dataList.size() > 0) {
                        ToastUtils.showShort(errorMessage);
                    } else {
                        showErrorView(errorMessage, 80003, statusView);
                    }
                }
            }

            @Override
            public void onError(String errorMsg, int code) {
                ToastUtils.showLong(errorMsg);
            }

            @Override
            public void onComplete() {
                // Failed entries keep their index, so a failure at i skips detailTypes[i] without
                // shifting later results onto the wrong type.
                for (int i = 0; i < resultList.size(); i++) {
                    Map result = resultList.get(i);
                    Number code = (Number) result.get("code");
                    if (!ObjectUtils.isEmpty(result) && code.intValue() == 0) {
                        result.put("type", detailTypes[i]);
                        dataList.add(result);
                    }
                }
                // Called even when no section succeeded, which simply re-pushes the existing rows.
                adapter.setItems(dataList);
            }
        }, baseContext, true);

        requestManager.add(apiCallback);
        InvestorApi.getSections(investorId, apiCallback);
    }

    /**
     * Reads "person_ItemBookmarkInfoVO"."bookmark" for the given id and sets isCollected, the
     * label and the icon to match.
     */
    private void loadBookmarkStatus(String entityId) {
        ApiCallback apiCallback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                Number code = (Number) result.get("code");

                if (code.intValue() == 0) {
                    Map bookmarkInfoWrapper = (Map) result.get("person_ItemBookmarkInfoVO");
                    // Cast to a boxed Boolean that the next line unboxes, so a missing "bookmark"
                    // value would throw.
                    isCollected = (Boolean) bookmarkInfoWrapper.get("bookmark");
                    if (!isCollected) {
                        favoriteText.setText("收藏");
                        favoriteIcon.setBackground(getDrawable(R.drawable.uncollected));
                    } else {
                        favoriteText.setText("已收藏");
                        favoriteIcon.setBackground(getDrawable(R.drawable.collected));
                    }
                } else {
                    ToastUtils.showLong(getString(R.string.network_request_error));
                }
            }

            @Override
            public void onError(String msg, int code) {
                ToastUtils.showShort(msg);
            }

            @Override
            public void onComplete() {

            }
        });

        requestManager.add(apiCallback);
        BookmarkApi.getBookmarkStatus(entityId, apiCallback);
    }

    /**
     * On code 0, sets isCollected to true and shows the collected label and icon; any other code
     * only shows a failure toast.
     */
    private void addFavorite(String entityId, int entityType) {
        ApiCallback apiCallback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                Number code = (Number) result.get("code");
                if (code.intValue() == 0) {
                    ToastUtils.showLong("已收藏");
                    //记录友盟事件
                    MobclickAgent.onEvent(baseContext, "collectNewsTotal_ID");
                    isCollected = true;
                    favoriteText.setText("已收藏");

                    favoriteIcon.setBackground(getDrawable(R.drawable.collected));
                } else {
                    ToastUtils.showLong("收藏失败");
                }
            }

            @Override
            public void onError(String msg, int code) {
                ToastUtils.showShort(msg);
            }

            @Override
            public void onComplete() {

            }
        });
        requestManager.add(apiCallback);
        BookmarkApi.addBookmark(entityId, entityType, apiCallback);
    }

    /**
     * Mirror of addFavorite: on code 0, clears isCollected and restores the uncollected label and
     * icon.
     */
    private void cancelFavorite(String entityId) {
        ApiCallback apiCallback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                Number code = (Number) result.get("code");
                if (code.intValue() == 0) {
                    ToastUtils.showLong("已取消收藏");
                    isCollected = false;
                    favoriteText.setText("收藏");
                    Drawable drawable = getDrawable(R.drawable.uncollected);
                    favoriteIcon.setBackground(drawable);
                } else {
                    ToastUtils.showLong("取消失败");
                }
            }

            @Override
            public void onError(String msg, int code) {
                ToastUtils.showShort(msg);
            }

            @Override
            public void onComplete() {

            }
        });
        requestManager.add(apiCallback);
        BookmarkApi.deleteBookmark(entityId, apiCallback);
    }

    /**
     * Builds a popup with three share options under the navigation bar. The order of shareTitles
     * and drawables must match the positions handled in the switch below: 0 is the long image, 1
     * is the WEIXIN chat, and 2 is the WEIXIN moments feed.
     */
    private void showSharePopup() {
        //构建一个popupwindow的布局
        View view = LayoutInflater.from(baseContext).inflate(R.layout.investor_share_popup, null, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(baseContext, LinearLayoutManager.VERTICAL, false));
        List<String> shareTitles = new ArrayList<>();
        shareTitles.add("截长图");
        shareTitles.add("微信好友");
        shareTitles.add("朋友圈");
        List<Integer> drawables = new ArrayList<>();
        drawables.add(R.drawable.share_long_img);
        drawables.add(R.drawable.wechat_friend);
        drawables.add(R.drawable.wechat_moments);
        ShareAdapter adapter = new ShareAdapter(this, shareTitles, drawables);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        //设置popwin的宽高
        int popWidth = 60 + (int) (0.33 * ScreenUtils.getScreenWidth());
        //构建popwin
        final PopupWindow popupWindow = new PopupWindow(view, popWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setContentView(view);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // Anchored below the navigation bar with Gravity.RIGHT, shifted 10px left and 10px down.
        popupWindow.showAsDropDown(navigationView, -5 - 5, 10, Gravity.RIGHT);
        adapter.setListener(new ShareAdapter.ShareItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Every option, including the long image, requires the WEIXIN client to be
                // installed; otherwise a toast appears and the popup stays open.
                if (UMShareAPI.get(InvestorNativeDetailActivity.this).isInstall(InvestorNativeDetailActivity.this, SHARE_MEDIA.WEIXIN)) {
                    popupWindow.dismiss();
                    //记录友盟事件
                    MobclickAgent.onEvent(baseContext, "shareInvestorTotal_ID");
                    switch (position) {
                        case 0:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Setting the flag before scrolling matters: the idle scroll
                                    // event at the end of smoothScrollToPosition is what triggers
                                    // takeScreenshot. A list already at the bottom does not scroll,
                                    // so it is captured here.
                                    isCapturing = true;
                                    ToastUtils.showLong("正在生成长图...");
                                    InvestorNativeDetailActivity.this.recyclerView.smoothScrollToPosition(
                                            InvestorNativeDetailActivity.this.recyclerView.getAdapter().getItemCount() - 1);
                                    if (!InvestorNativeDetailActivity.this.recyclerView.canScrollVertically(1)) {
                                        takeScreenshot(InvestorNativeDetailActivity.this.recyclerView);
                                    }
                                }
                            });
                            break;
                        case 1:
                            shareInvestor(SHARE_MEDIA.WEIXIN);
                            break;
                        case 2:
                            shareInvestor(SHARE_MEDIA.WEIXIN_CIRCLE);
                            break;
                    }
                } else {
                    ToastUtils.showLong("你未安装微信客户端");
                }
            }
        });
    }

    /**
     * Returns the largest entry, e.g. {7, 9} gives 9; it reads index 0 first, so the array needs
     * at least one element.
     */
    private int findMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    /**
     * Shares a web card linking to BASE_URL + "/investor/" + code + "/overview" with this.title
     * embedded in the card title; shareListener reports the outcome.
     */
    private void shareInvestor(SHARE_MEDIA platform) {
        String url = ApiConfig.BASE_URL + "/investor" + "/" + investorCode + "/overview";
        String title = "给你推荐个投资机构【" + this.title + "】";

        UMWeb web = new UMWeb(url);
        web.setTitle(title);//标题
        // Until the detail has loaded there is no logo or description, so nothing is shared.
        if (detailMap == null) {
            return;
        }
        // The logo value is used as the thumbnail image URL and desc as the description; both must
        // be present, because toString is called on them.
        web.setThumb(new UMImage(InvestorNativeDetailActivity.this, detailMap.get("logo").toString()));
        web.setDescription(detailMap.get("desc").toString());
        new ShareAction(this).setCallback(shareListener).setPlatform(platform).withMedia(web).share();
    }

    /**
     * Forces the light style so the captured bar looks like the top of the page, then snapshots
     * the toolbar and stacks each row's view below it. It restores the earlier style, appends the
     * footer image and passes the result through the ScreenshotHolder singleton instead of the
     * intent.
     */
    private void takeScreenshot(RecyclerView recyclerView) {
        ScreenshotHolder sh = ScreenshotHolder.getInstance();
        toolbar.setBackground(getDrawable(R.drawable.investor_title_bg));
        navigationView.setLeftIcon(R.mipmap.nav_back_arrow, getColor(R.color.title_bar_white));
        navigationView.setRightIcon(R.drawable.ic_share_more, getColor(R.color.title_bar_white));
        navigationView.setTitleView("");
        Bitmap m_bitmap = null;
        Bitmap topbBitmap = BaseFragment.shotViewBitmap(toolbar);

        //依次拼接顶栏与各条目的截图
        Map<Integer, RecyclerView.ViewHolder> viewHolders = adapter.getViewHolders();
        // Uses get(i) for i from 0 to size-1, so the adapter's map must be keyed by contiguous
        // positions from 0; for example, 4 held rows keyed 0–3.
        for (int i = 0; i < viewHolders.size(); i++) {
            View itemView = viewHolders.get(i).itemView;
            if (i == 0) {
                m_bitmap = BaseFragment.mergeBitmap(topbBitmap, BaseFragment.shotViewBitmap(itemView));
            } else {
                m_bitmap = BaseFragment.mergeBitmap(m_bitmap, BaseFragment.shotViewBitmap(itemView));
            }
        }
        // Restored only after every row has been drawn, so the capture never contains the dark
        // bar.
        updateTitleStyle(isDarkTitle);
        Bitmap footer_bitmap = BitmapFactory.decodeResource(baseContext.getResources(), R.drawable.long_img_footer);
        footer_bitmap = BaseFragment.mergeBitmap(m_bitmap, footer_bitmap);
        sh.bitmap = footer_bitmap;
        // Clearing the flag here stops a later idle scroll at the bottom from starting a second
        // capture.
        isCapturing = false;
        Intent intent = new Intent(InvestorNativeDetailActivity.this, ScreenshotActivity.class);
        startActivity(intent);
    }

    /**
     * Toast feedback for each share outcome; only a successful result also records the share
     * event.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtils.showLong("分享成功！");
            //记录友盟事件
            MobclickAgent.onEvent(baseContext, "shareInvestorTotal_ID");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.showLong("分享失败！");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.showLong("取消了分享！");
        }
    };
}
