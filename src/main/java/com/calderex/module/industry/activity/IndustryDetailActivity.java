/*
 * Shows one industry's detail page as a single vertical list of typed map sections, with a toolbar
 * menu for sharing, long-image export and bookmarking. initViews reads the industry code from the
 * launching intent, and setupRecyclerView wires the list before fetchIndustryDetail loads the base
 * record. Only after that record arrives are industryId and industryName set, and then the
 * bookmark check, the summary request and the section requests that use them run. Each loaded
 * section is appended to dataList and handed to the adapter again. The scroll listener drives the
 * toolbar look through setTitleBarState and, while generatingLongImage is set, starts
 * captureRecycler once the list rests on its last item; both capture paths put their bitmap in the
 * ScreenshotHolder singleton before starting ScreenshotActivity.
 */
package com.calderex.module.industry.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.app.screenshot.ScreenshotHolder;
import app.core.data.net.api.BookmarkApi;
import app.core.data.net.api.RegionApi;
import app.core.data.net.api.ReportApi;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.callback.ResponseCallback;
import app.core.data.net.config.ApiConfig;
import com.calderex.adapters.Adapter.ShareAdapter;

import com.blankj.utilcode.util.ToastUtils;
import com.calderex.R;
import com.calderex.adapters.Adapter.IndustrtDetailAdapter;
import com.calderex.base.BaseActivity;
import com.calderex.base.BaseFragment;
import com.calderex.module.h5.ScreenshotActivity;
import com.calderex.module.home.activity.PdfViewActivity;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndustryDetailActivity extends BaseActivity {

    public NavigationView navigationView;
    public Toolbar toolbar;
    public StatusView statusView;
    public RecyclerView recyclerView;
    public IndustrtDetailAdapter adapter;
    public ConstraintLayout placeholderLayout;


    /**
     * Raw list of maps, each carrying a "type" key the adapter reads; the base-info map is added
     * first, then the sections from fetchDynamicList, whose types come from detailTypes by
     * response index.
     */
    public List dataList;
    // 数据分段类型
    public String[] detailTypes = {
        "industry_detail_type_dynamic",
        "industry_detail_type_analyse",
        "industry_detail_type_ROUND",
        "industry_detail_type_invent_company",
        "industry_detail_type_investor",
        "industry_detail_type_report",
        "industry_detail_type_news",
        "industry_detail_type_industry"
    };

    /**
     * Remembers the last look passed to setTitleBarState so the capture paths can force the
     * unscrolled look for the toolbar snapshot and then restore it; initViews sets it through
     * setTitleBarState(false), so it is non-null before any unboxing.
     */
    public Boolean scrolledPastHeader;
    public String industryName = "";
    /**
     * Long-image mode flag: set by menu entry 0, read by the idle-scroll check, and cleared at the
     * end of captureRecycler so later scrolls to the bottom do not capture again.
     */
    public Boolean generatingLongImage;
    /**
     * Taken from the intent extra "code"; when it is null or empty, setupRecyclerView makes no
     * request and the list stays empty.
     */
    public String industryCode = null;
    /**
     * Holds the base-info map from the detail response; shareIndustry returns early while it is
     * still null.
     */
    public Map industryInfo = null;
    public int industryId;
    /**
     * Only read when the menu is built and when entry 4 is tapped, so each menu opening shows the
     * state set by the last bookmark response.
     */
    public Boolean bookmarked = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_industry_detail;
    }

    @Override
    public void initViews() {
        // Cleared before the scroll listener exists, because onScrollStateChanged unboxes this
        // Boolean and would fail on null.
        generatingLongImage = false;
        dataList = new ArrayList();
        navigationView = findViewById(R.id.navigation_view);
        toolbar = findViewById(R.id.toolbar);
        statusView = findViewById(R.id.status_view);
        statusView.config(new com.shehuan.statusview.StatusViewBuilder.Builder().build());
        recyclerView = findViewById(R.id.recycler);
        placeholderLayout = findViewById(R.id.placeholder_layout);
        placeholderLayout.setVisibility(View.GONE);
        Intent intent = getIntent();
        industryCode = intent.getStringExtra("code");
        // The back icon starts white to match the gradient toolbar that setTitleBarState(false)
        // applies next.
        navigationView.setLeftIcon(R.drawable.ic_nav_back, getColor(R.color.white_fff));
        // 设置默认状态栏
        setTitleBarState(false);
        // Must follow the findViewById calls and the title bar setup, since it uses
        // navigationView, recyclerView and statusView and may start the first request.
        setupRecyclerView();
        MobclickAgent.onEvent(this, "InvestorPage_ID");
    }

    public final void setupRecyclerView() {
        // Configures the navigation bar and list, then clears dataList and, when a code is
        // present, starts the chain of requests that fill it.
        navigationView.setType(0);
        navigationView.setRightIcon(R.mipmap.industry_more,getColor(R.color.white_fff));

        navigationView.setClickCallBack(new NavigationView.NavigationClickCallback() {

            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick(View view) {
                showShareMenu();
            }
        });
        // The same manager instance is captured by onScrolled below, so getChildAt(0) there reads
        // this list's first attached child.
        final ScrollSpeedLinearLayoutManger layoutManager = new ScrollSpeedLinearLayoutManger(baseContext);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new IndustrtDetailAdapter(IndustryDetailActivity.this);
        // Report taps from the adapter go to openReport, which either opens a cached PDF or checks
        // access first.
        adapter.setListener(new IndustrtDetailAdapter.ReportClickListener() {
            @Override
            public void onReportClick(Map value) {
                openReport(value);
            }
        });
        recyclerView.setAdapter(adapter);
        // 添加滚动监听器
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // When scrolling settles, the last visible adapter position is compared with the last
            // index. For a staggered grid the largest last-visible position across spans is used,
            // and an unknown manager gives -1. With an empty adapter the linear manager also
            // reports -1, which equals 0 - 1, so an empty list counts as being at the bottom.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 滚动停止
                    int position = 0;
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof GridLayoutManager) {
                        GridLayoutManager grid = (GridLayoutManager) layoutManager;
                        position = grid.findLastVisibleItemPosition();
                    } else if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager linear = (LinearLayoutManager) layoutManager;
                        position = linear.findLastVisibleItemPosition();
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        StaggeredGridLayoutManager staggered = (StaggeredGridLayoutManager) layoutManager;
                        int[] positions = new int[staggered.getSpanCount()];
                        staggered.findLastVisibleItemPositions(positions);
                        position = findMaxValue(positions);
                    } else {
                        position = -1;
                    }
                    // 判断是否滚动到底部
                    if (position == recyclerView.getLayoutManager().getItemCount() - 1) {
                        // 滚动到底部
                        if (generatingLongImage) {
                            // Only runs in long-image mode; the smooth scroll started by menu
                            // entry 0 ends here once the last item is visible and scrolling has
                            // stopped.
                            captureRecycler(recyclerView);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The captured manager is final and assigned before the listener is added, so this
                // early return is a guard only.
                if (layoutManager == null) {
                    return;
                }
                View firstVisibleItem = layoutManager.getChildAt(0);
                if (firstVisibleItem != null) {
                    int top = firstVisibleItem.getTop();
                    // A negative top means the first attached child is partly above the list's top
                    // edge, which switches to the solid white toolbar; a top of zero or more
                    // restores the gradient look.
                    if (top < 0) {
                        // 第一个Item已经滚动过，修改导航栏背景色
                        setTitleBarState(true);
                    } else {
                        // 第一个Item未完全滚动出，修改导航栏背景色
                        setTitleBarState(false);
                    }
                }
            }
        });

        // Starts from an empty list so the base-info map from the detail response becomes element
        // 0.
        dataList.clear();

        // Without a code no request is made, so the bookmark flag, id and name keep their initial
        // values.
        if (!StringUtils.isEmpty(industryCode)) {
            // 拉取详情
            fetchIndustryDetail();
        }
    }

    public final void fetchIndustryDetail() {
        // On code 0 the base record becomes the first list item, tagged with the base-info type.
        // On any other code the list is cleared, and codes found in RDConstants.errorCodes become
        // a single visit-overrun item carrying that code; every other code shows the server-error
        // state with status 80003.
        ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onSuccess(Map<String, Object> response) {
                Number code = (Number) response.get("code");
                if (code.intValue() == 0) {
                    Map detail = (Map) response.get("person_IndustryVO");
                    industryInfo = detail;
                    Number id = (Number) detail.get("id");
                    industryId = id.intValue();
                    // The name is stored here because setTitleBarState shows it as the title and
                    // shareIndustry puts it into the share message.
                    industryName = detail.get("name").toString();
                    industryInfo.put("type", "industry_detail_type_base_info");
                    dataList.add(industryInfo);
                    adapter.setData(dataList);
                    // 判断是否收藏
                    checkBookmark("" + industryId);
                    // These three calls must come after industryId and industryName are set:
                    // checkBookmark takes the id as a string and fetchDynamicList sends both to
                    // RegionApi.
                    fetchSimpleDetail();
                    fetchDynamicList();
                } else {
                    // The error branch still calls adapter.setData, so an overrun item replaces
                    // whatever was shown; for other codes the list ends up empty behind the error
                    // view.
                    dataList.clear();
                    if (RDConstants.errorCodes.contains(code.intValue())) {
                        Map informationItem = new HashMap();
                        informationItem.put("type","industry_detail_visit_overrun");
                        informationItem.put("code",code);
                        dataList.add(informationItem);
                    } else {
                        showStatusError(getString(R.string.status_server_error_desc), 80003, statusView);
                    }
                    adapter.setData(dataList);
                }

            }

            @Override
            public void onError(String error, int code) {
                showStatusError(baseContext
                        .getString(R.string.status_server_error_desc), 80003, statusView);
            }
        });
        // Registering with requestManager ties the callback to this screen's request tracking
        // before the call is made.
        requestManager.add(callback);
        RegionApi.getDetail(industryCode, callback);
    }

    /**
     * The message, if not empty, is shown as a short toast. The status code then picks which
     * layout the StatusView uses as its error view: 80001 to 80005 each map to one resource field,
     * and any other value keeps the current error view. The error view is shown in every case.
     */
    public void showStatusError(String message, int status, StatusView statusView) {
        if (!StringUtils.isEmpty(message)) {
            ToastUtils.showShort(message);
        }
        switch (status) {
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
            default:
                break;
        }
        statusView.showErrorView();
        // 重试按钮
        ((Button) statusView.findViewById(R.id.error_btn)).setOnClickListener(new View.OnClickListener() {
            // The retry button only switches back to the content view; it does not repeat any
            // request.
            @Override
            public void onClick(View view) {
                statusView.showContentView();
            }
        });
    }

    /**
     * Precondition: values has at least one element, since values[0] is read first. Example: span
     * results {3, 7, 5} give max 7, which the scroll listener then compares with itemCount - 1.
     */
    public final int findMaxValue(int[] values) {
        int max = values[0];
        for (int value : values) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    public final void fetchSimpleDetail() {
        // Hands the summary map to the adapter only on code 0; any other code is ignored without a
        // message, and a transport error shows its text as a toast.
        ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onSuccess(Map<String, Object> response) {
                Number code = (Number) response.get("code");

                if (code.intValue() == 0) {
                    Map detail = (Map) response.get("person_IndustrySimple4DetailVO");
                    adapter.setSummary(detail);
                }
            }

            @Override
            public void onError(String error, int code) {
                ToastUtils.showShort(error);
            }
        });
        requestManager.add(callback);
        RegionApi.getSimpleDetail(industryCode, callback);
    }

    public final void fetchDynamicList() {
        // Collects every response, successful or not, in arrival order until onComplete runs; the
        // extra constructor arguments make this ApiCallback different from the others here.
        List results = new ArrayList();
        ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onComplete() {
                // The i-th collected response is tagged with detailTypes[i], so index order
                // matches the section order (dynamic, analyse, round, invest company, investor,
                // report, news, industry). Responses that are empty or carry a non-zero code are
                // skipped but still use up their index, so the later sections keep their types.
                for (int i = 0; i < results.size(); i++) {
                    Map map = (Map) results.get(i);
                    Number code = (Number) map.get("code");
                    if(ObjectUtils.isEmpty(map) || code.intValue() != 0)
                        continue;
                    // The response map itself becomes the section item; adding to dataList after
                    // the base-info map keeps the header first.
                    map.put("type", detailTypes[i]);
                    dataList.add(map);
                }

                adapter.setData(dataList);
            }

            @Override
            public void onSuccess(Map<String, Object> response) {
                Number code = (Number) response.get("code");
                if (code.intValue() == 0) {
                    results.add(response);
                } else {
                    results.add(response);
                    String status_error_desc = baseContext.getString(R.string.status_server_error_desc);
                    // When earlier items are already shown, only a toast appears; when the list is
                    // still empty, the full error view replaces the content.
                    if (dataList.size() > 0) {
                        ToastUtils.showShort(status_error_desc);
                    } else {
                        showStatusError(status_error_desc, 80003, statusView);
                    }
                }
            }

            @Override
            public void onError(String error, int code) {
                ToastUtils.showLong(error);
            }
        },baseContext,true);
        requestManager.add(callback);
        RegionApi.getDynamicList(industryId, industryCode, industryName, callback);
    }

    /**
     * Reads the bookmark flag for the given id into bookmarked; the value is only used the next
     * time showShareMenu builds its list.
     */
    public final void checkBookmark(String itemId){
        ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onSuccess(Map<String, Object> response) {
                Number code = (Number) response.get("code");
                if (code.intValue() == 0) {
                    Map info = (Map) response.get("person_ItemBookmarkInfoVO");
                    // Unboxing cast: the response's "bookmark" entry must be a Boolean here.
                    bookmarked = (Boolean) info.get("bookmark");
                } else {
                    ToastUtils.showLong(getString(R.string.status_server_error_desc));
                }
            }

            @Override
            public void onError(String error, int code) {
                ToastUtils.showShort(error);
            }
        });
        requestManager.add(callback);
        BookmarkApi.getBookmarkStatus(itemId, callback);
    }

    /**
     * A successful delete clears bookmarked, so the next menu shows the uncollected label and
     * icon; a failure leaves the flag unchanged.
     */
    public final void cancelBookmark(String itemId){
        ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onSuccess(Map<String, Object> response) {
                Number code = (Number) response.get("code");
                if (code.intValue() == 0) {
                    ToastUtils.showLong("已取消收藏");
                    bookmarked = false;
                } else {
                    ToastUtils.showLong("取消失败");
                }
            }

            @Override
            public void onError(String error, int code) {
                ToastUtils.showShort(error);
            }
        });
        requestManager.add(callback);
        BookmarkApi.deleteBookmark(itemId, callback);
    }

    /**
     * itemType is passed on to BookmarkApi unchanged; a success sets bookmarked and logs an
     * analytics event.
     */
    public final void addBookmark(String itemId, int itemType){
        ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onSuccess(Map<String, Object> response) {
                Number code = (Number) response.get("code");
                if (code.intValue() == 0) {
                    ToastUtils.showLong("已收藏");
                    MobclickAgent.onEvent(baseContext, "collectNewsTotal_ID");
                    bookmarked = true;
                } else {
                    ToastUtils.showLong("收藏失败");
                }
            }

            @Override
            public void onError(String error, int code) {
                ToastUtils.showShort(error);
            }
        });
        requestManager.add(callback);
        BookmarkApi.addBookmark(itemId,itemType, callback);
    }

    public final void openReport(Map report) {
        // The report file id serves both as the key in the named SharedPreferences store that
        // marks local copies and as the reportId for the access check.
        String fileId = report.get("report_fileid").toString();
        if(SPUtils.getInstance("SPUtils_reports_data_file_name").contains(fileId)) {
            // 本地已有，直接打开
            openPdf(report);
        } else {
            // 权限校验
            ApiCallback callback = new ApiCallback(new ResponseCallback() {
                @Override
                public void onComplete() {

                }

                @Override
                public void onSuccess(Map<String, Object> response) {
                    Number code = (Number) response.get("code");
                    // Code 0 allows reading; the eight listed negative codes go to
                    // showAccessLimitDialog with that code, and any other code shows the generic
                    // server-error toast.
                    if (code.intValue() == 0) {
                        // 打开阅读界面
                        openPdf(report);
                    } else if (code.intValue() == -105 || code.intValue() == -106 ||
                            code.intValue() == -110 || code.intValue() == -112 ||
                            code.intValue() == -111 || code.intValue() == -113 ||
                            code.intValue() == -108 || code.intValue() == -109) {
                        showAccessLimitDialog(code.intValue());
                    } else {
                        ToastUtils.showShort(baseContext.getString(R.string.status_server_error_desc));
                    }
                }

                @Override
                public void onError(String error, int code) {
                    ToastUtils.showLong(error);
                }
            });
            requestManager.add(callback);
            Map params = new HashMap();
            params.put("reportId", report.get("report_fileid").toString());
            ReportApi.checkReportAccess(params, callback);
        }
    }

    public final void openPdf(Map report) {
        // Example: file id "abc" gives BASE_URL + "/file/report/abc". The cast to Serializable
        // needs the map's runtime class to implement it, or startActivity is never reached.
        String url = ApiConfig.BASE_URL + "/file/report/" + report.get("report_fileid");
        Intent intent = new Intent(baseContext, PdfViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", report.get("report_title").toString());
        intent.putExtra("map", (Serializable) report);
        startActivity(intent);
    }

    /**
     * Applies one of two toolbar looks and stores the choice in scrolledPastHeader.
     */
    public final void setTitleBarState(Boolean scrolled) {
        scrolledPastHeader = scrolled;
        // Scrolled look: solid white background, dark icons and the industry name as the title.
        // The background is cleared before the color is set so the gradient drawable is replaced.
        if (scrolled) {
            // 第一个Item已经滚动出屏幕
            toolbar.setBackground(null);
            toolbar.setBackgroundColor(getColor(R.color.white_fff));
            navigationView.setRightIcon(R.mipmap.industry_more,getColor(R.color.black_2e3d5a));
            navigationView.setLeftIcon(R.drawable.ic_nav_back, getColor(R.color.black_2e3d5a));
            navigationView.setTitleView(industryName);
        } else {
            // 第一个Item未完全滚动出屏幕
            toolbar.setBackground(getDrawable(R.drawable.mask_gradient));
            // Header look: gradient background, white icons and no title; both capture paths copy
            // these same calls before taking their toolbar snapshot.
            navigationView.setRightIcon(R.mipmap.industry_more,getColor(R.color.white_fff));
            navigationView.setLeftIcon(R.drawable.ic_nav_back, getColor(R.color.white_fff));
            navigationView.setTitleView("");
        }

        // 设置透明度
        navigationView.setBackgroundAlpha(R.color.white_a6_fff, 255);
        // Light status-bar mode is turned on only for the white toolbar, so the status-bar icons
        // turn dark there and stay light over the gradient.
        BarUtils.setStatusBarLightMode(this, scrolled);
    }


    /**
     * Builds the popup menu each time it opens, with five entries in a fixed order that the click
     * switch depends on: 0 long image, 1 WeChat friend, 2 WeChat moments, 3 company-list image, 4
     * bookmark toggle.
     */
    public final void showShareMenu() {
        final PopupWindow popupWindow;
        View popupView = LayoutInflater.from(baseContext).inflate(R.layout.industry_more_menu, null, false);
        RecyclerView shareRecycler = popupView.findViewById(R.id.recycler);
        shareRecycler.setLayoutManager(new LinearLayoutManager(baseContext, RecyclerView.VERTICAL, false));
        List list = new ArrayList();
        list.add("截长图");
        list.add("微信好友");
        list.add("朋友圈");
        list.add("分享公司列表");
        if(bookmarked){
            list.add("已收藏");
        }else{
            list.add("收藏");
        }
        // The icon list must stay index-aligned with the label list, since ShareAdapter receives
        // both.
        List icons = new ArrayList();
        icons.add(R.drawable.create_long_img);
        icons.add(R.drawable.friend);
        icons.add(R.drawable.frend_circle);
        icons.add(R.drawable.create_company_list);
        if(bookmarked){
            icons.add(R.drawable.collected);
        }else{
            icons.add(R.drawable.uncollected);
        }

        ShareAdapter shareAdapter = new ShareAdapter(this, list, icons);
        shareRecycler.setAdapter(shareAdapter);
        shareAdapter.notifyDataSetChanged();


        // Width is 43% of the screen plus 60 px; example: a 1080 px screen gives 464.4 + 60 = 524
        // px after the int cast. The final true makes the popup focusable.
        popupWindow = new PopupWindow(
                popupView,
                (int) (ScreenUtils.getScreenWidth() * 0.43 + 60.0),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        popupWindow.setContentView(popupView);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // Anchored under the navigation bar, shifted 10 px left and 10 px down, with gravity 5
        // (Gravity.RIGHT) aligning it to the anchor's right edge.
        popupWindow.showAsDropDown(navigationView, -10, 10, 5);

        shareAdapter.setListener(new ShareAdapter.ShareItemClickListener() {
            @Override
            public void onItemClick(int position) {
                UMShareAPI umShareAPI = UMShareAPI.get(IndustryDetailActivity.this);

                // Every menu entry but the bookmark (4), including the long image, is blocked when
                // WeChat is missing. The popup then stays open.
                boolean auth = umShareAPI.isInstall(IndustryDetailActivity.this, SHARE_MEDIA.WEIXIN);
                // Position 4 is the bookmark entry, the only one allowed without WeChat.
                if (position != 4 && !auth) {
                    ToastUtils.showLong("你未安装微信客户端");
                    return;
                }
                popupWindow.dismiss();
                // This analytics event is logged for every entry that passes the check, the
                // bookmark toggle included.
                MobclickAgent.onEvent(baseContext, "shareIndustryTotal_ID");
                switch (position) {
                    case 0:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 设置长图模式
                                generatingLongImage = true;
                                // The flag must be set before the scroll starts, so the idle check
                                // at the bottom knows to capture.
                                ToastUtils.showLong("正在生成长图...");
                                // The capture runs from onScrollStateChanged once the list goes
                                // idle at the bottom. A list already at the bottom does not
                                // scroll, so it is captured here.
                                recyclerView.smoothScrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
                                // canScrollVertically(1) is false when the list cannot move down,
                                // so no idle event would follow the scroll request.
                                if (!recyclerView.canScrollVertically(1)) {
                                    captureRecycler(recyclerView);
                                }
                            }
                        });
                        break;
                    case 1:
                        shareIndustry(SHARE_MEDIA.WEIXIN);
                        break;
                    case 2:
                        shareIndustry(SHARE_MEDIA.WEIXIN_CIRCLE);
                        break;
                    case 3:
                        // Unlike the long-image path, this one draws all items offscreen with
                        // captureRecyclerView instead of the adapter's recorded view holders.
                        adapter.showLoading();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ScreenshotHolder holder = ScreenshotHolder.getInstance();

                                toolbar.setBackground(getDrawable(R.drawable.mask_gradient));
                                navigationView.setRightIcon(R.mipmap.industry_more,getColor(R.color.white_fff));
                                navigationView.setLeftIcon(R.drawable.ic_nav_back, getColor(R.color.white_fff));
                                navigationView.setTitleView("");
                                // The toolbar is given the gradient header look just before the
                                // snapshot so the image always starts with the same header,
                                // regardless of the current scroll state.
                                Bitmap bgBitmap = BaseFragment.shotViewBitmap(toolbar);

                                // 捕获RecyclerView的当前状态
                                Bitmap bitmap = captureRecyclerView(recyclerView);

                                // 合并背景与屏幕分享内容
                                Bitmap fullBitmap = BaseFragment.mergeBitmap(bgBitmap, bitmap);
                                // Restores the toolbar look saved in scrolledPastHeader and hands
                                // dataList back to the adapter after the showLoading call above.
                                setTitleBarState(scrolledPastHeader);
                                adapter.setData(dataList);
                                // 生成水印
                                String watermarkText = "-  示  例  科  技  精  选  赛  道  -";
                                // The watermark is drawn at 14 dp in white on the merged image;
                                // drawWatermark returns a new bitmap.
                                Bitmap bcBitmap = drawWatermark(baseContext, fullBitmap, watermarkText, 14, getResources().getColor(R.color.white_fff, null));
                                // 读取二维码图片
                                Bitmap qrCodeBitmap = BitmapFactory.decodeResource(baseContext.getResources(), R.drawable.spreadqrcode);
                                // 二维码置底
                                Bitmap shareBitmap = BaseFragment.mergeBitmap(bcBitmap, qrCodeBitmap);
                                // The bitmap goes to ScreenshotActivity through the
                                // ScreenshotHolder singleton, not as an intent extra.
                                holder.bitmap = shareBitmap;
                                // 跳转到截图展示页面
                                Intent intent = new Intent(IndustryDetailActivity.this, ScreenshotActivity.class);
                                startActivity(intent);
                            }
                        });
                        break;
                    case 4:
                        if(bookmarked){
                            cancelBookmark(""+industryId);
                        }else{
                            // Both calls take the id as a decimal string; 77004 is passed through
                            // to BookmarkApi unchanged.
                            addBookmark(""+industryId, 77004);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Renders every adapter item offscreen into one tall bitmap. For each position a fresh view
     * holder is created and bound, measured at the list's width with unbounded height, laid out
     * and drawn into its drawing cache. Item heights are summed to size the result, the list
     * background is filled in if it is a plain color, and the cached item bitmaps are drawn top to
     * bottom. Returns null when the list has no adapter.
     */
    public static Bitmap captureRecyclerView(RecyclerView recyclerView) {
        Bitmap bigBitmap = null;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            int size = adapter.getItemCount();
            int height = 0;
            Paint paint = new Paint();
            // Capacity is one eighth of the maximum heap in kilobytes; example: a 256 MB heap
            // gives 262144 / 8 = 32768.
            int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
            LruCache bitmaCache = new LruCache<String, Bitmap>(cacheSize);

            int itemType = 0;
            for (int i = 0; i < size; i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                holder.itemView.layout(0, 0, holder.itemView.getMeasuredWidth(), holder.itemView.getMeasuredHeight());
                holder.itemView.setDrawingCacheEnabled(true);
                holder.itemView.buildDrawingCache();
                Bitmap drawingCache = holder.itemView.getDrawingCache();
                if (drawingCache != null) {
                    // Items with no drawing cache are left out of the cache, and the drawing loop
                    // skips their keys.
                    bitmaCache.put(String.valueOf(i), drawingCache);
                }
                // Each measured height is added even when its cache was null, so the total is the
                // full sum of item heights.
                height += holder.itemView.getMeasuredHeight();
            }

            // The width comes from the list's measured width, so the list must already be laid
            // out; a zero total height would make createBitmap throw.
            bigBitmap = Bitmap.createBitmap(recyclerView.getMeasuredWidth(), height, Bitmap.Config.ARGB_8888);
            Canvas bigCanvas = new Canvas(bigBitmap);
            Drawable lBackground = recyclerView.getBackground();
            if (lBackground instanceof ColorDrawable) {
                ColorDrawable lColorDrawable = (ColorDrawable) lBackground;
                int lColor = lColorDrawable.getColor();
                bigCanvas.drawColor(lColor);
            }

            for (int i = 0; i < size; i++) {
                Bitmap bitmap = (Bitmap) bitmaCache.get(String.valueOf(i));
                if (bitmap == null) {
                    continue;
                }
                // itemType holds the running y offset: each item bitmap is drawn at the current
                // offset, which then grows by that bitmap's height.
                bigCanvas.drawBitmap(bitmap, 0f, itemType, paint);
                itemType += bitmap.getHeight();
                // Each item bitmap is recycled right after it is drawn, freeing its pixels once
                // copied to the big canvas.
                bitmap.recycle();
            }
        }
        return bigBitmap;
    }

    /**
     * Draws the text onto a mutable copy of the bitmap, with the text baseline at (left, top), and
     * returns that copy; the input bitmap is left as it was.
     */
    public static Bitmap drawTextToBitmap(Context context, Bitmap bitmap, String text, Paint paint, Rect bounds, int left, int top) {
        Bitmap.Config config = bitmap.getConfig();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        // 复制出可绘制的位图
        Bitmap result = bitmap.copy(config == null ? Bitmap.Config.ARGB_8888 : config, true);
        new Canvas(result).drawText(text, left, top, paint);
        return result;
    }

    /**
     * Centers the text horizontally with its baseline 50 dp from the top. Example: a 1080 px wide
     * bitmap and text 600 px wide give left = (1080 - 600) / 2 = 240.
     */
    public static Bitmap drawWatermark(Context context, Bitmap bitmap, String text, int textSize, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(SizeUtils.dp2px(textSize));
        Rect bounds = new Rect();
        // getTextBounds fills bounds with the measured text rectangle, whose width is used to
        // center the text.
        paint.getTextBounds(text, 0, text.length(), bounds);
        // 水平居中绘制
        return drawTextToBitmap(context, bitmap, text, paint, bounds, (bitmap.getWidth() - bounds.width()) / 2, SizeUtils.dp2px(50.0F));
    }

    /**
     * Builds the long image from the view holders the adapter keeps: the header snapshot comes
     * first, then each item view is appended in key order 0 to size - 1, and the QR code image
     * goes last.
     */
    public final void captureRecycler(RecyclerView recyclerView) {
        ScreenshotHolder holder = ScreenshotHolder.getInstance();

        toolbar.setBackground(getDrawable(R.drawable.mask_gradient));
        navigationView.setRightIcon(R.mipmap.industry_more,getColor(R.color.white_fff));
        navigationView.setLeftIcon(R.drawable.ic_nav_back, getColor(R.color.white_fff));
        navigationView.setTitleView("");
        Bitmap bgBitmap = BaseFragment.shotViewBitmap(toolbar);

        // 捕获RecyclerView的当前状态
        Map viewHolders = adapter.getViewHolders();
        Bitmap bitmap = null;
        for (int i = 0; i < viewHolders.size(); i++) {
            RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) viewHolders.get(i);
            View view = viewHolder.itemView;
            // Each item view is given a white background before its snapshot, and this change
            // stays on the view after the capture.
            view.setBackgroundColor(getResources().getColor(R.color.white_fff, null));
            if (i == 0) {
                // The first item is merged onto the toolbar snapshot, and each later one onto the
                // bitmap built so far.
                bitmap = BaseFragment.mergeBitmap(bgBitmap, BaseFragment.shotViewBitmap(view));
            } else {
                bitmap = BaseFragment.mergeBitmap(bitmap, BaseFragment.shotViewBitmap(view));
            }
        }
        // Restores the toolbar to its state before the capture, using the value kept in
        // scrolledPastHeader.
        setTitleBarState(scrolledPastHeader);

        // 读取二维码图片
        Bitmap qrCodeBitmap = BitmapFactory.decodeResource(baseContext.getResources(), R.drawable.spreadqrcode);
        // 二维码置底
        Bitmap shareBitmap = BaseFragment.mergeBitmap(bitmap, qrCodeBitmap);

        // 退出长图模式
        generatingLongImage = false;
        // Unlike the company-list path, this image gets no watermark; it is passed to
        // ScreenshotActivity through the ScreenshotHolder singleton.
        holder.bitmap = shareBitmap;
        // 跳转到截图展示页面
        Intent intent = new Intent(this, ScreenshotActivity.class);
        startActivity(intent);
    }

    /**
     * Shares a web card for this industry on the chosen platform, with results reported to
     * shareListener.
     */
    public final void shareIndustry(SHARE_MEDIA medium) {
        if (industryInfo == null) {
            return;
        }
        // Example: industry code "X1" gives BASE_URL + "/industry/X1/overview".
        String url = ApiConfig.BASE_URL + "/industry/" + industryCode + "/overview";
        String msg = "给你推荐个赛道【" + industryName + "】";

        UMWeb web = new UMWeb(url);
        web.setTitle(msg);//标题
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sharecompanylogo);
        web.setThumb(new UMImage(this, bitmap));  //缩略图
        // This needs the detail response to have loaded industryInfo with a non-null "desc".
        // Before that, nothing is shared.
        web.setDescription(industryInfo.get("desc").toString());//描述

        // The share is started on this activity; the platform app reports back through
        // shareListener.
        new ShareAction(this).setCallback(shareListener)
                .setPlatform(medium)
                .withMedia(web)//分享内容
                .share();
    }

    /**
     * Only a successful share logs an analytics event; start does nothing, and error and cancel
     * show toasts only.
     */
    public UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtils.showLong("分享成功！");
            MobclickAgent.onEvent(baseContext, "shareCompanyTotal_ID");
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.showLong("分享失败！");
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.showLong("取消了分享！");
        }
    };

}
