// Part of the stand-in for the app's content server (see ContentServer.java).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * The content server stand-in's answers for point-reading pages (156) and sentence scoring (500).
 * Pages come from content.json "pages" by book id; scoring stands in for a speech service that
 * hears nothing (the lowest score) unless a test's own call says what it hears next.
 */
public class PointReading {

    private static Integer nextScore;

    /** A test's own call: the next sentence sent for scoring gets this score (0-100). */
    public static synchronized void hearNext(int score) {
        nextScore = score;
    }

    static Object answer(int funcid, JSONObject req, Map<String, String> form) {
        if (funcid == 500) {
            synchronized (PointReading.class) {
                int score = nextScore == null ? 0 : nextScore;
                nextScore = null;
                return ContentServer.row(String.valueOf(score));
            }
        }
        // 156: [page id, title, image, photo url, thumb, thumb url, hotspot rows], a hotspot row being
        // [audio names, audio urls, text, left, right, top, bottom, pinyin, meaning] ("##" between values)
        String bookid = req.getString("bookid");
        String files = ContentServer.fileUrl(bookid) + "&filename=";
        JSONArray rows = new JSONArray();
        JSONArray pages = ContentServer.content().getJSONObject("pages").getJSONArray(bookid);
        for (int i = 0; pages != null && i < pages.size(); i++) {
            JSONObject page = pages.getJSONObject(i);
            JSONArray spots = new JSONArray();
            for (Object o : page.getJSONArray("spots")) {
                JSONArray s = (JSONArray) o;
                StringBuilder urls = new StringBuilder();
                for (String name : s.getString(0).split("##")) {
                    urls.append(urls.length() > 0 ? "##" : "").append(files).append(name);
                }
                JSONArray box = s.getJSONArray(2);
                spots.add(ContentServer.row(s.getString(0), urls.toString(), s.getString(1),
                        box.get(0), box.get(1), box.get(2), box.get(3), s.getString(3), s.getString(4)));
            }
            String image = page.getString("image");
            rows.add(ContentServer.row(Integer.parseInt(bookid) * 100 + i + 1, page.getString("title"), image,
                    files + image, image, files + image, spots));
        }
        return rows;
    }
}
