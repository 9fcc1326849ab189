/*
 * Editing screen for a third-party account field, based on EditTextActivity. It sets a hint for
 * the "qq", "weibo" or "star" type and validates the entered content in check, showing a toast and
 * returning false when the content is rejected.
 */
package cn.renrodex.activity;

import android.os.Bundle;
import android.text.TextUtils;

import cn.renrodex.activity.base.EditTextActivity;
import cn.renrodex.util.PatternUtils;

import com.umeng.socialize.facebook.controller.utils.ToastUtil;

/**
 * 编辑第三方账号时用  检查输入的内容
 */
public class CheckEditTextActivity extends EditTextActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any other type keeps the base hint unchanged.
        if ("qq".equals(mType)) {
            mHintText.setText("添加你的QQ号码");
        } else if ("weibo".equals(mType)) {
            mHintText.setText("添加你的微博昵称");
        } else if ("star".equals(mType)) {
            mHintText.setText("添加你喜欢的明星名字，多个明星可用逗号隔开");
        }
    }

    @Override
    public boolean check(String content) {
        if (mType.equals("qq")){
            // An empty value is accepted for QQ and Weibo. Star entries are accepted only if
            // isLongTitle accepts them.
            if (PatternUtils.isQQ(content)||TextUtils.isEmpty(content)){
                return true;
            }else {
                ToastUtil.showToast(this, "QQ不正确，请重新输入");
                return false;
            }
        }else if (mType.equals("weibo")){

            if (PatternUtils.isWeiboNickName(content)||TextUtils.isEmpty(content)){
                return true;
            }else {
                ToastUtil.showToast(this, "微博不正确，请重新输入");
                return false;
            }
        }else if (mType.equals("star")){
            if (PatternUtils.isLongTitle(content)){
                return true;
            }else {
                ToastUtil.showToast(this, "最多可输入200个字符");
                return false;
            }
        }
        // Types other than the three known ones are accepted without any check.
        return true;
    }
}
