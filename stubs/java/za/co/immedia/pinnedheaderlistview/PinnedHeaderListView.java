/* Stand-in for PinnedHeaderListView (za.co.immedia), a small working replacement written from this app's calls. */
package za.co.immedia.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView for a SectionedBaseAdapter that keeps the header of the topmost section pinned at
 * its top; the next header pushes it up.
 */
public class PinnedHeaderListView extends ListView {

    private View mPinnedHeader;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (!(adapter instanceof SectionedBaseAdapter) || getChildCount() == 0) {
            return;
        }
        SectionedBaseAdapter sectioned = (SectionedBaseAdapter) adapter;
        // Rows are counted without the list's own header views (e.g. a pull-to-refresh header).
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        int section = sectioned.getSectionForPosition(first);
        if (first < 0 || section < 0 || getChildAt(0).getTop() > 0 && sectioned.isSectionHeader(first)) {
            return;
        }
        mPinnedHeader = sectioned.getSectionHeaderView(section, mPinnedHeader, this);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (mPinnedHeader.getLayoutParams() != null && mPinnedHeader.getLayoutParams().height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(mPinnedHeader.getLayoutParams().height, MeasureSpec.EXACTLY);
        }
        mPinnedHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), heightSpec);
        mPinnedHeader.layout(0, 0, getWidth(), mPinnedHeader.getMeasuredHeight());
        int offset = 0;
        View next = getChildAt(1);
        if (next != null && sectioned.isSectionHeader(first + 1) && next.getTop() < mPinnedHeader.getHeight()) {
            offset = next.getTop() - mPinnedHeader.getHeight();
        }
        canvas.save();
        canvas.translate(0, offset);
        mPinnedHeader.draw(canvas);
        canvas.restore();
    }
}
