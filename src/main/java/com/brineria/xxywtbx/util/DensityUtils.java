/*
 * Converts dp to whole pixels by screen density; 10 dp at 1.5 gives 15.
 */
package com.brineria.xxywtbx.util;

import android.content.Context;

public class DensityUtils {

    // dp 转 px，四舍五入
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
