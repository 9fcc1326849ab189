/*
 * Converts dp to pixels from the context's display density and looks up the status bar height.
 */
package cn.renrodex.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static float dpToPx(Context context, float dp) {
        return dp * getDisplayMetrics(context).density;
    }

    public static int dpToPxInt(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 1.5 gives
        // 15.0, so 15, and 1 dp at 1.5 gives 1.5 + 0.5 = 2.0, so 2.
        return (int) (dpToPx(context, dp) + 0.5f);
    }

    /**
     * Height of the system status bar in pixels, 0 when the system names none.
     */
    public static float getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
