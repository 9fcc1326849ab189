/*
 * Shows a translucent dialog with a fixed grey title row followed by one row per label in the sex
 * string array, and reports the tapped row's index, as a string, to OnSexListener. Before the view
 * is built, the caller can set a show tag, and the row whose label equals it is drawn in red. The
 * cancel button dismisses the dialog, and a selection does not dismiss it here.
 */
package cn.renrodex.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renrodex.R;

public class SexDialogFragment extends DialogFragment {

    private OnSexListener mListener;

    private String mShowTag; // 显示的标签类型

    /**
     * Receives the tag set in initContent, which is the row's index, so the third label is
     * reported as "2"; the title row has no listener, and clicks with no registered listener are
     * dropped.
     */
    private final View.OnClickListener mItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (null != mListener) {
                mListener.onSexSelected((String) v.getTag());
            }
        }
    };

    public void setOnSexListener(OnSexListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_dialog, container, false);
        initContent(inflater, view);
        return view;
    }

    /**
     * Must be given the inflated fragment_select_dialog view; rows are appended to select_layout
     * in array order, after the title row.
     */
    public void initContent(LayoutInflater inflater, View contentView) {
        LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.select_layout);
        ViewGroup viewGroup; // 按钮布局对象
        TextView textView; // 所在按钮对象
        String[] stringArray = getResources().getStringArray(R.array.sex);
        int size = stringArray.length;
        // The title row is always added first, and its divider stays visible even if the array is
        // empty.
        viewGroup = (ViewGroup) inflater.inflate(R.layout.layout_select_button, null);
        textView = (TextView) viewGroup.findViewById(R.id.select_button);
        View select_divider = viewGroup.findViewById(R.id.select_divider);
        select_divider.setVisibility(View.VISIBLE);
        textView.setText("我的性别");
        textView.setTextColor(Color.parseColor("#8D8D8D"));
        layout.addView(viewGroup);
        for (int i = 0; i < size; i++) {
            viewGroup = (ViewGroup) inflater.inflate(R.layout.layout_select_button, null);
            textView = (TextView) viewGroup.findViewById(R.id.select_button);
            select_divider = viewGroup.findViewById(R.id.select_divider);
            select_divider.setVisibility(i < size - 1 ? View.VISIBLE : View.GONE); // 最后一项不显示分割线
            textView.setText(stringArray[i]);
            // The tag is the position rather than the label, so reordering the array changes which
            // value a given label reports.
            textView.setTag(String.valueOf(i));
            // setShowTag should be called before the view is built; with a null mShowTag no row
            // is highlighted. Matching is by label text, so a label changed in
            // resources no longer highlights.
            if (stringArray[i].equals(mShowTag)) {
                textView.setTextColor(Color.parseColor("#EC6161"));
            }
            textView.setOnClickListener(mItemClickListener);
            layout.addView(viewGroup);
        }

        // 设置关闭按钮监听器
        contentView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Takes a label to match, not the index string that onSexSelected delivers; passing an index
     * highlights nothing unless some label happens to equal it.
     */
    public void setShowTag(String showTag) {
        mShowTag = showTag;
    }

    public String getShowTag() {
        return mShowTag;
    }

    /**
     * Called with "0", "1" and so on, the index of the chosen label within the sex array.
     */
    public interface OnSexListener {
        void onSexSelected(String which);
    }
}
