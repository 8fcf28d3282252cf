/*
 * Holds brand names as string constants with mixed capitalization, for example lower-case samsung
 * and vivo next to upper-case OPPO and LENOVO.
 */
package com.calderex.badgenumber;

/**
 * 手机品牌
 */
public class MobileBrand {
    public static final String XIAOMI = "Xiaomi";
    public static final String HUAWEI = "Huawei";
    public static final String HONOR = "Honor";
    /**
     * Case differs between these values, so any equals comparison against them only matches this
     * exact spelling.
     */
    public static final String SAMSUNG = "samsung";
    public static final String OPPO = "OPPO";
    public static final String VIVO = "vivo";
    public static final String SONY = "Sony";
    public static final String LENOVO = "LENOVO";
    public static final String ZTE = "ZTE";
    public static final String YULONG = "YuLong";
    public static final String LG = "LG";
    public static final String MEIZU = "Meizu";
    public static final String LETV = "Letv";
}
