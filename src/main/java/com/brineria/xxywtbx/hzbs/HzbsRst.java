package com.brineria.xxywtbx.hzbs;

/**
 * The legacy stroke-order reply; error 0 means success.
 */
public class HzbsRst {
    private int error;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }
}
