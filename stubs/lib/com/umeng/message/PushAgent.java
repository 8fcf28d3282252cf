// Stand-in for the Umeng push SDK (not served): registers nothing. It keeps the registration
// callback and the click handler, so that a host (or a test) can hand them a device token or a
// clicked message.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static final PushAgent INSTANCE = new PushAgent();

    public static PushAgent getInstance(Context context) {
        return INSTANCE;
    }

    public IUmengRegisterCallback registerCallback;
    public UmengNotificationClickHandler notificationClickHandler;

    public void register(IUmengRegisterCallback callback) {
        registerCallback = callback;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    public void setResourcePackageName(String packageName) {
    }

    public void setDisplayNotificationNumber(int number) {
    }

    public void setNotificationPlaySound(int mode) {
    }

    public void setNotificationPlayLights(int mode) {
    }

    public void setNotificationPlayVibrate(int mode) {
    }
}
