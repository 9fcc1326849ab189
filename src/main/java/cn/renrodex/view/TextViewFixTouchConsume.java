package cn.renrodex.view;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView in a list row whose clickable spans take taps while every other touch goes on to
 * the row, so the row's item click still works.
 */
public class TextViewFixTouchConsume extends TextView {

    /** Set by LocalLinkMovementMethod when the current touch is on a link. */
    boolean mLinkHit;

    public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setFocusable(int focusable) {
        // Never focusable (a movement method would make it so): a focusable child keeps a list
        // row from taking item clicks.
        super.setFocusable(NOT_FOCUSABLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cleared before super so only a link hit in this touch counts. A false return lets the
        // row take the touch, which relies on LocalLinkMovementMethod being set on this view.
        mLinkHit = false;
        super.onTouchEvent(event);
        return mLinkHit;
    }

    /**
     * Clicks the ClickableSpan under the finger and reports the hit to a TextViewFixTouchConsume;
     * touches beside the links are left unhandled.
     */
    public static class LocalLinkMovementMethod extends LinkMovementMethod {

        private static LocalLinkMovementMethod sInstance;

        /**
         * One shared instance with no per-view state, created lazily without locking, so call it
         * on the main thread.
         */
        public static LocalLinkMovementMethod getInstance() {
            if (sInstance == null) {
                sInstance = new LocalLinkMovementMethod();
            }
            return sInstance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                // Converts to layout coordinates: minus the padding, plus the scroll.
                int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int offset = layout.getOffsetForHorizontal(line, x);
                ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
                // An x beyond the line's width is a tap after a short line's end, which would
                // otherwise map to its last character.
                if (links.length != 0 && x <= layout.getLineWidth(line)) {
                    if (action == MotionEvent.ACTION_UP) {
                        links[0].onClick(widget);
                    } else {
                        // Down only highlights the link; the click fires on up.
                        Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
                    }
                    if (widget instanceof TextViewFixTouchConsume) {
                        ((TextViewFixTouchConsume) widget).mLinkHit = true;
                    }
                    return true;
                }
                Selection.removeSelection(buffer);
            }
            // Moves, cancels and misses go unhandled, so the row sees them.
            return false;
        }
    }
}
