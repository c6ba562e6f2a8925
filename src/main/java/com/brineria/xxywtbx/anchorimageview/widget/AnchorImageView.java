/*
 * Stores hotspot rectangles in parent coordinates and scales each by this view's size over the
 * parent size from setParentWidthHeight; with no parent size the scale is 1. Each draw fills the
 * current anchor, outlines every anchor when the border flag is on, and passes the scaled
 * rectangle to the draw listener. A finger lift reports the first anchor, in map iteration order,
 * whose scaled rectangle holds the point, with the tap given as fractions of the view size.
 */
package com.brineria.xxywtbx.anchorimageview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.brineria.xxywtbx.anchorimageview.Anchor;

import java.util.Map;

/**
 * 点读图：在页面图片上画出热区（锚块），点击时找出包含触点的锚块并回调。
 * 锚块坐标是父布局里的像素，按本 view 与父布局的宽高比例缩放后绘制和命中。
 */
public class AnchorImageView extends ImageView {
    /**
     * Corner radius in pixels, shared by the fill and the outline; 4 dp by default.
     */
    public float drawRoundRectRadius;
    private Map<Integer, Anchor> anchors;
    private Anchor currentClickAnchor;
    /**
     * Off by default, so only the current anchor is highlighted until it is turned on.
     */
    private boolean iShowClickableAnchor = false;
    private int parentWidth;
    private int parentHeight;
    private final Paint paintAnchor = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintCurrent = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shared by every draw and overwritten for each anchor, so a draw listener that keeps it sees
     * only the last anchor's values.
     */
    private final RectF rectF = new RectF();
    private OnAnchorClickListener onAnchorClickListener;
    private OnDrawAnchorListener onDrawAnchorListener;

    public interface OnAnchorClickListener {
        void onAnchorClick(Anchor anchor, int anchorIndex, float percentX, float percentY);
    }

    public interface OnDrawAnchorListener {
        void onDrawAnchor(Anchor anchor, RectF contentAnchorRectF, Canvas canvas);
    }

    public AnchorImageView(Context context) {
        this(context, null);
    }

    public AnchorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawRoundRectRadius = dpToPx(4);
        paintAnchor.setStyle(Paint.Style.STROKE);
        paintAnchor.setStrokeWidth(dpToPx(1));
        paintAnchor.setColor(Color.argb(160, 0, 150, 255));
        paintCurrent.setStyle(Paint.Style.FILL);
        paintCurrent.setColor(Color.argb(80, 255, 200, 0));
    }

    public void setOnAnchorClickListener(OnAnchorClickListener listener) {
        this.onAnchorClickListener = listener;
    }

    public void setOnDrawAnchorListener(OnDrawAnchorListener listener) {
        this.onDrawAnchorListener = listener;
    }

    /**
     * 锚块坐标所依据的父布局宽高
     */
    public void setParentWidthHeight(int width, int height) {
        this.parentWidth = width;
        this.parentHeight = height;
        invalidate();
    }

    public void setAnchors(Map<Integer, Anchor> anchors) {
        this.anchors = anchors;
        invalidate();
    }

    /**
     * 是否画出可点击锚块的边框
     */
    public void setIShowClickableAnchor(boolean show) {
        this.iShowClickableAnchor = show;
        invalidate();
    }

    public void setCurrentClickAnchor(Anchor anchor) {
        this.currentClickAnchor = anchor;
        invalidate();
    }

    public int dpToPx(float dp) {
        // Rounds to the nearest pixel: at density 2.75, 4 dp is 11.0 + 0.5, giving 11, and 1 dp is
        // 2.75 + 0.5, giving 3.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    // 父布局坐标换算到本 view
    private void toViewRect(Anchor anchor, RectF out) {
        // With the parent 1080 wide and this view 540 wide, sx is 0.5, so left 200 and right 400
        // draw at 100 and 200; a parent size of 0 keeps the raw coordinates.
        float sx = parentWidth > 0 ? (float) getWidth() / parentWidth : 1f;
        float sy = parentHeight > 0 ? (float) getHeight() / parentHeight : 1f;
        out.set(anchor.left * sx, anchor.top * sy, anchor.right * sx, anchor.bottom * sy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (anchors == null) {
            return;
        }
        for (Anchor anchor : anchors.values()) {
            toViewRect(anchor, rectF);
            // Compared by reference, so the highlight shows only when setCurrentClickAnchor got
            // the same object the map holds.
            if (anchor == currentClickAnchor) {
                canvas.drawRoundRect(rectF, drawRoundRectRadius, drawRoundRectRadius, paintCurrent);
            }
            if (iShowClickableAnchor) {
                canvas.drawRoundRect(rectF, drawRoundRectRadius, drawRoundRectRadius, paintAnchor);
            }
            if (onDrawAnchorListener != null) {
                onDrawAnchorListener.onDrawAnchor(anchor, rectF, canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no anchors the normal ImageView touch handling runs; otherwise every event is
        // consumed.
        if (anchors == null || anchors.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Called on every lift, inside an anchor or not, so a plain OnClickListener still
            // fires.
            performClick();
            float x = event.getX();
            float y = event.getY();
            RectF hit = new RectF();
            // When anchors overlap, the map's iteration order decides which one is reported.
            for (Map.Entry<Integer, Anchor> entry : anchors.entrySet()) {
                toViewRect(entry.getValue(), hit);
                if (hit.contains(x, y)) {
                    if (onAnchorClickListener != null) {
                        // The index passed is the map key, not anchor.id. The fractions run from 0
                        // to 1, so a tap at x 270 in a 540-wide view gives 0.5; a view of zero
                        // size reports 0.
                        onAnchorClickListener.onAnchorClick(entry.getValue(), entry.getKey(),
                                getWidth() > 0 ? x / getWidth() : 0, getHeight() > 0 ? y / getHeight() : 0);
                    }
                    break;
                }
            }
        }
        return true;
    }
}
