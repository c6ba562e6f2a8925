/*
 * Plain holder for one share-list row: its info text and photo name, each null until its setter
 * runs.
 */
package com.brineria.xxywtbx.entity;

/**
 * One row of the app share list.
 */
public class AppShare {
    private String info;
    private String photo;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
