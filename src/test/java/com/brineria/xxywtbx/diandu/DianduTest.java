/*
 * These tests cover point reading: the catalogue grid, the paged reader, hotspot taps that play
 * audio and show strokes, recording and scoring, and the hotspot scaling in AnchorImageView.
 * freshCatalogue clears the DataSave statics and installs two listeners. The media info provider
 * lets every source play for one second, and the create listener collects each shadow player,
 * which playing() later searches for the single started one. Helpers tap views with raw touch
 * events and read private fields by reflection, so renaming those fields breaks the tests.
 */
package com.brineria.xxywtbx.diandu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.brineria.xxywtbx.AppTestBase;
import com.brineria.xxywtbx.DataSave;
import com.brineria.xxywtbx.R;
import com.brineria.xxywtbx.alipay.PayDemoActivity;
import com.brineria.xxywtbx.anchorimageview.Anchor;
import com.brineria.xxywtbx.anchorimageview.widget.AnchorImageView;
import com.brineria.xxywtbx.application.MyApplication;
import com.brineria.xxywtbx.hzbs.HzbsSxMainActivity;
import com.brineria.xxywtbx.util.SharedUtils;
import com.water.amraudiorecorder.AMRAudioRecorder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import server.PointReading;

public class DianduTest extends AppTestBase {

    /**
     * The prefix of the book-301 file URLs that the expected data sources are built from.
     */
    static final String FILES = "https://api.example/v2/Ufiles/file?bookid=301&filename=";
    /**
     * Filled by the create listener in freshCatalogue; only players made after that call are seen.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void freshCatalogue() {
        DataSave.rootPages = null;
        DataSave.bsurl = "";
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** Home tile → catalogue of the server's pages → page two → a character plays, shows its strokes, pinyin and quiz. */
    @Test
    public void catalogueOpensReaderWhereACharacterPlaysAndShowsItsStrokes() throws Exception {
        GridView grid = catalogue();
        // Five pages in all, with the fourth (index 3) the first locked one.
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("识字2 金木水火土", ((TextView) row(grid, 1).findViewById(R.id.tv2)).getText().toString());
        assertEquals(View.VISIBLE, row(grid, 3).findViewById(R.id.lock_ll).getVisibility());

        row(grid, 1).performClick();
        Fragment page = loadedPage(follow(DianduMainActivity.class));
        View anchorIv = page.getView().findViewById(R.id.anchor_iv);
        // The tap is placed at fractions of the view's size so it hits the same drawn hotspot
        // whatever size the view is laid out at.
        tap(anchorIv, 0.25f * anchorIv.getWidth(), 0.55f * anchorIv.getHeight());

        assertEquals(DataSource.toDataSource(FILES + "mu4.wav"), playing());
        WebView webView = page.getView().findViewById(R.id.webView);
        // The stroke page loads after the tap has been handled, so its URL is awaited.
        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        assertEquals("https://app.example/Chinese/showbishun?hanzi=%E6%9C%A8&size=200&userid=" + MyApplication.m_User.m_ID,
                shadowOf(webView).getLastLoadedUrl());
        ListView pinyin = page.getView().findViewById(R.id.listview);
        View pyRow = pinyin.getAdapter().getView(0, null, pinyin);
        assertEquals("木(mù)", ((TextView) pyRow.findViewById(R.id.tv1)).getText().toString());
        assertEquals("树木", ((TextView) pyRow.findViewById(R.id.tv2)).getText().toString());

        page.getView().findViewById(R.id.mTVSign).performClick();
        // The reader stores the quiz URL in DataSave.bsurl before starting HzbsSxMainActivity.
        waitFor(() -> !DataSave.bsurl.isEmpty());
        assertEquals("https://app.example/Chinese/hanziquiz?hanzi=%E6%9C%A8&size=300&userid=" + MyApplication.m_User.m_ID, DataSave.bsurl);
        assertStarted(HzbsSxMainActivity.class);
    }

    /** From the fourth page on, a tap opens purchase until the book status is "1"; then the pager runs from a free page to the end. */
    @Test
    public void lockedPagesOpenPurchaseUntilPaid() throws Exception {
        GridView grid = catalogue();
        // Index 2 is the last free page; index 3 is locked below.
        assertEquals(View.GONE, row(grid, 2).findViewById(R.id.lock_ll).getVisibility());
        row(grid, 3).performClick();
        assertStarted(PayDemoActivity.class);

        // Rows built after this read the new status, and the reader opened next holds all five
        // pages instead of three.
        SharedUtils.putBookStatus(RuntimeEnvironment.getApplication(), "1");
        assertEquals(View.GONE, row(grid, 3).findViewById(R.id.lock_ll).getVisibility());
        row(grid, 0).performClick();
        ViewPager pager = follow(DianduMainActivity.class).findViewById(R.id.viewPager);
        assertEquals(5, pager.getAdapter().getCount());
    }

    /** Unpaid, the pager ends at the last free page and a swipe past it offers purchase. */
    @Test
    public void pagerStopsAtFreePagesAndSwipePastOffersPurchase() throws Exception {
        row(catalogue(), 0).performClick();
        ViewPager pager = follow(DianduMainActivity.class).findViewById(R.id.viewPager);
        // Unpaid, the pager holds only the three free pages.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2, false);
        pager.beginFakeDrag();
        // Dragging left by half the width from the last page pulls past the end, where no page
        // exists.
        pager.fakeDragBy(-pager.getWidth() / 2f);
        pager.endFakeDrag();
        // Runs the posted work that reacts to the overscroll and starts the purchase screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertStarted(PayDemoActivity.class);
    }

    /** A sentence is recorded for its audio length plus two seconds, played back and scored in stars. */
    @Test
    public void recordedSentenceIsScoredInStars() throws Exception {
        // Without this permission the record button cannot start recording.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        row(catalogue(), 0).performClick();
        Fragment page = loadedPage(follow(DianduMainActivity.class));
        View view = page.getView();
        View anchorIv = view.findViewById(R.id.anchor_iv);
        // A tap near the top hits the sentence hotspot rather than a character.
        tap(anchorIv, 0.5f * anchorIv.getWidth(), 0.15f * anchorIv.getHeight());
        assertEquals(DataSource.toDataSource(FILES + "s301_1.wav"), playing());
        assertEquals(View.VISIBLE, view.findViewById(R.id.button_ll).getVisibility());

        // Sets the score the server will return for the next recording.
        PointReading.hearNext(85);
        view.findViewById(R.id.record_ib).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The timer shows three seconds: the one-second audio plus two.
        assertEquals("00:03", ((TextView) view.findViewById(R.id.recordingTime)).getText().toString());
        // Robolectric's MediaRecorder writes nothing: put in the file the microphone would have filled.
        String recorded = ((AMRAudioRecorder) field(page, "mRecorder")).getAudioFilePath();
        // Writes the AMR file header into the recorder's file so playback and upload have a file
        // to use.
        Files.write(Paths.get(recorded), "#!AMR\n".getBytes());
        // Five more seconds carry past the end of the recording, so playback of the take and the
        // score request follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(DataSource.toDataSource(recorded), playing());
        waitFor(() -> view.findViewById(R.id.score_ll).getVisibility() == View.VISIBLE);
        // For a score of 85 the test expects stars four to six shown and star one hidden.
        for (int id : new int[]{R.id.iv_s4, R.id.iv_s5, R.id.iv_s6}) {
            assertEquals(View.VISIBLE, view.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, view.findViewById(R.id.iv_s1).getVisibility());
    }

    /** Hotspots given in the parent's pixels are hit where they are drawn in the view's own size. */
    @Test
    public void anchorHitTestScalesFromParentSize() {
        // The view is 200×400 and its parent 100×200, so every hotspot coordinate is doubled.
        // Anchor 0 spans x 10..50, y 20..60, which becomes 20..100, 40..120. Anchor 1 spans x
        // 60..90, which becomes 120..180. Hence (90,110) hits 0, (150,100) hits 1, (110,100) falls
        // between them, and (30,30) lies outside the doubled anchor 0, giving [0, 1].
        AnchorImageView iv = new AnchorImageView(RuntimeEnvironment.getApplication());
        iv.layout(0, 0, 200, 400);
        iv.setParentWidthHeight(100, 200);
        TreeMap<Integer, Anchor> anchors = new TreeMap<>();
        anchors.put(0, new Anchor(0, 10, 50, 20, 60, 0, "天", ""));
        anchors.put(1, new Anchor(1, 60, 90, 20, 60, 1, "", ""));
        iv.setAnchors(anchors);
        List<Integer> hits = new ArrayList<>();
        iv.setOnAnchorClickListener((anchor, index, px, py) -> hits.add(index));
        tap(iv, 90, 110);   // inside anchor 0 once doubled (20..100, 40..120), outside it unscaled
        tap(iv, 150, 100);  // anchor 1 doubled
        tap(iv, 110, 100);  // between them
        tap(iv, 30, 30);    // inside anchor 0 only unscaled
        assertEquals("[0, 1]", hits.toString());
    }

    private GridView catalogue() throws Exception {
        launch().findViewById(R.id.kbdd_ll).performClick();
        GridView grid = follow(DuCateActivity.class).findViewById(R.id.gridView);
        // The adapter is set before the server's pages arrive, so the wait also needs a row.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return grid;
    }

    /** The pager's shown page once its image is in and its hotspots are set. */
    private static Fragment loadedPage(DianduMainActivity reader) {
        Fragment[] shown = new Fragment[1];
        waitFor(() -> {
            for (Fragment f : reader.getSupportFragmentManager().getFragments()) {
                if (f.getUserVisibleHint() && f.getView() != null) {
                    shown[0] = f;
                }
            }
            return shown[0] != null && field(shown[0], "if_loaded").equals(true);
        });
        return shown[0];
    }

    /** What the one playing player plays. */
    private DataSource playing() {
        // Idling first lets any posted start() calls run before states are read.
        shadowOf(Looper.getMainLooper()).idle();
        DataSource found = null;
        for (ShadowMediaPlayer p : players) {
            if (p.getState() == ShadowMediaPlayer.State.STARTED) {
                // More than one started player fails the test, since a tap must stop what played
                // before.
                assertNull("two players playing", found);
                found = p.getDataSource();
            }
        }
        assertNotNull("nothing playing", found);
        return found;
    }

    /**
     * Drains every intent started so far and passes if any of them targets the given class, so
     * earlier screens in the queue do no harm.
     */
    private static void assertStarted(Class<? extends Activity> type) {
        Intent next;
        boolean found = false;
        while ((next = nextStarted()) != null) {
            found |= next.getComponent().getClassName().equals(type.getName());
        }
        assertTrue(type.getSimpleName() + " not started", found);
    }

    /**
     * A down and an up at the same point 50 ms apart, dispatched straight to the view so its own
     * touch handling, not a parent's, decides the hit.
     */
    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Only fields declared on the object's runtime class are found, not inherited ones; a missing
     * field fails the test as an AssertionError.
     */
    private static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
