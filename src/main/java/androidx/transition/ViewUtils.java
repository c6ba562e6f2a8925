/*
 * Routes view-level transition helpers to one ViewUtilsBase implementation, which the static
 * initializer picks once by API level, and every forwarding method uses that same IMPL. Two
 * Property objects wrap these helpers for animators: TRANSITION_ALPHA reads and writes alpha
 * through IMPL, and CLIP_BOUNDS reads and writes clip bounds through ViewCompat. Window ids and
 * overlays are built directly, without IMPL.
 */
package androidx.transition;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.util.Property;
import android.view.View;

import androidx.core.view.ViewCompat;

public abstract class ViewUtils {

    /**
     * Set once in the static block, but public and non-final, so other code can replace it and
     * every forwarding method then uses the replacement.
     */
    public static ViewUtilsBase IMPL;
    public static final Property TRANSITION_ALPHA;
    public static final Property CLIP_BOUNDS;

    static {
        // pick the platform implementation by API level
        int i = Build.VERSION.SDK_INT;
        // Checked from the newest level down, so the first match wins: SDK 30 takes the 29 branch,
        // SDK 26 takes the 23 branch, and any level below 23 falls to the API 22 class.
        if (i >= 29) {
            IMPL = new ViewUtilsApi29();
        }
        else if (i >= 23) {
            IMPL = new ViewUtilsApi23();
        }
        else {
            IMPL = new ViewUtilsApi22();
        }
        // The name string "translationAlpha" does not match the field name; what the property does
        // depends only on the overridden get and set.
        TRANSITION_ALPHA = new Property(Float.class, "translationAlpha") {
            // The raw Property signature takes Object, so this bridge casts to View and hands off
            // to the typed overload; a non-View argument throws ClassCastException.
            @Override
            public Object get(Object o) {
                return get((View) o);
            }

            public Float get(final View view) {
                return ViewUtils.getTransitionAlpha(view);
            }

            // Casts the value to Float; the typed overload then unboxes it into
            // setTransitionAlpha's float, so a null value throws NullPointerException.
            @Override
            public void set(Object o, Object o1) {
                set((View) o, (Float) o1);
            }

            public void set(final View view, final Float f) {
                ViewUtils.setTransitionAlpha(view, f);
            }
        };
        CLIP_BOUNDS = new Property(Rect.class, "clipBounds") {
            @Override
            public Object get(Object o) {
                return get((View) o);
            }

            public Rect get(final View view) {
                return ViewCompat.getClipBounds(view);
            }

            @Override
            public void set(Object o, Object o1) {
                set((View) o, (Rect) o1);
            }

            public void set(final View view, final Rect rect) {
                ViewCompat.setClipBounds(view, rect);
            }
        };
    }

    public static float getTransitionAlpha(final View view) {
        return IMPL.getTransitionAlpha(view);
    }

    public static void setTransitionVisibility(final View view, final int i) {
        IMPL.setTransitionVisibility(view, i);
    }

    public static void saveNonTransitionAlpha(final View view) {
        IMPL.saveNonTransitionAlpha(view);
    }

    public static void transformMatrixToGlobal(final View view, final Matrix matrix) {
        IMPL.transformMatrixToGlobal(view, matrix);
    }

    public static void setLeftTopRightBottom(final View view, final int i, final int i1, final int i2, final int i3) {
        IMPL.setLeftTopRightBottom(view, i, i1, i2, i3);
    }

    /**
     * Returns a new wrapper on every call whatever the API level; IMPL is not used.
     */
    public static WindowIdImpl getWindowId(final View view) {
        return new WindowIdApi18(view);
    }

    public static ViewOverlayImpl getOverlay(final View view) {
        return new ViewOverlayApi18(view);
    }

    public static void transformMatrixToLocal(final View view, final Matrix matrix) {
        IMPL.transformMatrixToLocal(view, matrix);
    }

    public static void clearNonTransitionAlpha(final View view) {
        IMPL.clearNonTransitionAlpha(view);
    }

    public static void setTransitionAlpha(final View view, final float f) {
        IMPL.setTransitionAlpha(view, f);
    }
}
