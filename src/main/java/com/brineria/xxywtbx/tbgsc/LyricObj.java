/*
 * Plain holder for one lyric line: its text, the path and recognized text of a recording, and
 * whether the recording was judged right.
 */
package com.brineria.xxywtbx.tbgsc;

public class LyricObj {
    private String content;
    private String recorde_path;
    private String record_content;
    private Boolean if_right;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRecorde_path() {
        return recorde_path;
    }

    public void setRecorde_path(String recorde_path) {
        this.recorde_path = recorde_path;
    }

    public String getRecord_content() {
        return record_content;
    }

    public void setRecord_content(String record_content) {
        this.record_content = record_content;
    }

    /**
     * Returns the boxed flag as stored, so it is null until setIf_right has been called and
     * callers must check before unboxing.
     */
    public Boolean isIf_right() {
        return if_right;
    }

    public void setIf_right(Boolean if_right) {
        this.if_right = if_right;
    }
}
