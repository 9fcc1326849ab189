/* Stand-in for PinnedHeaderListView (za.co.immedia), a small working replacement written from this app's calls. */
package za.co.immedia.pinnedheaderlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Flattens sections into list rows: each section is its header row followed by its items.
 * A header row, or a position outside the list, maps to position -1 in its section.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        int count = 0;
        int sections = getSectionCount();
        for (int i = 0; i < sections; i++) {
            count += 1 + getCountForSection(i);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        if (isSectionHeader(position)) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
    }

    /**
     * Fixed at two, one header type and one item type; the library's adds the subclass's own item
     * and header type counts.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    /** The section of a row, or -1 outside the list. */
    public int getSectionForPosition(int position) {
        if (position < 0) {
            return -1;
        }
        int start = 0;
        int sections = getSectionCount();
        for (int i = 0; i < sections; i++) {
            start += 1 + getCountForSection(i);
            if (position < start) {
                return i;
            }
        }
        return -1;
    }

    /** The item index of a row within its section; -1 for a header or outside the list. */
    public int getPositionInSectionForPosition(int position) {
        int section = getSectionForPosition(position);
        if (section < 0) {
            return -1;
        }
        int start = 0;
        for (int i = 0; i < section; i++) {
            start += 1 + getCountForSection(i);
        }
        return position - start - 1;
    }

    public boolean isSectionHeader(int position) {
        return getSectionForPosition(position) >= 0 && getPositionInSectionForPosition(position) == -1;
    }
}
