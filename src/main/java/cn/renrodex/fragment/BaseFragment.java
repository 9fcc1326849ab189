package cn.renrodex.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.entity.CountEvent;

import de.greenrobot.event.EventBus;

/**
 * Root of the app's fragments: keeps the host ModelActivity, receives CountEvents through setPress
 * while attached, and finds the views of a title bar inside the fragment's own layout.
 */
public class BaseFragment extends Fragment {

    public ModelActivity mModelActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a ModelActivity.
        mModelActivity = (ModelActivity) activity;
        // Each registration here must be matched by the unregister in onDetach, or the bus keeps
        // the fragment.
        EventBus.getDefault().register(this, "setPress", CountEvent.class);
    }

    @Override
    public void onDetach() {
        // Unregisters before the base detach so no CountEvent reaches a detached fragment.
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    public ModelActivity getModelActivity() {
        return mModelActivity;
    }

    /**
     * Valid only after onAttach; before that mModelActivity is null.
     */
    public void displayImage(ImageView imageView, String url) {
        mModelActivity.displayImage(imageView, url);
    }

    /**
     * Receives every posted CountEvent (like, comment, collect and sign-in counts).
     */
    public void setPress(CountEvent event) {
    }

    /**
     * Reloads the fragment's data.
     */
    public void updateFragment() {
    }

    /**
     * Handles an event the host passes on, e.g. a collect broadcast.
     */
    public void handleEvent(Object event) {
    }

    // 标题栏
    public TextView getTitleText(View view) {
        // Searches the given view, not the activity, and returns null when the layout has no such
        // id.
        return (TextView) view.findViewById(R.id.title_text);
    }

    public TextView getLeftButtonText(View view) {
        return (TextView) view.findViewById(R.id.left_button_text);
    }

    public View getLeftButtonImage(View view) {
        return view.findViewById(R.id.left_button_image);
    }

    public View getRightButton(View view) {
        return view.findViewById(R.id.right_button);
    }

    public TextView getRightButtonText(View view) {
        return (TextView) view.findViewById(R.id.right_button_text);
    }

    public View getRightButtonImage(View view) {
        return view.findViewById(R.id.right_button_image);
    }
}
