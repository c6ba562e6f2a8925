/*
 * Reads and writes app state under fixed keys in one private preferences file, each getter paired
 * with a setter on the same key. Every call finds the file through the application context, so any
 * context reaches the same data. Writes use apply, which returns before the file is written, while
 * clearAll uses commit and waits.
 */
package com.brineria.xxywtbx.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的用户、课本等数据（与 NewUserInfo 同一文件 "kaouyu"）
 */
public class SharedUtils {
    private static final String FILE_NAME = "kaouyu";

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        // Missing keys read as "", so callers test for empty rather than null.
        return sp(context).getString(key, "");
    }

    private static void put(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static String getUser(Context context) {
        return get(context, "user");
    }

    public static void putUser(Context context, String user) {
        put(context, "user", user);
    }

    public static String getUserId(Context context) {
        return get(context, "user_id");
    }

    public static void putUserId(Context context, String userId) {
        put(context, "user_id", userId);
    }

    public static String getBook(Context context) {
        return get(context, "book");
    }

    public static void putBook(Context context, String book) {
        put(context, "book", book);
    }

    public static String getBookId(Context context) {
        return get(context, "book_id");
    }

    public static void putBookId(Context context, String bookId) {
        put(context, "book_id", bookId);
    }

    public static String getBookStatus(Context context) {
        return get(context, "book_status");
    }

    public static void putBookStatus(Context context, String status) {
        put(context, "book_status", status);
    }

    public static String getAppAds(Context context) {
        return get(context, "app_ads");
    }

    public static void putAppAds(Context context, String ads) {
        put(context, "app_ads", ads);
    }

    public static void putAppShares(Context context, String shares) {
        put(context, "app_shares", shares);
    }

    public static int getHomeAd(Context context) {
        // Stored as an int and 0 when never set; reading this key with getString would throw
        // ClassCastException.
        return sp(context).getInt("home_ad", 0);
    }

    public static void putHomeAd(Context context, int index) {
        sp(context).edit().putInt("home_ad", index).apply();
    }

    public static String getOut_trade_no(Context context) {
        return get(context, "out_trade_no");
    }

    public static void putOut_trade_no(Context context, String tradeNo) {
        put(context, "out_trade_no", tradeNo);
    }

    // "1" 表示关闭声音
    public static String getShengyin(Context context) {
        return get(context, "shengyin");
    }

    public static void clearAll(Context context) {
        // Removes every key in the file, not only the ones this class names, and commit writes
        // that out before returning.
        sp(context).edit().clear().commit();
    }
}
