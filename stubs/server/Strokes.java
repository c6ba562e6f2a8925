package server;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/** The content server stand-in's answers for stroke-order (157) and stroke-quiz (158) pages. */
class Strokes {

    static Object answer(int funcid, JSONObject req, Map<String, String> form) {
        return null;
    }
}
