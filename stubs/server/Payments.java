// Part of the stand-in for the app's content server (see ContentServer.java).
package server;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The content server stand-in's answers for book detail, orders, pay queries and QR-code pay
 * (106, 108-115). A billing stand-in: orders are made but never paid; a book counts as paid only
 * after a test's own ContentServer.markPaid. Prices are in cents, from "payments" in content.json.
 */
class Payments {

    private static final AtomicInteger orders = new AtomicInteger();

    static Object answer(int funcid, JSONObject req, Map<String, String> form) {
        String bookid = req.getString("bookid");
        JSONObject item = ContentServer.content().getJSONObject("payments").getJSONObject(bookid);
        if (item == null) {
            return null;
        }
        boolean paid = ContentServer.isPaid(bookid);
        String tradeno = (funcid == 109 || funcid == 112 ? "wx" : "ali") + bookid + "_" + orders.incrementAndGet();
        switch (funcid) {
            case 106: { // bookdetail: [id, price, sale price, detail, features, paid amount or -1, paid time, expiry]
                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                long now = System.currentTimeMillis();
                return ContentServer.row(bookid, item.getString("price"), item.getString("sale_price"), item.getString("detail"),
                        item.getString("features"), paid ? item.getIntValue("sale_price") : -1,
                        paid ? day.format(new Date(now)) : "", paid ? day.format(new Date(now + 365L * 86400000L)) : "");
            }
            case 109: { // wxreqpay: [0, "success", trade number, the order for the WeChat app]
                JSONObject order = new JSONObject();
                order.put("return_code", "SUCCESS");
                order.put("result_code", "SUCCESS");
                order.put("appid", "wxstandin");
                order.put("partnerid", "0");
                order.put("prepayid", tradeno);
                order.put("noncestr", tradeno);
                order.put("package", "Sign=WXPay");
                order.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                order.put("sign", "standin");
                return ContentServer.row(0, "success", tradeno, order);
            }
            case 110: // alireqpay: [trade number, order string for the Alipay SDK]
                return ContentServer.row(tradeno, "out_trade_no=" + tradeno + "&total_amount=" + item.getString("sale_price"));
            case 112: // WeChat pay code: [trade number, code to show]
            case 113: // Alipay pay code
                return ContentServer.row(tradeno, "https://api.example/v2/paycode?tradeno=" + tradeno);
            case 108: // Alipay query: [trade state]
            case 115: // Alipay code pay confirm
                return ContentServer.row(paid ? "TRADE_SUCCESS" : "WAIT_BUYER_PAY");
            case 114: // WeChat code pay confirm
                return ContentServer.row(paid ? "SUCCESS" : "NOTPAY");
            default:
                return null;
        }
    }
}
