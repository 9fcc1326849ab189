/* Stand-in for android-spinnerwheel (antistatic), a small working replacement written from this app's calls. */
package antistatic.spinnerwheel;

/** Told when an item shown on the wheel is tapped. */
public interface OnWheelClickedListener {

    void onItemClicked(AbstractWheel wheel, int itemIndex);
}
