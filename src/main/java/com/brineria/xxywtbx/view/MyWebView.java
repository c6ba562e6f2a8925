/*
 * A WebView that, when a touch starts on it, asks its ancestors to stop intercepting, so strokes
 * drawn in the page stay with the page.
 */
package com.brineria.xxywtbx.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 网页内手写（笔顺测验）时，不让外层 ViewPager/ScrollView 抢走滑动
 */
public class MyWebView extends WebView {

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // The request goes up the whole parent chain and lasts for this gesture only, so it is
            // made again on each ACTION_DOWN.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }
}
