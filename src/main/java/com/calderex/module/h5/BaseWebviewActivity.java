/*
 * Shows one web page inside an AgentWeb-managed WebView that sits in a pull-to-refresh layout.
 * initViews first builds the refresh holder and reads the launch intent. It then gives AgentWeb
 * the parent layout, the two client fields and the holder, loads getUrl(), and afterwards adjusts
 * WebView settings and registers a JavaScript bridge. Pulling to refresh reloads the page, and
 * either client ends the spinner: one when progress reaches 100, the other when a load error
 * arrives. The pause, resume and destroy callbacks forward to agentWeb, so they depend on
 * initViews having assigned it.
 */
package com.calderex.module.h5;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SPUtils;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.app.web.bridge.WebJsInterface;
import com.blankj.utilcode.util.ToastUtils;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;
import com.just.agentweb.IWebLayout;
import com.just.agentweb.DefaultWebClient;
import com.calderex.base.BaseActivity;
import com.calderex.base.CommonNavActivity;
import com.calderex.widget.nav.NavigationView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.calderex.R;

/**
 * 负责各个 H5 的显示
 */
public class BaseWebviewActivity extends CommonNavActivity {

    /**
     * H5加载控制
     */
    public AgentWeb agentWeb;

    public LinearLayout contentLayout2;

    public ConstraintLayout rootLayout;

    public ViewPager viewPager;

    public Boolean isReady = false;

    public RecyclerView recyclerView;

    public String pageType;

    public NavigationView navigationView;

    // 获取 Jump 携带的信息
    public Intent intent;

    public RefreshWebViewHolder webViewHolder;

    @Override
    public void initViews() {

        // 绘制整个文档，而不只是可见部分
        WebView.enableSlowWholeDocumentDraw();

        // Of these four views, only contentLayout2 is used in this class, as the parent AgentWeb
        // adds its layout to.
        contentLayout2 = findViewById(R.id.webview_layout);
        rootLayout = findViewById(R.id.content_layout);
        viewPager = findViewById(R.id.webview_pager);
        recyclerView = findViewById(R.id.webview_collect_recycler);

        String token = SPUtils.getInstance().getString("USER_TOKEN");
        // Must exist before setWebLayout below and before any client callback, since both clients
        // call finishRefresh on its refresh layout.
        webViewHolder = new RefreshWebViewHolder(this);
        intent = getIntent();

        // Null when the launching intent carries no "type" extra.
        pageType = intent.getStringExtra("type");

        // navigation view 代码
        initNavigation();

        String cjwebviewUa = "mtoken=" + token;

        // 主页
        AgentWeb.CommonBuilder builder = AgentWeb.with(this)
                .setAgentWebParent(contentLayout2, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator();

        // Both clients are field initializers, so they already exist here: Java runs those when
        // the activity is constructed, before initViews.
        builder.setWebChromeClient(webChromeClient);
        builder.setWebViewClient(webViewClient);

        builder.setSecurityType(AgentWeb.SecurityType.STRICT_CHECK);

        // Makes AgentWeb use the holder's refresh layout and WebView instead of creating its own,
        // which ties pull-to-refresh to the loaded page.
        builder.setWebLayout(webViewHolder);

        builder.setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK);//打开其他应用时，弹窗咨询用户是否前往其他应用

        builder.interceptUnkownUrl();


        // ready() finishes setting up the WebView; go() then starts loading getUrl() and returns
        // the AgentWeb that the lifecycle methods use.
        AgentWeb.PreAgentWeb settingFactory = builder.createAgentWeb();
        settingFactory.ready();


        agentWeb = settingFactory.go(getUrl());

        // 启用支持JavaScript
        agentWeb.getWebCreator().getWebView().getSettings().setJavaScriptEnabled(true);

        // 开启 DOM storage API 功能
        agentWeb.getWebCreator().getWebView().getSettings().setDomStorageEnabled(true);

        // 启用应用缓存



        // 支持 viewport 元标签
        agentWeb.getWebCreator().getWebView().getSettings().setUseWideViewPort(true);

        // 缩小内容以适应屏幕
        agentWeb.getWebCreator().getWebView().getSettings().setLoadWithOverviewMode(true);


        // 不阻止加载网络图片
        agentWeb.getWebCreator().getWebView().getSettings().setBlockNetworkImage(false);

        // 是否启用缩放控制
        agentWeb.getWebCreator().getWebView().getSettings().setBuiltInZoomControls(true);

        // 支持缩放
        agentWeb.getWebCreator().getWebView().getSettings().setSupportZoom(true);

        // 注入 JS 接口对象，在 html 中用 android 这个对象名调用方法
        agentWeb.getJsInterfaceHolder().addJavaObject("android", new WebJsInterface(agentWeb, this));

        //webview从5.0开始默认不允许混合模式,https中不能加载http资源,需要设置开启。
        if ( Build.VERSION.SDK_INT >= 21) {
            agentWeb.getWebCreator().getWebView().getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    public void initNavigation() {
        navigationView = getNavigationView();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears AgentWeb's disk cache each time the activity is destroyed, so cached web data
        // does not carry over to the next opening.
        AgentWebConfig.clearDiskCache(this);
        agentWeb.getWebLifeCycle().onDestroy();
    }

    @Override
    public void onPause() {
        agentWeb.getWebLifeCycle().onPause();//webview.onpause()
        super.onPause();
    }

    @Override
    public void onResume() {
        agentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }


    public String getUrl() {
        String url = "https://m.portal.example/";
        return url;
    }

    /**
     * Supplies AgentWeb with a SmartRefreshLayout wrapping a WebView from base_refresh_web_view; a
     * pull reloads the current page, and the web clients end the spinner.
     */
    public class RefreshWebViewHolder implements IWebLayout {

        public SmartRefreshLayout refreshLayout;

        public WebView webView;

        public RefreshWebViewHolder(BaseActivity activity) {
            // Inflated with no parent, so it stays detached until AgentWeb places it under
            // contentLayout2 with the MATCH_PARENT params from initViews.
            refreshLayout = (SmartRefreshLayout) LayoutInflater.from(activity).inflate(R.layout.base_refresh_web_view, null);
            webView = refreshLayout.findViewById(R.id.webView);
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshLayout) {
                    webView.reload();
                }
            });
        }

        @Override
        public ViewGroup getLayout() {
            return refreshLayout;
        }

        @Override
        public WebView getWebView() {
            return webView;
        }
    }

    /**
     * WebViewClient 回调
    */

    public WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            // Ends the spinner on failure too, so a failed reload does not leave it running when
            // progress never reaches 100.
            webViewHolder.refreshLayout.finishRefresh();
            ToastUtils.showLong(error.toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The requested URL goes to urlDecode first; its result is not used, and whether to
            // override loading is left to AgentWeb's default client.
            urlDecode(request.getUrl().toString());
            return super.shouldOverrideUrlLoading(view, request);
        }
    };

    public WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Only the final value stops the spinner: for a reload reporting 10, 60 and then 100,
            // only the 100 call runs finishRefresh.
            if (newProgress == 100) {
                webViewHolder.refreshLayout.finishRefresh();
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };





    @Override
    public int getLayoutId() {
        return R.layout.activity_base_webview;
    }

}
