/*
 * Builds a column of input rows from "key:hint" strings and inflates one row per entry. Each row
 * gets an icon, a hint and a clear-button handler, and is then appended to the given layout. Its
 * EditText is also recorded in the caller's map under the row's key, so the caller can read the
 * inputs by key.
 */
package cn.renrodex.activity.utils;

import android.app.Activity;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import cn.renrodex.R;
import cn.renrodex.widget.SimpleEditHandler;

import java.util.HashMap;

public class EditsLayoutUtils {

	public static void fillEditsLayout(Activity activity, LinearLayout editsLayout, String[] arrayOfEdits,
			HashMap<String, EditText> mEdits) {
		int count = arrayOfEdits.length;
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		int height = (int) activity.getResources().getDimension(R.dimen.edits_layout_height);
		int margin = (int) activity.getResources().getDimension(R.dimen.edit_layout_margin);
		String defPackage = activity.getPackageName();

		// A single LayoutParams instance is shared by every row: full width, fixed height, and a
		// top margin only.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
		layoutParams.setMargins(0, margin, 0, 0);

		for (int i = 0; i < count; i++) {
			// Each entry needs a colon, as in "mail:Email", which gives key "mail" and hint
			// "Email"; with no colon, or with nothing after it, split yields one element and
			// keyAndHint[1] throws ArrayIndexOutOfBoundsException.
			String[] keyAndHint = arrayOfEdits[i].split(":");
			String key = keyAndHint[0];
			String hint = keyAndHint[1];

			View editLayout = layoutInflater.inflate(R.layout.layout_edit, null);
			ImageView image = (ImageView) editLayout.findViewById(R.id.round_icon);
			// The icon is found by name, so key "lock" looks up drawable "mt_lock_b"; an unknown
			// name makes getIdentifier return 0.
			image.setImageResource(activity.getResources().getIdentifier(String.format("mt_%1$s_b", key), "drawable",
					defPackage));
			View close_button = editLayout.findViewById(R.id.close_button);
			EditText edit = (EditText) editLayout.findViewById(R.id.edit);
			edit.addTextChangedListener(new SimpleEditHandler(edit, close_button));
			edit.setHint(hint);
			// Key "lock" masks the typed text as a password.
			if (key.equals("lock"))
				edit.setTransformationMethod(PasswordTransformationMethod.getInstance());

			editsLayout.addView(editLayout, layoutParams);
			// A duplicate key adds a second row, but the map keeps only the later EditText.
			mEdits.put(key, edit);
		}
	}
}
