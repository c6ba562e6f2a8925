package com.brineria.xxywtbx.user;

/**
 * The recommended-apps reply; names in its content hide home modules.
 */
public class AppTuijian {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
