package com.brineria.xxywtbx.anchorimageview;

/**
 * 点读图的操作模式：CLICK 点击播放，MARK 标记锚块。
 */
public enum AnchorIvOperationMode {
    CLICK,
    MARK
}
