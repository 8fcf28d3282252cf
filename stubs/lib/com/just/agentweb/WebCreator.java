// Stand-in for AgentWeb's WebCreator (not served): hands out the WebView that AgentWeb hosts.
package com.just.agentweb;

import android.webkit.WebView;

public class WebCreator {

    private final WebView webView;

    WebCreator(WebView webView) {
        this.webView = webView;
    }

    public WebView getWebView() {
        return webView;
    }
}
