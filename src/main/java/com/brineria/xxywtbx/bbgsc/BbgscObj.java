/*
 * Holds the essential poems reply as a numeric error code and a list of entries. Each entry
 * inherits the textbook-poem fields of TbgscObj.MsgBean and adds a note and a translation, so it
 * can be passed wherever a TbgscObj.MsgBean is expected.
 */
package com.brineria.xxywtbx.bbgsc;

import com.brineria.xxywtbx.tbgsc.TbgscObj;

import java.util.List;

/**
 * The essential poems reply; error 0 means success.
 */
public class BbgscObj {
    private int error;
    private List<MsgBean> msg;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public List<MsgBean> getMsg() {
        return msg;
    }

    public void setMsg(List<MsgBean> msg) {
        this.msg = msg;
    }

    /**
     * A textbook-poem record with the essential poem's note and translation.
     */
    public static class MsgBean extends TbgscObj.MsgBean {
        private String note;
        private String translation;

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public String getTranslation() {
            return translation;
        }

        public void setTranslation(String translation) {
            this.translation = translation;
        }
    }
}
