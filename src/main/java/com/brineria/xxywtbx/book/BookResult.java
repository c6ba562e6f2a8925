/*
 * Holds a parsed book-list reply: an error code, which the book screen treats as success when 0,
 * and the list of books.
 */
package com.brineria.xxywtbx.book;

import java.util.ArrayList;

public class BookResult {
    private int error;

    private ArrayList<Book> msg;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public ArrayList<Book> getMsg() {
        return msg;
    }

    public void setMsg(ArrayList<Book> msg) {
        this.msg = msg;
    }
}
