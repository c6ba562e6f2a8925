package server;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/** The content server stand-in's answers for point-reading pages (156) and sentence scoring (500). */
class PointReading {

    static Object answer(int funcid, JSONObject req, Map<String, String> form) {
        return null;
    }
}
