/*
 * Passes a fixed title and the page name contactus.html to UserHtmlActivity, which fetches and
 * shows the page.
 */
package com.brineria.xxywtbx.user;

/**
 * 联系我们
 */
public class ContactUsActivity extends UserHtmlActivity {

    public ContactUsActivity() {
        super("联系我们", "contactus.html");
    }
}
