// Stand-in for the Xiaomi push SDK (not served): registers nothing, so no registration result arrives.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
    }
}
