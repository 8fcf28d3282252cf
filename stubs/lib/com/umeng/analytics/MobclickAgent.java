// Stand-in for Umeng analytics (not served): records nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /**
     * The user id is dropped in this stub; Umeng ties later statistics to it.
     */
    public static void onProfileSignIn(String userId) {
    }

    public static void onProfileSignOff() {
    }
}
