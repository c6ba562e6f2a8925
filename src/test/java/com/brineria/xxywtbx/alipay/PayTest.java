/*
 * These tests drive the purchase flow from a locked catalogue page. openFromLockedPage walks home
 * → DuCateActivity → fourth row → PayDemoActivity, and keeps the catalogue in cate so later checks
 * can tap the same grid from behind the purchase screen. Server and SDK outcomes are switched
 * through static setters, ContentServer.markPaid and PayTask.setResultStatus. Each setter is put
 * back in a finally block so later tests start unpaid with the default result. A failed purchase
 * is proven twice: the saved status never becomes "1", and the fourth page still leads to
 * purchase.
 */
package com.brineria.xxywtbx.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.brineria.xxywtbx.AppTestBase;
import com.brineria.xxywtbx.R;
import com.brineria.xxywtbx.diandu.DianduMainActivity;
import com.brineria.xxywtbx.diandu.DuCateActivity;
import com.brineria.xxywtbx.util.SharedUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.ContentServer;

public class PayTest extends AppTestBase {

    /**
     * cate is set only by openFromLockedPage, so assertLocked and the paid test must run after it.
     */
    private DuCateActivity cate;

    /** Home → point-read catalogue → fourth (locked) page → purchase screen with the server's detail. */
    private PayDemoActivity openFromLockedPage() throws Exception {
        launch().findViewById(R.id.kbdd_ll).performClick();
        cate = follow(DuCateActivity.class);
        GridView grid = cate.findViewById(R.id.gridView);
        // The fourth row is index 3, so the wait needs more than three rows before clicking it.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 3);
        grid.getAdapter().getView(3, null, grid).performClick();
        PayDemoActivity pay = follow(PayDemoActivity.class);
        // tv4 stays empty until the server's purchase detail has been shown, which makes it the
        // signal that every field below is filled.
        waitFor(() -> text(pay, R.id.tv4).length() > 0);
        return pay;
    }

    @Test
    public void lockedPageOpensPurchaseWithServerPrices() throws Exception {
        PayDemoActivity pay = openFromLockedPage();
        TextView list = pay.findViewById(R.id.tv3);
        assertEquals("￥38.00", text(pay, R.id.tv4));
        assertEquals("定价：￥68.00", text(pay, R.id.tv3));
        // The list price is drawn struck through next to the sale price.
        assertTrue((list.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("激活后可使用本册全部内容。", text(pay, R.id.tv5));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.llfeature5).getVisibility());
        assertEquals("一年内有效", text(pay, R.id.tvfeature5));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.bt6).getVisibility());
        // Opening the purchase screen alone must not mark the book active.
        assertNotEquals("1", SharedUtils.getBookStatus(pay));
    }

    /** The stand-in SDK cancels; and when it claims success, the server's query still says unpaid. */
    @Test
    public void alipayEndsUnpaidEvenWhenTheSdkSaysPaid() throws Exception {
        PayDemoActivity pay = openFromLockedPage();
        pay.findViewById(R.id.bt1).performClick();
        // With the result that the finally block restores, the first attempt ends in the cancel
        // toast.
        waitFor(() -> "您取消了支付".equals(ShadowToast.getTextOfLatestToast()));

        // "9000" makes the next PayTask report success. The finally block restores "6001" even
        // when the wait below fails, so no later test inherits it.
        PayTask.setResultStatus("9000");
        try {
            pay.findViewById(R.id.bt1).performClick();
            waitFor(() -> {
                // Each poll moves the main looper on by 500 ms so delayed posts run, until the
                // confirmation AlertDialog is up.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            });
        } finally {
            PayTask.setResultStatus("6001");
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "支付出现问题，请稍后再试。".equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals("1", SharedUtils.getBookStatus(pay));
        assertLocked();
    }

    @Test
    public void wechatPayFindsNoWechat() throws Exception {
        PayDemoActivity pay = openFromLockedPage();
        // bt4 is the second pay option; with no such app in the emulated device, only a toast
        // results.
        pay.findViewById(R.id.bt4).performClick();
        waitFor(() -> "您尚未安装微信，请安装微信后再试。".equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals("1", SharedUtils.getBookStatus(pay));
    }

    /** Both pay codes show as QR images; confirming either finds no payment and the book stays locked. */
    @Test
    public void qrCodePayShowsCodesAndEndsUnpaid() throws Exception {
        // bt6 leaves the purchase screen for the QR-code screen.
        openFromLockedPage().findViewById(R.id.bt6).performClick();
        PayByQrcodeActivity qr = follow(PayByQrcodeActivity.class);
        waitFor(() -> ((ImageView) qr.findViewById(R.id.ali_iv)).getDrawable() != null);
        assertNotNull(((ImageView) qr.findViewById(R.id.wx_iv)).getDrawable());
        assertEquals("应付金额：￥38.00", text(qr, R.id.price_tv));
        for (int button : new int[]{R.id.wx_bt, R.id.ali_bt}) {
            // Clearing the last toast keeps the first button's toast from satisfying the second
            // button's wait.
            ShadowToast.reset();
            qr.findViewById(button).performClick();
            waitFor(() -> "尚未收到付款，请扫码支付后再确认。".equals(ShadowToast.getTextOfLatestToast()));
        }
        assertNotEquals("1", SharedUtils.getBookStatus(qr));
        assertLocked();
    }

    /** A book the server knows as paid shows "已激活", hides the buy buttons and unlocks its pages. */
    @Test
    public void paidBookShowsActivatedAndUnlocksPages() throws Exception {
        // The flag must be set before the purchase screen opens, because the screen asks the
        // server while opening. The finally block clears it for the other tests.
        ContentServer.markPaid("301", true);
        try {
            PayDemoActivity pay = openFromLockedPage();
            assertEquals("已激活", text(pay, R.id.bt1));
            assertEquals(View.GONE, pay.findViewById(R.id.bt4).getVisibility());
            assertEquals(View.GONE, pay.findViewById(R.id.bt6).getVisibility());
            assertEquals(View.GONE, pay.findViewById(R.id.tv3).getVisibility());
            assertEquals("本书您已购买。", text(pay, R.id.tvfeature1));
            // For a paid book, the purchase screen writes status "1" itself.
            assertEquals("1", SharedUtils.getBookStatus(pay));

            pay.findViewById(R.id.bt1).performClick();
            assertEquals("本用户已经购买此书，请勿重复购买。", ShadowToast.getTextOfLatestToast());
            // The catalogue stays alive behind the purchase screen, and a newly built row reflects
            // the saved status, so index 3 now shows no lock.
            GridView grid = cate.findViewById(R.id.gridView);
            View row = grid.getAdapter().getView(3, null, grid);
            assertEquals(View.GONE, row.findViewById(R.id.lock_ll).getVisibility());
            row.performClick();
            Intent next = nextStarted();
            assertEquals(DianduMainActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            ContentServer.markPaid("301", false);
        }
    }

    /** The fourth catalogue page still opens the purchase screen. */
    private void assertLocked() {
        // Drains every intent started so far, so the next nextStarted() call returns the one from
        // this tap.
        while (nextStarted() != null) {
        }
        GridView grid = cate.findViewById(R.id.gridView);
        grid.getAdapter().getView(3, null, grid).performClick();
        assertEquals(PayDemoActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
