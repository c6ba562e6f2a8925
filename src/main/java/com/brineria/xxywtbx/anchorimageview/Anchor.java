/*
 * Holds one hotspot as four separate edges, which AnchorImageView scales before drawing and
 * hit-testing. The constructor takes them in the order left, right, top, bottom, not left, top,
 * right, bottom. All fields stay public and mutable after construction.
 */
package com.brineria.xxywtbx.anchorimageview;

/**
 * 点读页上的一个热区（锚块）。坐标是父布局里的像素（轨迹比例乘以父布局宽高）。
 */
public class Anchor {
    public int id;          // 在页面 datalist 中的下标
    public int left;
    public int right;
    public int top;
    public int bottom;
    public int sequence;    // 句子序号，对应音频段落
    public String subtitle; // 热区文字，录音评测时作为原文
    public String note;

    public Anchor(int id, int left, int right, int top, int bottom, int sequence, String subtitle, String note) {
        this.id = id;
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.sequence = sequence;
        this.subtitle = subtitle;
        this.note = note;
    }
}
