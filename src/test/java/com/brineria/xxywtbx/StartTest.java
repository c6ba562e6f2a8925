/*
 * These tests check the home screen end to end in Robolectric. launch(), follow(), waitFor() and
 * nextStarted() come from AppTestBase, so each test reads as a user path. Home state is read back
 * through two helpers: title() gives the book heading and visibleTiles() gives the module tiles
 * shown. Tests that build MainActivity directly write the book, ads and status through SharedUtils
 * first. The activity's view reflects those values once it is set up, so the writes must come
 * before setup().
 */
package com.brineria.xxywtbx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brineria.xxywtbx.book.BookDetailActivity;
import com.brineria.xxywtbx.http.AsyncHttpPost;
import com.brineria.xxywtbx.util.SharedUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class StartTest extends AppTestBase {

    /** The launcher logs in, saves the server's book with its module flags, and home shows them. */
    @Test
    public void launchShowsHomeForTheSavedBook() throws Exception {
        MainActivity home = launch();
        System.out.println("home: " + title(home) + " " + visibleTiles(home));
        assertEquals("一年级 上册>", title(home));
        // The order of this list comes from the id array in visibleTiles, not from the layout.
        assertEquals("[课本点读, 同步讲堂, 同步古诗词, 必背古诗词, 汉字笔顺, 标准写字, 个人中心]", visibleTiles(home).toString());
    }

    /** Title → book grid → tap: the choice is saved, its status asked, and the app restarts on the new book. */
    @Test
    public void choosingAnotherBookRestartsHomeOnIt() throws Exception {
        MainActivity home = launch();
        home.findViewById(R.id.title_ll).performClick();
        BookDetailActivity choice = follow(BookDetailActivity.class);
        GridView grid = choice.findViewById(R.id.gridView);
        // The grid's adapter is set only after the books arrive, so counting before this wait
        // would fail on a null adapter.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());
        // getView builds a fresh row for the second book, and clicking it runs that row's
        // listener. The test expects that listener to save book 302 and to pass through
        // LoginActivity before home comes back.
        grid.getAdapter().getView(1, null, grid).performClick();
        follow(LoginActivity.class);
        home = follow(MainActivity.class);
        assertEquals("302", SharedUtils.getBookId(home));
        assertEquals("0", SharedUtils.getBookStatus(home));
        assertEquals("二年级 下册>", title(home));
        // Book 302 hides the two tiles between 课本点读 and 必背古诗词, so its module flags differ from
        // book 301's.
        assertEquals("[课本点读, 必背古诗词, 汉字笔顺, 标准写字, 个人中心]", visibleTiles(home).toString());
    }

    /** Ads show only for a paid book, and only rows with ids 100-199 of type 0. */
    @Test
    public void adsFollowStatusAndRowRules() {
        // Each row holds its id at index 2 and its type at index 3. Of these five rows, 101 and
        // 199 qualify. 200 and 99 fall outside 100-199, and 150 has type 1, which gives the count
        // of 2 asserted below.
        String ads = "[[\"a.png\",\"l\",101,0,\"u\"],[\"b.png\",\"l\",199,0,\"u\"],[\"c.png\",\"l\",200,0,\"u\"],"
                + "[\"d.png\",\"l\",99,0,\"u\"],[\"e.png\",\"l\",150,1,\"u\"]]";
        SharedUtils.putBook(RuntimeEnvironment.getApplication(), "{\"id\":\"301\",\"grade\":\"一年级\",\"semester\":\"上册\","
                + "\"has_diandu\":\"1\",\"module_sp\":\"1\",\"module_gh\":\"1\",\"module_kw\":\"1\"}");
        SharedUtils.putAppAds(RuntimeEnvironment.getApplication(), ads);
        SharedUtils.putBookStatus(RuntimeEnvironment.getApplication(), "0");
        // With status "0" the whole pager is gone, whatever the ad rows hold.
        ViewPager unpaid = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.viewPager);
        assertEquals(View.GONE, unpaid.getVisibility());

        SharedUtils.putBookStatus(RuntimeEnvironment.getApplication(), "1");
        // A new activity is built because the changed status shows only in an activity set up
        // after it.
        ViewPager paid = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.viewPager);
        assertEquals(2, paid.getAdapter().getCount());
    }

    /** Once home is gone its ad carousel stops turning. */
    @Test
    public void carouselStopsWithHome() {
        SharedUtils.putBook(RuntimeEnvironment.getApplication(), "{\"id\":\"301\",\"grade\":\"一年级\",\"semester\":\"上册\","
                + "\"has_diandu\":\"1\",\"module_sp\":\"1\",\"module_gh\":\"1\",\"module_kw\":\"1\"}");
        SharedUtils.putAppAds(RuntimeEnvironment.getApplication(), "[[\"a.png\",\"l\",101,0,\"u\"],[\"b.png\",\"l\",102,0,\"u\"]]");
        SharedUtils.putBookStatus(RuntimeEnvironment.getApplication(), "1");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = home.get().findViewById(R.id.viewPager);
        // One idle second lets the carousel start turning before home is torn down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.pause().stop().destroy();
        // The page is sampled after destroy(). If any posted callback still advanced the pager,
        // one of the ten idle seconds below would change it.
        int shown = pager.getCurrentItem();
        for (int second = 0; second < 10; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(shown, pager.getCurrentItem());
        }
    }

    /** Two screens asking at once each get their own reply. */
    @Test
    public void eachCallerGetsItsOwnReply() throws Exception {
        launch();
        List<Integer> first = new ArrayList<>(), second = new ArrayList<>();
        // Each request goes through its own Handler on the main looper, and each handler records
        // only msg.what. The assertion fails if a reply reaches the other caller's handler or
        // arrives twice.
        AsyncHttpPost.getInstance(new Handler(Looper.getMainLooper(), msg -> first.add(msg.what))).new_books(301);
        AsyncHttpPost.getInstance(new Handler(Looper.getMainLooper(), msg -> second.add(msg.what))).appinfo();
        waitFor(() -> first.size() + second.size() == 2);
        // Comparing both lists in one string checks what arrived and where it arrived in a single
        // assertion.
        assertEquals("[" + AsyncHttpPost.HTTP_FUNC_BOOKS + "] [" + AsyncHttpPost.HTTP_FUNC_APPINFO + "]", first + " " + second);
    }

    /** The first back only warns; a second within a second exits. */
    @Test
    public void backTwiceExits() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.onBackPressed();
        assertEquals("再按一次退出客户端", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // The virtual clock is not advanced between the two presses, so this one falls inside the
        // one-second window.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    static String title(MainActivity home) {
        return ((TextView) home.findViewById(R.id.title_tv)).getText().toString();
    }

    /**
     * Each tile must be a ViewGroup whose first child is its TextView label; any other layout
     * makes the casts below throw.
     */
    static List<String> visibleTiles(MainActivity home) {
        List<String> names = new ArrayList<>();
        for (int id : new int[]{R.id.kbdd_ll, R.id.tbjt_ll, R.id.tbgsc_ll, R.id.bbgsc_ll, R.id.hzbscd_ll, R.id.bzzz_ll, R.id.gernzx_ll}) {
            View tile = home.findViewById(id);
            if (tile.getVisibility() == View.VISIBLE) {
                names.add(((TextView) ((ViewGroup) tile).getChildAt(0)).getText().toString());
            }
        }
        return names;
    }
}
