// Part of the stand-in for the app's content server (see ContentServer.java).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/** The content server stand-in's answers for lesson units (159) and lessons (160). */
class Lessons {

    static Object answer(int funcid, JSONObject req, Map<String, String> form) {
        String bookid = req.getString("bookid");
        JSONArray units = ContentServer.content().getJSONObject("lessons").getJSONArray(bookid);
        JSONArray rows = new JSONArray();
        for (int u = 0; units != null && u < units.size(); u++) {
            JSONObject unit = units.getJSONObject(u);
            JSONArray lessons = unit.getJSONArray("lessons");
            if (funcid == 159) { // lessonunit: [id, name, alias, summary, teacher, teacher name, course ids]
                StringBuilder ids = new StringBuilder();
                for (int i = 0; i < lessons.size(); i++) {
                    ids.append(i == 0 ? "" : ",").append(lessons.getJSONObject(i).getIntValue("id"));
                }
                rows.add(ContentServer.row(unit.getIntValue("id"), unit.getString("name"), unit.getString("alias"),
                        unit.getString("summary"), unit.getIntValue("teacher"), unit.getString("teachername"), ids.toString()));
            } else if (unit.getString("id").equals(req.getString("unitid"))) {
                // lessonlist: [id, audio, media url, name, summary, teacher, sort order, lesson type]
                for (int i = 0; i < lessons.size(); i++) {
                    JSONObject l = lessons.getJSONObject(i);
                    rows.add(ContentServer.row(l.getIntValue("id"), l.getString("audio"), ContentServer.fileUrl(bookid),
                            l.getString("name"), l.getString("summary"), l.getString("teacher"), i + 1, l.getIntValue("type")));
                }
            }
        }
        return rows;
    }
}
