// Stand-in for the Honor push SDK (not served): sets nothing up, so no token or message arrives.
package com.hihonor.push.sdk;

import android.content.Context;

public class HonorPushClient {

    private static final HonorPushClient INSTANCE = new HonorPushClient();

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean autoInitToken) {
    }
}
