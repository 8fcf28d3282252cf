// Stand-in for the OPPO (HeyTap) push SDK (not served): sets nothing up.
package com.heytap.msp.push;

import android.content.Context;

public class HeytapPushManager {

    public static void init(Context context, boolean debugMode) {
    }
}
