// Part of the stand-in for the app's content server (see ContentServer.java).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The content server stand-in's app market list (GET .../marketapp?type=), from the "market" key of
 * content.json: positional rows as AppMarketActivity.onFetchComplete reads them, [app id, title, _, _,
 * apk file name, image address, "image name##...", "image address##...", apk address, rating, downloads, file
 * size, installs, reviews]. An unknown type gets an empty list.
 */
class Market {

    static byte[] list(String type) {
        JSONObject market = ContentServer.content().getJSONObject("market");
        JSONArray rows = market == null || type == null ? null : market.getJSONArray(type);
        return (rows == null ? new JSONArray() : rows).toJSONString().getBytes(StandardCharsets.UTF_8);
    }
}
