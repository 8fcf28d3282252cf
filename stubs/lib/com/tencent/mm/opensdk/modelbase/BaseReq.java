// Stand-in for the WeChat OpenSDK's BaseReq (not served): a request to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
