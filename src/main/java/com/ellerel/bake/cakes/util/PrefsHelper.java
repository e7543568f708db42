/*
 * Reads and writes single values in one private SharedPreferences file, using the key names
 * defined here. Each call looks the preferences up by name again, so no Context or handle is kept
 * between calls.
 */
package com.ellerel.bake.cakes.util;

import android.content.Context;

public final class PrefsHelper {
    /**
     * Every accessor opens this same file with mode 0, which is Context.MODE_PRIVATE.
     */
    private static final String prefsName = "cakebakig04202019_prefs";

    public static final String countAdsKey = "count_ads";
    public static final String countCheckRateKey = "count_check_rate";
    public static final String saveAdsKey = "save_ads";
    public static final String timeShowFullKey = "time_show_full";
    public static final String abiSourceKey = "abi_nguon";

    public static final String countClickKey = "count_click";
    public static final String timeClickKey = "time_click";


    public static final PrefsHelper INSTANCE = new PrefsHelper();

    private PrefsHelper() {}

    public static String getAbiSourceKey() {
        return abiSourceKey;
    }

    public static String getCountAdsKey() {
        return countAdsKey;
    }

    public static String getCountCheckRateKey() {
        return countCheckRateKey;
    }

    public static String getCountClickKey() {
        return countClickKey;
    }

    public static String getSaveAdsKey() {
        return saveAdsKey;
    }

    public static String getTimeShowFullKey() {
        return timeShowFullKey;
    }

    public static String getTimeClickKey() {
        return timeClickKey;
    }

    /**
     * A missing key reads as an empty string; a null result throws NullPointerException, so
     * callers get either a non-null String or an exception.
     */
    public static String getString2(Context mContext, String key) {
        String string = mContext.getSharedPreferences(prefsName, 0).getString(key, "");
        if (string == null) {
            throw new NullPointerException();
        }
        return string;
    }

    /**
     * A missing key reads as 0, so a counter that was never stored starts at zero: reading 0 and
     * then calling putInt2 with value + 1 stores 1.
     */
    public static int getInt2(Context mContext, String key) {
        return mContext.getSharedPreferences(prefsName, 0).getInt(key, 0);
    }

    public static long getLong2(Context mContext, String key) {
        return mContext.getSharedPreferences(prefsName, 0).getLong(key, 0);
    }

    /**
     * apply updates the in-memory preferences at once and writes the file in the background, so a
     * later get in the same process already sees the new value.
     */
    public static void putString2(Context mContext, String key, String value) {
        mContext.getSharedPreferences(prefsName, 0).edit().putString(key, value).apply();
    }

    public static void putInt2(Context mContext, String key, int value) {
        mContext.getSharedPreferences(prefsName, 0).edit().putInt(key, value).apply();
    }

    public static void putLong2(Context mContext, String key, long value) {
        mContext.getSharedPreferences(prefsName, 0).edit().putLong(key, value).apply();
    }
}
