/*
 * Robolectric tests of the lesson path. Home's lesson tile opens YuwenUnitListActivity, a unit
 * opens YwSubListActivity, and a lesson opens YwSpkMainActivity, whose VideoView gets the lesson's
 * path. Expected names, summaries and file names are read from ContentServer.content() under
 * "lessons" → "301", so assertions follow that data rather than fixed text. Lock behaviour depends
 * on the saved book status: without it, the first unit and lesson open and the second ones start
 * PayDemoActivity; with status "1", they open. The last test builds the player directly to check a
 * file already saved in the cache dir.
 */
package com.brineria.xxywtbx.yuwen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brineria.xxywtbx.AppTestBase;
import com.brineria.xxywtbx.MainActivity;
import com.brineria.xxywtbx.R;
import com.brineria.xxywtbx.alipay.PayDemoActivity;
import com.brineria.xxywtbx.application.MyApplication;
import com.brineria.xxywtbx.util.SharedUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import server.ContentServer;

public class LessonVideosTest extends AppTestBase {

    /** Home's lesson tile → the book's units → the first unit's lessons → the first lesson plays through the proxy. */
    @Test
    public void tileListsUnitsThenLessonsThenPlaysTheFirstLesson() throws Exception {
        // units is a fastjson array; each element has a "name" and its own "lessons" array.
        JSONArray units = ContentServer.content().getJSONObject("lessons").getJSONArray("301");
        JSONArray lessons = units.getJSONObject(0).getJSONArray("lessons");
        ListView unitList = openUnits(launch());
        assertEquals(units.size(), unitList.getAdapter().getCount());
        for (int i = 0; i < units.size(); i++) {
            // Unit rows show their name in tv2, while lesson rows use tv.
            assertEquals(units.getJSONObject(i).getString("name"), text(row(unitList, i), R.id.tv2));
        }

        row(unitList, 0).performClick();
        YwSubListActivity list = follow(YwSubListActivity.class);
        assertEquals(units.getJSONObject(0).getString("name"), text(list, R.id.title_tv));
        ListView lessonList = list.findViewById(R.id.listview);
        assertEquals(lessons.size(), lessonList.getAdapter().getCount());
        for (int i = 0; i < lessons.size(); i++) {
            assertEquals(lessons.getJSONObject(i).getString("name"), text(row(lessonList, i), R.id.tv));
        }

        row(lessonList, 0).performClick();
        YwSpkMainActivity screen = follow(YwSpkMainActivity.class);
        JSONObject first = lessons.getJSONObject(0);
        assertEquals(first.getString("name"), text(screen, R.id.title_tv));
        assertEquals(first.getString("summary"), text(screen, R.id.info_tv));
        assertEquals(first.getString("teacher"), text(screen, R.id.teacher_tv));
        // The expected path is the proxy address with bookid=301 plus the lesson's "audio" field,
        // which is what the VideoView receives.
        assertEquals("https://api.example/v2/Ufiles/file?bookid=301&filename=" + first.getString("audio"), videoPath(screen));
    }

    /** Unpaid: only the first unit and the first lesson open; every other row, and the buy tab, open the purchase screen. */
    @Test
    public void laterUnitsAndLessonsOpenThePurchaseScreenWhileUnpaid() throws Exception {
        ListView unitList = openUnits(launch());
        // Unit locks are hidden with GONE, while lesson locks use INVISIBLE, so each list is
        // checked against its own constant.
        assertEquals(View.GONE, row(unitList, 0).findViewById(R.id.lock_ll).getVisibility());
        View second = row(unitList, 1);
        assertEquals(View.VISIBLE, second.findViewById(R.id.lock_ll).getVisibility());
        // assertStarted checks only the next started intent's class; the purchase screen is not
        // built.
        second.performClick();
        assertStarted(PayDemoActivity.class);

        row(unitList, 0).performClick();
        ListView lessonList = follow(YwSubListActivity.class).findViewById(R.id.listview);
        assertEquals(View.INVISIBLE, row(lessonList, 0).findViewById(R.id.lock_ll).getVisibility());
        assertEquals(View.VISIBLE, row(lessonList, 1).findViewById(R.id.lock_ll).getVisibility());
        row(lessonList, 1).performClick();
        assertStarted(PayDemoActivity.class);

        row(lessonList, 0).performClick();
        YwSpkMainActivity screen = follow(YwSpkMainActivity.class);
        ListView siblings = screen.findViewById(R.id.listview);
        // The player lists the unit's lessons again, and row 1 stays locked there too.
        row(siblings, 1).performClick();
        assertStarted(PayDemoActivity.class);
        // The buy tab is shown while unpaid and is GONE once the book is paid.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tab_tv4).getVisibility());
        screen.findViewById(R.id.tab_tv4).performClick();
        assertStarted(PayDemoActivity.class);
    }

    /** Paid: every unit opens its lessons; picking another lesson highlights it, retitles the screen and puts it in the player; no buy tab. */
    @Test
    public void paidBookOpensEveryUnitAndLesson() throws Exception {
        MainActivity home = launch();
        // The status is saved before the unit list opens, so the lists read it when they are
        // built.
        SharedUtils.putBookStatus(home, "1");
        JSONArray units = ContentServer.content().getJSONObject("lessons").getJSONArray("301");
        ListView unitList = openUnits(home);
        View second = row(unitList, 1);
        assertEquals(View.GONE, second.findViewById(R.id.lock_ll).getVisibility());
        second.performClick();
        assertEquals(units.getJSONObject(1).getString("name"), text(follow(YwSubListActivity.class), R.id.title_tv));

        row(unitList, 0).performClick();
        ListView lessonList = follow(YwSubListActivity.class).findViewById(R.id.listview);
        assertEquals(View.INVISIBLE, row(lessonList, 1).findViewById(R.id.lock_ll).getVisibility());
        row(lessonList, 0).performClick();
        YwSpkMainActivity screen = follow(YwSpkMainActivity.class);
        assertEquals(View.GONE, screen.findViewById(R.id.tab_tv4).getVisibility());
        ListView siblings = screen.findViewById(R.id.listview);
        // Picking row 1 retitles the screen, puts that lesson's path into the player and its name
        // into qpbf_tv, and turns its row green while row 0 goes white.
        row(siblings, 1).performClick();
        JSONObject picked = units.getJSONObject(0).getJSONArray("lessons").getJSONObject(1);
        String name = picked.getString("name");
        assertEquals(name, text(screen, R.id.title_tv));
        assertEquals("https://api.example/v2/Ufiles/file?bookid=301&filename=" + picked.getString("audio"), videoPath(screen));
        assertEquals(name, text(screen, R.id.qpbf_tv));
        int green = screen.getResources().getColor(R.color.green);
        assertEquals(green, ((TextView) row(siblings, 1).findViewById(R.id.tv)).getCurrentTextColor());
        assertEquals(screen.getResources().getColor(R.color.white), ((TextView) row(siblings, 0).findViewById(R.id.tv)).getCurrentTextColor());
    }

    /** A lesson file already saved as m_cachepath + bookid + "_" + video plays before the proxy, here and full screen. */
    @Test
    public void aSavedLessonFilePlaysBeforeTheProxy() throws Exception {
        // The book id must be set before the activity starts. The cache path becomes m_cachepath +
        // "301_" + "yw301_1.mp4", which is the file written here.
        MyApplication.m_User.m_CurBookid = 301;
        File saved = new File(MyApplication.m_cachepath + "301_yw301_1.mp4");
        Files.write(saved.toPath(), new byte[]{1});
        // The lesson is built by hand and passed as JSON in the "video" extra, skipping the lists.
        YwVideo.MsgBean.DatalistBean lesson = new YwVideo.MsgBean.DatalistBean();
        lesson.setName("天地人");
        lesson.setVideo("yw301_1.mp4");
        // A proxy address is set as well, so the assertion shows the saved file is chosen over it.
        lesson.mediaurl = "https://api.example/v2/Ufiles/file?bookid=301";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YwSpkMainActivity.class)
                .putExtra("video", JSON.toJSONString(lesson));
        YwSpkMainActivity screen = Robolectric.buildActivity(YwSpkMainActivity.class, intent).setup().get();
        assertEquals(saved.getPath(), videoPath(screen));

        // The full-screen button starts YwSpkHpMainActivity, which must play the same saved file.
        screen.findViewById(R.id.qpbf_iv).performClick();
        assertEquals(saved.getPath(), videoPath(follow(YwSpkHpMainActivity.class)));
    }

    private static ListView openUnits(MainActivity home) {
        home.findViewById(R.id.tbjt_ll).performClick();
        ListView unitList = follow(YuwenUnitListActivity.class).findViewById(R.id.listview);
        // The unit list's adapter is set only after the content reply arrives.
        waitFor(() -> unitList.getAdapter() != null);
        return unitList;
    }

    private static String text(Object parent, int id) {
        // Activity and View share findViewById but no common type, so the parent is cast by its
        // runtime type.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static String videoPath(Activity screen) {
        // Reads the path the VideoView shadow recorded.
        return shadowOf((android.widget.VideoView) screen.findViewById(R.id.video_view)).getVideoPath();
    }

    private static void assertStarted(Class<? extends Activity> type) {
        assertEquals(type.getName(), nextStarted().getComponent().getClassName());
    }
}
