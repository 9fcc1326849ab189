/*
 * Builds the member's profile screen. It has a header with avatar, name, intro and follow and fan
 * counts, a row of three tabs, and a FragmentSwitcher whose pages are the posts, collections and
 * messages fragments created in onAttach. onAttach must run before onCreateView, because initView
 * hands mFragments to the adapter and update() uses the response handler built there. onCreateView
 * sends one memberHome request. Its handler parses a TopicListResponse, and update(result) fills
 * the header, stores the member in the application and toggles the unread point in the host title
 * bar. The tab index held in mCategoryId also serves as the page index.
 */
package cn.renrodex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.EditActivity;
import cn.renrodex.activity.FollowActivity;
import cn.renrodex.activity.LoginActivity;
import cn.renrodex.activity.MessageCentreActivity;
import cn.renrodex.activity.SettingsActivity;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.topic.TopicRequest;
import cn.renrodex.api.topic.response.TopicListResponse;
import cn.renrodex.api.user.model.Member;
import cn.renrodex.app.MTApplication;
import cn.renrodex.util.DisplayUtils;
import cn.renrodex.util.GsonUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import me.tabak.fragmentswitcher.FragmentStateArrayPagerAdapter;
import me.tabak.fragmentswitcher.FragmentSwitcher;

public class MyFragment_before extends ModelFragment {

	protected static final String TAG = MyFragment_before.class.getSimpleName();
	/**
	 * Request code for SettingsActivity; onActivityResult treats an OK result with this code as a
	 * logout.
	 */
	private static final int REQUESTCODE_SETTINGS = 1001;

	ImageView mHeaderIcon;
	TextView mNameText;
	TextView mContentText;
	LinearLayout mFollowButton;
	LinearLayout mFansButton;
	TextView mFollowText;
	TextView mFansText;
	TextView mTopicText;
	/**
	 * Tab labels, in the same order as the fragments added in onAttach, because clicking tab i
	 * shows page i.
	 */
	private static final String[] TITLES = { "帖子", "收藏", "消息" };
	private LinearLayout mTabLayout;
	/**
	 * Index of the selected tab; it starts at 0, so the first tab is highlighted when the tabs are
	 * built.
	 */
	private int mCategoryId;
	private FragmentStateArrayPagerAdapter mFragmentAdapter;
	private FragmentSwitcher mFragmentSwitcher;
	private View mPointImage;
	private Member mMember;
	/**
	 * Set to true when the response's timeYnOpen equals 1.
	 */
	private boolean mOpen;
	private final TopicRequest mTopicRequest = new TopicRequest();
	private AsyncHttpResponseHandler mTopicResponseHandler;

	public static Fragment newInstance() {
		final MyFragment_before fragment = new MyFragment_before();

		final Bundle args = new Bundle();

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// Starts from the application's cached member until update(result) replaces it with the
		// response's copy.
		mMember = MTApplication.getInstance().mMember;
		// Successful responses are parsed as TopicListResponse and passed to update(result); other
		// outcomes are left to BaseResponseHandler.
		mTopicResponseHandler = new BaseResponseHandler(mModelActivity) {
			@Override
			public void onSuccess(final String content) {
				update(GsonUtils.fromJson(content, TopicListResponse.class));
			}
		};
		// Insertion order sets page indices 0 to 2 and must line up with TITLES.
		mFragments.add(TopicFragment.newInstance(true));
		mFragments.add(MyCollectFragment.newInstance());
		mFragments.add(MessageFragment.newInstance());
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_my_before,
				container, false);
		initView(view);
		initTitle();
		// The request is asynchronous, so the header views must already be bound by initView when
		// the response fills them.
		update();
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the settings request acts; any other result or request code is
		// ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUESTCODE_SETTINGS:
				// The host activity is finished before LoginActivity starts, so the profile screen
				// is no longer on the back stack.
				MTApplication.getInstance().logout();
				mModelActivity.finish();
				startActivity(new Intent(getActivity(), LoginActivity.class));
				break;
			}
		}
	}

	private void initView(final View view) {
		View mHeaderLayout = view.findViewById(R.id.header_layout);
		mHeaderIcon = (ImageView) mHeaderLayout.findViewById(R.id.header_icon);
		mNameText = (TextView) mHeaderLayout.findViewById(R.id.name_text);
		mContentText = (TextView) mHeaderLayout.findViewById(R.id.content_text);
		mFollowButton = (LinearLayout) mHeaderLayout
				.findViewById(R.id.follow_button);
		mFansButton = (LinearLayout) mHeaderLayout
				.findViewById(R.id.favorite_button);
		mFollowText = (TextView) mHeaderLayout.findViewById(R.id.follow_text);
		mFansText = (TextView) mHeaderLayout.findViewById(R.id.favorite_text);
		mFollowButton.setOnClickListener(mButtonsClickListener);
		mFansButton.setOnClickListener(mButtonsClickListener);
		mHeaderIcon.setOnClickListener(mHeaderIconClickListener);

		// The header height is scaled to 300/640 of the screen width; for example, a 1080 px wide
		// screen gives 1080*300/640 = 506 px after integer division.
		mHeaderLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				DisplayUtils.getDisplayMetrics(mModelActivity).widthPixels * 300 / 640));

		mTabLayout = (LinearLayout) view.findViewById(R.id.tab_layout);
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 1;
		// Each tab shares one weight-1 params object, so the three tabs split the row width
		// equally; updateRadioText tags each with its index.
		for (int i = 0, size = TITLES.length; i < size; i++) {
			final LinearLayout calendar = (LinearLayout) mModelActivity
					.getLayoutInflater().inflate(
							R.layout.layout_radio_text_new, null);
			updateRadioText(calendar, i, TITLES[i]);
			mTabLayout.addView(calendar, layoutParams);
		}
		mFragmentSwitcher = (FragmentSwitcher) view
				.findViewById(R.id.switcher_layout);
		mFragmentAdapter = new FragmentStateArrayPagerAdapter(
				getChildFragmentManager());
		mFragmentSwitcher.setAdapter(mFragmentAdapter);
		// The adapter receives the fragment instances built in onAttach.
		mFragmentAdapter.addAll(mFragments);
		// Tapping time_line_count toggles the header between VISIBLE and GONE, so the tabs and
		// pages take over its space when it is hidden.
		view.findViewById(R.id.time_line_count).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mHeaderLayout.getVisibility() == View.VISIBLE) {
							mHeaderLayout.setVisibility(View.GONE);
						} else {
							mHeaderLayout.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	@Override
	public void initTitle() {
		super.initTitle();
		mMoreLayout.setVisibility(View.GONE);
		mRightLayout.setVisibility(View.VISIBLE);
		mRightText.setVisibility(View.GONE);
		mRightImage.setVisibility(View.VISIBLE);
		mRightImage.setImageResource(R.drawable.mt_icon_settings);
		mMoreLayout.setOnClickListener(mRightButtonClickListener);
		mRightImage.setOnClickListener(mRightButtonClickListener);
		mTitleText.setText(R.string.mt_my);
		// The point image is looked up in the host activity's views, not this fragment's;
		// update(result) shows or hides it.
		mPointImage = mModelActivity.findViewById(R.id.point_image);
	}

	private final OnClickListener mRightButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dispatches on view id: the settings icon logs "clicksetting" and opens
			// SettingsActivity for a result, and the more layout opens MessageCentreActivity.
			switch (v.getId()) {
			case R.id.right_image:
				mModelActivity.statistics(mModelActivity, "clicksetting");
				startActivityForResult(new Intent(mModelActivity,
						SettingsActivity.class), REQUESTCODE_SETTINGS);
				break;
			case R.id.more_layout:
				startActivity(new Intent(mModelActivity,
						MessageCentreActivity.class));
				break;
			}

		}
	};

	private final OnClickListener mHeaderIconClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivity(new Intent(mModelActivity, EditActivity.class));
		};
	};

	private OnClickListener mButtonsClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both buttons open FollowActivity for the same member code, with followOrFavorite set
			// to true for the follow button and false for the favorite button.
			switch (v.getId()) {
			case R.id.follow_button:
				startActivity(new Intent(mModelActivity, FollowActivity.class)
						.putExtra("followOrFavorite", true).putExtra(
								"memberId", mModelActivity.mUserCode));
				break;
			case R.id.favorite_button:
				startActivity(new Intent(mModelActivity, FollowActivity.class)
						.putExtra("followOrFavorite", false).putExtra(
								"memberId", mModelActivity.mUserCode));
				break;
			}
		}
	};

	private final OnClickListener mTitleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the tab index stored by updateRadioText. Clicking the tab that is already
			// selected does nothing.
			final int categoryId = (Integer) v.getTag();
			if (mCategoryId != categoryId) {
				mCategoryId = categoryId;
				for (int i = 0, size = TITLES.length; i < size; i++) {
					final LinearLayout calendar = (LinearLayout) mTabLayout
							.getChildAt(i);
					// An empty title only restyles each tab, keeping its text, tag and listener,
					// so just the colour and underline move to the new selection.
					updateRadioText(calendar, i, "");
				}
				mFragmentSwitcher.setCurrentItem(mCategoryId);
			}
		}
	};

	/**
	 * The calendar parameter is the tab index. A non-empty title also sets the text, the index tag
	 * and the click listener. The selected tab gets #f04660 text and a visible underline; the
	 * others get #6b6768 text and an INVISIBLE underline, which keeps its space.
	 */
	private void updateRadioText(LinearLayout linearLayout, int calendar,
			String title) {
		final TextView text = (TextView) linearLayout
				.findViewById(R.id.radio_text);
		final View lineLayout = linearLayout.findViewById(R.id.line_layout);
		if (!TextUtils.isEmpty(title)) {
			text.setText(title);
			linearLayout.setTag(calendar);
			linearLayout.setOnClickListener(mTitleClickListener);
		}
		text.setTextColor((calendar == mCategoryId) ? Color
				.parseColor("#f04660") : Color.parseColor("#6b6768"));
		lineLayout.setVisibility((calendar == mCategoryId) ? View.VISIBLE
				: View.INVISIBLE);
	}

	/**
	 * Instance initializers run at construction, so this list exists before onAttach adds to it.
	 */
	private final List<Fragment> mFragments = new ArrayList<Fragment>();

	private void update() {
		// Sends the host's id and login key with the fixed arguments 0, 0 and 10; the reply goes
		// to mTopicResponseHandler.
		mTopicRequest.memberHome(mModelActivity, mModelActivity.mRenrodexId,
				mModelActivity.mLoginKey, 0, 0, 10, mTopicResponseHandler);
	}

	private void update(final TopicListResponse result) {

		mOpen = (result.data.timeYnOpen == 1);
		// Replaces the member with the one from the response and stores it through
		// MTApplication.setMember.
		mMember = result.data.member;
		MTApplication.getInstance().setMember(mMember);
		mModelActivity.displayImage(mHeaderIcon, mMember.memberHeadImg);
		mNameText.setText(mMember.memberNickname);
		mContentText.setText("简介：");
		// The intro line is the label followed by the member's intro, or the mt_empty_intruduce
		// string when the intro is null or empty.
		mContentText
				.append(TextUtils.isEmpty(mMember.intruduce) ? mModelActivity.getString(R.string.mt_empty_intruduce)
						: mMember.intruduce);
		int mFansCount = result.data.member.fans;
		int mFavorCount = result.data.member.favor;
		// Any positive messageCount shows the point image; zero or less hides it.
		if (result.data.member.messageCount > 0) {
			mPointImage.setVisibility(View.VISIBLE);
		} else {
			mPointImage.setVisibility(View.GONE);
		}
		// The follow text shows the favor count and the fans text shows the fans count; "%1$s"
		// renders the int as plain decimal, e.g. 12 becomes "12".
		mFollowText.setText(String.format("%1$s", mFavorCount));
		mFansText.setText(String.format("%1$s", mFansCount));
	}
}
