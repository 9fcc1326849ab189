/*
 * Base activity that hides the soft keyboard when a touch reaches the activity itself, and can tie
 * a button's enabled look to a set of text fields.
 */
package cn.renrodex.activity.base;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.renrodex.R;

public class HideEditActivity extends ModelActivity {
	public TextWatcher mTextWatcher;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus == null) {
			return false;
		}
		return imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	/**
	 * The button starts grey and unclickable. One shared watcher on every field re-checks all of
	 * them after each edit and enables the button only when none is blank after trimming. Because
	 * it updates only on an edit, fields that are already filled still leave it disabled at first.
	 * Each call replaces mTextWatcher.
	 */
	public void onNextButtonChangeListener(final View view, final EditText... prams) {
		view.setBackgroundResource(R.drawable.ps__button_blogger_grey_new);
		view.setClickable(false);
		mTextWatcher = new TextWatcher() {
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			}

			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
			}

			public void afterTextChanged(final Editable s) {
				for (int i = 0; i < prams.length; i++) {
					if (prams[i].getText().toString().trim().length() == 0) {
						view.setBackgroundResource(R.drawable.ps__button_blogger_grey_new);
						view.setClickable(false);
						return;
					}
				}

				view.setBackgroundResource(R.drawable.ps__button_blogger_new);
				view.setClickable(true);
			}
		};
		for (int i = 0; i < prams.length; i++) {
			prams[i].addTextChangedListener(mTextWatcher);
		}
	}
}
