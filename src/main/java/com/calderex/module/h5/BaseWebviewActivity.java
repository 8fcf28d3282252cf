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

import c.a.a.a.x;
import c.g.a.p0;
import c.g.a.y0;
import c.j.a.a.a.j_2;

import com.app.web.bridge.WebJsInterface;
import com.blankj.utilcode.util.ToastUtils;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.calderex.base.BaseActivity;
import com.calderex.base.CommonNavActivity;
import com.calderex.widget.nav.NavigationView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.umeng.R;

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

    public Boolean isReady;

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

        contentLayout2 = findViewById(R.id.webview_layout);
        rootLayout = findViewById(R.id.content_layout);
        viewPager = findViewById(R.id.webview_pager);
        recyclerView = findViewById(R.id.webview_collect_recycler);

        String token = x.d().k("USER_TOKEN");
        // Created after enableSlowWholeDocumentDraw on purpose: that call only takes effect if it
        // runs before the first WebView exists, and this constructor inflates one.
        webViewHolder = new RefreshWebViewHolder(this);
        intent = getIntent();

        // Null when the launching intent carries no "type" extra.
        pageType = intent.getStringExtra("type");

        // navigation view 代码
        initNavigation();

        String cjwebviewUa = "mtoken=" + token;

        // 主页
        AgentWeb.c_2 builder = AgentWeb.t(this)
                .N(contentLayout2, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .a();

        builder.e(webChromeClient);
        builder.g(webViewClient);

        builder.d(AgentWeb.SecurityType.STRICT_CHECK);

        builder.f(webViewHolder);

        builder.c(DefaultWebClient.OpenOtherPageWays.ASK);//打开其他应用时，弹窗咨询用户是否前往其他应用

        builder.b();


        AgentWeb.f_2 settingFactory = builder.a();
        settingFactory.b();


        agentWeb = settingFactory.a(getUrl());

        // 启用支持JavaScript
        agentWeb.n().a().getSettings().setJavaScriptEnabled(true);

        // 开启 DOM storage API 功能
        agentWeb.n().a().getSettings().setDomStorageEnabled(true);

        // 启用应用缓存
        agentWeb.n().a().getSettings().setAppCacheEnabled(true);



        // 支持 viewport 元标签
        agentWeb.n().a().getSettings().setUseWideViewPort(true);

        // 缩小内容以适应屏幕
        agentWeb.n().a().getSettings().setLoadWithOverviewMode(true);


        // 不阻止加载网络图片
        agentWeb.n().a().getSettings().setBlockNetworkImage(false);

        // 是否启用缩放控制
        agentWeb.n().a().getSettings().setBuiltInZoomControls(true);

        // 支持缩放
        agentWeb.n().a().getSettings().setSupportZoom(true);

        // 注入 JS 接口对象，在 html 中用 android 这个对象名调用方法
        agentWeb.k().a("android", new WebJsInterface(agentWeb, this));

        //webview从5.0开始默认不允许混合模式,https中不能加载http资源,需要设置开启。
        if ( Build.VERSION.SDK_INT >= 21) {
            agentWeb.n().a().getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * Caches the navigation bar; it runs before the web view is built.
     */
    public void initNavigation() {
        navigationView = getNavigationView();
    }


    /**
     * Requires initViews to have run, since agentWeb is used here without a null check.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        c.g.a.c_2.a(this);
        agentWeb.o().onDestroy();
    }

    /**
     * The web side is paused before super.onPause and, in onResume, resumed before super.onResume.
     */
    @Override
    public void onPause() {
        agentWeb.o().onPause();//webview.onpause()
        super.onPause();
    }

    @Override
    public void onResume() {
        agentWeb.o().a();
        super.onResume();
    }


    /**
     * Read once in initViews to pick the first page; subclasses override it to show a different H5
     * page.
     */
    public String getUrl() {
        String url = "https://m.portal.example/";
        return url;
    }

    /**
     * Wraps the WebView in a pull-to-refresh layout; pulling down reloads whatever page the
     * WebView currently shows.
     */
    public class RefreshWebViewHolder implements c.g.a.x {

        public SmartRefreshLayout refreshLayout;

        public WebView webView;

        public RefreshWebViewHolder(BaseActivity activity) {
            // Inflated with no parent, so the layout params of the XML root are dropped; whoever
            // adds it to a container supplies new ones.
            refreshLayout = (SmartRefreshLayout) LayoutInflater.from(activity).inflate(R.layout.base_refresh_web_view, null);
            webView = refreshLayout.findViewById(R.id.webView);
            refreshLayout.U(new c.j.a.a.d.c_2() {
                @Override
                public void a(j_2 refreshLayout) {
                    webView.reload();
                }
            });
        }

        @Override
        public ViewGroup getLayout() {
            return refreshLayout;
        }

        /**
         * Always returns the one WebView found in the constructor.
         */
        @Override
        public WebView a() {
            return webView;
        }
    }

    /**
     * WebViewClient 回调
    */

    public y0 webViewClient = new y0() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        // On newer Android versions this also fires for failed subresources, not only the main
        // page, so a single failed resource also shows the toast.
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            // The same call runs when progress reaches 100, so both a failed load and a finished
            // load end in it.
            webViewHolder.refreshLayout.B();
            ToastUtils.s(error.toString());
        }

        // urlDecode runs for its side effects only; whether the URL is overridden is left to the
        // superclass.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            urlDecode(request.getUrl().toString());
            return super.shouldOverrideUrlLoading(view, request);
        }
    };

    public p0 webChromeClient = new p0() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Only the exact value 100 counts; intermediate progress does nothing.
            if (newProgress == 100) {
                webViewHolder.refreshLayout.B();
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
