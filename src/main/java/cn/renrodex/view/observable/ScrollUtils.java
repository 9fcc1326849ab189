package cn.renrodex.view.observable;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Static helpers for views that follow a scroll position.
 */
public final class ScrollUtils {

    private ScrollUtils() {
    }

    /**
     * Clamps value into [minValue, maxValue].
     */
    public static float getFloat(float value, float minValue, float maxValue) {
        return Math.min(maxValue, Math.max(minValue, value));
    }

    /**
     * The RGB of baseColor with alpha (0 to 1) as its opacity.
     */
    public static int getColorWithAlpha(float alpha, int baseColor) {
        // alpha outside 0..1 is clamped. For example, 0.5 gives 127 as the top byte.
        int a = Math.min(255, Math.max(0, (int) (alpha * 255))) << 24;
        // Any alpha already in baseColor is dropped.
        return a + (baseColor & 0x00ffffff);
    }

    /**
     * Runs the runnable once, after the next layout pass of the view's tree.
     */
    public static void addOnGlobalLayoutListener(final View view, final Runnable runnable) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed before the runnable runs, so a layout the runnable
                // causes does not run it again.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                runnable.run();
            }
        });
    }
}
