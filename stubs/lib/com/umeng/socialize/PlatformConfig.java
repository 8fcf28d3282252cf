// Stand-in for the Umeng share SDK's PlatformConfig (not served): keeps no platform keys.
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setWXFileProvider(String authority) {
    }
}
