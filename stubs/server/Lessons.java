package server;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/** The content server stand-in's answers for lesson units (159) and lessons (160). */
class Lessons {

    static Object answer(int funcid, JSONObject req, Map<String, String> form) {
        return null;
    }
}
