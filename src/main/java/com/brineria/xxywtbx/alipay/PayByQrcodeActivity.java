/*
 * Fetches the WeChat code first and the Alipay code only after that reply. Each payment string
 * becomes a 400-pixel QR bitmap, stored on the shared user object with its trade number. Each
 * confirm button sends the book id and its own trade number. A successful trade state marks the
 * book active, clears the saved ads, closes every registered activity and restarts at
 * LoginActivity. The wait dialog covers both code requests and is dismissed on the Alipay reply or
 * on any other message.
 */
package com.brineria.xxywtbx.alipay;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brineria.xxywtbx.BaseActivity;
import com.brineria.xxywtbx.LoginActivity;
import com.brineria.xxywtbx.R;
import com.brineria.xxywtbx.application.MyApplication;
import com.brineria.xxywtbx.application.NewUserInfo;
import com.brineria.xxywtbx.book.Book;
import com.brineria.xxywtbx.http.AsyncHttpPost;
import com.brineria.xxywtbx.util.SharedUtils;
import com.brineria.xxywtbx.view.ToastMaker;

import java.util.Locale;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import qrcode.QrCodeEncoder;

/**
 * 扫码支付：向服务器取微信、支付宝收款码并显示为二维码，付款后由服务器确认，确认已付才激活课本。
 */
@ContentView(R.layout.activity_pay_qrcode)
public class PayByQrcodeActivity extends BaseActivity {

    @ViewInject(R.id.title_tv)
    private TextView title_tv;
    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.price_tv)
    private TextView price_tv;
    @ViewInject(R.id.wx_iv)
    private ImageView wx_iv;
    @ViewInject(R.id.ali_iv)
    private ImageView ali_iv;
    @ViewInject(R.id.wx_bt)
    private Button wx_bt;
    @ViewInject(R.id.ali_bt)
    private Button ali_bt;

    /**
     * Shared user state; the trade numbers and bitmaps written here stay on it after this screen
     * closes.
     */
    private final NewUserInfo myuser = MyApplication.m_User;
    /**
     * Price in cents as text; stays "0" when no book is saved or the book has no sale price.
     */
    private String saleprice = "0";

    @Override
    protected void initData() {
        Book book = JSON.parseObject(SharedUtils.getBook(this), Book.class);
        if (book != null && book.getSale_price() != null)
            saleprice = book.getSale_price();
        getcodes();
    }

    @Override
    protected void initView() {
        title_tv.setText("扫码支付");
        // Divides cents by 100 for display, so "1990" shows as ￥19.90; a non-numeric price throws
        // NumberFormatException here.
        price_tv.setText(String.format(Locale.getDefault(), "应付金额：￥%.2f", Float.parseFloat(saleprice) / 100.0));
    }

    @Override
    protected void setListener() {
        left_ll.setOnClickListener(v -> finish());
        // Until the code reply arrives, the trade number is still null, since getcodes cleared it.
        wx_bt.setOnClickListener(v -> AsyncHttpPost.getInstance(codeHandler).comfirm_wxcodepay(myuser.m_CurBookid, myuser.m_wxTradeNo));
        ali_bt.setOnClickListener(v -> AsyncHttpPost.getInstance(codeHandler).comfirm_alicodepay(myuser.m_CurBookid, myuser.m_aliTradeNo));
    }

    private void getcodes() {
        // Clearing first means a failed reply leaves nulls instead of codes from an earlier visit.
        myuser.m_WXPayQcode = null;
        myuser.m_AliPayQcode = null;
        myuser.m_wxTradeNo = null;
        myuser.m_aliTradeNo = null;
        showWaitDialog("收款码获取中...", true, null);
        // Only the WeChat request starts here; the WeChat reply handler sends the Alipay request.
        AsyncHttpPost.getInstance(codeHandler).getwxcode(myuser.m_CurBookid, saleprice);
    }

    Handler codeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A payload that is not a JSONArray, including null, counts as an empty reply.
            JSONArray jsa = msg.obj instanceof JSONArray ? (JSONArray) msg.obj : null;
            switch (msg.what) {
                case AsyncHttpPost.HTTP_FUNC_GETWXCODE:// 0 订单号，1 收款码内容
                    if (jsa != null) {
                        myuser.m_wxTradeNo = jsa.optString(0, "");
                        myuser.m_WXPayQcode = QrCodeEncoder.createQrCode(jsa.optString(1, ""), 400, Color.BLACK, null);
                        wx_iv.setImageBitmap(myuser.m_WXPayQcode);
                    }
                    // Sent even when the WeChat reply was empty, so the Alipay code can still
                    // load.
                    AsyncHttpPost.getInstance(codeHandler).getalicode(myuser.m_CurBookid, saleprice);
                    break;
                case AsyncHttpPost.HTTP_FUNC_GETALICODE:
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    if (jsa != null) {
                        myuser.m_aliTradeNo = jsa.optString(0, "");
                        myuser.m_AliPayQcode = QrCodeEncoder.createQrCode(jsa.optString(1, ""), 400, Color.BLACK, null);
                        ali_iv.setImageBitmap(myuser.m_AliPayQcode);
                        // The creation time is stamped only when the Alipay code, the second of
                        // the two, arrives.
                        myuser.m_QcodeCreateTime = System.currentTimeMillis();
                    }
                    break;
                // Both channels share one check. Any of the three status strings counts as paid;
                // anything else, including an empty reply, shows the not-yet-paid toast.
                case AsyncHttpPost.HTTP_FUNC_COMFIRM_WXPAY:// 0 交易状态
                case AsyncHttpPost.HTTP_FUNC_COMFIRM_ALIPAY:
                    String tcs = jsa == null ? "" : jsa.optString(0, "");
                    if (tcs.equals("TRADE_SUCCESS") || tcs.equals("TRADE_FINISHED") || tcs.equals("SUCCESS")) {
                        SharedUtils.putBookStatus(PayByQrcodeActivity.this, "1");
                        ToastMaker.showLongToast("已成功激活，感谢您的使用！");
                        SharedUtils.putAppAds(PayByQrcodeActivity.this, "");
                        // Every registered activity, this one included, is finished before
                        // LoginActivity starts, and its chain then fetches the book and ads again.
                        MyApplication.getInstance().finishAllActivity();
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    } else
                        ToastMaker.showShortToast("尚未收到付款，请扫码支付后再确认。");
                    break;
                // Any other what value is treated as a failed code fetch.
                default:
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    ToastMaker.showShortToast("收款码获取失败，请稍后再试。");
                    break;
            }
        }
    };
}
