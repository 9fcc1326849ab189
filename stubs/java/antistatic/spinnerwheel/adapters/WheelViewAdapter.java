/* Stand-in for android-spinnerwheel (antistatic), a small working replacement written from this app's calls. */
package antistatic.spinnerwheel.adapters;

/** The items a wheel shows, as text. */
public interface WheelViewAdapter {

    int getItemsCount();

    /**
     * Items are text only here; the library's adapter supplies item views.
     */
    CharSequence getItemText(int index);
}
