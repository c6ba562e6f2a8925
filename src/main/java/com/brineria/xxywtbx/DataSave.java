/*
 * Holds static state that screens share for the life of the process: cached lists, paging
 * counters, a display flag and an app id. fromHtml uses the mode-taking Html.fromHtml on API 24
 * and later and the single-argument call below that.
 */
package com.brineria.xxywtbx;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import com.brineria.xxywtbx.application.MyConstants;
import com.brineria.xxywtbx.bbgsc.BbgscObj;
import com.brineria.xxywtbx.diandu.Pagemian;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面之间共用的数据
 */
public class DataSave {
    // 笔顺/测验页面地址
    public static String bsurl = "";
    // 点读目录（缓存）
    public static ArrayList<Pagemian.Page> rootPages;
    // 点读打开的页
    public static int page_index = 0;
    // 未激活时可看的页数
    public static int first_pages = 0;
    // 必背古诗列表（缓存）
    public static List<BbgscObj.MsgBean> bbmbs;
    // 规范书写：1 播放视频
    public static int show_bz_type = 1;
    public static String wx_app_id = MyConstants.APP_ID;

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
