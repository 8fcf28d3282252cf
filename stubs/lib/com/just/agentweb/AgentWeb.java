// Stand-in for AgentWeb (not served): puts a real android.webkit.WebView (or the one of the given
// IWebLayout) into the parent view, wires the clients and loads the URL.
package com.just.agentweb;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class AgentWeb {

    private final WebCreator webCreator;
    private final JsInterfaceHolder jsInterfaceHolder;
    private final WebLifeCycle webLifeCycle;

    private AgentWeb(WebView webView) {
        webCreator = new WebCreator(webView);
        jsInterfaceHolder = new JsInterfaceHolder(webView);
        webLifeCycle = new WebLifeCycle(webView);
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public WebCreator getWebCreator() {
        return webCreator;
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return jsInterfaceHolder;
    }

    public WebLifeCycle getWebLifeCycle() {
        return webLifeCycle;
    }

    public enum SecurityType {
        STRICT_CHECK
    }

    public static class AgentBuilder {

        private final Activity activity;

        private AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public IndicatorBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            return new IndicatorBuilder(activity, parent, layoutParams);
        }
    }

    public static class IndicatorBuilder {

        private final CommonBuilder commonBuilder;

        private IndicatorBuilder(Activity activity, ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            commonBuilder = new CommonBuilder(activity, parent, layoutParams);
        }

        /**
         * No progress indicator is added in this stub, unlike AgentWeb, whose default indicator
         * shows a progress bar over the page.
         */
        public CommonBuilder useDefaultIndicator() {
            return commonBuilder;
        }
    }

    public static class CommonBuilder {

        private final Activity activity;
        private final ViewGroup parent;
        private final ViewGroup.LayoutParams layoutParams;
        private WebChromeClient webChromeClient;
        private WebViewClient webViewClient;
        private IWebLayout webLayout;

        private CommonBuilder(Activity activity, ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.activity = activity;
            this.parent = parent;
            this.layoutParams = layoutParams;
        }

        public CommonBuilder setWebChromeClient(WebChromeClient webChromeClient) {
            this.webChromeClient = webChromeClient;
            return this;
        }

        public CommonBuilder setWebViewClient(WebViewClient webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }

        /**
         * The security type, like the page-opening choice and the unknown-URL interception below,
         * is ignored in this stub; AgentWeb acts on each of them.
         */
        public CommonBuilder setSecurityType(SecurityType securityType) {
            return this;
        }

        public CommonBuilder setWebLayout(IWebLayout webLayout) {
            this.webLayout = webLayout;
            return this;
        }

        public CommonBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays openOtherPageWays) {
            return this;
        }

        public CommonBuilder interceptUnkownUrl() {
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            WebView webView;
            View view;
            if (webLayout != null) {
                webView = webLayout.getWebView();
                view = webLayout.getLayout();
            } else {
                webView = new WebView(activity);
                view = webView;
            }
            parent.addView(view, layoutParams);
            if (webViewClient != null) {
                webView.setWebViewClient(webViewClient);
            }
            if (webChromeClient != null) {
                webView.setWebChromeClient(webChromeClient);
            }
            return new PreAgentWeb(new AgentWeb(webView));
        }
    }

    public static class PreAgentWeb {

        private final AgentWeb agentWeb;

        private PreAgentWeb(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        /**
         * No WebSettings are applied here, so the plain WebView keeps its platform defaults, such
         * as JavaScript being off; AgentWeb sets up its settings when it gets ready.
         */
        public PreAgentWeb ready() {
            return this;
        }

        public AgentWeb go(String url) {
            agentWeb.webCreator.getWebView().loadUrl(url);
            return agentWeb;
        }
    }
}
