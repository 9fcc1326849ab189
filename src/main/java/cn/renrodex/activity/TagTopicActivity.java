/*
 * Shows the topics under one tag in a single fragment and lets the user start a new topic for that
 * tag. onCreate reads the tag id and name from the launching intent, builds the fragment from
 * them, and then registers a broadcast receiver. The fragment is reloaded either by a broadcast
 * with action AddTopicActivity.TAG or by onUpdateActivity. The right title button logs an
 * analytics event and opens AddTopicActivity with the same tag id and name.
 */
package cn.renrodex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.api.collect.CollectManager;
import cn.renrodex.fragment.TagTopicFragment;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class TagTopicActivity extends ModelActivity {

	private long mTagId;
	private String mTagName;

	private TagTopicFragment mTagTopicFragment;

	/**
	 * The filter also admits AddCommentActivity.TAG and CollectManager.TAG, but only
	 * AddTopicActivity.TAG causes a reload; the other two actions arrive here and are dropped.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(AddTopicActivity.TAG))
				mTagTopicFragment.updateFragment();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tagtopic);
		// The order matters: initTitle fills mTagId and mTagName, which fillFragment passes to the
		// fragment, and the fragment must exist before the receiver is registered because
		// onReceive dereferences it.
		initTitle();
		fillFragment();
		registerReceiver();
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate, so the receiver stays active for the activity's
		// whole lifetime.
		unregisterReceiver();
		super.onDestroy();
	}

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter(AddTopicActivity.TAG);
		intentFilter.addAction(AddCommentActivity.TAG);
		intentFilter.addAction(CollectManager.TAG);
		registerReceiver(mReceiver, intentFilter);
	}

	private void unregisterReceiver() {
		unregisterReceiver(mReceiver);
	}

	@Override
	public void onRightButtonClick(View v) {
		super.onRightButtonClick(v);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("maitianid", String.valueOf(mRenrodexId));
		// mRenrodexId is inherited from ModelActivity and sent as a string under the "maitianid"
		// key.
		MobclickAgent.onEvent(this, "clickpost", value);

		// The tag id and name are forwarded so the new topic is posted under this tag.
		Intent intent = new Intent(this, AddTopicActivity.class);
		intent.putExtra("tagId", mTagId);
		intent.putExtra("tagName", mTagName);
		startActivity(intent);
	}

	@Override
	public void onUpdateActivity(int type, String clazz, Intent intent) {
		mTagTopicFragment.updateFragment();
	}

	private void initTitle() {
		// A missing "tagId" extra gives 0, and mTagName stays null when "tagName" is absent.
		mTagId = getIntent().getLongExtra("tagId", 0);
		mTagName = getIntent().getStringExtra("tagName");
		getTitleText().setText(mTagName);
		getLeftButtonText().setVisibility(View.GONE);
		getLeftButtonImage().setBackgroundResource(R.drawable.mt_back_bg);
		getRightButtonText().setText("参与");
		getRightButtonImage().setVisibility(View.GONE);
	}

	private void fillFragment() {
		mTagTopicFragment = TagTopicFragment.newInstance(mTagId, mTagName);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.fragmnet_layout, mTagTopicFragment);
		transaction.commit();
	}
}
