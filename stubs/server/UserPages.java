// Part of the stand-in for the app's content server (see ContentServer.java).
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/** The content server stand-in's answers for html pages (96) and orders (120). */
class UserPages {

    static Object answer(int funcid, JSONObject req, Map<String, String> form) {
        JSONObject pages = ContentServer.content().getJSONObject("userpages");
        if (funcid == 96) { // gethtml: [page html]; an unknown file name is an unknown request
            String html = pages.getJSONObject("html").getString(req.getString("filename"));
            return html == null ? null : ContentServer.row(html);
        }
        // getpays: rows of [trade no, book, price, time]
        return pages.getJSONArray("orders");
    }
}
