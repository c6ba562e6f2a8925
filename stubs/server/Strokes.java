// Part of the stand-in for the app's content server (see ContentServer.java).
package server;

import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** The content server stand-in's answers for stroke-order (157) and stroke-quiz (158) pages. */
class Strokes {

    static Object answer(int funcid, JSONObject req, Map<String, String> form) {
        String page = funcid == 157 ? "showbishun" : "hanziquiz";
        return ContentServer.row("https://app.example/Chinese/" + page + "?hanzi="
                + URLEncoder.encode(req.getString("hanzi"), StandardCharsets.UTF_8) + "&size=" + req.getString("size"));
    }
}
