package com.brineria.xxywtbx.book;

/**
 * A textbook, from the book lists and the book detail reply; saved as JSON by SharedUtils.putBook.
 * Prices are in cents.
 */
public class Book {
    private String id;
    private String name;
    private String photo;
    private String publisher;
    private String grade;
    private String semester;
    private String price;
    private String sale_price;
    private String detail;
    private String ad_info;
    private String has_diandu;
    private boolean active;
    // address of the cover, fetched through the proxy with "&filename=" + photo
    public String photourl;
    // module flags, read as ints on the home screen: lesson videos, essential poems, textbook poems
    public String module_sp;
    public String module_gh;
    public String module_kw;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getSemester() {
        return semester;
    }

    public void setSemester(String semester) {
        this.semester = semester;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSale_price() {
        return sale_price;
    }

    public void setSale_price(String sale_price) {
        this.sale_price = sale_price;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getAd_info() {
        return ad_info;
    }

    public void setAd_info(String ad_info) {
        this.ad_info = ad_info;
    }

    public String getHas_diandu() {
        return has_diandu;
    }

    public void setHas_diandu(String has_diandu) {
        this.has_diandu = has_diandu;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
