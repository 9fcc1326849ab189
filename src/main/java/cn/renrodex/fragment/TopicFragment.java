package cn.renrodex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.AddTopicActivity;

/**
 * @Description: (帖子页) the current star's posts (TopicsFragment list type 2, topic/getPtopicList).
 * On MainActivity's tab it also sets up the host's title bar, whose right button opens AddTopicActivity.
 */
public class TopicFragment extends TopicsFragment {

	/**
	 * Fragment request codes must fit in 16 bits; 1000 does.
	 */
	private static final int REQUESTCODE_ADDTOPIC = 1000;

	public static Fragment newInstance() {
		return newInstance(false);
	}

	/**
	 * @param isPage true when the list is one page of another screen that keeps its own title bar
	 */
	public static Fragment newInstance(boolean isPage) {
		final TopicFragment fragment = new TopicFragment();
		final Bundle bundle = new Bundle();
		// Type 2 chooses the TopicsFragment list of the current star's posts.
		bundle.putInt("type", 2);
		bundle.putBoolean("isPage", isPage);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The arguments come from newInstance; a fragment built with the constructor alone has
		// none and fails here.
		if (!getArguments().getBoolean("isPage")) {
			// MainActivity draws its title bar over the content; the list sets its own padding, so a frame takes it
			FrameLayout frame = new FrameLayout(mModelActivity);
			frame.setPadding(0, getResources().getDimensionPixelSize(R.dimen.titlebar_height), 0, 0);
			frame.addView(view);
			view = frame;
			// Runs after onAttach, so mModelActivity is set when the title bar is set up.
			initTitle();
		}
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 发帖成功：换上一个新的帖子页，从第一页重新加载
		if (requestCode == REQUESTCODE_ADDTOPIC && resultCode == Activity.RESULT_OK) {
			// Always builds the non-page variant, which sets up the title bar again; the new
			// instance loads its list from the first page.
			getFragmentManager().beginTransaction().replace(getId(), newInstance()).commitAllowingStateLoss();
		}
	}

	/**
	 * Reaches into the host's layout, so the host needs these title bar ids; a missing one throws
	 * NullPointerException.
	 */
	private void initTitle() {
		mModelActivity.findViewById(R.id.title_bar_layout).setBackgroundColor(Color.parseColor("#f04660"));
		((TextView) mModelActivity.findViewById(R.id.title_text)).setText("帖子");
		mModelActivity.findViewById(R.id.more_layout).setVisibility(View.GONE);
		mModelActivity.findViewById(R.id.right_layout).setVisibility(View.VISIBLE);
		mModelActivity.findViewById(R.id.right_text).setVisibility(View.GONE);
		ImageView rightImage = (ImageView) mModelActivity.findViewById(R.id.right_image);
		rightImage.setVisibility(View.VISIBLE);
		rightImage.setImageResource(R.drawable.mt_add_bg);
		rightImage.setOnClickListener(mAddTopicClickListener);
	}

	private final View.OnClickListener mAddTopicClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Records the click under the event name clickpost before opening the editor.
			mModelActivity.statistics(mModelActivity, "clickpost");
			// Calling the fragment's own startActivityForResult sends the result back to
			// onActivityResult in this fragment.
			startActivityForResult(new Intent(mModelActivity, AddTopicActivity.class), REQUESTCODE_ADDTOPIC);
		}
	};
}
