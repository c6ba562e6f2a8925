package server;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/** The content server stand-in's answers for book detail, orders, pay queries and QR-code pay (106, 108-115). */
class Payments {

    static Object answer(int funcid, JSONObject req, Map<String, String> form) {
        return null;
    }
}
