package androidx.transition;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.util.Property;
import android.view.View;

import viewhelper.ViewClipBounds;

public abstract class Iiiil_2 {

    public static u819au7b90u7057u6f45u6775u9676_2 lwyo6xlu84xvs;
    public static final Property 〇〇OO8o8;
    public static final Property L1I丨;

    static {
        // pick the platform implementation by API level
        int i = Build.VERSION.SDK_INT;
        if (i >= 29) {
            lwyo6xlu84xvs = new Oo00Oo08O_2();
        }
        else if (i >= 23) {
            lwyo6xlu84xvs = new urpku_2();
        }
        else {
            lwyo6xlu84xvs = new oO8Oou30078_2();
        }
        〇〇OO8o8 = new Property(Float.class, "translationAlpha") {
            @Override
            public Object get(Object o) {
                return lwyo6xlu84xvs((View) o);
            }

            public Float lwyo6xlu84xvs(final View view) {
                return Iiiil_2.L1I丨(view);
            }

            @Override
            public void set(Object o, Object o1) {
                〇〇OO8o8((View) o, (Float) o1);
            }

            public void 〇〇OO8o8(final View view, final Float f) {
                Iiiil_2.黤歕鮊慻喸兝(view, f);
            }
        };
        L1I丨 = new Property(Rect.class, "clipBounds") {
            @Override
            public Object get(Object o) {
                return lwyo6xlu84xvs((View) o);
            }

            public Rect lwyo6xlu84xvs(final View view) {
                return ViewClipBounds.getClipBounds(view);
            }

            @Override
            public void set(Object o, Object o1) {
                〇〇OO8o8((View) o, (Rect) o1);
            }

            public void 〇〇OO8o8(final View view, final Rect rect) {
                ViewClipBounds.setClipBounds(view, rect);
            }
        };
    }

    public static float L1I丨(final View view) {
        return lwyo6xlu84xvs.〇〇OO8o8(view);
    }

    public static void O88〇88OO(final View view, final int i) {
        lwyo6xlu84xvs.o〇OO00(view, i);
    }

    public static void lwyo6xlu84xvs(final View view) {
        lwyo6xlu84xvs.lwyo6xlu84xvs(view);
    }

    public static void o0o〇Oo8〇(final View view, final Matrix matrix) {
        lwyo6xlu84xvs.O88〇88OO(view, matrix);
    }

    public static void o〇OO00(final View view, final int i, final int i1, final int i2, final int i3) {
        lwyo6xlu84xvs.td4xalgirqe84sa(view, i, i1, i2, i3);
    }

    public static iLII_2 td4xalgirqe84sa(final View view) {
        return new qhnn21wu6jg41n_2(view);
    }

    public static u6049u7286_2 〇〇OO8o8(final View view) {
        return new u6a6bu9359u9537u97b0u7c03u9a62u8acau77ec_2(view);
    }

    public static void 綛匢(final View view, final Matrix matrix) {
        lwyo6xlu84xvs.黤歕鮊慻喸兝(view, matrix);
    }

    public static void 跴輺涫锆报子闝黺郲(final View view) {
        lwyo6xlu84xvs.L1I丨(view);
    }

    public static void 黤歕鮊慻喸兝(final View view, final float f) {
        lwyo6xlu84xvs.跴輺涫锆报子闝黺郲(view, f);
    }
}
