/*
 * Holds one sentence's time range; both bounds are public and mutable.
 */
package com.brineria.xxywtbx.anchorimageview;

/**
 * 一句话的音频段落，start、end 为毫秒。
 */
public class AudioParagraph {
    public long start;
    public long end;

    public AudioParagraph(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
