package server;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/** The content server stand-in's answers for poems (161) and line recognition (501). */
class Poems {

    static Object answer(int funcid, JSONObject req, Map<String, String> form) {
        return null;
    }
}
