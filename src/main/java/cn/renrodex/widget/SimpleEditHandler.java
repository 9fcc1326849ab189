package cn.renrodex.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Ties a clear button to an edit field: the button shows only while the field has text, and a tap
 * on it empties the field.
 */
public class SimpleEditHandler implements TextWatcher {
    private final View mClearButton;

    /**
     * The constructor only wires the click. The handler must also be added to the field as its
     * TextWatcher, and the button keeps its visibility until the first text change.
     */
    public SimpleEditHandler(final EditText editText, View clearButton) {
        mClearButton = clearButton;
        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift as
        // text comes and goes.
        mClearButton.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
    }
}
