/*
 * Passes a fixed title and the page name userxieyi.html to UserHtmlActivity, which fetches and
 * shows the page.
 */
package com.brineria.xxywtbx.user;

/**
 * 用户服务协议
 */
public class UserXieyiActivity extends UserHtmlActivity {

    public UserXieyiActivity() {
        super("用户服务协议", "userxieyi.html");
    }
}
