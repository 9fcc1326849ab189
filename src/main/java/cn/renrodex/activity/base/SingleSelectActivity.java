/*
 * Lets the member pick one entry from the "array" extra and saves the chosen index through
 * updateMtcMember. The list marks the row equal to mSelect, tapping a row moves mSelect and
 * redraws the list, and the right button sends the index. On success the index goes back under the
 * "index" extra with RESULT_OK and the screen closes.
 */
package cn.renrodex.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.utils.CompactUtils;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.user.UserRequest;
import cn.renrodex.util.ToastUtils;
import cn.renrodex.widget.SimpleArrayAdapter;

import com.loopj.android.http.AsyncHttpResponseHandler;

public class SingleSelectActivity extends ModelActivity {
	protected static final String TAG = SingleSelectActivity.class.getSimpleName();
	private int mSelect;
	private AsyncHttpResponseHandler mModifySexNameHandler;

	private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			// Only records the choice; nothing is sent until the right button is pressed.
			mSelect = position;
			mAdapter.notifyDataSetChanged();
		}
	};
	private SimpleArrayAdapter<String> mAdapter;
	private UserRequest mUserRequest = new UserRequest();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_singleselect);
		initTitle();
		initList();
		initRequest();
	}

	private void initRequest() {
		mModifySexNameHandler = new BaseResponseHandler(this) {
			@Override
			public void onSuccess(final String json) {
				Intent data = new Intent();
				data.putExtra("index", mSelect);
				setResult(Activity.RESULT_OK, data);
				ToastUtils.show(SingleSelectActivity.this, "修改成功");
				finish();
			}

			@Override
			public void onFailure(final int code) {
				super.onFailure(code);
				ToastUtils.show(SingleSelectActivity.this, "修改失败");
			}
		};
	}

	@Override
	public void onRightButtonClick(final View v) {
		super.onRightButtonClick(v);
		// The index fills the int slot and every string field is the NULL marker. The current
		// index is sent even if the user tapped nothing.
		mUserRequest.updateMtcMember(this, mLoginKey, NULL, mSelect, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, mModifySexNameHandler);
	}

	private void initTitle() {
		CompactUtils.getTitleText(this).setText(getIntent().getStringExtra("title"));
		CompactUtils.getRightButtonText(this).setText(R.string.save);
	}

	private void initList() {
		// Starts from the caller's "index" extra, or 0 when it is absent. An index outside the
		// array leaves every row unchecked until a row is tapped.
		mSelect = getIntent().getIntExtra("index", 0);
		String[] array = getIntent().getStringArrayExtra("array");
		ListView mListView = (ListView) findViewById(R.id.list);
		mAdapter = new SimpleArrayAdapter<String>(this, R.layout.layout_check_item, array) {
			@Override
			public void handleItem(int position, View view, ViewGroup parent, String item) {
				TextView text = (TextView) view.findViewById(R.id.item_text);
				text.setText(item);
				// Every row is rebound on notifyDataSetChanged, so only the row at mSelect shows
				// the check.
				view.findViewById(R.id.item_check).setVisibility(position == mSelect ? View.VISIBLE : View.INVISIBLE);
			}
		};
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mItemClickListener);
	}

}
