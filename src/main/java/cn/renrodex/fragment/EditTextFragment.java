/*
 * Shows a full-screen translucent dialog for editing one profile field, chosen by the "tag"
 * argument, and hands the trimmed text back through OnModifyListener. newInstance packs the title,
 * content and tag into the arguments, and onCreateView inflates the layout and calls initContent.
 * initContent reads those arguments back, shapes the edit box for the field type, and wires the
 * cancel and confirm buttons. On confirm, check validates the text for the field type, and only
 * when it passes is the dialog dismissed and the listener called. setOnModifyListener must be
 * called before the user can confirm, because the confirm handler calls the listener directly.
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

public class EditTextFragment extends DialogFragment
{
    private OnModifyListener mListener;

    private EditText mEditText;

    private TextView mTitle;

    /**
     * The field tag from the arguments. It picks the box shape, the hint and the validation rule,
     * and it is passed back unchanged to the listener.
     */
    private String mType;

    /**
     * Attached only to the "sign" box to cap its length at 40 characters.
     */
    private final TextWatcher mWatcher = new TextWatcher()
    {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Pasting 45 characters keeps the first 40 and puts the cursor at the end. The setText
            // call runs this method again, but 40 is not over the limit, so it stops there.
            if (s != null
                    && s.length() > 40 ) {
                ToastUtils.show(getActivity(), "到达字数上限40");
                mEditText.setText(s.subSequence(0,
                        40 ));
                mEditText.setSelection(40 );
            }
        }
    };

    public void setOnModifyListener(OnModifyListener listener)
    {
        mListener = listener;
    }

    public static EditTextFragment newInstance(String title, String content, String tag)
    {
        EditTextFragment fragment = new EditTextFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("tag", tag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_edittext_new, container, false);
        this.initContent(view);
        return view;
    }

    private void initContent(View view)
    {
        mType = getArguments().getString("tag");
        String title = getArguments().getString("title");
        String content = getArguments().getString("content");

        // The profile's two placeholder display texts are turned into an empty string, so the box
        // starts empty and shows the hint instead.
        if ("未添加".equals(content) || "这家伙很懒什么也没留下".equals(content))
        {
            content = "";
        }
        // 关闭按钮
        View close_button = view.findViewById(R.id.close_button);
        // The close button starts hidden when there is no initial text to clear.
        close_button.setVisibility(TextUtils.isEmpty(content) ? View.INVISIBLE : View.VISIBLE);
        // 标题
        mTitle = (TextView)view.findViewById(R.id.title);
        mTitle.setText(title);
        // 编辑框
        mEditText = (EditText)view.findViewById(R.id.edit);
        // A signature gets an 80dp box with text from the top-left and the 40-character watcher.
        // Every other field is a single line.
        if ("sign".equals(mType))
        {
            ViewGroup.LayoutParams params = mEditText.getLayoutParams();
            params.height = DisplayUtils.dpToPxInt(getActivity(), 80);
            mEditText.setLayoutParams(params);
            mEditText.setGravity(Gravity.LEFT | Gravity.TOP);
            mEditText.addTextChangedListener(mWatcher);
        }
        else
        {
            mEditText.setSingleLine();
        }
        String hint = getHint(mType);
        mEditText.setHint(hint);
        mEditText.setHintTextColor(getResources().getColor(R.color.c5));
        mEditText.setText(content);
        // Moves the cursor to the end of the prefilled text.
        mEditText.setSelection(mEditText.getText().length());
        mEditText.addTextChangedListener(new SimpleEditHandler(mEditText, close_button));
        // 取消按钮
        TextView cancleButton = (TextView)view.findViewById(R.id.cancel_button);
        cancleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getDialog().dismiss();
            }
        });
        // 确定按钮
        TextView confirmButton = (TextView)view.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The text is trimmed before it is validated, so surrounding spaces never reach
                // check or the listener.
                String content = mEditText.getText().toString().trim();

                // When validation fails, check has already shown a toast and the dialog stays open
                // for another try.
                if(check(content)){
                    getDialog().dismiss();
                    mListener.onChaneged(mType, content);
                }

            }
        });
    }

    private String getHint(String type)
    {
        // Types that are not listed, "sign" included in validation, fall back to this generic
        // hint.
        String hint = "请输入...";
        if ("nickname".equals(type))
        {
            hint = "请输入您的昵称";
        }
        else if ("sign".equals(type))
        {
            hint = "请输入您的签名";
        }
        else if ("qq".equals(type))
        {
            hint = "请输入您的QQ账号";
        }
        else if ("weibo".equals(type))
        {
            hint = "请输入您的微博昵称";
        }
        else if("star".equals(type))
        {
            hint = "请输入您的喜欢的明星";
        }

        return hint;
    }

    /**
     * mType must not be null here. A nickname must match its pattern even when empty. QQ and Weibo
     * accept either empty text, which clears the field, or a matching value. A star must pass
     * isLongTitle. Any other type, "sign" included, always passes.
     */
    private boolean check(String content){
        boolean checked = true;

        if(mType.equals("nickname")){
            if(!PatternUtils.isNickName(content)){
                ToastUtils.show(getActivity(), "昵称为2-16位汉字、数字、字母");
                checked = false;
                return checked;
            }
        } else if(mType.equals("qq")){
            if(!PatternUtils.isQQ(content) && !TextUtils.isEmpty(content)){
                ToastUtil.showToast(getActivity(),"QQ不正确，请重新输入");
                checked = false;
                return checked;
            }
        } else if(mType.equals("weibo")){
            if(!PatternUtils.isWeiboNickName(content) && !TextUtils.isEmpty(content)){
                ToastUtil.showToast(getActivity(), "微博不正确，请重新输入");
                checked = false;
                return checked;
            }
        } else if(mType.equals("star")){
            if(!PatternUtils.isLongTitle(content)){
                ToastUtil.showToast(getActivity(), "最多可输入40个字符");
                checked = false;
                return checked;
            }
        }

        return checked;
    }

    /**
     * 资料修改监听器
     */
    public interface OnModifyListener
    {
        /**
         * Receives the field tag and the trimmed, validated text.
         */
        public void onChaneged(String type, String content);
    }
}
