// Part of the stand-in for the app's content server (see ContentServer.java).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * The content server stand-in's answers for poems (161) and line recognition (501). A book's
 * poems are its "poems" rows in content.json; recognition is a plain stand-in for a speech
 * service that hears nothing unless a test's own call says what it hears next.
 */
public class Poems {

    private static String heard = "";

    /** A test's own call: the next recognition answers this text, later ones hear nothing again. */
    public static synchronized void hearNext(String text) {
        heard = text;
    }

    private static synchronized String takeHeard() {
        String text = heard;
        heard = "";
        return text;
    }

    static Object answer(int funcid, JSONObject req, Map<String, String> form) {
        switch (funcid) {
            case 161: { // getpoem75: [id, title, author, audio, lyric, note, translation, audio url] per poem
                String bookid = req.getString("bookid");
                JSONObject book = ContentServer.book(bookid);
                JSONArray rows = new JSONArray();
                if (book != null && book.getJSONArray("poems") != null) {
                    for (Object o : book.getJSONArray("poems")) {
                        JSONArray p = (JSONArray) o;
                        rows.add(ContentServer.row(p.getIntValue(0), p.getString(1), p.getString(2), p.getString(3),
                                p.getString(4), p.getString(5), p.getString(6),
                                ContentServer.fileUrl(bookid) + "&filename=" + p.getString(3)));
                    }
                }
                return rows;
            }
            case 501: // audioasr: the recognised text at position 3, empty when nothing was heard
                return ContentServer.row(0, "", "", takeHeard());
            default:
                return null;
        }
    }
}
