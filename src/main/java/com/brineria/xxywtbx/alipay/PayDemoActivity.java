/*
 * Shows a textbook's price, description and feature lines, and lets the user buy it through
 * Alipay, WeChat or a QR-code screen, then asks the server whether the order was paid. onCreate
 * requests the book data, and the request depends on the user type: old users get a book list that
 * bookHandler matches by stored id and passes to init(), while new users get a JSON array that
 * bookHandler renders directly. Order replies come back to payHandler or payHandler2. Alipay
 * payment runs on a worker thread and reports to mHandler, which asks the user to confirm before
 * querying the order; query replies reach activeHandler or activeHandler3. The book status "1" and
 * the out_trade_no kept in SharedUtils are shared by all these steps: they decide which buttons
 * are usable and whether init and onResume re-query a pending order.
 */
package com.brineria.xxywtbx.alipay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.brineria.xxywtbx.BaseActivity;
import com.brineria.xxywtbx.DataSave;
import com.brineria.xxywtbx.LoginActivity;
import com.brineria.xxywtbx.MainActivity;
import com.brineria.xxywtbx.R;
import com.brineria.xxywtbx.application.MyApplication;
import com.brineria.xxywtbx.application.NewUserInfo;
import com.brineria.xxywtbx.book.Book;
import com.brineria.xxywtbx.book.BookResult;
import com.brineria.xxywtbx.http.AsyncHttpPost;
import com.brineria.xxywtbx.util.SharedUtils;
import com.brineria.xxywtbx.view.BaseDialog;
import com.brineria.xxywtbx.view.ToastMaker;
import com.brineria.xxywtbx.wxapi.WxPay;

import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * xUtils uses the ContentView annotation to inflate the layout and the ViewInject annotations to
 * bind each field below to the view with that id.
 */
@ContentView(R.layout.activity_pay_main)
public class PayDemoActivity extends BaseActivity {

    @ViewInject(R.id.tv1)
    private TextView tv1;
    @ViewInject(R.id.tv2)
    private TextView tv2;
    @ViewInject(R.id.tv3)
    private TextView tv3;
    @ViewInject(R.id.tv4)
    private TextView tv4;
    @ViewInject(R.id.tv5)
    private TextView tv5;

    @ViewInject(R.id.tvfeature1)
    private TextView tvfeature1;
    @ViewInject(R.id.tvfeature2)
    private TextView tvfeature2;
    @ViewInject(R.id.tvfeature3)
    private TextView tvfeature3;
    @ViewInject(R.id.tvfeature4)
    private TextView tvfeature4;
    @ViewInject(R.id.tvfeature5)
    private TextView tvfeature5;

    @ViewInject(R.id.bt1)
    private Button bt1;
    @ViewInject(R.id.bt4)
    private Button bt4;
    @ViewInject(R.id.bt6)
    private Button bt6;

    @ViewInject(R.id.title_tv)
    private TextView title_tv;
    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;

    @ViewInject(R.id.llfeature1)
    private LinearLayout llfeature1;
    @ViewInject(R.id.llfeature2)
    private LinearLayout llfeature2;
    @ViewInject(R.id.llfeature3)
    private LinearLayout llfeature3;
    @ViewInject(R.id.llfeature4)
    private LinearLayout llfeature4;
    @ViewInject(R.id.llfeature5)
    private LinearLayout llfeature5;
    @ViewInject(R.id.price_ll)
    private LinearLayout price_ll;
    @ViewInject(R.id.buy_tv)
    private TextView buy_tv;

    /**
     * Book used on the new-user path, built from cached JSON and the array in bookHandler case
     * 106; the bt1, bt4 and bt6 listeners set there read it when clicked.
     */
    private Book thisBook;

    /**
     * Set only by payHandler case 9. The "yes" branch of mHandler reads its out_trade_no for old
     * users, so that branch relies on case 9 having run first.
     */
    private PayMian paymian;
    /**
     * Wait dialog shown for the three seconds between a successful Alipay return and the
     * confirmation question.
     */
    private Dialog dialog2;

    private static final int SDK_AUTH_FLAG = 2;

    /**
     * Book used on the old-user path, filled by bookHandler case 1 and read by init, onResume and
     * payHandler2; it stays null until a matching book arrives.
     */
    private Book Book;
    /**
     * Global user object read once when the activity is constructed; m_olduser chooses between the
     * two backend request sets used throughout this class.
     */
    private final NewUserInfo myuser = MyApplication.m_User;
    /**
     * WeChat API created without an app id; onCreate registers the id, and sendPayReq registers it
     * again before each send.
     */
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(MyApplication.getInstance(), null);
    /**
     * Filled by genPayReq and sent by sendPayReq; payHandler case 109 builds its own local request
     * instead.
     */
    PayReq req;

    private static final int SDK_PAY_FLAG = 1;

    // Handles the results returned by the Alipay SDK (payment and authorization)
    private final Handler mHandler = new Handler() {
        // The Handler is created without an explicit Looper, so it binds to the thread that
        // constructs the activity, which is the main thread; payV2 and payHandler case 110 post to
        // it from worker threads, so all dialog work here runs on the UI thread.
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        dialog2 = showWaitDialog("支付结果确认中...", false, null);
                        // The status code from the SDK only shows that the client flow finished,
                        // so the code waits 3000 ms with a wait dialog and then asks the user,
                        // giving the server time to receive its notification before the order is
                        // queried.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // The dialog may already have been dismissed, so it is closed only
                                // if it still exists and is showing.
                                if (dialog2 != null && dialog2.isShowing())
                                    dialog2.dismiss();
                                // If the activity is finishing by the time the delay ends, no new
                                // dialog is attached to its window.
                                if (isFinishing())
                                    return;
                                BaseDialog.getDialog(PayDemoActivity.this, "支付结果确认", "是否完成了支付？", null,
                                        "是", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.dismiss();
                                                // Old users query by stored user id, stored book id
                                                // and the trade number from paymian through
                                                // queryorder3; new users query by the current book
                                                // id through new_aliqueryorder. Both replies arrive
                                                // at activeHandler3.
                                                if (myuser.m_olduser)
                                                    AsyncHttpPost.getInstance(activeHandler3).queryorder3(SharedUtils.getUserId(PayDemoActivity.this),
                                                            SharedUtils.getBookId(PayDemoActivity.this), "497", paymian.getOut_trade_no());
                                                else
                                                    AsyncHttpPost.getInstance(activeHandler3).new_aliqueryorder(myuser.m_CurBookid);
                                            }
                                        }, "否", new DialogInterface.OnClickListener() {
                                            // Declining only closes the dialog; the stored book
                                            // status is left as it was, so a later init or
                                            // onResume can still re-query a saved trade number.
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                            }
                        }, 3000);

                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        ToastMaker.showShortToast("您取消了支付");
                    }
                    break;
                }
                // Authorization results count as success only when both the status and the result
                // code match; anything else, including a missing code, shows the failure alert
                // with the result text appended.
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000")
                            && TextUtils.equals(authResult.getResultCode(), "200")) {
                        showAlert(PayDemoActivity.this,
                                getString(R.string.auth_success) + authResult);
                    } else {
                        // 其他状态值则为授权失败
                        showAlert(PayDemoActivity.this,
                                getString(R.string.auth_failed) + authResult);

                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    Handler bookHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any reply dismisses the loading dialog opened in onCreate, whether it reports
            // success or failure.
            if (msg != null) {
                dialog.dismiss();
                switch (msg.what) {
                    case 1://返回book成功
                        //返回整个课本列表
                        BookResult mBookResult = (BookResult) msg.obj;
                        // Only a reply with error 0 and a non-null list is scanned; an error reply
                        // leaves Book null and shows no toast, so the buttons keep the listeners
                        // from setListener.
                        if (mBookResult.getError() == 0 && mBookResult.getMsg() != null) {
                            // Each entry whose id equals the stored book id replaces Book, is
                            // cached as JSON and triggers init, so duplicate ids make init run
                            // once for each match.
                            for (int i = 0; i < mBookResult.getMsg().size(); i++) {
                                if (mBookResult.getMsg().get(i).getId().equals(SharedUtils.getBookId(PayDemoActivity.this))) {
                                    Book = mBookResult.getMsg().get(i);
                                    SharedUtils.putBook(PayDemoActivity.this, JSON.toJSONString(Book));
                                    // The matched id is stored again, which keeps the stored book
                                    // id and the cached book in step.
                                    SharedUtils.putBookId(PayDemoActivity.this.getBaseContext(), Book.getId());
                                    init();
                                }
                            }
                        }
                        break;
                    // Array layout: 0 id, 1 list price, 2 sale price (both in cents), 3 detail
                    // HTML, 4 feature lines separated by CRLF, 5 amount paid in cents, where a
                    // missing or negative value means not bought, and 6 and 7 the payment and
                    // expiry times.
                    case 106://新用户返回
                        JSONArray jsa = (JSONArray) msg.obj;
                        if (jsa != null) {
                            // Reverses the INVISIBLE state set in onCreate now that there is text
                            // to show.
                            tvfeature1.setVisibility(View.VISIBLE);
                            tvfeature2.setVisibility(View.VISIBLE);
                            tvfeature3.setVisibility(View.VISIBLE);
                            tvfeature4.setVisibility(View.VISIBLE);
                            tvfeature5.setVisibility(View.VISIBLE);
                            // Starting from the cached book keeps its name, grade and semester,
                            // which the array does not carry; the class literal here names the
                            // type, not the field with the same name.
                            thisBook = JSON.parseObject(SharedUtils.getBook(PayDemoActivity.this), Book.class);
                            if (thisBook == null) thisBook = new Book();
                            thisBook.setId(jsa.optString(0, "0"));
                            thisBook.setPrice(jsa.optString(1, "0"));
                            // A missing sale price defaults to 9999 cents, so an incomplete reply
                            // shows a high price rather than a free one.
                            thisBook.setSale_price(jsa.optString(2, "9999"));
                            thisBook.setDetail(jsa.optString(3, ""));
                            thisBook.setAd_info(jsa.optString(4, ""));
                            int iap = jsa.optInt(5,-1);
                            String atime = jsa.optString(6,"");
                            String etime = jsa.optString(7,"");
                            // A paid amount replaces the feature text with a three-line purchase
                            // summary; for example, iap 1990 gives "￥19.90" on the second line.
                            if (iap>=0) {
                                thisBook.setAd_info(String.format(Locale.getDefault(), "本书您已购买。\r\n支付金额：￥%.2f\r\n支付时间：%s\r\n有效日期：%s",iap/100.0,atime,etime));
                                thisBook.setActive(true);
                                // Persisting status "1" makes later checks, including the button
                                // handlers below, treat the book as bought.
                                SharedUtils.putBookStatus(PayDemoActivity.this, "1");
                            }
                            SharedUtils.putBook(PayDemoActivity.this, JSON.toJSONString(thisBook));
                            SharedUtils.putBookId(PayDemoActivity.this, thisBook.getId());

                            buy_tv.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                            buy_tv.setBackgroundColor(getResources().getColor(R.color.darker_gray));

                            // String concatenation prints a missing name, grade or semester as the
                            // text null.
                            String sheader = thisBook.getName() + " " + thisBook.getGrade() + " " + thisBook.getSemester();
                            tv1.setText(sheader);
                            tv2.setText("uyuword");
                            // The struck-through list price appears only when it exceeds the sale
                            // price by at least 50 cents. With price 2990 and sale 1990, 2990 >
                            // 2039, so it is shown; with price 2000 and sale 1990, 2000 > 2039
                            // fails, so it is hidden. Both strings must parse as integers.
                            if ((Integer.parseInt(thisBook.getPrice())) > (Integer.parseInt(thisBook.getSale_price())) + 49) {
                                tv3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                // Dividing by 100.0 turns cents into yuan for %.2f, so 2990 is
                                // shown as 29.90.
                                tv3.setText(String.format(Locale.getDefault(), "定价：￥%.2f", Float.parseFloat(thisBook.getPrice()) / 100.0));
                                tv3.setVisibility(View.VISIBLE);
                            } else
                                tv3.setVisibility(View.GONE);

                            tv4.setText(String.format(Locale.getDefault(), "￥%.2f", Float.parseFloat(thisBook.getSale_price()) / 100.0));

                            if (thisBook.getDetail() != null)
                                tv5.setText(Html.fromHtml(thisBook.getDetail()));

                            // Each CRLF-separated line fills one of five feature rows and lines
                            // after the fifth are dropped; an empty ad_info splits into one empty
                            // element, so the first row is shown blank.
                            String[] features = thisBook.getAd_info().split("\r\n");
                            if (features.length > 0) {
                                llfeature1.setVisibility(View.VISIBLE);
                                tvfeature1.setText(features[0]);
                            } else
                                llfeature1.setVisibility(View.GONE);
                            if (features.length > 1) {
                                llfeature2.setVisibility(View.VISIBLE);
                                tvfeature2.setText(features[1]);
                            } else
                                llfeature2.setVisibility(View.GONE);
                            if (features.length > 2) {
                                llfeature3.setVisibility(View.VISIBLE);
                                tvfeature3.setText(features[2]);
                            } else
                                llfeature3.setVisibility(View.GONE);
                            if (features.length > 3) {
                                llfeature4.setVisibility(View.VISIBLE);
                                tvfeature4.setText(features[3]);
                            } else
                                llfeature4.setVisibility(View.GONE);
                            if (features.length > 4) {
                                llfeature5.setVisibility(View.VISIBLE);
                                tvfeature5.setText(features[4]);
                            } else
                                llfeature5.setVisibility(View.GONE);

                            // Either the stored status or the active flag marks the book as
                            // bought: bt1 is greyed and relabelled, the WeChat and QR buttons are
                            // hidden, and the list price is removed.
                            if (SharedUtils.getBookStatus(PayDemoActivity.this).equals("1") || thisBook.isActive()) {
                                bt1.setBackgroundColor(getResources().getColor(R.color.light_gray));
                                bt1.setText("已激活");
                                bt4.setVisibility(View.GONE);
                                bt6.setVisibility(View.GONE);
                                tv3.setVisibility(View.GONE);
                            }

                            // Each listener re-checks the status when clicked, because a query
                            // reply may have activated the book after these listeners were set.
                            bt1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!SharedUtils.getBookStatus(PayDemoActivity.this).equals("1") && !thisBook.isActive()) {
                                        // Type 1 and the sale price go to payorder; the reply is
                                        // handled by payHandler, which uses code 109 for WeChat
                                        // data and 110 for Alipay data.
                                        AsyncHttpPost.getInstance(payHandler)
                                                .payorder(1, thisBook.getId(), thisBook.getSale_price());
                                    } else
                                        ToastMaker.showShortToast("本用户已经购买此书，请勿重复购买。");
                                }
                            });
                            bt4.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!SharedUtils.getBookStatus(PayDemoActivity.this).equals("1") && !thisBook.isActive()) {
                                        // The same order call with type 0; its reply also goes to
                                        // payHandler.
                                        AsyncHttpPost.getInstance(payHandler)
                                                .payorder(0, thisBook.getId(), thisBook.getSale_price());
                                    } else
                                        ToastMaker.showShortToast("本用户已经购买此书，请勿重复购买。");
                                }
                            });
                            bt6.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!SharedUtils.getBookStatus(PayDemoActivity.this).equals("1") && !thisBook.isActive())
                                        startActivity(new Intent(PayDemoActivity.this, PayByQrcodeActivity.class));
                                    else
                                        ToastMaker.showShortToast("本用户已经购买此书，请勿重复购买。");
                                }
                            });
                        }
                        break;
                    // Any code other than 1 or 106 shows the load-failure toast.
                    default:
                        ToastMaker.showShortToast("获取课本失败！");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration has to happen before any WeChat request is sent; sendPayReq repeats it
        // before each send.
        msgApi.registerApp(DataSave.wx_app_id);

        title_tv.setText("APP激活");

        // The wait dialog is kept in the inherited dialog field so that bookHandler can dismiss it
        // when a reply arrives.
        dialog = showWaitDialog("数据加载中...", false, null);

        // Feature texts stay hidden until bookHandler case 106 fills and shows them.
        tvfeature1.setVisibility(View.INVISIBLE);
        tvfeature2.setVisibility(View.INVISIBLE);
        tvfeature3.setVisibility(View.INVISIBLE);
        tvfeature4.setVisibility(View.INVISIBLE);
        tvfeature5.setVisibility(View.INVISIBLE);

        // Old users request the book list filtered by user and book id, while new users request
        // details by the current book id; when that id is 0 or less, no request is sent and only a
        // toast is shown.
        if (myuser.m_olduser)
            AsyncHttpPost.getInstance(bookHandler).books(SharedUtils.getUserId(PayDemoActivity.this), SharedUtils.getBookId(PayDemoActivity.this));
        else if (myuser.m_CurBookid > 0)
            AsyncHttpPost.getInstance(bookHandler).bookdetail(String.valueOf(myuser.m_CurBookid));
        else
            ToastMaker.showShortToast("书本信息无效，请退出App后重试。");
    }

    /**
     * Renders the old-user Book, re-queries a pending order and wires the payment buttons; it runs
     * only from bookHandler case 1, after Book has been set.
     */
    private void init() {

        buy_tv.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        buy_tv.setBackgroundColor(getResources().getColor(R.color.darker_gray));

        // Null fields are replaced first so that the concatenations and Integer.parseInt calls
        // below never receive null; missing prices become "0".
        if (Book != null) {
            if (Book.getGrade() == null)
                Book.setGrade("");
            if (Book.getSemester() == null)
                Book.setSemester("");
            if (Book.getPublisher() == null)
                Book.setPublisher("");
            if (Book.getAd_info() == null)
                Book.setAd_info("");
            if (Book.getDetail() == null)
                Book.setDetail("");
            if (Book.getPrice() == null)
                Book.setPrice("0");
            if (Book.getSale_price() == null)
                Book.setSale_price("0");

            tv1.setText(Book.getGrade() + Book.getSemester() + Book.getPublisher() + "课程");
            tv2.setVisibility(View.GONE);
            tv3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // prices are in cents; the fractional part keeps two digits
            tv3.setText("定价:" + String.format(Locale.getDefault(), "%d.%02d", Integer.parseInt(Book.getPrice()) / 100, Integer.parseInt(Book.getPrice()) % 100));
            tv4.setText(String.format(Locale.getDefault(), "%d.%02d", Integer.parseInt(Book.getSale_price()) / 100, Integer.parseInt(Book.getSale_price()) % 100));

            if (Book.getDetail() != null)
                tv5.setText(DataSave.fromHtml(Book.getDetail()));

            // An active book is persisted as status "1"; otherwise, if the status is not yet "1"
            // and a trade number was saved earlier, that order is queried again.
            if (Book.isActive())
                SharedUtils.putBookStatus(this, "1");
            else {
                if (!SharedUtils.getBookStatus(this).equals("1") && (SharedUtils.getOut_trade_no(this).length()) > 0) {
                    // A trade number containing "ali" is queried through queryorder3 with the
                    // reply going to activeHandler3; any other trade number goes through
                    // queryorder with the reply going to activeHandler.
                    if (SharedUtils.getOut_trade_no(this).contains("ali"))
                        AsyncHttpPost.getInstance(activeHandler3).queryorder3(SharedUtils.getUserId(PayDemoActivity.this),
                                Book.getId(), "497", SharedUtils.getOut_trade_no(this));
                    else
                        AsyncHttpPost.getInstance(activeHandler).queryorder(SharedUtils.getUserId(PayDemoActivity.this),
                            Book.getId(), "497", SharedUtils.getOut_trade_no(this));
                }
            }

            // These listeners replace the ones set in setListener, now using the id of the matched
            // Book instead of the stored book id.
            if (!SharedUtils.getBookStatus(PayDemoActivity.this).equals("1") && !Book.isActive()) {
                bt1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The Alipay order reply arrives at payHandler as code 9.
                        AsyncHttpPost.getInstance(payHandler).unifiedorder3(SharedUtils.getUserId(PayDemoActivity.this), Book.getId(), "497");
                    }
                });
                bt4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The WeChat unified order reply arrives at payHandler2 as code 24 or -24.
                        AsyncHttpPost.getInstance(payHandler2).unifiedorder(SharedUtils.getUserId(PayDemoActivity.this), Book.getId(), "497");
                    }
                });
            } else {
                // For a bought book the whole price row is hidden, not only the list price.
                bt1.setBackgroundColor(getResources().getColor(R.color.light_gray));
                bt1.setText("已激活");
                bt4.setVisibility(View.GONE);
                price_ll.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initImmersionBar() {
        // Pads the title bar for the immersive status bar and lets the layout adjust when the
        // keyboard opens.
        ImmersionBar.with(this)
                .titleBar(R.id.toolbar)
                .keyboardEnable(true)
                .init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the pending-order query from init each time the activity resumes, such as after
        // returning from a payment app; it applies only to old users, and only once bookHandler
        // has set Book.
        if (myuser.m_olduser) {
            if (Book != null) {
                if (Book.isActive())
                    SharedUtils.putBookStatus(this, "1");
                else {
                    if (!SharedUtils.getBookStatus(this).equals("1") && (SharedUtils.getOut_trade_no(this).length()) > 0) {
                        if (SharedUtils.getOut_trade_no(this).contains("ali"))
                            AsyncHttpPost.getInstance(activeHandler3).queryorder3(SharedUtils.getUserId(PayDemoActivity.this),
                                    Book.getId(), "497", SharedUtils.getOut_trade_no(this));
                        else
                            AsyncHttpPost.getInstance(activeHandler).queryorder(SharedUtils.getUserId(PayDemoActivity.this),
                                Book.getId(), "497", SharedUtils.getOut_trade_no(this));
                    }
                }
            }
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        // The back area in the title bar just finishes this activity.
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayDemoActivity.this.finish();
            }
        });

        // Initial buttons for old users, wired with the stored book id before any book data
        // arrives; init later replaces them. New users get no buttons until bookHandler case 106
        // runs.
        if (myuser.m_olduser) {
            if (SharedUtils.getBookStatus(this).equals("1")) {
                bt1.setBackgroundColor(getResources().getColor(R.color.light_gray));
                bt1.setText("已激活");
                bt4.setVisibility(View.GONE);
            } else {

                bt1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AsyncHttpPost.getInstance(payHandler).unifiedorder3(SharedUtils.getUserId(PayDemoActivity.this), SharedUtils.getBookId(PayDemoActivity.this), "497");
                    }
                });
                bt4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AsyncHttpPost.getInstance(payHandler2).unifiedorder(SharedUtils.getUserId(PayDemoActivity.this), SharedUtils.getBookId(PayDemoActivity.this), "497");
                    }
                });
            }
        }
    }

    /**
     * Sends whatever req holds, so it must run after genPayReq has filled it.
     */
    private void sendPayReq() {
        msgApi.registerApp(DataSave.wx_app_id);
        msgApi.sendReq(req);
    }

    /**
     * Copies the server's signed WeChat parameters into a PayReq; packageValue is the fixed value
     * the WeChat SDK expects, and the timestamp is turned into a string by concatenation.
     */
    private void genPayReq(WxPay wp) {
        req = new PayReq();
        req.appId = wp.getAppid();
        req.partnerId = wp.getPartnerid();
        req.prepayId = wp.getPrepayid();
        req.packageValue = "Sign=WXPay";
        req.nonceStr = wp.getNoncestr();
        req.timeStamp = "" + wp.getTimestamp();
        req.sign = wp.getSign();
        sendPayReq();
    }

    // Handles order creation results (Alipay order info or WeChat prepay data)
    Handler payHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    // An Alipay order with non-empty pay info saves its trade number, so init or
                    // onResume can re-query it, and then starts the SDK payment; empty pay info
                    // does nothing.
                    case 9://返回成功!
                        paymian = (PayMian) msg.obj;
                        if(paymian.getPayInfo()!=null && !paymian.getPayInfo().equals("")) {
                            SharedUtils.putOut_trade_no(PayDemoActivity.this, paymian.getOut_trade_no());
                            payV2(PayDemoActivity.this.paymian.getPayInfo());
                        }
                        break;
                    case 109://返回成功!微信
                        JSONArray jsamsg = (JSONArray) msg.obj;
                        // Array layout: 0 status code with 0 meaning accepted, 1 the text
                        // "success", 2 the trade number, 3 the WeChat parameter object. Anything
                        // else falls through silently.
                        if (jsamsg.optInt(0, -1) == 0 && jsamsg.optString(1, "").equals("success")) {
                            // The trade number is kept only in the user object, not in
                            // SharedUtils, so init and onResume will not re-query this order.
                            myuser.m_CurTradeNo = jsamsg.optString(2, "");
                            JSONObject wxjso = jsamsg.optJSONObject(3);
                            if (wxjso != null) {
                                // Missing return_code or result_code fields default to SUCCESS, so
                                // only an explicit other value shows the error toast.
                                if (wxjso.optString("return_code", "SUCCESS").equals("SUCCESS")) {
                                    if (wxjso.optString("result_code", "SUCCESS").equals("SUCCESS")) {

                                        // Without the WeChat app installed no request is sent, and
                                        // the user is told to install it.
                                        if (!msgApi.isWXAppInstalled()) {
                                            ToastMaker.showShortToast("您尚未安装微信，请安装微信后再试。");
                                        } else {
                                            PayReq req = new PayReq();
                                            req.appId = wxjso.optString("appid");
                                            req.nonceStr = wxjso.optString("noncestr");
                                            req.packageValue = wxjso.optString("package");
                                            req.partnerId = wxjso.optString("partnerid");
                                            req.prepayId = wxjso.optString("prepayid");
                                            req.timeStamp = wxjso.optString("timestamp");
                                            req.sign = wxjso.optString("sign");
                                            msgApi.sendReq(req);
                                        }

                                    } else
                                        ToastMaker.showShortToast(wxjso.optString("err_code_des", "微信支付失败。"));
                                } else
                                    ToastMaker.showShortToast(wxjso.optString("return_msg", "微信支付调用返回错误。"));
                            }
                        }
                        break;
                    case 110://返回成功!支付宝
                        JSONArray jsams = (JSONArray) msg.obj;
                        // Array layout: 0 the trade number, 1 the order string; a missing order
                        // string becomes the sentinel "FAIL", and then no payment starts.
                        String outtradeno = jsams.optString(0, "");
                        final String orderInfo = jsams.optString(1, "FAIL");

                        if (!orderInfo.equals("FAIL")) {
                            myuser.m_CurTradeNo = outtradeno;
                            // PayTask.payV2 blocks until the user leaves the Alipay screen, so it
                            // runs on a new thread, and its result map is handed to mHandler as
                            // SDK_PAY_FLAG.
                            Runnable payRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(PayDemoActivity.this);
                                    Map<String, String> result = alipay.payV2(orderInfo, true);
                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };

                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        }
                        break;
                    default:
                        // Any code other than 9, 109 or 110 is reported as an order error.
                        ToastMaker.showShortToast("订单异常！");
                        break;
                }
            }
        }
    };

    // Handles the WeChat unified order result
    Handler payHandler2 = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case 24://返回成功!
                        WxPay wp = (WxPay) msg.obj;
                        // WeChat pay starts only when the old-user Book is loaded and the order
                        // object is present; the trade number is saved first so a later init or
                        // onResume can query it.
                        if (Book != null && wp != null) {
                            SharedUtils.putOut_trade_no(PayDemoActivity.this, wp.getOut_trade_no());
                            genPayReq(wp);
                        }
                        break;
                    // Other codes besides 24 and -24 are ignored without feedback.
                    case -24:
                        ToastMaker.showShortToast("订单异常！");
                        break;
                }
            }
        }
    };

    // Handles the WeChat order query result
    Handler activeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    // Code 37 means the order was paid: the status is persisted, the main screen
                    // is started and every open activity is finished.
                    case 37:
                        SharedUtils.putBookStatus(PayDemoActivity.this, "1");
                        ToastMaker.showLongToast("已成功激活，感谢您的使用！");
                        startActivity(new Intent(PayDemoActivity.this, MainActivity.class));
                        MyApplication.getInstance().finishAllActivity();
                        break;
                    default:
                        ToastMaker.showLongToast("支付返回数据出错，请稍后再试。");
                        break;
                }
            }
        }
    };

    // Handles the Alipay order query result
    Handler activeHandler3 = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    // Code 10 is handled the same way as activeHandler's success code.
                    case 10:
                        SharedUtils.putBookStatus(PayDemoActivity.this, "1");
                        ToastMaker.showLongToast("已成功激活，感谢您的使用！");
                        startActivity(new Intent(PayDemoActivity.this, MainActivity.class));
                        MyApplication.getInstance().finishAllActivity();
                        break;
                    // New-user query reply; element 0 is the trade state, and any of the three
                    // success strings marks the book as bought.
                    case 108:
                        JSONArray jsa = (JSONArray) msg.obj;
                        boolean rs = false;
                        if(jsa!=null) {
                            String tcs = jsa.optString(0,"");
                            if(tcs.equals("TRADE_SUCCESS") || tcs.equals("TRADE_FINISHED") || tcs.equals("SUCCESS")) {
                                rs = true;
                                SharedUtils.putBookStatus(PayDemoActivity.this, "1");
                                ToastMaker.showLongToast("已成功激活，感谢您的使用！");
                            }
                        }
                        // Whatever the outcome, the stored ads value is cleared, all activities
                        // are finished and the login screen is opened, so the user leaves this
                        // screen even when payment failed.
                        if(!rs)
                            ToastMaker.showLongToast("支付出现问题，请稍后再试。");
                        SharedUtils.putAppAds(PayDemoActivity.this, "");
                        MyApplication.getInstance().finishAllActivity();
                        Intent intent=new Intent(getApplicationContext(),LoginActivity.class);
                        startActivity(intent);
                        break;
                    default:
                        ToastMaker.showLongToast("支付返回数据出错，请稍后再试。");
                        break;
                }
            }
        }
    };

    /**
     * Runs the Alipay SDK payment for a signed order string on a worker thread, because the call
     * blocks, and logs the raw result under the "msp" tag before posting it to mHandler.
     */
    public void payV2(String info) {
        final String payInfo = info;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(PayDemoActivity.this);
                Map<String, String> result = alipay.payV2(payInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Convenience overload with no dismiss listener.
     */
    private static void showAlert(Context ctx, String info) {
        showAlert(ctx, info, null);
    }

    /**
     * Simple message dialog whose confirm button has no listener, so pressing it just closes the
     * dialog and then calls onDismiss if one was given.
     */
    private static void showAlert(Context ctx, String info, DialogInterface.OnDismissListener onDismiss) {
        new AlertDialog.Builder(ctx)
                .setMessage(info)
                .setPositiveButton(R.string.confirm, null)
                .setOnDismissListener(onDismiss)
                .show();
    }
}
