/*
 * Turns SampleAdapter's per-row hook into a typed one: each row's view is passed, together with
 * its item from the adapter, to the subclass's handleItem.
 */
package cn.renrodex.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A SampleAdapter that hands each row its item: subclasses fill rows in handleItem.
 */
public abstract class SimpleArrayAdapter<T> extends SampleAdapter<T> {

    public SimpleArrayAdapter(Context context, int resource) {
        super(context, resource);
    }

    public SimpleArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    public SimpleArrayAdapter(Context context, int resource, T[] objects) {
        // Arrays.asList gives a fixed-size list; copying it into an ArrayList lets ArrayAdapter's
        // add and remove work.
        super(context, resource, new ArrayList<T>(Arrays.asList(objects)));
    }

    @Override
    public void onGetView(int position, View view, ViewGroup parent) {
        handleItem(position, view, parent, getItem(position));
    }

    public abstract void handleItem(int position, View view, ViewGroup parent, T item);

    /**
     * The items currently shown, in order.
     */
    public List<T> getData() {
        // A new list is built, so changing it does not change the adapter's items.
        List<T> data = new ArrayList<T>();
        for (int i = 0; i < getCount(); i++) {
            data.add(getItem(i));
        }
        return data;
    }
}
