/*
 * Shows a full-screen dialog for editing one short text value, chosen by a tag string. newInstance
 * stores title, content and tag as arguments, and initContent reads them back when the view is
 * built. The tag sets the field's shape and hint, and it also picks which validation rule check
 * applies. A watcher caps input at 100 characters while typing. Confirm trims the text, validates
 * it, dismisses the dialog and passes tag and text to the listener set through
 * setOnModifyListener, so that listener must be set before confirm is pressed.
 */
package cn.renrodex.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.util.DisplayUtils;
import cn.renrodex.util.PatternUtils;
import cn.renrodex.util.ToastUtils;
import cn.renrodex.widget.SimpleEditHandler;

import com.umeng.socialize.facebook.controller.utils.ToastUtil;

public class AddCommentFragment extends DialogFragment {
    private EditText mEditText;
    private TextView mTitle;
    private OnModifyListener mListener;
    private String mType;
    /**
     * Runs after every edit, including edits made by setText, so truncation here applies to typing
     * and pasting alike.
     */
    private final TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s != null) {
                // Pasting 105 characters keeps the first 100 and puts the cursor at 100. The
                // setText below fires this watcher again, but length 100 fails the test, so it
                // does not loop.
                if (s.length() > 100) {
                    ToastUtils.show(getActivity(), "到达字数上限100");
                    mEditText.setText(s.subSequence(0, 100));
                    mEditText.setSelection(100);
                }
            }
        }
    };

    public void setOnModifyListener(OnModifyListener listener) {
        mListener = listener;
    }

    /**
     * Arguments are used so the values survive the fragment being recreated; initContent reads
     * them back by the same three keys.
     */
    public static AddCommentFragment newInstance(String title, String content, String tag) {
        AddCommentFragment fragment = new AddCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("tag", tag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A translucent, untitled theme lets the inflated layout draw its own frame over the
        // screen.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edittext_new, container, false);
        initContent(view);
        return view;
    }

    private void initContent(View view) {
        mType = getArguments().getString("tag");
        String title = getArguments().getString("title");
        String content = getArguments().getString("content");
        View closeButton = view.findViewById(R.id.close_button);
        // The close control starts hidden when there is no initial text, and it is handed to
        // SimpleEditHandler below along with the field.
        closeButton.setVisibility(TextUtils.isEmpty(content) ? View.INVISIBLE : View.VISIBLE);
        mTitle = (TextView) view.findViewById(R.id.title);
        mTitle.setText(title);
        mEditText = (EditText) view.findViewById(R.id.edit);
        // Only the "sign" tag gets an 80dp, top-left aligned field that can hold several lines;
        // every other tag is single-line.
        if ("sign".equals(mType)) {
            ViewGroup.LayoutParams params = mEditText.getLayoutParams();
            params.height = DisplayUtils.dpToPxInt(getActivity(), 80);
            mEditText.setLayoutParams(params);
            mEditText.setGravity(Gravity.TOP | Gravity.LEFT);
        } else {
            mEditText.setSingleLine();
        }
        mEditText.setHint(getHint(mType));
        mEditText.setHintTextColor(getResources()
                .getColor(R.color.c5));
        mEditText.setText(content);
        // Places the cursor after any preloaded text, e.g. content "abc" puts it at 3; null or
        // empty content gives 0.
        mEditText.setSelection(TextUtils.isEmpty(content) ? 0 : content.length());
        mEditText.addTextChangedListener(new SimpleEditHandler(mEditText, closeButton));
        // The length cap is added after setText, so preloaded content is not truncated by this
        // watcher.
        mEditText.addTextChangedListener(mWatcher);
        TextView cancleButton = (TextView) view.findViewById(R.id.cancel_button);
        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        TextView confirmButton = (TextView) view.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means "  abc " is validated and reported as "abc", and input made
                // only of spaces becomes empty.
                String content = mEditText.getText().toString().trim();
                if (check(content)) {
                    getDialog().dismiss();
                    // The dialog is dismissed before the listener sees the new value.
                    mListener.onChaneged(mType, content);
                }
            }
        });

    }

    /**
     * Tags without a match, including null, get the generic prompt.
     */
    private String getHint(String tag) {
        String hint = "请输入...";
        if ("nickname".equals(tag))
            hint = "请输入您的昵称";
        else if ("sign".equals(tag))
            hint = "请输入您的签名";
        else if ("qq".equals(tag))
            hint = "请输入您的QQ账号";
        else if ("weibo".equals(tag))
            hint = "请输入您的微博账号";
        else if ("star".equals(tag))
            hint = "请输入您的喜欢的明星";
        return hint;
    }

    /**
     * Returns true to accept. For "qq" and "weibo", empty text is accepted so the value can be
     * cleared, and non-empty text must match the pattern. For "nickname" and "star", the pattern
     * alone decides. Any other tag, "sign" included, always passes.
     */
    private boolean check(String text) {
        if (mType.equals("nickname")) {
            if (!PatternUtils.isNickName(text)) {
                ToastUtils.show(getActivity(), "昵称不正确，请重新输入");
                return false;
            }
        } else if (mType.equals("qq")) {
            if (!PatternUtils.isQQ(text) && !TextUtils.isEmpty(text)) {
                ToastUtil.showToast(getActivity(), "QQ不正确，请重新输入");
                return false;
            }
        } else if (mType.equals("weibo")) {
            if (!PatternUtils.isWeiboNickName(text) && !TextUtils.isEmpty(text)) {
                ToastUtil.showToast(getActivity(), "微博不正确，请重新输入");
                return false;
            }
        } else if (mType.equals("star")) {
            if (!PatternUtils.isLongTitle(text)) {
                ToastUtil.showToast(getActivity(), "最多可输入" + 200 + "个字符");
                return false;
            }
        }
        return true;
    }

    public interface OnModifyListener {
        public void onChaneged(String tag, String content);
    }
}
