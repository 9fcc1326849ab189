/* Stand-in for android-spinnerwheel (antistatic), a small working replacement written from this app's calls. */
package antistatic.spinnerwheel.adapters;

import android.content.Context;

/** Shows the whole numbers from min to max. */
public class NumericWheelAdapter implements WheelViewAdapter {

    private final int mMin;
    private final int mMax;

    public NumericWheelAdapter(Context context, int min, int max) {
        mMin = min;
        mMax = max;
    }

    @Override
    public int getItemsCount() {
        return mMax - mMin + 1;
    }

    @Override
    public CharSequence getItemText(int index) {
        // An index out of range still gives a number here; the library gives null.
        return String.valueOf(mMin + index);
    }
}
