package cn.renrodex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.activity.event.CollectEvent;
import cn.renrodex.activity.event.CommentEvent;
import cn.renrodex.api.collect.CollectManager;
import cn.renrodex.fragment.TopicListFragment;

/**
 * Topic list whose type comes from the "type" intent extra; broadcasts keep the list in step with
 * new topics, comments and collects made on other screens.
 */
public class TopicListActivity extends ModelActivity {

	private TopicListFragment mToplistFragment;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A new topic reloads the whole list, while comments and collects only patch the
			// affected row.
			if (action.equals(AddTopicActivity.TAG))
				updateFragment();
			else if (action.equals(AddCommentActivity.TAG)) {
				// The sender must put a CommentEvent under "commentevent"; without it event is
				// null and the next line throws.
				CommentEvent event = (CommentEvent) intent.getSerializableExtra("commentevent");
				long topicId = event.topicId;
				mToplistFragment.addReplyCount(topicId);
			} else if (action.equals(CollectManager.TAG)) {
				// A CollectEvent is expected under "collectevent"; the whole event goes to the
				// fragment, and sourceId is not used here.
				CollectEvent event = (CollectEvent) intent.getSerializableExtra("collectevent");
				long sourceId = event.sourceId;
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
		// Registered after fillFragment so mToplistFragment is non-null inside onReceive.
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
		registerReceiver(mReceiver, intentFilter);
	}

	private void unregisterReceiver() {
		unregisterReceiver(mReceiver);
	}

	public void initTitle() {
	}

	private void fillFragment() {
		// A missing "type" extra defaults to 0.
		int type = getIntent().getIntExtra("type", 0);
		mToplistFragment = TopicListFragment.newInstance(type);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.fragmnet_layout, mToplistFragment);
		transaction.commit();
	}

	public void updateFragment() {
		mToplistFragment.updateFragment();
	}
}
