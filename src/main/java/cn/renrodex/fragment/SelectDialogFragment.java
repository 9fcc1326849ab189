/*
 * Shows a translucent, untitled dialog of option rows built from the select_photo string array,
 * and reports the tag of the tapped row to the registered OnPhotoListener. Each array entry is
 * split on ':', with the part before it becoming the row's tag and the part after it its label.
 * When the fragment was constructed with the flag "edit", a grey header row with no click handler
 * goes above the options. The cancel button only dismisses the dialog, and picking an option does
 * not dismiss it here.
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

public class SelectDialogFragment extends DialogFragment {

    private OnPhotoListener mListener;

    private String mShowTag;

    /**
     * One listener is shared by every option row and reads the tag that initContent set on the
     * clicked view; a click made while no listener is registered is ignored.
     */
    private final View.OnClickListener mItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (null != mListener) {
                mListener.onPhotoSelected((String)v.getTag());
            }
        }
    };

    private String mFlag;
    public SelectDialogFragment(){

    }
    /**
     * Only the exact value "edit" adds the header row; any other value, or null from the
     * no-argument constructor, leaves it out.
     */
    public SelectDialogFragment(String mflag){
        mFlag = mflag;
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

    public void setOnPhotoListener(OnPhotoListener listener) {
        mListener = listener;
    }

    /**
     * Expects the inflated fragment_select_dialog view, since it looks up select_layout and
     * cancel_button inside contentView and adds rows to the first in array order.
     */
    public void initContent(LayoutInflater inflater, View contentView) {
        LinearLayout layout = (LinearLayout)contentView.findViewById(R.id.select_layout);
        ViewGroup viewGroup; // 按钮布局对象
        TextView textView; // 所在按钮对象
        String[] stringArray = getResources().getStringArray(R.array.select_photo);
        int size = stringArray.length;
        if ("edit".equals(mFlag)) {
            // The header gets no tag and no click listener, so tapping it does nothing; its
            // divider is shown even when the array is empty.
            viewGroup = (ViewGroup)inflater.inflate(R.layout.layout_select_button, null);
            textView = (TextView)viewGroup.findViewById(R.id.select_button);
            View select_divider = viewGroup.findViewById(R.id.select_divider);
            select_divider.setVisibility(View.VISIBLE);
            textView.setText("修改头像");
            textView.setTextColor(Color.parseColor("#8D8D8D"));
            layout.addView(viewGroup);
        }
        for (int i = 0; i < size; i++) {
            // An entry such as "a:Label" gives tag "a" and text "Label"; an entry with no ':'
            // throws ArrayIndexOutOfBoundsException at the next index, and anything after a second
            // ':' is dropped.
            String[] itemStringArray = stringArray[i].split(":");
            viewGroup = (ViewGroup)inflater.inflate(R.layout.layout_select_button, null);
            textView = (TextView)viewGroup.findViewById(R.id.select_button);
            View select_divider = viewGroup.findViewById(R.id.select_divider);
            select_divider.setVisibility(i < size - 1 ? View.VISIBLE : View.GONE); // 最后一项不显示分割线
            textView.setText(itemStringArray[1]);
            textView.setTag(itemStringArray[0]);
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

    public void setShowTag(String showTag) {
        mShowTag = showTag;
    }

    public String getShowTag() {
        return mShowTag;
    }

    public interface OnPhotoListener {
        void onPhotoSelected(String which);
    }
}
