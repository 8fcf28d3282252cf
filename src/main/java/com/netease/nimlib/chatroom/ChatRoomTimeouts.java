/*
 * Picks a default timeout from the device's default time zone ID: 2000 for zones TimeZoneUtil
 * treats as domestic, 4000 otherwise.
 */
package com.netease.nimlib.chatroom;

import com.netease.nimlib.util.TimeZoneUtil;

import java.util.TimeZone;

public final class ChatRoomTimeouts {
    public static int getDefaultTimeout() {
        return timeoutForZone(TimeZone.getDefault().getID());
    }

    static int timeoutForZone(String str) {
        // Only this variant returns 3000 for a null or empty ID. The fast variant passes any ID
        // straight to TimeZoneUtil.
        if (str == null || str.length() == 0) {
            return 3000;
        }
        return TimeZoneUtil.isDomesticTimeZone(str) ? 2000 : 4000;
    }

    public static int getDefaultFastTimeout() {
        return fastTimeoutForZone(TimeZone.getDefault().getID());
    }

    static int fastTimeoutForZone(String str) {
        return TimeZoneUtil.isDomesticTimeZone(str) ? 2000 : 4000;
    }
}
