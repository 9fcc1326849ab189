/* Stand-in for android-spinnerwheel (antistatic), a small working replacement written from this app's calls. */
package antistatic.spinnerwheel.adapters;

import android.content.Context;

import java.util.List;

/** Shows the items of a list by their toString(). */
public class ListWheelAdapter<T> implements WheelViewAdapter {

    private final List<T> mItems;

    public ListWheelAdapter(Context context, List<T> items) {
        mItems = items;
    }

    @Override
    public int getItemsCount() {
        return mItems.size();
    }

    @Override
    public CharSequence getItemText(int index) {
        return String.valueOf(mItems.get(index));
    }
}
