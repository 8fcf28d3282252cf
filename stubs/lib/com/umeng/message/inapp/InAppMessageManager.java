// Stand-in for the Umeng push SDK's in-app message manager (not served): shows nothing.
package com.umeng.message.inapp;

import android.content.Context;

public class InAppMessageManager {

    private static final InAppMessageManager INSTANCE = new InAppMessageManager();

    public static InAppMessageManager getInstance(Context context) {
        return INSTANCE;
    }

    public void setInAppMsgDebugMode(boolean debugMode) {
    }
}
