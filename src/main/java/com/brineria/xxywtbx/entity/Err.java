package com.brineria.xxywtbx.entity;

/**
 * An error reply of the legacy API; error "0" means success.
 */
public class Err {
    private String error;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
