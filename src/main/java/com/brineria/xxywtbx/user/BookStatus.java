package com.brineria.xxywtbx.user;

/**
 * The legacy book status reply.
 */
public class BookStatus {
    private boolean active;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
