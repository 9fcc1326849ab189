package cn.renrodex.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * An ArrayAdapter whose rows are inflated from one layout and filled by the subclass in onGetView
 * (or in its own getView, using createViewFromResource).
 */
public class SampleAdapter<T> extends ArrayAdapter<T> {
    private final LayoutInflater mInflater;
    private final int mResource;

    public SampleAdapter(Context context, int resource) {
        super(context, resource);
        mInflater = LayoutInflater.from(context);
        mResource = resource;
    }

    public SampleAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
        mInflater = LayoutInflater.from(context);
        mResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = createViewFromResource(position, convertView, parent);
        // This also runs on recycled rows, so onGetView must set every part of the row it changes
        // anywhere, or old values show through.
        onGetView(position, view, parent);
        return view;
    }

    /**
     * Reuses the recycled row, or inflates a new one from the adapter's layout.
     */
    protected View createViewFromResource(int position, View convertView, ViewGroup parent) {
        // With false, the parent only supplies layout params. The list attaches the row itself.
        return convertView != null ? convertView : mInflater.inflate(mResource, parent, false);
    }

    /**
     * Fills the row at the position.
     */
    public void onGetView(int position, View view, ViewGroup parent) {
    }
}
