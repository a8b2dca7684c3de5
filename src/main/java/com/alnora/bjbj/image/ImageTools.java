/*
 * Converts dp to whole pixels, rounding to nearest; 8 dp at density 2 gives 16.
 */
package com.alnora.bjbj.image;

import com.alnora.bjbj.MyApp;

public class ImageTools {
    public static int dp2Px(float dp) {
        return (int) (dp * MyApp.getInstance().getResources().getDisplayMetrics().density + 0.5f);
    }
}
