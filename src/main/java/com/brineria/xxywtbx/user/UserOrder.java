/*
 * Holder for one order row: trade number, title, price and time, all kept as strings exactly as
 * received. UserOrderActivity fills them from a JSON row and uses "" where a value is absent.
 */
package com.brineria.xxywtbx.user;

/**
 * One order of the user's order list (UserOrderActivity).
 */
public class UserOrder {
    private String tradeno;
    private String title;
    private String price;
    private String time;

    public String getTradeno() {
        return tradeno;
    }

    public void setTradeno(String tradeno) {
        this.tradeno = tradeno;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
