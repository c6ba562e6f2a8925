/*
 * Robolectric tests of the user centre, reached by clicking the home screen's user tile. They
 * check the header text, the menu rows with their icons, and the screen or link each row opens.
 * They also check the order list and web pages behind rows, relogin, cache clearing and account
 * deletion. The three arrays follow menu order: TITLES and ICONS cover all ten rows, and OPENS
 * covers the first eight, whose clicks start an activity by class name. The helpers reach the
 * centre, tap a menu row and follow the started screen, and confirm the latest alert; launch,
 * follow, nextStarted and waitFor come from AppTestBase.
 */
package com.brineria.xxywtbx.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brineria.xxywtbx.AppTestBase;
import com.brineria.xxywtbx.LoginActivity;
import com.brineria.xxywtbx.MainActivity;
import com.brineria.xxywtbx.R;
import com.brineria.xxywtbx.util.SharedUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

public class UserCenterTest extends AppTestBase {

    static final String[] TITLES = {"APP激活", "更换课本", "我的订单", "重新登录", "联系我们", "用户服务协议",
            "用户隐私政策", "清除缓存", "下载更新", "推荐给朋友"};
    static final int[] ICONS = {R.mipmap.user_active, R.mipmap.user_kb, R.mipmap.user_order, R.mipmap.user_login,
            R.mipmap.user_lx, R.mipmap.user_xy, R.mipmap.user_ys, R.mipmap.user_clear, R.mipmap.user_download,
            R.mipmap.user_share};
    /**
     * Rows 8 and 9 have no entry here; the loop below checks them by index instead.
     */
    static final String[] OPENS = {"com.brineria.xxywtbx.alipay.PayDemoActivity", "com.brineria.xxywtbx.book.BookDetailActivity",
            UserOrderActivity.class.getName(), ReloginActivity.class.getName(), ContactUsActivity.class.getName(),
            UserXieyiActivity.class.getName(), UserYinsiActivity.class.getName(), ClearActivity.class.getName()};

    /** Home → user centre: the saved user, the menu with icons, each row's screen, the update link, the QR share row, exit. */
    @Test
    public void userCentreShowsUserMenuAndOpensRows() throws Exception {
        UserCenterActivity centre = openCentre();
        String id = SharedUtils.getUserId(centre);
        // The name line wraps the saved user id, so the expected text is built from the id the
        // page itself reads.
        assertEquals("A" + id + "-B301", text(centre.findViewById(R.id.name_tv)));
        assertEquals("版本：com.brineria.xxywtbx  V1.2.5", text(centre.findViewById(R.id.version_tv)));
        // The share row shows the QR code the page writes into the files dir, once it is written.
        ListView share = centre.findViewById(R.id.listview2);
        assertEquals("小学语文同步App", text(share.getChildAt(0).findViewById(R.id.tv)));
        // The QR code is written to the files dir in the background. Waiting until the share icon
        // holds a BitmapDrawable ensures the file exists before its length is checked.
        waitFor(() -> ((ImageView) share.getChildAt(0).findViewById(R.id.icon_iv)).getDrawable() instanceof BitmapDrawable);
        assertTrue(new File(centre.getFilesDir(), "img_appqcode.jpg").length() > 0);
        ListView menu = centre.findViewById(R.id.listview);
        assertEquals(TITLES.length, menu.getAdapter().getCount());
        for (int i = 0; i < TITLES.length; i++) {
            // getView with a null convertView builds a fresh row, so every row is checked whether
            // or not it is on screen. Its click fires that row's own listener.
            View row = menu.getAdapter().getView(i, null, menu);
            assertEquals(TITLES[i], text(row.findViewById(R.id.tv)));
            assertEquals(ICONS[i], shadowOf(((ImageView) row.findViewById(R.id.icon_iv)).getDrawable()).getCreatedFromResId());
            row.performClick();
            // nextStarted gives the intent started by this click, or null when nothing started, as
            // row 9 expects.
            Intent started = nextStarted();
            if (i < OPENS.length) {
                assertEquals(OPENS[i], started.getComponent().getClassName());
            } else if (i == 8) {
                assertEquals(Intent.ACTION_VIEW, started.getAction());
                String link = started.getDataString();
                assertTrue(link, link.startsWith("https://app.textbook-host.example/Ufiles/downloadmax?"));
                assertTrue(link, link.contains("userid=" + id + "&") && link.contains("&signal="));
            } else {
                assertNull("no WeChat here: nothing opens", started);
            }
        }
        // Row 1's second line shows the current book's name.
        assertEquals("人教版一年级上册", text(menu.getAdapter().getView(1, null, menu).findViewById(R.id.tv2)));


        // Logout asks first. confirm clicks the positive button and idles the looper, so the
        // finish has run by the next line.
        centre.findViewById(R.id.logout_bt).performClick();
        confirm("确定要退出吗");
        assertTrue(centre.isFinishing());
    }

    /** Each menu screen the code named but lacked shows what the server gives it. */
    @Test
    public void menuScreensShowServerContent() throws Exception {
        UserCenterActivity centre = openCentre();
        // The order list gets its adapter only after the server reply, hence the wait before
        // counting its two orders.
        ListView orders = tap(centre, 2, UserOrderActivity.class).findViewById(R.id.listview);
        waitFor(() -> orders.getAdapter() != null);
        assertEquals(2, orders.getAdapter().getCount());
        View first = orders.getAdapter().getView(0, null, orders);
        // The three text views are joined with single spaces, so the expected string keeps their
        // order: tv, tv2, tv3.
        assertEquals("人教版 一年级上册 ￥19.90 T20240301001  2024-03-01 10:20", text(first.findViewById(R.id.tv)) + " "
                + text(first.findViewById(R.id.tv2)) + " " + text(first.findViewById(R.id.tv3)));

        String[][] pages = {{"联系我们", "客服邮箱"}, {"用户服务协议", "同意本协议"}, {"用户隐私政策", "设备标识"}};
        Class<?>[] screens = {ContactUsActivity.class, UserXieyiActivity.class, UserYinsiActivity.class};
        // Menu rows 4, 5 and 6 pair with screens[i] and pages[i]. Each page loads HTML through
        // loadDataWithBaseURL, which is awaited before its title and a phrase in the HTML are
        // checked.
        for (int i = 0; i < 3; i++) {
            // asSubclass turns the Class<?> element into a Class of an Activity type, which tap's
            // type parameter requires.
            Activity page = tap(centre, 4 + i, screens[i].asSubclass(Activity.class));
            WebView web = page.findViewById(R.id.webView);
            waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
            assertEquals(pages[i][0], text(page.findViewById(R.id.title_tv)));
            assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(pages[i][1]));
        }

        // Confirming relogin finishes both the centre and itself. The follow calls then expect
        // LoginActivity to be started, then MainActivity.
        ReloginActivity relogin = tap(centre, 3, ReloginActivity.class);
        relogin.findViewById(R.id.login_bt).performClick();
        assertTrue(centre.isFinishing() && relogin.isFinishing());
        follow(LoginActivity.class);
        follow(MainActivity.class);
    }

    /** After the confirmation every file under the files dir is gone; the folders stay. */
    @Test
    public void clearCacheDeletesEveryFileAndKeepsFolders() throws Exception {
        // One single-byte file sits at the top of the files dir and one inside a folder, so both
        // levels are cleared.
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        File folder = new File(files, "301");
        assertTrue(folder.mkdirs());
        for (File f : new File[]{new File(files, "a.jpg"), new File(folder, "301_p1.mp3")}) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(1);
            }
        }
        ClearActivity clear = Robolectric.buildActivity(ClearActivity.class).setup().get();
        clear.findViewById(R.id.ll1).performClick();
        confirm("缓存的存在将为您节省流量，确定要清空吗？");
        // Success means the files dir lists exactly one entry, the folder, and the folder is
        // empty.
        waitFor(() -> files.listFiles().length == 1 && folder.listFiles().length == 0);
        assertTrue(folder.isDirectory());
    }

    /** Deleting the account asks, clears the saved user and book, and exits a second later. */
    @Test
    public void deleteAccountClearsSavedData() throws Exception {
        UserCenterActivity centre = openCentre();
        centre.findViewById(R.id.useroff_bt).performClick();
        confirm("将删除用户所有信息及学习激活记录等，并退出应用，确定要注销账号吗");
        // All five saved values are joined and compared with "". A null value would appear as
        // "null" and fail, so each must be an empty string.
        assertEquals("", SharedUtils.getUser(centre) + SharedUtils.getUserId(centre) + SharedUtils.getBook(centre)
                + SharedUtils.getBookId(centre) + SharedUtils.getAppAds(centre));
        // The raw UserID key must be removed, not just set to an empty value.
        assertFalse(centre.getSharedPreferences("kaouyu", 0).contains("UserID"));
        // The exit is delayed: the page is still open right after confirming and is finishing
        // after 1000 ms of main-looper time.
        assertFalse(centre.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(centre.isFinishing());
    }

    static UserCenterActivity openCentre() throws Exception {
        MainActivity home = launch();
        // This click starts the user centre, which follow then builds and returns.
        home.findViewById(R.id.gernzx_ll).performClick();
        return follow(UserCenterActivity.class);
    }

    static <T extends Activity> T tap(UserCenterActivity centre, int row, Class<T> screen) {
        ListView menu = centre.findViewById(R.id.listview);
        // The row is built fresh and clicked, like in the menu loop, then the screen it started is
        // followed.
        menu.getAdapter().getView(row, null, menu).performClick();
        return follow(screen);
    }

    static void confirm(String message) {
        // Fails when no alert dialog was shown or its message differs, before any button is
        // pressed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
