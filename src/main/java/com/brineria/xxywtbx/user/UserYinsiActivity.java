/*
 * Passes a fixed title and the page name useryinsi.html to UserHtmlActivity, which fetches and
 * shows the page.
 */
package com.brineria.xxywtbx.user;

/**
 * 用户隐私政策
 */
public class UserYinsiActivity extends UserHtmlActivity {

    public UserYinsiActivity() {
        super("用户隐私政策", "useryinsi.html");
    }
}
