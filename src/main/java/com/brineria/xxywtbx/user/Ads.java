package com.brineria.xxywtbx.user;

/**
 * One ad of the home carousel.
 */
public class Ads {
    private String photo;
    private String link;
    private String info;
    // address of the photo, fetched through the proxy with "&filename=" + photo
    public String photourl;

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
