/*
 * Holder for the signed-in user's id, book id, avatar address and union id, with plain getters and
 * setters. id defaults to 0 and the strings to null until set.
 */
package com.brineria.xxywtbx.user;

/**
 * The signed-in user; saved as JSON by SharedUtils.putUser.
 */
public class UserInfo {
    private int id;
    private String book_id;
    private String headimgurl;
    private String unionid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBook_id() {
        return book_id;
    }

    public void setBook_id(String book_id) {
        this.book_id = book_id;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }
}
