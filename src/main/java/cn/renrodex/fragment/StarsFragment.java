/*
 * Shows a star home screen whose feed, paging and header are driven by a DynamicManager subclass.
 * onCreate builds that manager and its request before any view exists. onCreateView inflates the
 * layout, sets up the title bar, hands the layout to the manager and then calls updateFragment,
 * which triggers a downward refresh pull. When the manager receives data, it reveals the header,
 * shows the feed date and puts the star's name in the title bar. The public methods pass reply
 * counts, subscription changes and pulls from other callers straight to the manager.
 */
package cn.renrodex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.TimeLineActivity;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.dynamic.DynamicManager;
import cn.renrodex.api.dynamic.model.DynamicList;
import cn.renrodex.api.renrodex.RenroDexRequest;
import cn.renrodex.api.renrodex.model.RenroDex;
import cn.renrodex.util.TimeUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

public class StarsFragment extends ModelFragment {

	// View
	public static final String TAG = StarsFragment.class.getSimpleName();
	/**
	 * The inflated root layout. initTitle and initContent read it, so they run only after
	 * onCreateView has inflated it.
	 */
	private View mContent;
	private DynamicManager mDynamicManager;
	private View mHeaderLayout;
	private TextView mHotText;
	private View mTitleBar;
	// Handler
	private final RenroDexRequest mRenroDexRequest = new RenroDexRequest();
	private AsyncHttpResponseHandler mRenroDexCancelHandler;

	// Listener
	private final View.OnClickListener mHotTimeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Logs an analytics event, then opens the timeline with a date extra of -1.
			MobclickAgent.onEvent(getActivity(), "clictimemachine");
			Intent intent = new Intent(getModelActivity(), TimeLineActivity.class);
			intent.putExtra("date", -1);
			startActivity(intent);
		}
		
	};

	public static StarsFragment newInstance() {
		StarsFragment fragment = new StarsFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public StarsFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The manager is built first, so initContent and updateFragment can rely on it later.
		initManager();
		initRequest();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContent = inflater.inflate(R.layout.fragment_stars, container, false);
		initTitle();
		initContent(inflater);
		updateFragment();
		
		MobclickAgent.onEvent(getActivity(), "starhomepage");
		
		return mContent;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the manager's concert rotation together with the view.
		mDynamicManager.stopConcertRotation();
	}

	@Override
	public void updateFragment() {
		super.updateFragment();
		// Every update is a downward pull handled by the manager.
		pull(true);
	}

	public void addReplyCount(long replyId) {
		mDynamicManager.addReplyCount(replyId);
	}
	
	public void updateSubscription(long renrodexId, int ynSubscription) {
		mDynamicManager.updateSubscription(renrodexId, ynSubscription);
	}

	private void initManager() {
		mDynamicManager = new DynamicManager(getModelActivity()) {
			@Override
			public void updateRenroDex(DynamicList data, RenroDex renroDex) {
				super.updateRenroDex(data, renroDex);
				mHeaderLayout.setVisibility(View.VISIBLE);
				// The feed date is formatted with TimeUtils from the list's date field.
				mHotText.setText(TimeUtils.getDate(data.date));
				getTitleText(mTitleBar).setText(renroDex.renrodexName);
			}
		};
		mDynamicManager.initRequest(0);
	}

	private void initRequest() {
		mRenroDexCancelHandler = new BaseResponseHandler(getModelActivity()) {
			@Override
			public void onSuccess(String content) {
				// On success it asks the host activity to update with 0 and this fragment's TAG.
				getModelActivity().onUpdateActivity(0, TAG, null);
			}
		};
	}

	private void initTitle() {
		// The title bar is kept so updateRenroDex can later replace the static title set below
		// with the star's name.
		mTitleBar = mContent.findViewById(R.id.titlebar_layout);
		getTitleText(mContent).setText(R.string.stars_title);
		getLeftButtonText(mContent).setVisibility(View.GONE);
		getLeftButtonImage(mContent).setBackgroundResource(R.drawable.mt_menu_bg);
		getRightButtonText(mContent).setVisibility(View.GONE);
		getRightButtonImage(mContent).setBackgroundResource(R.drawable.mt_menu_bg);
		getRightButton(mContent).setVisibility(View.INVISIBLE);
	}

	private void initContent(LayoutInflater li) {
		mHeaderLayout = mContent.findViewById(R.id.dynamic_header_layout);
		mHotText = (TextView) mContent.findViewById(R.id.time_text);
		mContent.findViewById(R.id.hot_time).setOnClickListener(mHotTimeClickListener);
		// The manager wires its own list views from the same root layout.
		mDynamicManager.initContent(li, mContent);
		
	}
	
	public void pull(boolean downOrUp) {
		mDynamicManager.pull(downOrUp);
	}
	
	private void renrodexCancel() {
		mRenroDexRequest.mainTianCancel(getActivity(), getModelActivity()
				.mLoginKey, getModelActivity().mRenroDexId,
				mRenroDexCancelHandler);
	}

}
