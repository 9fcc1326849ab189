/*
 * Shows the posts for one tag, with a header describing the tag, by handing requests, list and
 * paging to a TopicManager subclass. newInstance stores the tag id and name as arguments. onCreate
 * builds the manager and its request from them. onCreateView inflates the layout, wires the list
 * and calls updateFragment, which refreshes from the top. When tag details arrive, the override
 * fills the header with the tag image, description, post count and participant count.
 */
package cn.renrodex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.api.topic.TopicManager;
import cn.renrodex.api.topic.model.TagTopicList;

public class TagTopicFragment extends ModelFragment {
	
	public static final String TAG = TagTopicFragment.class.getSimpleName();
	
	// View
	private View mContentView;
	private TopicManager mTopicManager;
	
	/**
	 * onCreate reads both argument keys, so the fragment should be created through this factory.
	 */
	public static TagTopicFragment newInstance(long tagId,String tagName) {
		TagTopicFragment fragment = new TagTopicFragment();
		Bundle args = new Bundle();
		args.putLong("tagId", tagId);
		args.putString("tagName", tagName);
		fragment.setArguments(args);
		return fragment;
	}
	
	public TagTopicFragment() {}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initManager();
		initRequest();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_tagtopic, container, false);
		initList(inflater, mContentView);
		updateFragment();
		return mContentView;
	}
	
	private void initManager() {
		mTopicManager = new TopicManager(getModelActivity()) {
			
			@Override
			public void updateTagContent(TagTopicList data) {
				// Views are looked up in mContentView on each call, so onCreateView must have run
				// before tag data arrives.
				ImageView logoImage = (ImageView) mContentView.findViewById(R.id.round_icon);
				TextView titleText = (TextView) mContentView.findViewById(R.id.title_text);
				TextView contentText = (TextView) mContentView.findViewById(R.id.content_text);
				TextView countText = (TextView) mContentView.findViewById(R.id.count_text);
				mActivity.displayImage(logoImage, data.tagUrl);
				titleText.setText("话题介绍");
				contentText.setText(data.tagDescribe);
				// Both counts go through %d, so they must be integral values.
				countText.setText(String.format("帖子 %1$d 条  参与 %2$d 人 "
						, data.topicCount, data.personCount));
			}
			
		};
	}
	
	private void initRequest() {
		// The tag id and name come from the factory arguments; 4 is passed to the manager as it
		// stands.
		mTopicManager.initRequest(4, getArguments().getLong("tagId"), getArguments().getString("tagName"));
	}
	
	private void initList(LayoutInflater li, View contentView) {
		mTopicManager.initList(li, contentView);
	}
	
	@Override
	public void updateFragment() {
		super.updateFragment();
		// Each update reloads the list from the start through a downward pull.
		mTopicManager.pull(true);
	}
	
}
