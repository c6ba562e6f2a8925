package server;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/** The content server stand-in's answers for html pages (96) and orders (120). */
class UserPages {

    static Object answer(int funcid, JSONObject req, Map<String, String> form) {
        return null;
    }
}
