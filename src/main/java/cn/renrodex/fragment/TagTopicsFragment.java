/*
 * Shows the topics under one tag in a pull-to-refresh list: a header row with the tag's stats,
 * then one row per topic, or an empty row when there are none. onAttach builds the response
 * handlers and reads the arguments. onCreateView then builds the adapter and list and sends the
 * first request. The list handler parses each reply into update(response), which replaces or
 * extends mDataList and refreshes the adapter. mPullDownUp, set before every update(), is the
 * shared switch between reloading and paging. Praise taps change a topic at once, send a request
 * and post a CountEvent, and a failed request puts back the saved values. setPress applies counts
 * that arrive as events.
 */
package cn.renrodex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.AddTopicActivity;
import cn.renrodex.activity.PhotoActivity;
import cn.renrodex.activity.TopicActivity;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.BaseResponsePraiseHandler;
import cn.renrodex.api.album.model.Photos;
import cn.renrodex.api.dynamic.model.SimpleAlbum;
import cn.renrodex.api.topic.TopicRequest;
import cn.renrodex.api.topic.model.TagTopicList;
import cn.renrodex.api.topic.model.Topic;
import cn.renrodex.api.topic.response.TagTopicResponse;
import cn.renrodex.entity.CountEvent;
import cn.renrodex.util.DisplayUtils;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.util.SpannedUtils;
import cn.renrodex.util.TimeUtils;
import cn.renrodex.view.TextViewFixTouchConsume;
import cn.renrodex.widget.SampleAdapter;

import com.flowlayout.library.FlowLayout;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class TagTopicsFragment extends BaseFragment {

    /**
     * Sent with startActivityForResult by the join button and matched in onActivityResult, so that
     * adding a topic reloads the list.
     */
    private static final int REQUESTCODE_ADDTOPIC = 1000;
    
    /**
     * Page size passed to getTagTopic on every request, for the first page and for later pages.
     */
    private static final int PAGE_SIZE = 15;
	
	/**
	 * One list row. mType selects its layout and also serves as the adapter view type: 0 is the
	 * tag header, which uses the stats fields; 1 is a topic, which uses mTopic; 2 is the empty
	 * placeholder. Any new type must stay below the 3 returned by getViewTypeCount.
	 */
	class DataHolder {
        
        public DataHolder(int type){
            mType = type;
        }
        
        int mType;
        
        String mTagName;
        String mTagUrl;
        int mPersonCount;
        String mDescribe;
        int mTopicCount;
        
        Topic mTopic;
    }
    
    /**
     * The same header holder is reused on every reload: update(response) clears the list, writes
     * the new stats into it and adds it once at index 0, so the header appears only once.
     */
    public final DataHolder mHeaderDataHolder = new DataHolder(0);
	
	private SampleAdapter<DataHolder> mAdapter;
	
	private AsyncHttpResponseHandler mGetTopicListHandler;
	
	private final TopicRequest mTopicRequest = new TopicRequest();
    private AsyncHttpResponseHandler mTopicPraiseHandler;
	
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Rows shared by the adapter, the click listener, setPress and both update methods; after a
	 * reload, index 0 is the header.
	 */
	private final ArrayList<DataHolder> mDataList = new ArrayList<DataHolder>();
	
	/**
	 * True means replace the rows and request from sort time 0; false means append and continue
	 * from the last row's sortTime. The refresh listener and onActivityResult set it before
	 * calling update().
	 */
	private boolean mPullDownUp = true;
	
	private long mTagId;
    private String mTagName;
    /**
     * Source of the screen; when it is 1, a topic added here also posts a type 4 CountEvent.
     */
    private int mTagFrom = 0;
	
	/**
	 * The tapped image view carries a SimpleTopicImageItem tag, set in showFlowLayout, which gives
	 * both the topic's image list and the position to open in PhotoActivity.
	 */
	private final View.OnClickListener mImageClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            
            Intent intent = new Intent(mModelActivity, PhotoActivity.class);
            SimpleTopicImageItem item = (SimpleTopicImageItem)v.getTag();

            Photos photos = new Photos();
            photos.photos = item.topic.imgList;

            intent.putExtra("photos", photos);
            intent.putExtra("index", item.item.index);
            startActivity(intent);
        }
        
	};
	
	private final PullToRefreshBase.OnLastItemVisibleListener mLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener(){

        @Override
        public void onLastItemVisible() {
        }
	    
	};
	
	/**
	 * Pulling from the top reloads the first page, and pulling from the bottom loads the next one;
	 * both go through update(), which reads the flag set here.
	 */
	private final PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>(){

        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<ListView> refreshView) {
            mPullDownUp = true;
            update();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            mPullDownUp = false;
            update();
        }
	    
	};
	
	private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            // The click position runs one ahead of the mDataList index, so position 1 is the
            // header at index 0 and position 2 is the first topic.
            DataHolder item = mDataList.get(position - 1);
            // Header and empty rows are not clickable targets; only topic rows open TopicActivity
            // and record the click statistic.
            if (item.mType == 1) {
                Intent intent = new Intent(mModelActivity, TopicActivity.class);
                intent.putExtra("id", item.mTopic.topicId);
                startActivity(intent);
                mModelActivity.statistics(mModelActivity, "clickonepost", "topicId", Long.toString(item.mTopic.topicId));

            }
        }
	    
	};
	
	/**
	 * The join button lives in the hosting activity's title bar. It opens AddTopicActivity for
	 * this tag, and the result returns through onActivityResult under REQUESTCODE_ADDTOPIC.
	 */
	private final View.OnClickListener mRightTextClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
        	mModelActivity.statistics(mModelActivity, "clickjointopic");
            Intent intent = new Intent(mModelActivity, AddTopicActivity.class);
            intent.putExtra("tagId", mTagId);
            intent.putExtra("tagName", mTagName);
            startActivityForResult(intent, REQUESTCODE_ADDTOPIC);
        }
	    
	};
	
	/**
	 * Stores the tag id, name and source under the keys that initIntent reads back, so the values
	 * are kept in the fragment's arguments.
	 */
	public static Fragment newInstance(long tagId, String tagName, int from)
	{
		Fragment fragment = new TagTopicsFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("tagId", tagId);
		bundle.putString("tagName", tagName);
		bundle.putInt("from", from);
		
		fragment.setArguments(bundle);
		
		return fragment;
	}
	
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // Both calls must run before onCreateView: update() needs mGetTopicListHandler and mTagId
        // for its first request.
        initRequest();
        initIntent();
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // initView must run before update(), because the response handler writes to mAdapter and
        // mPullRefreshListView.
        View view = inflater.inflate(R.layout.fragment_topics, container, false);
        initView(view);
        initTitle();
        update();
        return view;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful add-topic result matters here; it reloads from the first page so the
        // new topic shows.
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == REQUESTCODE_ADDTOPIC){
                mPullDownUp = true;
                update();
            	if (mTagFrom == 1) {
					postCollectEvent();
				}
            }
        }
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
    }
    
    private void initTitle()
    {
        // The view is looked up in the activity, not in this fragment's layout, because the
        // right_text button belongs to the title bar.
        TextView rightButton = (TextView)mModelActivity.findViewById(R.id.right_text);
        rightButton.setOnClickListener(mRightTextClickListener);
    }

    /**
     * Reads back what newInstance stored; if "from" is absent, it defaults to 0, which means no
     * collect event is posted.
     */
    private void initIntent()
    {
        Bundle bundle = getArguments();
        mTagId = bundle.getLong("tagId");
        mTagName = bundle.getString("tagName");
        mTagFrom = bundle.getInt("from", 0);
    }

    /**
     * The last praised topic. Together with beforeIsFavorite, beforeFavCount and RecordFavText, it
     * lets updateFailPraiseView undo the optimistic change, and only the latest tap is remembered.
     */
    private Topic RecordTopic = null;
    
    /**
     * Applies a type 1 CountEvent to the first topic row with a matching id, where -1 means leave
     * that value unchanged. For example, favcount 5 with commentcount -1 sets favorCount and
     * isSupport but keeps replyCount. The adapter is refreshed even when no row matches.
     */
    @Override
	public void setPress(CountEvent e){
    	if (e.type==1) {
				long tpocid = e.id;
				int favcount = e.favcount;
				int issupport = e.isSupport;
				int commentcount = e.commentcount;
				int size = 0;
				size = ListUtils.getSize(mDataList);
				for (int i = 0; i < size; i++) {
					DataHolder dataHolder = mDataList.get(i);
					// Header and empty rows have no mTopic, so they are skipped before topicId is
					// read.
					if (dataHolder.mType!=1) {
						continue;
					}
					if (dataHolder.mTopic.topicId==tpocid) {
						if (favcount!=-1) {
							dataHolder.mTopic.favorCount = favcount;
							dataHolder.mTopic.isSupport = issupport;
						}
						if (commentcount!=-1) {
							dataHolder.mTopic.replyCount = commentcount;
						}
						break;
					}
				}
				mAdapter.notifyDataSetChanged();
    	}
    }

    private void initRequest()
    {
        // onSuccess turns the JSON body into a TagTopicResponse for update(response). onFinish
        // runs after either success or failure, so the refresh spinner always stops.
        mGetTopicListHandler = new BaseResponseHandler(mModelActivity){
        	
        	@Override
        	public void onSuccess(String responseBody) {
        		
        		TagTopicResponse response = GsonUtils.fromJson(responseBody, TagTopicResponse.class);
        		update(response);
        	}
        	
        	@Override
        	public void onFinish() {
        		super.onFinish();
        		onRefreshComplete();
        	}
        };
        // Both failure overloads roll back the last optimistic praise toggle in the same way.
        mTopicPraiseHandler = new BaseResponsePraiseHandler(mModelActivity){
            
            @Override
            public void onFailure(int error_code) {
                super.onFailure(error_code);
                updateFailPraiseView();
            }
            
            @Override
            public void onFailure(int error_code, String error) {
                super.onFailure(error_code, error);
                updateFailPraiseView();
            }
        };
    }
    
    private void initView(View view)
    {
        // The adapter reads mDataList directly. Because each DataHolder's mType is its view type,
        // a recycled view only comes back for rows of the same type, and its tag can be cast to
        // the matching ViewHolder.
        mAdapter = new SampleAdapter<DataHolder>(mModelActivity, 0, mDataList){
			
            @Override
            public int getItemViewType(int position) {
                
                return getItem(position).mType;
            }
            
            @Override
            public int getViewTypeCount() {
                
                return 3;
            }
            
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
            	View view = convertView;
            	int type = getItemViewType(position);
            	ViewHolder viewHolder;
            	// A new view gets a holder built for this row's type, and the holder stores itself
            	// as the view's tag; a recycled view reuses that tag.
            	if (view==null) {
					viewHolder = new ViewHolder(type);
                    view = viewHolder.mConvertView;
				}else {
					viewHolder = (ViewHolder) view.getTag();
				}
            	// Data is bound on every call, whether the view is new or recycled.
            	viewHolder.handleView(position, view, parent);
            	
            	return view;
            }
        };
        initListView(view);
    }

    private void onRefreshComplete()
	{
		mPullRefreshListView.onRefreshComplete();
	}

    private PullToRefreshListView initListView(View view)
    {
        mPullRefreshListView = (PullToRefreshListView)view.findViewById(R.id.pull_refresh_list);
        // Both directions are allowed here; update(response) narrows this to pull-from-start when
        // the list comes back empty.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);
        mPullRefreshListView.setOnRefreshListener(mRefreshListener);
        mPullRefreshListView.setOnLastItemVisibleListener(mLastItemVisibleListener);
        mPullRefreshListView.setAdapter(mAdapter);
        mPullRefreshListView.setOnItemClickListener(mItemClickListener);
        return mPullRefreshListView;
    }
	
	private void update() {
		// Sort-time cursor for paging. 0 asks for the first page. For example, with rows [header,
		// A with sortTime 900, B with sortTime 800], a pull-up sends 800.
		long lastSortTime = 0;
		if (!mPullDownUp) {
			int size = ListUtils.getSize(mDataList);
			if(size > 0){
				lastSortTime = mDataList.get(size - 1).mTopic.sortTime;
			}
		}
		mTopicRequest.getTagTopic(mModelActivity, mModelActivity.mLoginKey,
				mTagId, lastSortTime, PAGE_SIZE, mGetTopicListHandler);
	}
	
	private void update(TagTopicResponse response)
	{
		TagTopicList tagTopicList = response.data;
		List<Topic> list = tagTopicList.list;
		int size = ListUtils.getSize(list);
		
        // A status of 0 shows the join button; any other value hides it but keeps its space, using
        // INVISIBLE.
        boolean isJoin = tagTopicList.status == 0;
        updateJoin(isJoin);
		
		// A reload clears the rows, refreshes the header stats and puts the header first; a page
		// load skips this and appends the new topics after the existing rows.
		if (mPullDownUp) {
        	mDataList.clear();

			mHeaderDataHolder.mPersonCount = tagTopicList.personCount;
			mHeaderDataHolder.mDescribe = tagTopicList.tagDescribe;
			mHeaderDataHolder.mTopicCount = tagTopicList.topicCount;
			mHeaderDataHolder.mTagUrl = tagTopicList.tagUrl;

			mDataList.add(mHeaderDataHolder);
        }
		
		for (int i = 0; i < size; i++) {
			DataHolder dataHolder = new DataHolder(1);
			dataHolder.mTopic = list.get(i);
			mDataList.add(dataHolder);
		}
		
		// One row or fewer means that only the header, or nothing, is left. An empty row is then
		// added and pull-up is turned off. For example, a first page with zero topics gives
		// [header, empty].
		if(mDataList.size() <= 1){
            DataHolder emptyDataHolder = new DataHolder(2);
            mDataList.add(emptyDataHolder);
            
            mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
		
		mAdapter.notifyDataSetChanged();
	}

    private void updateJoin(boolean isJoin)
    {
        // Same title-bar button as in initTitle, looked up through getActivity().
        View view = getActivity().findViewById(R.id.right_text);
        view.setVisibility(isJoin ? View.VISIBLE : View.INVISIBLE);
    }
    
    /**
     * Writes the saved pre-tap state back onto the topic and its counter view. It then posts the
     * restored counts so that other listeners revert too.
     */
    private void updateFailPraiseView(){
        RecordTopic.isSupport = beforeIsFavorite;
        RecordTopic.favorCount = beforeFavCount;
        RecordFavText.setText(new StringBuilder().append(beforeFavCount).toString());
        updateFavoriteImage(RecordFavText,beforeIsFavorite);
        postCountEvent(beforeIsFavorite, beforeFavCount, RecordTopic.topicId);
        
    }
    
    /**
     * Captured by the praise listener just before the toggle; both stay -1 until the first tap.
     */
    private int beforeIsFavorite = -1;
    private int beforeFavCount = -1;
    private TextView RecordFavText;
    
    /**
     * 1 shows the praised icon; any other value shows the plain icon on the left of the text.
     */
    public void updateFavoriteImage(TextView favText,int isFavorite){
	       if (isFavorite==1) {
	            favText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mt_icon_praised, 0, 0, 0);
           } else {
               favText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mt_icon_praise, 0, 0, 0);
           }
   }
    
    /**
     * Posts a type 1 event with the topic id, praise state and count; setPress is the handler for
     * this event type.
     */
    public void postCountEvent(int isSupoort,int favcount,long topicid){
    	CountEvent event = new CountEvent();
    	event.type = 1;
    	event.id = topicid;
    	event.isSupport = isSupoort;
    	event.favcount = favcount;
    	EventBus.getDefault().post(event);
    }
    
    /**
     * A type 4 event with only the type set; it is posted after a topic is added when the screen
     * was opened with from 1.
     */
    private void postCollectEvent() {
    	CountEvent event = new CountEvent();
    	event.type = 4;
    	EventBus.getDefault().post(event);
	}


	/**
	 * Tag for one image view: the topic, plus a SimpleAlbum holding the image's index and URL,
	 * which mImageClickListener reads.
	 */
	public class SimpleTopicImageItem{
		public SimpleTopicImageItem(Topic topic){
			this.topic = topic;
		}
	    public Topic topic;
	    public SimpleAlbum item = new SimpleAlbum();
	}
    

	/**
	 * Child views for one row layout, built once per convert view and kept as its tag; only the
	 * fields that belong to its type get set.
	 */
	class ViewHolder{
		ImageView mHeaderIcon;
		TextView mMessageText;
		TextView mSourceText;
		TextView mNameText;
		TextView mTopicText;
		TextView mTitleText;
		TextViewFixTouchConsume mFixContentText;
		TextView mContentText;
		TextView mFavText;
		TextView mDeleteText;
		TextView mCommentText;
		FlowLayout mFlowLayout;
		
		RelativeTimeTextView mTimeText;
		
		
		ImageView mRoundImage;
		TextView mTopCountText;
		TextView mCanCountText;

		View mConvertView;
		TextView mEmptyView;
		
		/**
		 * The type matches DataHolder.mType and selects the header, topic or empty layout to
		 * inflate.
		 */
		public ViewHolder(int type){
            switch(type){
			case 0:createTag();break;
			case 1:createTopic();break;
			case 2:createEmpty();break;
  			}
            mConvertView.setTag(this);
		}

		private void createTag(){
			LayoutInflater inflater = mModelActivity.getLayoutInflater();
            // Layouts are inflated without a parent, so list layout params are set explicitly;
            // otherwise the row would have no width or height rules.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            
            mConvertView = inflater.inflate(R.layout.layout_tag_header, null);
            mConvertView.setLayoutParams(layoutParams);
            
            mTitleText = (TextView) mConvertView.findViewById(R.id.title_text);
            mRoundImage = (ImageView) mConvertView.findViewById(R.id.round_icon);
            mContentText = (TextView) mConvertView.findViewById(R.id.content_text);
            mTopCountText = (TextView) mConvertView.findViewById(R.id.topcount_text);
            mCanCountText = (TextView) mConvertView.findViewById(R.id.cancount_text);
		}
		
		private void createEmpty(){
			LayoutInflater inflater = mModelActivity.getLayoutInflater();
            // The empty row is a fixed 250 dp tall, so it fills space under the header.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPxInt(mModelActivity, 250));

            mConvertView = inflater.inflate(R.layout.layout_empty, null);
            mConvertView.setLayoutParams(layoutParams);
            mEmptyView = (TextView) mConvertView.findViewById(R.id.empty_text);

		}
		
		private void createTopic(){
            LayoutInflater inflater = mModelActivity.getLayoutInflater();
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

            mConvertView = inflater.inflate(R.layout.layout_topic_item, null);
            mConvertView.setLayoutParams(layoutParams);
            mFlowLayout = (FlowLayout)mConvertView.findViewById(R.id.image_flowLayout);
            mHeaderIcon = (ImageView)mConvertView.findViewById(R.id.header_icon);
            mMessageText = (TextView)mConvertView.findViewById(R.id.message_text);
            mSourceText = (TextView)mConvertView.findViewById(R.id.source_text);
            mNameText = (TextView)mConvertView.findViewById(R.id.name_text);
            mTopicText = (TextView)mConvertView.findViewById(R.id.topic_text);
            mFixContentText = (TextViewFixTouchConsume)mConvertView.findViewById(R.id.content_text);
            mTimeText = (RelativeTimeTextView)mConvertView.findViewById(R.id.time_text);
            mFavText = (TextView)mConvertView.findViewById(R.id.fav_text);
            mDeleteText = (TextView)mConvertView.findViewById(R.id.delete_text);
            mCommentText = (TextView)mConvertView.findViewById(R.id.comment_text);
            
            // Delete and comment controls are hidden in this list; handleTopic hides them again on
            // each bind.
            mDeleteText.setVisibility(View.GONE);
            mCommentText.setVisibility(View.GONE);
		}
		
        /**
         * The title uses the fragment's mTagName. Counts fill the %1$d slots, so a topic count of
         * 12 shows 12 in the posts label.
         */
        private void handleTag(DataHolder tag){
            mModelActivity.displayImage(mRoundImage, tag.mTagUrl);
            mTitleText.setText("# " + mTagName);

            mContentText.setText(tag.mDescribe);

            mTopCountText.setText(String.format("帖子 : %1$d 条", tag.mTopicCount));
            mCanCountText.setText(String.format("参与 : %1$d 人", tag.mPersonCount));

        }
		
		/**
		 * The image area is shown when imgList has entries, and showFlowLayout then builds the
		 * image views from img2.
		 */
		private void handleTopic(final DataHolder dataHolder){
		    Topic topic = dataHolder.mTopic;
		    
		    int listsize = ListUtils.getSize(topic.imgList);
            if (listsize>0) {
				showFlowLayout(topic, mFlowLayout);
			}else {
				mFlowLayout.setVisibility(View.GONE);
			}
            
            mHeaderIcon.setTag(Long.valueOf(topic.topicId));
            mModelActivity.displayImage(mHeaderIcon, topic.memberHeadImg);
            mMessageText.setText(topic.getMemberNickname());
            mSourceText.setText("来自    ");
            // A null or empty source is replaced by the fixed fallback text.
            mSourceText.append((topic.from==null||topic.from.equals("")?"暂时没有内容":topic.from));
            mNameText.setText(topic.title);
            mTopicText.setVisibility(View.GONE);
            // The content is shown after a "# tagname " prefix built by SpannedUtils.
            SpannedUtils.topicAndcontent(mModelActivity, mFixContentText, "# " + mTagName + " ", topic.content);
            mTimeText.setText(TimeUtils.getMonthDayAndTime(topic.createTime));
            mFavText.setText(String.valueOf(topic.favorCount));
            updateFavoriteImage(mFavText, dataHolder.mTopic.isSupport);
            mFavText.setTag(dataHolder.mTopic);
            mCommentText.setText(String.valueOf(topic.replyCount));
            mDeleteText.setVisibility(View.GONE);
            mCommentText.setVisibility(View.GONE);
            // The listener is set again on every bind, so a recycled view acts on its current
            // row's holder and not on the previous one.
            FavClickListener(mFavText,dataHolder);
		}
		/**
		 * Optimistic praise toggle. It saves the current state, flips isSupport (0 becomes 1, any
		 * other value becomes 0) and moves favorCount by one. It then sends the request and posts
		 * the new counts. For example, isSupport 0 with count 7 becomes 1 with count 8; a failure
		 * restores 0 and 7.
		 */
		private void FavClickListener(final TextView favText,final DataHolder dataHolder){
            favText.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                	RecordFavText = favText;
                    beforeIsFavorite = dataHolder.mTopic.isSupport;
                    beforeFavCount = dataHolder.mTopic.favorCount;
                    RecordTopic = dataHolder.mTopic;
                    int isFavorite = dataHolder.mTopic.isSupport == 0 ? 1 : 0;
                    updateFavoriteImage(favText, isFavorite);
                    dataHolder.mTopic.isSupport = isFavorite;
                    favText.setText(new StringBuilder().append(isFavorite == 0 ? --dataHolder.mTopic.favorCount : ++dataHolder.mTopic.favorCount).toString());
                    
                    // The request carries the new state, so the server is told the value the row
                    // now shows.
                    mTopicRequest.supportTopic(mModelActivity, mModelActivity.mLoginKey, mModelActivity.mRenrodexId, 
                            dataHolder.mTopic.topicId, 1, isFavorite, mTopicPraiseHandler);
                    mModelActivity.statistics(mModelActivity, "clickpraisepost");
                    postCountEvent(isFavorite, dataHolder.mTopic.favorCount, dataHolder.mTopic.topicId);
                }
            });
        }
		/**
		 * Empty rows (type 2) need no binding, because their layout has no data.
		 */
		public void handleView(int position, View convertView, ViewGroup parent){
		    DataHolder dataHolder = mDataList.get(position);
			switch (dataHolder.mType) {
			case 0: handleTag(dataHolder);break;
			case 1: handleTopic(dataHolder);break;
			}
		}
	}
	
    /**
     * Adds one image view per img2 URL. A single image smaller than 330 on both sides is drawn at
     * half size in dp, so 200x100 becomes 100x50 dp. A larger one has its longer side scaled to
     * 165 dp with the ratio kept, so 400x200 becomes 165x82 dp. With several images, each is an 80
     * dp square.
     */
    private void showFlowLayout(final Topic topic,FlowLayout flowLayout){
    	List<String> picUrls = topic.img2;//需要放入的图片
        // Zero or negative sizes fall back to 330, which sends a single image down the scaled branch as a
        // 165 dp square.
        int topicWidth = topic.width > 0 ? topic.width :330;
        int topicHeight = topic.height > 0 ? topic.height : 330;
        
        int imagesPerRow ;
        int imageCount = ListUtils.getSize(picUrls);
        // With 4 images, imagesPerRow 2 breaks lines at i = 0 and 2, which gives two rows of two.
        if (imageCount==4) {
			imagesPerRow = 2;
		}else {
			imagesPerRow = 3;
		}
        if (imageCount>0) {
            flowLayout.setVisibility(View.VISIBLE);
			flowLayout.removeAllViews();
			FlowLayout.LayoutParams layoutParams =null;
			for(int i=0;i<imageCount;i++){
			    if (imageCount==1) {
			        if (topicWidth<330&&topicHeight<330) {
			         layoutParams = new FlowLayout.LayoutParams(
			                   DisplayUtils.dpToPxInt(mModelActivity, topicWidth/2), DisplayUtils.dpToPxInt(mModelActivity, topicHeight/2));
				}else {
					if (topicWidth==topicHeight) {
	                    layoutParams = new FlowLayout.LayoutParams(
	                            DisplayUtils.dpToPxInt(mModelActivity, 165), DisplayUtils.dpToPxInt(mModelActivity,165));
					}
					 if (topicWidth>topicHeight) {
	                        layoutParams = new FlowLayout.LayoutParams(
	                                DisplayUtils.dpToPxInt(mModelActivity, 165), DisplayUtils.dpToPxInt(mModelActivity, topicHeight*165/topicWidth));
					}
					 if (topicWidth<topicHeight) {
	                        layoutParams = new FlowLayout.LayoutParams(
	                                DisplayUtils.dpToPxInt(mModelActivity, topicWidth*165/topicHeight), DisplayUtils.dpToPxInt(mModelActivity, 165));
					}
				   }
				}else {
					layoutParams = new FlowLayout.LayoutParams(
							DisplayUtils.dpToPxInt(mModelActivity, 80), DisplayUtils.dpToPxInt(mModelActivity, 80));
				}
				// Gaps of 5 dp above and to the right separate the images in the flow.
				layoutParams.setMargins(0, DisplayUtils.dpToPxInt(mModelActivity, 5), DisplayUtils.dpToPxInt(mModelActivity, 5), 0);
				View errorImageView = mModelActivity.getLayoutInflater().inflate(R.layout.layout_error_img, null);
				ImageView bgImage = (ImageView)errorImageView.findViewById(R.id.image_item_bg);
                ImageView imageview=(ImageView)errorImageView.findViewById(R.id.image_item);
                // A small or large placeholder sits behind the image; it matches the grid or the
                // single-image size.
                if (imageCount>1) {
                    bgImage.setImageResource(R.drawable.ic_error_small);
				}else {
					bgImage.setImageResource(R.drawable.ic_error_big);
				}
                errorImageView.setLayoutParams(layoutParams);
				flowLayout.addView(errorImageView);
				// Each image view gets a tag holding its topic and index, so mImageClickListener
				// can open the viewer at that image.
				SimpleTopicImageItem item = new SimpleTopicImageItem(topic);
				item.item.index = i;
				item.item.url = topic.img2.get(i);
                imageview.setTag(item);
				mModelActivity.displayImageEmpty(imageview, topic.img2.get(i));
				imageview.setOnClickListener(mImageClickListener);
				// The newLine flag starts a new row at every multiple of imagesPerRow. For example, with
				// 3 per row, images 0, 3 and 6 begin rows.
				if (i%imagesPerRow == 0){
					layoutParams.newLine = true;
				}else {
					layoutParams.newLine = false;
				}
			}
        }else {
            flowLayout.setVisibility(View.GONE);
        }
    }
	
}
