/*
 * Shows a web page chosen by the intent's pageType and, for news and research items, adds
 * bookmarking, sharing and a pager of related companies. getUrl maps pageType to an address, while
 * initNavigation sets the title, stores the item id in detailId and asks the server whether the
 * item is bookmarked. The bookmark state lives in isReady: checkBookmark, collect and
 * cancelCollect write it, and both the right icon click and the share popup read it to choose
 * between adding and removing. Sharing first fetches the item's detail in loadAndShare, then
 * shareContent builds the web card for Umeng's ShareAction. For news, getUrl also starts
 * loadRelatedList, whose results fill relatedList, the list shared by the pager and by the tab
 * strip that marks the current page.
 */
package com.calderex.module.h5;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.calderex.adapters.Adapter.ShareAdapter;
import app.core.data.net.config.ApiConfig;
import app.core.data.net.api.BookmarkApi;
import app.core.data.net.api.ReportApi;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.callback.ResponseCallback;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calderex.R;
import com.calderex.module.home.activity.CompanyNativeDetailActivity;
import com.calderex.module.home.activity.InvestorNativeDetailActivity;
import com.calderex.utils.RDConstants;
import com.calderex.widget.nav.NavigationView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 新闻H5界面，研报H5界面，详情原生界面
 */
public class WebViewActivity extends BaseWebviewActivity {

    //当前新闻或研报的id
    String detailId;

    /**
     * Starts from ApiConfig.BASE_URL and then extends or replaces it according to pageType. A
     * pageType that matches no case returns the bare base URL. The research and news cases append
     * the item id or link, and the other cases use the intent's url extra or a fixed address.
     */
    @Override
    public String getUrl() {
        String url = ApiConfig.BASE_URL ;
        switch (pageType) {
            case "rhino_yanbao_detail":
                Map yanbaoMap = (Map) intent.getSerializableExtra("yanbaoMap");
                // When ObjectUtils.isEmpty reports the link, the page is built from the item's _id
                // under /research/. Otherwise the link is opened as given.
                if (ObjectUtils.isEmpty(yanbaoMap.get("link"))){
                    url +=  "/research/"+yanbaoMap.get("_id").toString();
                }else{
                    url = yanbaoMap.get("link").toString();
                }
                break;
            case "news_detail":
                // The news case has a side effect: it creates a fresh relatedList and sends the
                // related-list request. Each call to getUrl for a news page therefore repeats that
                // request.
                url +=  "/news/"+intent.getStringExtra("newsLink");

                relatedList = new ArrayList();
                loadRelatedList();
                break;
            case "rhino_AD":
                url = intent.getStringExtra("url");
                break;
            case "rhino_disclaimer":
                url =  ApiConfig.BASE_URL + "/static/privacy/statement.html";
                break;
            case "apply_the_org_account":
                url = "http://m.sample-site.example/pro";
                break;
            case "rhino_privacy":
                url = "https://www.sample-site.example/privacy.html";
                break;
        }
        return url;
    }

    @Override
    public void initNavigation() {
        // The base setup runs first, so navigationView exists before its title and icons are
        // changed here.
        super.initNavigation();
        // The titles and the per-item setup are applied only when the navigation has a title view.
        // The click callback below is installed either way.
        if(navigationView.getTitleView()!=null){
            switch (pageType){
                case "rhino_yanbao_detail":
                    navigationView.setTitleView("研报详情");
                    navigationView.setType(0);
                    navigationView.setRightIcon(R.drawable.ic_share_more, getColor(R.color.nav_icon_dark));
                    // detailId is the research item's _id, the same value getUrl uses when no link
                    // is given, so the bookmark and share requests refer to the page being shown.
                    Map yanbaoMap = (Map) intent.getSerializableExtra("yanbaoMap");
                    detailId=yanbaoMap.get("_id").toString();
                    checkBookmark(detailId);
                    break;
                case  "news_detail":
                    navigationView.setTitleView("新闻详情");
                    navigationView.setType(0);
                    navigationView.setRightIcon(R.drawable.ic_share_more, getColor(R.color.nav_icon_dark));
                    String newsLink = intent.getStringExtra("newsLink");
                    MobclickAgent.onEvent(baseContext,"NewsPage_ID");
                    // For news, the link segment itself serves as the id, matching the /news/ path
                    // built in getUrl and in the shared URL.
                    detailId=newsLink;
                    checkBookmark(detailId);
                    break;
                case "rhino_disclaimer":
                    navigationView.setTitleView(intent.getStringExtra("name"));
                    break;
                case "rhino_AD":
                    navigationView.setTitleView(intent.getStringExtra("name"));
                    break;
                case "rhino_privacy":
                    navigationView.setTitleView(intent.getStringExtra("name"));
                    break;
                case "apply_the_org_account":
                    navigationView.setTitleView(intent.getStringExtra("name"));
                    break;
            }
        }

        navigationView.setClickCallBack(new NavigationView.NavigationClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick(View rightView) {
                // The first right icon toggles the bookmark. When isReady is false the item is not
                // bookmarked, so a bookmark is added with the news or research code; when it is
                // true, the bookmark is removed. Any other right view opens the share popup
                // instead.
                if(rightView.getId() == R.id.right_view_item1_iv){
                    String bookMarkFlag = detailId;
                    if(!isReady){
                        if(StringUtils.equals(pageType,"news_detail")){
                            collect(bookMarkFlag,77001);
                        }else if(StringUtils.equals(pageType,"rhino_yanbao_detail")){
                            collect(bookMarkFlag,77005);
                        }
                    }else{
                        cancelCollect(bookMarkFlag);
                    }
                }else{
                    showSharePopup();
                }
            }
        });
    }


    /**
     * 分享显示
     */
    private void showSharePopup() {
        // The view is inflated without a parent because the PopupWindow supplies the container.
        View popupView = LayoutInflater.from(baseContext).inflate(R.layout.view_popup_share, null, false);
        RecyclerView shareRecycleView = popupView.findViewById(R.id.share_recycleView);
        shareRecycleView.setLayoutManager(new LinearLayoutManager(baseContext,RecyclerView.VERTICAL,false));
        // Labels and icons are two parallel lists whose indices must stay aligned with the
        // positions handled in the click listener: 0 and 1 share, and 2 toggles the bookmark.
        // Entry 2 takes its label and icon from isReady at the moment the popup opens.
        List<String> str = new ArrayList<>();
        str.add("微信好友");
        str.add("朋友圈");
        if(isReady){
            str.add("已收藏");
        }else{
            str.add("收藏");
        }

        List<Integer> icons = new ArrayList<>();
        icons.add(R.drawable.share_icon_wxhy);
        icons.add(R.drawable.share_icon_pyq);
        if(isReady){
            icons.add(R.drawable.share_icon_collection_select);
        }else{
            icons.add(R.drawable.share_icon_collection);
        }

        ShareAdapter shareAdapter = new ShareAdapter(this, str, icons);
        shareRecycleView.setAdapter(shareAdapter);
        shareAdapter.notifyDataSetChanged();
        // The width is one third of ScreenUtils.getScreenWidth(), with integer division. For
        // example, 1000 gives 333. Multiplying first means the value is rounded only once.
        final PopupWindow popupWindow = new PopupWindow(popupView, ScreenUtils.getScreenWidth()*1/3, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setContentView(popupView);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // The popup is anchored below the navigation bar, shifted 10 pixels left and 10 down and
        // aligned to its right edge. Because it is focusable and outside-touchable, a tap outside
        // closes it.
        popupWindow.showAsDropDown(navigationView,-10,10, Gravity.RIGHT);

        shareAdapter.setListener(new ShareAdapter.ShareItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The WeChat check runs before the share items only, not the bookmark entry at
                // position 2. Without WeChat the popup stays open and nothing else happens.
                if (position != 2 && !UMShareAPI.get(WebViewActivity.this).isInstall(WebViewActivity.this, SHARE_MEDIA.WEIXIN)) {
                    ToastUtils.showLong("你未安装微信客户端");
                    return;
                }
                // The popup is dismissed before acting, so the bookmark toggle and the share
                // request run with it closed.
                popupWindow.dismiss();
                switch (position){
                    // Uses the same add or remove decision as the bookmark icon, with the same
                    // per-type codes. A page that is neither news nor research adds nothing.
                    case 2:
                        if(isReady){
                            cancelCollect(detailId);
                        }else{
                            if(StringUtils.equals(pageType,"rhino_yanbao_detail")){
                                collect(detailId,77005);
                            }else if(StringUtils.equals(pageType,"news_detail")){
                                collect(detailId,77001);
                            }
                        }
                        break;

                    case 0:
                        loadAndShare(SHARE_MEDIA.WEIXIN,pageType);
                        break;
                    case 1:
                        loadAndShare(SHARE_MEDIA.WEIXIN_CIRCLE,pageType);
                        break;
                }

            }
        });

    }




    /**
     * Reports the share outcome with a toast for success, error and cancel; onStart does nothing.
     */
    UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtils.showLong( "分享成功！");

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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d("Info","onResult:"+requestCode+" onResult:"+resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to UMShareAPI after the base handling, so the share SDK receives the
        // results of activities it started.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The share API is released on news and research pages.
        if(StringUtils.equals(pageType,"news_detail") || StringUtils.equals(pageType,"rhino_yanbao_detail")){
            UMShareAPI.get(this).release();
        }
    }

    /**
     * 取消收藏
     * @param newsLink
     */
    private void cancelCollect(String newsLink){
        // Only a response code of 0 counts as success: it clears isReady and restores the
        // unbookmarked icon, so the next click adds the bookmark again. Any other code leaves the
        // state unchanged and shows a failure toast.
        ApiCallback apiCallback=new ApiCallback(new ResponseCallback() {
            @Override
            public void onError(String onError, int onNetError) {
                ToastUtils.showShort(onError);
            }

            @Override
            public void onSuccess(Map map) {
                if (((Number) map.get("code")).intValue() == 0) {
                    ToastUtils.showLong( "已取消收藏");
                    isReady=false;
                    navigationView.setRightImageView1(R.drawable.share_icon_collection);
                } else {
                    ToastUtils.showLong( "取消失败");
                }
            }

            @Override
            public void onComplete() {

            }
        });
        // The callback is registered with requestManager before the request is sent, as in every
        // request method here.
        requestManager.add(apiCallback);
        BookmarkApi.deleteBookmark(newsLink,apiCallback);
    }


    /**
     * 新闻详情界面，相关公司
     */
    List relatedList;
    private void loadRelatedList(){
        // Copies the response's list items into relatedList, marking each with selected = 0, so no
        // tab is highlighted until initViews3 selects the first.
        ApiCallback apiCallback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onError(String onError, int onNetError) {
                ToastUtils.showShort(onError);
            }

            @Override
            public void onSuccess(Map map) {

                Number code = ((Number) map.get("code"));
                // The list is emptied before the code is checked. A repeated response therefore
                // replaces the entries instead of duplicating them, and a non-zero code leaves the
                // list empty without changing rootLayout's visibility.
                if(relatedList.size()>0){
                    relatedList.clear();
                }
                if(code.intValue() == 0){
                    List list = (List)map.get("list");
                    Map tempMap;
                    for (int i = 0; i < list.size(); i++) {
                        tempMap = (Map) list.get(i);
                        tempMap.put("selected",0);
                        relatedList.add(tempMap);
                    }
                    // With at least one item, the related area is shown and the pager and tabs are
                    // built; an empty list hides the area.
                    if (relatedList.size() > 0) {
                        rootLayout.setVisibility(View.VISIBLE);
                        initViews3();
                    } else {
                        rootLayout.setVisibility(View.GONE);
                    }
                }
            }
            @Override
            public void onComplete() {

            }
        });
        requestManager.add(apiCallback);
        ReportApi.getRelatedList(apiCallback,detailId);
    }


    /**
     * Created in initViews3. The page listener calls selectTab on it whenever the pager settles on
     * a new page.
     */
    TabAdapter tabAdapter;


    //新闻 相关公司
    private void initViews3(){
        // The adapter reads relatedList directly, so the list must be filled before this runs;
        // loadRelatedList calls it only after adding items.
        RelatedPagerAdapter vAdapter = new RelatedPagerAdapter(baseContext);
        viewPager.setAdapter(vAdapter);
        viewPager.setOffscreenPageLimit(0);
        //每次切换时调用
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            //当前页面被滑动时调用
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                //position：当前页面，及你点击滑动的页面
                //positionOffset：当前页面偏移的百分比
                //positionOffsetPixels：当前页面偏移的像素位置
                LogUtils.d("onPageScrolled="+position);
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip in step with the pager: settling on page 2 highlights tab 2
                // and clears the others.
                tabAdapter.selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(baseContext, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        tabAdapter = new TabAdapter(baseContext);
        recyclerView.setAdapter(tabAdapter);
        // The first tab is highlighted to match the pager's initial page 0.
        tabAdapter.selectTab(0);
        // With one item or none, the tab strip is made invisible. INVISIBLE rather than GONE keeps
        // its space in the layout.
        if(relatedList.size()<=1){
            recyclerView.setVisibility(View.INVISIBLE);
        }
    }


    //新闻详情界面，相关公司的Adapter
    public class RelatedPagerAdapter extends PagerAdapter {

        private Context context;

        public RelatedPagerAdapter(Context context) {
            this.context = context;
        }

        //pager的个数
        @Override
        public int getCount() {
            // Reads relatedList live, so the page count follows whatever loadRelatedList last put
            // there.
            return relatedList.size();
        }

        //相当于getView 获取每个页面
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LogUtils.d("测试="+position);
            // A new page view is inflated for each position and added to the container, and
            // destroyItem removes it again.
            View view = LayoutInflater.from(context).inflate(R.layout.view_pager_new_company, null);
            ImageView logur = (ImageView) view.findViewById(R.id.pager_companylogo);
            TextView namer = (TextView) view.findViewById(R.id.pager_name);
            TextView round = (TextView) view.findViewById(R.id.pager_round);
            TextView briefr = (TextView) view.findViewById(R.id.pager_brief);
            TextView login = (TextView) view.findViewById(R.id.login_title);
            Map newInfo = (Map)relatedList.get(position);

            RequestOptions mRequestOptions;

            mRequestOptions = new RequestOptions()
                    .centerInside()
                    .placeholder(R.drawable.img_company_place)  //占位符
                    .dontAnimate()
                    .dontTransform();
            Glide.with(context).load(newInfo.get("logo").toString())
                    .apply(mRequestOptions)
                    .into(logur);
            namer.setText(newInfo.get("name").toString());
            // Items whose type is company show a round and a brief. Any other type is treated as
            // an investor and shows this year's investment count instead.
            if (StringUtils.equals(newInfo.get("type").toString(), "company")) {
                login.setText("相关公司");
                String inputRoundStr = newInfo.get("roundName").toString();
                if (!StringUtils.isEmpty(inputRoundStr)) {
                    // The round is hidden when it is empty or exactly "-". A string containing "-"
                    // is shown only when it is longer than one character, so "-" is hidden while
                    // "B-1" and "Seed" are shown.
                    if (!inputRoundStr.contains("-") || inputRoundStr.length() > 1) {
                        round.setVisibility(View.VISIBLE);
                        round.setText(inputRoundStr);
                    } else {
                        round.setVisibility(View.GONE);
                    }
                }else{
                    round.setVisibility(View.GONE);
                }
                String inputBrief = newInfo.get("brief").toString();
                if (StringUtils.isEmpty(inputBrief)) {
                    briefr.setVisibility(View.GONE);
                } else {
                    briefr.setVisibility(View.VISIBLE);
                    briefr.setText(inputBrief);
                }
            } else {


                login.setText("相关机构");
                round.setVisibility(View.GONE);
                // investCount is read as text and parsed, so it must be an integer string; for
                // example, "12" yields 今年投资12起.
                briefr.setText("今年投资" + Integer.valueOf(newInfo.get("investCount").toString()) + "起");
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click target follows the same type test: company opens the company
                    // detail, and anything else opens the investor detail, both with the item's
                    // name and code.
                    if (StringUtils.equals(newInfo.get("type").toString(), "company")) {

                        Intent detailIntent = new Intent(context, CompanyNativeDetailActivity.class);
                        detailIntent.putExtra("name", newInfo.get("name").toString());
                        detailIntent.putExtra("code", newInfo.get("code").toString());
                        startActivity(detailIntent);
                    } else {
                        Intent detailIntent = new Intent(context, InvestorNativeDetailActivity.class);
                        detailIntent.putExtra("name", newInfo.get("name").toString());
                        detailIntent.putExtra("code", newInfo.get("code").toString());
                        startActivity(detailIntent);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        //从viewpager当中删除集合当中position 位置的view
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return arg0 == arg1;
        }
    }

    //新闻详情界面，相关公司 TabAdapter
    class TabAdapter extends RecyclerView.Adapter {

        LayoutInflater inflater;

        public TabAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {

            // relatedList is created only for news pages, so a null list counts as zero tabs.
            return relatedList==null?0:relatedList.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // The selected flag written by selectTab decides the tab colour: 0 gives the
            // transparent divider colour, and any other value gives the main red.
            Integer flag =  Integer.valueOf(((Map)relatedList.get(position)).get("selected").toString());
            TabHolder tabHolder = (TabHolder) holder;
            if (flag == 0) {
                tabHolder.bgView.setBackgroundColor(getColor(R.color.divideTranspant));
            } else {
                tabHolder.bgView.setBackgroundColor(getColor(R.color.colorMainRed));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = inflater.inflate(R.layout.view_recycleview_tab_item, parent, false);
            return new TabHolder(item);
        }

        public void selectTab(int position) {
            Map tempMap;
            // Resets every item's flag to 0, sets only the matching index to 1, and then redraws
            // all tabs. With three items, selectTab(1) leaves the flags 0, 1, 0; a position
            // outside the list clears every highlight.
            for (int i = 0; i < relatedList.size(); i++) {
                tempMap = (Map)relatedList.get(i);
                tempMap.put("selected",0);

                if (position == i) {
                    tempMap.put("selected",1);
                }
            }
            notifyDataSetChanged();
        }

        class TabHolder extends RecyclerView.ViewHolder {
            View bgView;

            public TabHolder(View itemView) {
                super(itemView);
                bgView = itemView.findViewById(R.id.tab_item_view);
            }
        }
    }

    /**
     * The pageType parameter shadows the field and selects both the request and the response key.
     * The detail arrives as a JSON string inside the response map; it is parsed with
     * RDConstants.config into a map and handed to shareContent. A non-zero code stops with a
     * toast, and nothing is shared.
     */
    private void loadAndShare(final SHARE_MEDIA platform, final String pageType) {

        ApiCallback apiCallback=new ApiCallback(new ResponseCallback() {
            @Override
            public void onError(String onError, int onNetError) {
                ToastUtils.showShort(onError);
            }

            @Override
            public void onSuccess(Map map) {
                if (((Number) map.get("code")).intValue() == 0) {
                    String flagStr;
                    Map dataObject ;
                    if (StringUtils.equals(pageType, "news_detail")) {
                        flagStr = "common_NewsVO";
                        dataObject = (Map) map.get(flagStr);
                        String news = dataObject.get("news").toString();
                        Map newsMap = (Map) RDConstants.config.fromJson(news,RDConstants.mapType);
                        shareContent(platform, newsMap, pageType);
                    } else if (StringUtils.equals(pageType, "rhino_yanbao_detail")) {
                        flagStr = "person_NewsDetailVO";
                        dataObject = (Map) map.get(flagStr);
                        String newsDetail = dataObject.get("newsDetail").toString();
                        Map yanbaoMap = (Map) RDConstants.config.fromJson(newsDetail,RDConstants.mapType);
                        shareContent(platform, yanbaoMap, pageType);
                    }
                } else {
                    ToastUtils.showLong( "获取新闻的基本信息失败！");
                }

            }

            @Override
            public void onComplete() {

            }
        },baseContext,true);
        requestManager.add(apiCallback);

        // Only news and research pages send a detail request; for any other type the callback is
        // registered but never called.
        if (StringUtils.equals(pageType, "news_detail")) {
            BookmarkApi.getNewsDetail(detailId,apiCallback);
        } else if (StringUtils.equals(pageType, "rhino_yanbao_detail")) {
            BookmarkApi.getYanbaoDetail(detailId,apiCallback);
        }
    }

    private void checkBookmark(String id){
        ApiCallback apiCallback=new ApiCallback(new ResponseCallback() {
            @Override
            public void onError(String onError, int onNetError) {
                ToastUtils.showShort(onError);
            }

            @Override
            public void onSuccess(Map map) {
                // The status sits under bookmark in person_ItemBookmarkInfoVO and must be a
                // Boolean. The same value sets both the icon and isReady, so the two stay
                // consistent.
                Number code = (Number)map.get("code");
                if (code.intValue() == 0) {
                    Map dataObject = (Map) map.get("person_ItemBookmarkInfoVO");
                    // The icon shows the bookmark state: highlighted only for a bookmarked item.
                    navigationView.setRightImageView1((Boolean) dataObject.get("bookmark") ? R.mipmap.ic_collect_highlight : R.drawable.share_icon_collection);
                    isReady=(Boolean) dataObject.get("bookmark");
                } else {
                    ToastUtils.showLong(getString(R.string.network_error));
                }
            }
            @Override
            public void onComplete() {
            }
        });
        requestManager.add(apiCallback);
        BookmarkApi.getBookmarkStatus(id,apiCallback);
    }


    /**
     * requestCode tells the server the item kind: callers pass 77001 for news and 77005 for
     * research. On code 0 this sets isReady, records an analytics event and highlights the icon,
     * mirroring cancelCollect.
     */
    private void collect(String newsLink,int requestCode){


        ApiCallback apiCallback=new ApiCallback(new ResponseCallback() {
            @Override
            public void onError(String onError, int onNetError) {
                ToastUtils.showShort(onError);
            }

            @Override
            public void onSuccess(Map map) {
                if (((Number) map.get("code")).intValue() == 0) {
                    ToastUtils.showLong( "已收藏");
                    MobclickAgent.onEvent(baseContext,"collectNewsTotal_ID");
                    isReady=true;
                    navigationView.setRightImageView1(R.mipmap.ic_collect_highlight);
                } else {
                    ToastUtils.showLong( "收藏失败");
                }
            }

            @Override
            public void onComplete() {

            }
        });
        requestManager.add(apiCallback);
        BookmarkApi.addBookmark(newsLink,requestCode,apiCallback);
    }


    //分享不同的内容
    private void shareContent(final SHARE_MEDIA platform, final Map shareObj, String pageType) {

        // News shares a link to BASE_URL/news/ followed by detailId, with the title and
        // description taken from the fetched news map. Both thumbnails are built first, and one is
        // picked below.
        if (StringUtils.equals(pageType, "news_detail")) {

            String urlString = ApiConfig.BASE_URL + "/news/" + detailId;
            String locallogo = ApiConfig.BASE_URL + "/file/" + shareObj.get("postId");
            UMWeb web = new UMWeb(urlString);
            web.setTitle(shareObj.get("title").toString());//标题
            UMImage imageLogo = new UMImage(this, locallogo);
            UMImage imageDefalut = new UMImage(this, R.drawable.sharelogo);
            // Uses the bundled logo when ObjectUtils.isEmpty reports the postId. Otherwise the
            // thumbnail is loaded from /file/ followed by the postId.
            if (ObjectUtils.isEmpty(shareObj.get("postId"))) {
                web.setThumb(imageDefalut);  //缩略图
            } else {
                web.setThumb(imageLogo);  //缩略图
            }
            web.setDescription(shareObj.get("brief").toString());//描述
            new ShareAction(this).setCallback(shareListener).setPlatform(platform)
                    .withMedia(web)
                    .share();
        }else if (StringUtils.equals(pageType, "rhino_yanbao_detail")) {

            // Research reuses getUrl, so the shared link is the item's own link when it has one,
            // and otherwise BASE_URL/research/ followed by the _id. In this case getUrl has no
            // side effect. The thumbnail and description are fixed.
            String urlString = getUrl();
            UMImage imageDefalut = new UMImage(this, R.drawable.sharelogo);
            UMWeb web = new UMWeb(urlString);
            web.setTitle(shareObj.get("title").toString());//标题
            web.setThumb(imageDefalut);  //缩略图
            web.setDescription("示例平台-发现优质公司的专业入口");//描述

            new ShareAction(this).setCallback(shareListener).setPlatform(platform)
                    .withMedia(web)
                    .share();
        }
    }

}
