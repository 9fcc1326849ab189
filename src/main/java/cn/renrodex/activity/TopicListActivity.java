/*
 * Hosts a topic list fragment chosen by the intent's "type" extra and keeps it in step with events
 * from other screens. A receiver registered in onCreate and removed in onDestroy maps three
 * broadcast actions onto the fragment. A new topic reloads the list, and a comment raises the
 * reply count of its topicId. A collect event is passed to the fragment unchanged.
 */
package cn.renrodex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.activity.event.CollectEvent;
import cn.renrodex.activity.event.CommentEvent;
import cn.renrodex.api.collect.CollectManager;
import cn.renrodex.fragment.TopicListFragment;

public class TopicListActivity extends ModelActivity {

	private TopicListFragment mToplistFragment;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(AddTopicActivity.TAG))
				updateFragment();
			else if (action.equals(AddCommentActivity.TAG)) {
				// The sender must put a CommentEvent under "commentevent"; without it the
				// broadcast is ignored.
				Object commentExtra = intent.getSerializableExtra("commentevent");
				if (!(commentExtra instanceof CommentEvent))
					return;
				CommentEvent event = (CommentEvent) commentExtra;
				mToplistFragment.addReplyCount(event.topicId);
			} else if (action.equals(CollectManager.TAG)) {
				// Collect events follow the same rule: a missing or wrongly typed "collectevent"
				// extra ends handling silently.
				Object collectExtra = intent.getSerializableExtra("collectevent");
				if (!(collectExtra instanceof CollectEvent))
					return;
				CollectEvent event = (CollectEvent) collectExtra;
				mToplistFragment.handleEvent(event);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topiclist);
		initTitle();
		fillFragment();
		registerReceiver();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver();
		super.onDestroy();
	}

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter(AddTopicActivity.TAG);
		intentFilter.addAction(AddCommentActivity.TAG);
		intentFilter.addAction(CollectManager.TAG);
		// On API 33 (TIRAMISU) and later the receiver is registered as not exported, so other apps
		// cannot deliver to it; older releases take no such flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(mReceiver, intentFilter);
	}

	private void unregisterReceiver() {
		unregisterReceiver(mReceiver);
	}

	public void initTitle() {
	}

	private void fillFragment() {
		// With no "type" extra, type 0 is passed to the fragment.
		int type = getIntent().getIntExtra("type", 0);
		mToplistFragment = TopicListFragment.newInstance(type);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.fragmnet_layout, mToplistFragment);
		transaction.commit();
	}

	/**
	 * Only valid after fillFragment has run, since mToplistFragment is null before onCreate.
	 */
	public void updateFragment() {
		mToplistFragment.updateFragment();
	}
}
