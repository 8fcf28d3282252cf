package com.app.web.bridge;

import android.app.Activity;

import com.just.agentweb.AgentWeb;

/**
 * The object that BaseWebviewActivity injects into its H5 pages under the name "android". The
 * pages of the app call no method of it.
 */
public class WebJsInterface {

    public AgentWeb agentWeb;
    public Activity activity;

    public WebJsInterface(AgentWeb agentWeb, Activity activity) {
        this.agentWeb = agentWeb;
        this.activity = activity;
    }
}
