/* Stand-in for android-spinnerwheel (antistatic), a small working replacement written from this app's calls. */
package antistatic.spinnerwheel;

/** Told each time the wheel's current item changes. */
public interface OnWheelChangedListener {

    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
