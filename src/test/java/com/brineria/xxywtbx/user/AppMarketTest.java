/*
 * Robolectric tests of AppMarketActivity. Each test opens the activity with an explicit intent and
 * waits for the rows built from the fetched list. The tests then check which image names keep
 * their row, the download flow through UpdateAppManager and the DownloadManager shadow, the error
 * path of the list request, and an empty download address. The static helpers open the page, wait
 * for rows, build reply rows and read titles and icon widths; waitFor comes from AppTestBase. The
 * class-level Config installs DownloadsWithIsLast, which the progress poll needs.
 */
package com.brineria.xxywtbx.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brineria.xxywtbx.AppTestBase;
import com.brineria.xxywtbx.R;
import com.brineria.xxywtbx.http.HttpConcurrentFetcher;
import com.brineria.xxywtbx.util.UpdateAppManager;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// A tall screen, so that every row is laid out.
@Config(qualifiers = "h1200dp", shadows = AppMarketTest.DownloadsWithIsLast.class)
public class AppMarketTest extends AppTestBase {

    /** Opened by an explicit intent: the data file's apps are listed with their saved images and QR codes; the row whose image points outside the app dir is not. */
    @Test
    public void explicitIntentListsTheServersAppsWithImages() {
        // open() runs the full Robolectric setup, so the list request is already under way when
        // this returns.
        AppMarketActivity market = open();
        assertEquals("示例应用商店", ((TextView) market.findViewById(R.id.toolbar_title)).getText().toString());
        ListView list = waitForRows(market);
        // Rows can appear before their images are saved, so the test waits until both icons show a
        // 40-pixel bitmap rather than the placeholder before checking files on disk.
        waitFor(() -> shownWidth(list, 0) == 40 && shownWidth(list, 1) == 40);
        assertEquals("[识字乐园, 拼音闯关]", titles(list).toString());
        assertTrue(new File(market.appDir, "market_shizi.png").isFile());
        assertTrue(new File(market.appDir, "market_pinyin.png").isFile());
        // The row whose image name escapes the app dir must leave nothing in the files dir one
        // level up.
        assertFalse(new File(market.getFilesDir(), "market_outside.png").exists());
        // The loading dialog field is cleared once the list has loaded.
        assertNull(market.loadingDialog);
        // getCompoundDrawables returns left, top, right and bottom in that order, so index 3 is
        // the QR code drawn under the scan hint.
        Drawable qr = ((TextView) list.getChildAt(0).findViewById(R.id.scan_hint)).getCompoundDrawables()[3];
        assertNotNull(((BitmapDrawable) qr).getBitmap());

        market.findViewById(R.id.toolbar_left).performClick();
        assertTrue(market.isFinishing());
    }

    /** Only image names that resolve strictly below the app dir keep their row; a sibling dir sharing the prefix is outside. */
    @Test
    public void rowFilterKeepsImageNamesInsideTheAppDir() throws Exception {
        AppMarketActivity market = open();
        waitForRows(market);
        // Every hand-built row shares this non-empty image address except the last one, so the
        // image name is what decides each of the first four.
        String link = "https://market.example/Ufiles/file?filename=market_pinyin.png";
        // The reply is passed straight to onFetchComplete. Of the five rows, only
        // "sub/market_in.png" resolves strictly below the app dir. "../app2/…" lands beside it,
        // "a/../../…" climbs above it, the empty name resolves to the dir itself, and the last row
        // has no image address.
        market.onFetchComplete(123, "", new JSONArray().put(row("内", "sub/market_in.png", link))
                .put(row("兄弟目录", "../app2/market_x.png", link)).put(row("上级", "a/../../market_x.png", link))
                .put(row("空名", "", link)).put(row("无图址", "market_y.png", "")), "", null);
        ListView list = market.findViewById(R.id.app_list);
        // The new reply replaces the two rows from the first load, so a count of one means the
        // filter ran on this reply alone.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("[内]", titles(list).toString());
    }

    /** Download enqueues the row's address and file name, shows the bar, follows the progress and hides it at 100. */
    @Test
    public void downloadEnqueuesTheRowAndShowsProgress() {
        AppMarketActivity market = open();
        ListView list = waitForRows(market);
        // Clicking download creates market.updateManager, and its downloadId is the key under
        // which the shadow stores the enqueued request.
        list.getChildAt(0).findViewById(R.id.download_button).performClick();

        DownloadManager dm = (DownloadManager) market.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(dm).getRequest(market.updateManager.downloadId);
        assertEquals("https://market.example/Ufiles/file?filename=shizi.apk", shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/shizi.apk"));
        // With the system notification hidden, the page's own bar is the only progress shown.
        assertEquals(DownloadManager.Request.VISIBILITY_HIDDEN, shadowOf(request).getNotificationVisibility());
        View container = market.findViewById(R.id.progress_container);
        assertEquals(View.VISIBLE, container.getVisibility());

        // The shadow request's sizes feed the cursor that the poll queries. Idling the main looper
        // for 300 ms lets at least one poll run: 100 of 200 bytes gives 50, shown as "50%".
        shadowOf(request).setTotalSize(200);
        shadowOf(request).setBytesSoFar(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(50, market.progressBar.getProgress());
        assertEquals("50%", market.progressText.getText().toString());
        assertEquals(View.VISIBLE, container.getVisibility());

        // At 200 of 200 bytes the progress reaches 100, and the container goes from VISIBLE to
        // GONE.
        shadowOf(request).setBytesSoFar(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, container.getVisibility());
    }

    /** After a failed download the same manager starts it again. */
    @Test
    public void failedDownloadCanBeRetried() {
        AppMarketActivity market = open();
        waitForRows(market).getChildAt(0).findViewById(R.id.download_button).performClick();
        UpdateAppManager manager = market.updateManager;
        DownloadManager dm = (DownloadManager) market.getSystemService(Context.DOWNLOAD_SERVICE);
        // Marking the request failed and broadcasting ACTION_DOWNLOAD_COMPLETE drives the
        // manager's completion handling; the idle lets the receiver run.
        shadowOf(shadowOf(dm).getRequest(manager.downloadId)).setStatus(DownloadManager.STATUS_FAILED);
        market.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        // A request count of 2 shows that the same manager enqueued again after the failure.
        manager.startDownload(false);
        assertEquals(2, shadowOf(dm).getRequestCount());
    }

    /** A failed list request closes the loading dialog and says so (the real reply is held back until then). */
    @Test
    public void failedListRequestClosesTheLoadingDialog() throws Exception {
        // The executor's only thread is taken by a task blocked on the latch, so any fetch
        // submitted later waits in its queue while the error path is checked.
        CountDownLatch hold = new CountDownLatch(1);
        ExecutorService held = Executors.newSingleThreadExecutor();
        held.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        // Reflection replaces the private executor of the fetcher singleton, so the activity's
        // list request goes to the held executor.
        Field executor = HttpConcurrentFetcher.class.getDeclaredField("executor");
        executor.setAccessible(true);
        executor.set(HttpConcurrentFetcher.getInstance(), held);
        try {
            AppMarketActivity market = open();
            Dialog loading = market.loadingDialog;
            // onFetchError is called directly with a -1 error while the list request is still
            // queued, so the dialog captured above must be closed by this call alone.
            market.onFetchError(new HttpConcurrentFetcher.HttpFetcherError(-1, "timeout"), "");
            assertFalse(loading.isShowing());
            assertEquals("加载失败，请检查网络后重试。", ShadowToast.getTextOfLatestToast());
        } finally {
            hold.countDown();
            held.shutdown();
        }
    }

    /** An empty address only toasts: nothing is enqueued and the bar stays hidden. */
    @Test
    public void emptyAddressToasts() {
        AppMarketActivity market = open();
        market.downloadUpdate("", "shizi.apk");
        assertEquals("更新地址无效", ShadowToast.getTextOfLatestToast());
        // No manager is built for an empty address, so the check happens before any download is
        // set up.
        assertNull(market.updateManager);
        assertEquals(0, shadowOf((DownloadManager) market.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        assertEquals(View.GONE, market.findViewById(R.id.progress_container).getVisibility());
    }

    static AppMarketActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppMarketActivity.class);
        return Robolectric.buildActivity(AppMarketActivity.class, intent).setup().get();
    }

    /**
     * Two rows is the count the default reply yields; the filter test waits for its own count
     * instead.
     */
    static ListView waitForRows(AppMarketActivity market) {
        ListView list = market.findViewById(R.id.app_list);
        waitFor(() -> list.getChildCount() == 2);
        return list;
    }

    /**
     * Positions 1, 6 and 7 take the title, image name and image address from the arguments; the
     * other five positions are fixed values.
     */
    static JSONArray row(String title, String imageName, String imageUrl) {
        return new JSONArray().put("9").put(title).put("").put("").put("x.apk").put("").put(imageName).put(imageUrl);
    }

    /**
     * Only laid-out children are read, so this depends on the tall screen from Config to lay out
     * every row.
     */
    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.app_title)).getText().toString());
        }
        return titles;
    }

    /** Width of the bitmap a row's icon shows (the market's images are 40 px wide; the placeholder is not). */
    static int shownWidth(ListView list, int row) {
        // Returns -1 when the icon holds anything other than a BitmapDrawable, such as the
        // placeholder.
        ImageView icon = list.getChildAt(row).findViewById(R.id.app_icon);
        return icon.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() : -1;
    }

    /** Robolectric's download cursor lacks isLast, which UpdateAppManager's progress poll calls. */
    @Implements(DownloadManager.class)
    public static class DownloadsWithIsLast extends ShadowDownloadManager {
        /**
         * Overrides query so that every cursor the progress poll receives answers isLast.
         */
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            return new CursorWrapper(super.query(query)) {
                @Override
                public boolean isLast() {
                    // isLast is true when the position is count - 1. With one row at position 0, 0
                    // == 1 - 1. On an empty cursor before any move, the position -1 also equals 0
                    // - 1, so it answers true.
                    return getPosition() == getCount() - 1;
                }
            };
        }
    }
}
