/*
 * Plain holder for one user-centre menu entry: three title strings, plus a class name and a link
 * that decide what a tap opens. All are null until set, and nothing here checks that either target
 * is present.
 */
package com.brineria.xxywtbx.user;

/**
 * 个人中心菜单项：点击时打开 classname 页面，否则打开 link
 */
public class UserCenterItem {
    private String title;
    private String title2;
    private String title3;
    private String classname;
    private String link;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle2() {
        return title2;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    public String getTitle3() {
        return title3;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
