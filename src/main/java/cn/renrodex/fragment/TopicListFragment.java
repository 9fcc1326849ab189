/*
 * Shows a topic list whose loading, list view and event reactions are all handed to one
 * TopicManager. The manager is built in onCreate from the type argument, given the inflated
 * pull-to-refresh layout in onCreateView, and then driven by updateFragment, pull, addReplyCount
 * and handleEvent.
 */
package cn.renrodex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.renrodex.R;
import cn.renrodex.api.topic.TopicManager;

public class TopicListFragment extends ModelFragment {
	public static final String TAG = TopicListFragment.class.getSimpleName();

	private TopicManager mTopicManager;

	/**
	 * Stores the type under the "type" key, which initManager reads back; a fragment made without
	 * this factory has no arguments to read.
	 */
	public static TopicListFragment newInstance(int type) {
		TopicListFragment fragment = new TopicListFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.layout_ptr_null_list,
				container, false);
		initContent(inflater, view);
		getModelActivity().onUpdateActivity(0, TAG, null);
		return view;
	}

	@Override
	public void updateFragment() {
		super.updateFragment();
		// The null check covers calls that arrive before onCreate has built the manager.
		if (mTopicManager != null) {
			mTopicManager.pull(true);
		}

	}

	private void initManager() {
		mTopicManager = new TopicManager(getModelActivity());
		mTopicManager.initRequest(getArguments().getInt("type"),
				0L, "");

	}

	private void initContent(LayoutInflater inflater, View view) {
		mTopicManager.initList(inflater, view);
	}

	public void pull(boolean downOrUp) {
		mTopicManager.pull(downOrUp);
	}

	public void addReplyCount(long topicId) {
		mTopicManager.addReplyCount(topicId);
	}

	/**
	 * 实现事件处理方法
	 */
	@Override
	public void handleEvent(Object event) {
		super.handleEvent(event);
		mTopicManager.handleEvent(event);
	}
}
