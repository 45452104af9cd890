package com.sf.sdk.util;

import android.content.res.Resources;

/**
 * Converts between density-independent pixels and screen pixels.
 */
public abstract class DensityUtils {

    /**
     * Rounded to the nearest pixel; at density 3, 120dp gives 360px.
     */
    public static int dpToPx(Resources res, float dp) {
        return (int) (dp * res.getDisplayMetrics().density + 0.5f);
    }
}
