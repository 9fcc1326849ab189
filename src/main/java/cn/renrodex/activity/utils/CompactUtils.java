/*
 * Builds the shared empty-state view for list and grid widgets, and looks up title-bar widgets in
 * an activity. Each setEmptyView overload inflates the same loading-empty layout, maps an error
 * code to a message and an icon, and hands the view to the given widget as its empty view. The
 * four overloads differ only in the widget type they accept. The title-bar getters find views by
 * id in the activity's current layout and cast them, so they return null when that layout has no
 * such id.
 */
package cn.renrodex.activity.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.view.MTObservableListView;
import cn.renrodex.view.MTParallaxListView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class CompactUtils {

    /**
     * Negative values, so these codes cannot collide with the HTTP-style codes 0 and 500 handled
     * in the same switch.
     */
    public static final int NULL_DATA = -1;
    public static final int NULL_COMMENT = -2;

    /**
     * set empty view; 0 and 500 show the network hint, NULL_DATA and NULL_COMMENT their own hints
     */
    public static void setEmptyView(Context context, PullToRefreshListView pullRefreshListView, int errCode) {
        View contentView = View.inflate(context, R.layout.layout_loading_empty, null);
        TextView textView = (TextView) contentView.findViewById(R.id.empty_text);
        // Zero means "no message chosen". Any code the switch does not match, for example 201,
        // leaves both ids at 0. The result is empty text and no icon.
        int stringId = 0;
        int iconId = 0;
        // Example: errCode 500 picks the network text and icon, while NULL_COMMENT picks the
        // empty-topic text and the comment icon.
        switch (errCode) {
            case 0:
            case 500:
                stringId = R.string.mt_network_text;
                iconId = R.drawable.mt_icon_network;
                break;
            case NULL_DATA:
                stringId = R.string.mt_null_data_text;
                iconId = R.drawable.mt_icon_nulldata;
                break;
            case NULL_COMMENT:
                stringId = R.string.empty_topic;
                iconId = R.drawable.mt_icon_comment;
                break;
        }
        
        // The guard is needed because getString(0) would throw Resources.NotFoundException. An
        // unmatched code therefore yields an empty string instead of a crash.
        textView.setText(stringId == 0 ? "" : context.getResources().getString(stringId));
        // Puts the icon in the top slot, above the text. An id of 0 leaves that slot without a
        // drawable.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
        // A fresh view is inflated on every call, so calling again replaces the previous empty
        // view rather than updating it.
        pullRefreshListView.setEmptyView(contentView);
    }

    /**
     * Same code-to-message mapping as the PullToRefreshListView overload, applied to an
     * MTObservableListView.
     */
    public static void setEmptyView(Context context, MTObservableListView pullRefreshListView, int errCode) {
        View contentView = View.inflate(context, R.layout.layout_loading_empty, null);
        TextView textView = (TextView) contentView.findViewById(R.id.empty_text);
        int stringId = 0;
        int iconId = 0;
        
        switch (errCode) {
            case 0:
            case 500:
                stringId = R.string.mt_network_text;
                iconId = R.drawable.mt_icon_network;
                break;
            case NULL_DATA:
                stringId = R.string.mt_null_data_text;
                iconId = R.drawable.mt_icon_nulldata;
                break;
            case NULL_COMMENT:
                stringId = R.string.empty_topic;
                iconId = R.drawable.mt_icon_comment;
                break;
        }
        textView.setText(stringId == 0 ? "" : context.getResources().getString(stringId));
        textView.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
        pullRefreshListView.setEmptyView(contentView);
    }

    /**
     * Same mapping again, for an MTParallaxListView.
     */
    public static void setEmptyView(Context context, MTParallaxListView pullRefreshListView, int errCode) {
        View contentView = View.inflate(context, R.layout.layout_loading_empty, null);
        TextView textView = (TextView) contentView.findViewById(R.id.empty_text);
        int stringId = 0;
        int iconId = 0;
        switch (errCode) {
            case 0:
            case 500:
                stringId = R.string.mt_network_text;
                iconId = R.drawable.mt_icon_network;
                break;
            case NULL_DATA:
                stringId = R.string.mt_null_data_text;
                iconId = R.drawable.mt_icon_nulldata;
                break;
            case NULL_COMMENT:
                stringId = R.string.empty_topic;
                iconId = R.drawable.mt_icon_comment;
                break;
        }
        textView.setText(stringId == 0 ? "" : context.getResources().getString(stringId));
        textView.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
        pullRefreshListView.setEmptyView(contentView);
    }
    
    /**
     * Same mapping for a PullToRefreshGridView. Any change to the mapping must be repeated in all
     * four overloads to keep them consistent.
     */
    public static void setEmptyView(Context context, PullToRefreshGridView pullToRefreshGridView, int errCode) {
        View contentView = View.inflate(context, R.layout.layout_loading_empty, null);
        TextView textView = (TextView) contentView.findViewById(R.id.empty_text);
        int stringId = 0;
        int iconId = 0;
        switch (errCode) {
            case 0:
            case 500:
                stringId = R.string.mt_network_text;
                iconId = R.drawable.mt_icon_network;
                break;
            case NULL_DATA:
                stringId = R.string.mt_null_data_text;
                iconId = R.drawable.mt_icon_nulldata;
                break;
            case NULL_COMMENT:
                stringId = R.string.empty_topic;
                iconId = R.drawable.mt_icon_comment;
                break;
        }
        
        textView.setText(stringId == 0 ? "" : context.getResources().getString(stringId));
        textView.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
        pullToRefreshGridView.setEmptyView(contentView);
    }

    /**
     * Returns null if the activity's layout has no title_text view.
     */
    public static TextView getTitleText(ModelActivity activity) {
        return (TextView) activity.findViewById(R.id.title_text);
    }

    public static TextView getRightButtonText(ModelActivity activity) {
        return (TextView) activity.findViewById(R.id.right_text);
    }

    public static ImageView getRightImageView(ModelActivity activity) {
        return (ImageView) activity.findViewById(R.id.right_image);
    }
    
    /**
     * Returned as a plain View, so callers can use it without knowing its concrete layout class.
     */
    public static View getTitleBar(ModelActivity activity) {
        return activity.findViewById(R.id.titlebar_layout);
    }
}
