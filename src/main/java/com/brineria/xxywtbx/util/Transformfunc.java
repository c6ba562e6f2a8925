/*
 * Small helpers for requests: the app's version code, device text, random strings and numbers from
 * one shared Random, and a request signature. Signal sorts the parameter names, joins them as
 * key=value pairs, appends the signing key and hashes that with MD5Utils, returning either the
 * hash or a query string that carries it.
 */
package com.brineria.xxywtbx.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Transformfunc {
    // 接口签名密钥
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";
    private static final String NUM_SMALL_LETTERS = "0123456789abcdefghijklmnopqrstuvwxyz";
    private static final Random random = new Random();

    @SuppressWarnings("deprecation")
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 when the package manager does not know the package.
            return 0;
        }
    }

    /**
     * 数字和小写字母组成的随机串
     */
    public static String getNumSmallLetter(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(NUM_SMALL_LETTERS.charAt(random.nextInt(NUM_SMALL_LETTERS.length())));
        }
        return sb.toString();
    }

    /**
     * min 到 max（含）之间的随机数
     */
    public static int getNum(int min, int max) {
        // E.g. getNum(3, 5) adds nextInt(3), so 3, 4 or 5; max below min makes the bound zero or
        // negative and nextInt throws.
        return min + random.nextInt(max - min + 1);
    }

    public static String getMobileInfo() {
        return Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE;
    }

    /**
     * 签名：除 signal 外的参数按键名排序，拼成 key=value&key=value，接上密钥取 MD5。
     * mode 0 返回签名；mode 1 返回带签名的查询串 "?key=value&...&signal=签名"（值经 URL 编码）。
     */
    public static String Signal(Map<String, String> map, int mode) throws Exception {
        List<String> keys = new ArrayList<>(map.keySet());
        // Drops an old signal entry so it is neither signed nor sent twice.
        keys.remove("signal");
        Collections.sort(keys);
        StringBuilder plain = new StringBuilder();
        StringBuilder query = new StringBuilder("?");
        for (String key : keys) {
            // A null value becomes the text "null" in both the signed text and the query.
            String value = String.valueOf(map.get(key));
            if (plain.length() > 0) {
                plain.append("&");
            }
            plain.append(key).append("=").append(value);
            // Only the query is URL-encoded; the signed text keeps raw values, e.g. {b=2, a=x y}
            // signs "a=x y&b=2" but sends "?a=x+y&b=2&signal=...".
            query.append(key).append("=").append(URLEncoder.encode(value, "UTF-8")).append("&");
        }
        String sign = MD5Utils.encode(plain + SIGN_KEY);
        if (mode == 0) {
            return sign;
        }
        return query.append("signal=").append(sign).toString();
    }
}
