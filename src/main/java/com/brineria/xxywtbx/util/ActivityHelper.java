/*
 * Static helpers for screens: one tells whether an activity can still be updated, and the other
 * builds a share text and opens the system chooser.
 */
package com.brineria.xxywtbx.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;

public class ActivityHelper {

    private static final String APP_LINK_URL = "https://market.example/Ufiles/wxlink?appid=";

    // 界面未结束且未销毁时才可更新
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    // 通过系统分享面板分享应用链接及其数据
    public static void shareApp(Context context, String appId, int rating, int downloads,
                                int fileSize, int installs, int reviewCount) {
        // For appId "a1", rating 4 and downloads 100, the text starts with the link ending
        // "appid=a1&source=" plus this package name, then 评分：4 and 下载：100次; fileSize is an int
        // byte count, so it cannot exceed about 2 GB.
        String text = "推荐一个好应用：" + APP_LINK_URL + appId + "&source=" + context.getPackageName()
                + "\n评分：" + rating
                + "　下载：" + downloads + "次"
                + "　大小：" + Formatter.formatFileSize(context, fileSize)
                + "　安装：" + installs + "次"
                + "　评价：" + reviewCount + "条";
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, "分享到");
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity can throw.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
