package com.ellerel.bake.cakes.util;

import android.content.Context;

/**
 * Singleton over one private SharedPreferences file, opened by name with mode 0 (MODE_PRIVATE) on
 * every read and write.
 */
public final class PrefsHelper {
    private static final String prefsName = "cakebakig04202019_prefs";

    private static final String countAdsKey = "count_ads";
    private static final String countCheckRateKey = "count_check_rate";
    private static final String saveAdsKey = "save_ads";
    private static final String timeShowFullKey = "time_show_full";
    private static final String abiSourceKey = "abi_nguon";

    private static final String countClickKey = "count_click";
    private static final String timeClickKey = "time_click";


    public static final PrefsHelper INSTANCE = new PrefsHelper();

    private PrefsHelper() {}

    public final String getAbiSourceKey() {
        return abiSourceKey;
    }

    public final String getCountAdsKey() {
        return countAdsKey;
    }

    public final String getCountCheckRateKey() {
        return countCheckRateKey;
    }

    public final String getCountClickKey() {
        return countClickKey;
    }

    public final String getSaveAdsKey() {
        return saveAdsKey;
    }

    public final String getTimeShowFullKey() {
        return timeShowFullKey;
    }

    public final String getTimeClickKey() {
        return timeClickKey;
    }

    public final String getString2(Context mContext, String key) {
        // A missing key returns the empty-string default; a null result is thrown as
        // NullPointerException rather than returned.
        String string = mContext.getSharedPreferences(prefsName, 0).getString(key, "");
        if (string == null) {
            throw new NullPointerException();
        }
        return string;
    }

    /**
     * A missing key reads as 0, so counters and stored times start from zero.
     */
    public final int getInt2(Context mContext, String key) {
        return mContext.getSharedPreferences(prefsName, 0).getInt(key, 0);
    }

    public final long getLong2(Context mContext, String key) {
        return mContext.getSharedPreferences(prefsName, 0).getLong(key, 0);
    }

    /**
     * apply() updates memory at once and writes to disk in the background, so a later read sees
     * the value even if the file write has not finished.
     */
    public final void putString2(Context mContext, String key, String value) {
        mContext.getSharedPreferences(prefsName, 0).edit().putString(key, value).apply();
    }

    public final void putInt2(Context mContext, String key, int value) {
        mContext.getSharedPreferences(prefsName, 0).edit().putInt(key, value).apply();
    }

    public final void putLong2(Context mContext, String key, long value) {
        mContext.getSharedPreferences(prefsName, 0).edit().putLong(key, value).apply();
    }
}
