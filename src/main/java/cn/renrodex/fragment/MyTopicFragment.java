/*
 * Shows the signed-in member's own topics in a pull-to-refresh list that scrolls in step with a
 * parent pager screen, and lets the member open, like-mark and delete them. Rows live in mDataList
 * as DataHolder entries: a blank header spacer, a topic-count row, the topic rows, and one
 * trailing filler row whose height pads short lists. update() sends a paged request, and its
 * response handler either rebuilds the list (when mPullDownUp is set) or replaces the filler with
 * the next page. The delete handler removes the confirmed row and resizes the filler, while
 * setScrollY and setPress let the parent push scroll positions and like/refresh events into this
 * list.
 */
package cn.renrodex.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.PhotoActivity;
import cn.renrodex.activity.TopicActivity;
import cn.renrodex.activity.base.ModelPagerFragment;
import cn.renrodex.activity.utils.CompactUtils;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.album.model.Photos;
import cn.renrodex.api.dynamic.model.SimpleAlbum;
import cn.renrodex.api.topic.TopicRequest;
import cn.renrodex.api.topic.model.Topic;
import cn.renrodex.api.topic.response.TopicListResponse;
import cn.renrodex.api.user.model.Member;
import cn.renrodex.app.MTApplication;
import cn.renrodex.entity.CountEvent;
import cn.renrodex.util.DialogUtils;
import cn.renrodex.util.DisplayUtils;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.util.SpannedUtils;
import cn.renrodex.util.TimeUtils;
import cn.renrodex.view.MTObservableListView;
import cn.renrodex.view.TextViewFixTouchConsume;
import cn.renrodex.view.observable.ObservableListView;
import cn.renrodex.view.observable.ScrollUtils;
import cn.renrodex.widget.SampleAdapter;

import com.flowlayout.library.FlowLayout;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

@SuppressLint("InflateParams")
public class MyTopicFragment extends ModelPagerFragment {
	
	/**
	 * Page size sent with each request; updateRefreshMode also uses PAGE_SIZE - 2 as its row-count
	 * threshold for allowing load-more.
	 */
	private static final int PAGE_SIZE = 10;
	
    protected static final String TAG = MyTopicFragment.class.getSimpleName();
    
    private SampleAdapter<DataHolder> mAdapter;
    
    private Member mMember;
    
    private final TopicRequest mTopicRequest = new TopicRequest();
    
    private AsyncHttpResponseHandler mTopicResponseHandler;
    private AsyncHttpResponseHandler mTopicDeleteResponseHandler;
    
    private Dialog mDialog;
    
    /**
     * Row awaiting a delete response; set when the member confirms, read by
     * mTopicDeleteResponseHandler. Only the most recently confirmed row is kept.
     */
    private DataHolder mDelTopicDataHolder;
    
    /**
     * A single member-row instance, reused across refreshes so that a rebuild only refreshes its
     * fields.
     */
    private final DataHolder mMemberHolder = new DataHolder(DataHolder.MEMBER);
    

    public static Fragment newInstance() {
        MyTopicFragment fragment = new MyTopicFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }
    
    private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	// List positions are taken as one higher than mDataList indices, so one is subtracted
        	// before indexing. Only TOPIC rows react; the header, count and filler rows ignore
        	// taps.
        	final int i = position - 1;
            if (mDataList.get(i).mType == DataHolder.TOPIC) {
                Intent intent = new Intent(mModelActivity, TopicActivity.class);
                intent.putExtra("id", mDataList.get(i).mTopic.topicId);
                startActivity(intent);
                mModelActivity.statistics(mModelActivity, "clickonepost", "topicId", Long.toString(mDataList.get(i).mTopic.topicId));
            }
        }
    };
    
    private final View.OnClickListener mImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mModelActivity, PhotoActivity.class);
            final SimpleTopicImageItem item = (SimpleTopicImageItem)v.getTag();
            final Photos photos = new Photos();
            // PhotoActivity gets every image of the topic plus the tapped image's index, so it can
            // open at that picture.
            photos.fillImgs(item.topic.img2);
            intent.putExtra("photos", photos);
            intent.putExtra("index", item.item.index);
            mModelActivity.startActivity(intent);
        }
    };
    
    private final ArrayList<DataHolder> mDataList = new ArrayList<DataHolder>();

    
    @Override
    public void initRequest() {
    	// Starts from the member cached in the application; each successful response replaces it.
    	mMember = MTApplication.getInstance().mMember;
    	
        mTopicResponseHandler = new BaseResponseHandler(mModelActivity) {
            @Override
            public void onSuccess(String response) {
                update(GsonUtils.fromJson(response, TopicListResponse.class));
            }
            
            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and failure, so the refresh indicator is always
                // stopped.
                onObsRefreshComplete();
            }
            
            @Override
            public void onFailure(int errorCode) {
                super.onFailure(errorCode);
                // Both failure overloads show the list's empty view for the error or HTTP status
                // code.
                CompactUtils.setEmptyView(mModelActivity, mMtObsRefreshListView, errorCode);
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers,
            		byte[] responseBody, Throwable error) {
            	super.onFailure(statusCode, headers, responseBody, error);
            	CompactUtils.setEmptyView(mModelActivity, mMtObsRefreshListView, statusCode);
            }
        };
        
        mTopicDeleteResponseHandler = new BaseResponseHandler(mModelActivity) {
			
			@Override
			public void onSuccess(String response) {
				// Removes the exact holder captured at confirmation, by identity, so a row that
				// has moved keeps working.
				mDataList.remove(mDelTopicDataHolder);
				// Index 1 is the count row that the refresh rebuild places after the member row.
				mDataList.get(1).mTopicCount--;
				// Eight rows is the largest count for which updateRefreshMode disables load-more,
				// so a delete that brings the list down to it turns paging off.
				if(mDataList.size() == 8){
					mMtObsRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
				}else if(mDataList.size() == 3 && mDataList.get(2).mType==DataHolder.SCROLL_EMPTY_VIEW){
					mDataList.get(2).viewHeight = mScrollImageHeight - headerHeight * 3;
					mDataList.get(2).isEmpty = true;
				}else if (mDataList.size() == 4) {
					// Four rows means one topic remains; the filler pads half the scroll area.
					mDataList.get(3).viewHeight = mScrollImageHeight/2;
				}else if (mDataList.size() == 5) {
					// Five rows means two topics; the filler pads a third of the scroll area.
					mDataList.get(4).viewHeight = mScrollImageHeight/3;
				}
				mAdapter.notifyDataSetChanged();
			}

			@Override
            public void onFinish() {
                super.onFinish();
                onObsRefreshComplete();
            }
		};
    }
    
    final int scorllItem = 5;
    /**
     * The one filler row used by every response. update(TopicListResponse) relies on it being the
     * last element, because a load-more removes the last row before appending.
     */
    final DataHolder scorllHolder = new DataHolder(DataHolder.SCROLL_EMPTY_VIEW);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mytopic, container, false);
        // Order matters: the adapter and list views must exist before update() sends the first
        // request, whose response calls mAdapter and mMtObsRefreshListView.
        initData();
        initView(view);
        initTitle();
        update();
        return view;
    }
    
    private void initView(View view) {
        mAdapter = new SampleAdapter<DataHolder>(mModelActivity, 0, mDataList) {
            
            @Override
            public int getItemViewType(int position) {
                // The row type is the DataHolder type constant, 0 to 3, which fits the four view
                // types declared below. A recycled view therefore always matches the row's type.
                return getItem(position).mType;
            }
            
            @Override
            public int getViewTypeCount() {
                return 4;
            }
            
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                DataHolder dataHolder = getItem(position);
                final int itemViewType = dataHolder.mType;
                ViewHolder viewHolder = null;
                // A new row view gets its ViewHolder stored as its tag by the ViewHolder
                // constructor. A recycled view gives that holder back, so child lookups run only
                // once per view.
                if (convertView == null) {
                    viewHolder = new ViewHolder(itemViewType);
                    convertView = viewHolder.mConvertView;
                } else {
                    viewHolder = (ViewHolder)convertView.getTag();
                }
                viewHolder.handleView(position, convertView, parent);
                return convertView;
            }
        };

        // The lines below use mMtObsRefreshListView and mActualObsListView, so this set-up call
        // has to come first.
        initObserRefreshListView(view, mRefreshListener, mLastItemVisibleListener);

        // Load-more stays off until data arrives; updateRefreshMode turns it on when the list is
        // long enough.
        mMtObsRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mMtObsRefreshListView.setOnItemClickListener(mItemClickListener);
        mActualObsListView.setDivider(null);
        mActualObsListView.setAdapter(mAdapter);
        setObsViewListener();
        mActualObsListView.setTouchInterceptionViewGroup((ViewGroup)view.findViewById(R.id.fragment_root));
        
        Bundle args = getArguments();
        if (args != null && args.containsKey("ARG_SCROLL_Y")) {
            final int scrollY = args.getInt("ARG_SCROLL_Y", 0);
            ScrollUtils.addOnGlobalLayoutListener(mActualObsListView, new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    // The header spacer is mSpaceImageHeight + headerHeight tall, so the saved
                    // scroll is reduced modulo that height and applied to the first row. With a
                    // 400 px spacer, scrollY 500 gives offset 100.
                    final int offset = scrollY % (mSpaceImageHeight + headerHeight);
                    mActualObsListView.setSelectionFromTop(0, -offset);
                }
            });
            // newInstance puts no ARG_SCROLL_Y key in its bundle; for such fragments the else
            // branch starts the views at scroll 0.
            updateViews(scrollY, view);
        } else {
            updateViews(0, view);
        }

        ScrollUtils.addOnGlobalLayoutListener(mActualObsListView, new Runnable() {
            @Override
            public void run() {
                // Runs after the first layout pass: marks the views ready, then re-syncs them with
                // the list's real scroll position.
                mReady = true;
                updateViews(mActualObsListView.getCurrentScrollY(), getView());
            }
        });
    }

    /**
     * 父界面滚动方法，同步父界面的滚动
     */
	@Override
    public void setScrollY(int scrollY, int threshold) {
        // Each lookup may fail while the fragment has no view or no laid-out rows; in that case
        // the call is ignored.
        final View view = getView();
        if (view == null) {
            return;
        }
        
        MTObservableListView mtoListview = (MTObservableListView) view.findViewById(R.id.pull_refresh_list);
        if (mtoListview == null) {
            return;
        }
        
        final ObservableListView listView = mtoListview.getRefreshableView();
        if (listView == null) {
            return;
        }

        final View firstVisibleChild = listView.getChildAt(0);
        if (firstVisibleChild == null) {
            return;
        }

        int position = 0;
        int offset = scrollY;
        // Below the threshold the first row is just offset by scrollY. Above it, rows are taken to
        // share the first visible row's height: with a height of 400 and scrollY 900, position 2
        // is shown at offset -100.
        if (threshold < scrollY) {
            int baseHeight = firstVisibleChild.getHeight();
            position = scrollY / baseHeight;
            offset = scrollY % baseHeight;
        }
        
        listView.setSelectionFromTop(position, -offset);
    }

    /**
     * 下拉刷新和上拉加载效果时调用
     */
	@Override
	public void update() {
	    // A refresh sends sinceId 0 so the server starts from the newest topics.
	    long sinceId = 0;
		
	    if(!mPullDownUp){
            final int size = ListUtils.getSize(mDataList);
            if (size <= 1) {
                sinceId = 0;
            } else {
                // The last row is the filler, so size - 2 is the last topic. For [member, count,
                // t1, t2, filler] index 3 gives t2.sortTime as the paging cursor. If that row is
                // the count row, mTopic is null and the cursor falls back to 0.
                final Topic topic = mDataList.get(size - 2).mTopic;
                if(topic == null){
                    sinceId = 0;
                }else{
                    sinceId = topic.sortTime;
                }
            }
		}
	    
		// The same handler serves both refresh and load-more; mPullDownUp decides in
		// update(TopicListResponse) whether the result replaces or extends the list.
		mTopicRequest.memberHome(mModelActivity, 
				mModelActivity.mRenrodexId, 
				mModelActivity.mLoginKey,
				0, sinceId, PAGE_SIZE,
				mTopicResponseHandler);
	}
	

    private void update(TopicListResponse response) {
		// The response's member becomes the fragment's and the application's current member, even
		// on a load-more.
		mMember = response.data.member;

		MTApplication.getInstance().setMember(mMember);
    	final int size = ListUtils.getSize(response.data.topicList);
    	
    	if (mPullDownUp) {
    		// A refresh clears everything and rebuilds the two fixed rows at indices 0 and 1,
    		// which the delete handler and the sinceId lookup rely on.
    		mDataList.clear();
    		mDataList.add(mMemberHolder);
			mMemberHolder.mMember = response.data.member;
			mMemberHolder.mFansCount = response.data.member.fans;
			mMemberHolder.mFavorCount = response.data.member.favor;
    		
    		final DataHolder numberHolder = new DataHolder(DataHolder.NUMBER);
    		numberHolder.mTopicCount = response.data.member.topicCount;
			mDataList.add(numberHolder);
    	}else{
			if (mDataList.size() > 0) {
				// A load-more drops the trailing filler so the new topics follow the old ones; the
				// filler is added back below.
				mDataList.remove(mDataList.size()-1);
			}
		}

    	for (int i = 0; i < size; i++) {
    		final DataHolder topicHolder = new DataHolder(DataHolder.TOPIC);
    		topicHolder.mTopic = response.data.topicList.get(i);
			mDataList.add(topicHolder);
		}
    	
    	// The size is taken before the filler is added. Two rows means no topics, so the filler
    	// fills the scroll area minus three header heights and shows the empty text. Three rows
    	// (one topic) gives half the area plus one header height; four gives a third; five or more
    	// need no padding.
    	if (mDataList.size() <= 2) {
    		scorllHolder.viewHeight = mScrollImageHeight - headerHeight * 3;
    		scorllHolder.isEmpty = true;
		}else if (mDataList.size() < 5) {
			scorllHolder.viewHeight = mDataList.size() == 3 ? mScrollImageHeight/2 + headerHeight : mScrollImageHeight/3;
			scorllHolder.isEmpty = false;
		}else {
			scorllHolder.viewHeight = 0;
			scorllHolder.isEmpty = false;
		}
    	mDataList.add(scorllHolder);
		// This is decided on the total row count including the filler, not on how many topics this
		// page returned. Ten topics on a refresh give 13 rows and enable pull-from-end; five give
		// 8 rows and leave it off.
		updateRefreshMode();
    	mAdapter.notifyDataSetChanged();
    }
    
    private void updateRefreshMode() {
		if (mDataList.size() <= (PAGE_SIZE - 2)) {
			mMtObsRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}else {
			mMtObsRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}
	}

	/**
	 * One list row. mType selects which fields apply: MEMBER uses mMember and the two counts,
	 * NUMBER uses mTopicCount, TOPIC uses mTopic, and SCROLL_EMPTY_VIEW uses viewHeight and
	 * isEmpty.
	 */
	class DataHolder {
    	static final int NUMBER = 1;
    	static final int TOPIC = 2;
        public static final int MEMBER = 0;
        public static final int SCROLL_EMPTY_VIEW = 3;
    	int mType;
    	Topic mTopic;
    	int mTopicCount;
    	Member mMember;
    	int mFansCount;
    	int mFavorCount;
    	int viewHeight;
    	boolean isEmpty;
    	
    	public DataHolder(int type) {
			this.mType = type;
		}
    }
    
    /**
     * Built once per row view for one type: the constructor inflates the view and looks up its
     * children, and handleView binds a row's data on each getView.
     */
    class ViewHolder{
            View mConvertView;
            ImageView mHeaderIcon;
            TextView mSourceText;
            TextView mMessageText;
            TextView mNameText;
            TextViewFixTouchConsume mTopicContentText;
            RelativeTimeTextView mTimeText;
            TextView mDeleteText;
            TextView mFavText;
            TextView mCommentText;
            TextView mTopicText;
            FlowLayout mFlowLayout;
            LinearLayout mFollowButton;
            LinearLayout mFansButton;
            TextView mFollowText;
            TextView mFansText;
            TextView mNumberText;
            TextView mContentText;
            ImageView mCommentHeaderIcon;
            View mLineview;
            TextView EmptyText;
            
            public ViewHolder(int viewType) {
                switch (viewType) {
                    case DataHolder.MEMBER:
                        createHeader();
                        break;
                    case DataHolder.NUMBER:
                        createNumber();
                        break;
                    case DataHolder.TOPIC:
                        createTopic();
                        break;
                    case DataHolder.SCROLL_EMPTY_VIEW:
                        createScrollEmptyView();
                        break;
                    default:
                        break;
                }
                mConvertView.setTag(this);
            }
            
            private void createHeader() {
                mConvertView = new View(getActivity());
                // The member row is an empty full-width view of the header height. It only
                // reserves space; the member details are passed to the parent listener in
                // handleHeader.
                mConvertView.setLayoutParams(new android.widget.AbsListView.LayoutParams(-1, mSpaceImageHeight + headerHeight));
            }
            
            void createNumber() {
                LayoutInflater inflater = mModelActivity.getLayoutInflater();
                android.widget.AbsListView.LayoutParams params = new android.widget.AbsListView.LayoutParams(-1, -2);
                mConvertView = inflater.inflate(R.layout.layout_number, null);
                mConvertView.setLayoutParams(params);
                
                mNumberText = (TextView)mConvertView.findViewById(R.id.num_text);
            }
            
            private void createTopic() {
                LayoutInflater inflater = mModelActivity.getLayoutInflater();
                android.widget.AbsListView.LayoutParams params = new android.widget.AbsListView.LayoutParams(-1, -2);
                mConvertView = inflater.inflate(R.layout.layout_topic_item, null);
                mConvertView.setLayoutParams(params);
                
                mFlowLayout = (FlowLayout)mConvertView.findViewById(R.id.image_flowLayout);
                
                mHeaderIcon = (ImageView)mConvertView.findViewById(R.id.header_icon);
                mMessageText = (TextView)mConvertView.findViewById(R.id.message_text);
                mSourceText = (TextView)mConvertView.findViewById(R.id.source_text);
                mNameText = (TextView)mConvertView.findViewById(R.id.name_text);
                mTopicText = (TextView)mConvertView.findViewById(R.id.topic_text);
                mTopicContentText = (TextViewFixTouchConsume)mConvertView.findViewById(R.id.content_text);
                mTimeText = (RelativeTimeTextView)mConvertView.findViewById(R.id.time_text);
                mDeleteText = (TextView)mConvertView.findViewById(R.id.delete_text);
                mLineview = mConvertView.findViewById(R.id.line);
                mLineview.setVisibility(View.VISIBLE);
                mFavText = (TextView)mConvertView.findViewById(R.id.fav_text);
                mCommentText = (TextView)mConvertView.findViewById(R.id.comment_text);
                mDeleteText.setVisibility(View.VISIBLE);
                mFavText.setVisibility(View.VISIBLE);
                mCommentText.setVisibility(View.GONE);
            }
            
            private void createScrollEmptyView() {
                LayoutInflater inflater = mModelActivity.getLayoutInflater();
                // Starts as match-parent height; handleScrollEmptyView sets the real height from
                // the row's viewHeight each time it is bound.
                android.widget.AbsListView.LayoutParams params = new android.widget.AbsListView.LayoutParams(-1, -1);
                mConvertView = inflater.inflate(R.layout.layout_scroll_empty, null);
                mConvertView.setLayoutParams(params);
                EmptyText = (TextView)mConvertView.findViewById(R.id.empty_text);
                View layout = mConvertView.findViewById(R.id.empty_layout);
    			ViewGroup.LayoutParams fparams = layout.getLayoutParams();			
    			// The inner empty layout is fixed at 250 dp whatever height the filler row is
    			// given.
    			fparams.height = DisplayUtils.dpToPxInt(mModelActivity, 250);			
    			layout.setLayoutParams(fparams);
            }
            
            
            public void handleView(int position, View convertView, ViewGroup parent) {
                final DataHolder dataHolder = mDataList.get(position);
                switch (dataHolder.mType) {
                    case DataHolder.MEMBER:
                        handleHeader(dataHolder);
                        break;
                    case DataHolder.NUMBER:
                        handleNumber(dataHolder);
                        break;
                    case DataHolder.TOPIC:
                        handleTopic(dataHolder);
                        break;
                    case DataHolder.SCROLL_EMPTY_VIEW:
                        handleScrollEmptyView(dataHolder);
                        break;
                    default:
                        break;
                }
            }
            
            private void handleHeader(final DataHolder dataHolder) {
                if(mParentScrollListener != null){
                    // The header row has no views of its own; binding it hands the member and
                    // counts to the parent, if a listener is set.
                    mParentScrollListener.addHeadData(dataHolder.mMember, dataHolder.mFansCount, dataHolder.mFavorCount);
                }
            }
            
            private void handleNumber(final DataHolder dataHolder) {
		        mNumberText.setText("全部帖子 ( " + dataHolder.mTopicCount +" )");
            }
            
            private void handleTopic(final DataHolder dataHolder) {
                final Topic topic = dataHolder.mTopic;
     			final int size = ListUtils.getSize(topic.img2);
     			// The image grid is rebuilt or hidden on every bind, since a recycled view may
     			// still hold another topic's images.
     			if (size > 0) {
     				showFlowLayout(topic, mFlowLayout);
     			}else{
                    mFlowLayout.setVisibility(View.GONE);
     			}
     			
     			mHeaderIcon.setTag(topic.topicId);
                mModelActivity.displayImageEmpty(mHeaderIcon, topic.memberHeadImg);
                mMessageText.setText(topic.getMemberNickname());
                mSourceText.setText("来自  ");
                // A null or empty source shows a placeholder text after the prefix.
                mSourceText.append(topic.from != null && !topic.from.equals("") ? topic.from : "暂时没有内容");
                mNameText.setText(topic.title);
                mTopicText.setVisibility(View.GONE);
    			// A topic with a positive tagId gets a "# tag" prefix styled together with its
    			// content by SpannedUtils; the topic is stored on the view as its tag.
    			if(topic.tagId > 0){
    				mTopicContentText.setTag(topic);
    				SpannedUtils.topicAndcontent(mModelActivity, mTopicContentText, topic, "# " + topic.tagName + " ", topic.content,1);
    			}else{
    				mTopicContentText.setText(topic.content);
    			}
                mTimeText.setText(TimeUtils.getMonthDayAndTime(topic.createTime));
                mFavText.setText(String.valueOf(topic.favorCount));
                updateFavoriteImage(mFavText, dataHolder.mTopic.isSupport);
                
                mDeleteText.setTag(topic);
                // The listener is reattached on each bind so the captured holder always belongs to
                // the row currently shown in this recycled view.
                DeleteTopicClick(mDeleteText, dataHolder);
            }
            
            private void handleScrollEmptyView(final DataHolder dataHolder) {
                ViewGroup.LayoutParams params = mConvertView.getLayoutParams();
                params.height = dataHolder.viewHeight;
                mConvertView.setLayoutParams(params);
                EmptyText.setVisibility(dataHolder.isEmpty ? View.VISIBLE : View.GONE);
            }
            
            public void updateFavoriteImage(TextView favText, int isFavorite){		
    			if (isFavorite == 1) {			
    				favText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mt_icon_praised, 0 , 0, 0);			
    			}else{			
    				favText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mt_icon_praise, 0 , 0, 0);			
    			}	
    		}
            
            private void DeleteTopicClick(TextView deleteText,final DataHolder data){
            	
            	deleteText.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View arg0) {
    					// A confirm dialog comes first. Only on confirmation is the row recorded
    					// in mDelTopicDataHolder and the delete request sent; the response handler
    					// removes the row.
    					mDialog = DialogUtils.show(mModelActivity, "删除该条帖子?", new View.OnClickListener() {
    						@Override
    						public void onClick(View v) {
    							mDialog.dismiss();
    							mDelTopicDataHolder = data;
    							mTopicRequest.deleteTopic(
    									mModelActivity, 
    									mModelActivity.mLoginKey, 
    									data.mTopic.topicId, 
    									mTopicDeleteResponseHandler);
    						}
    					});
    				}
    			});
            	
            }
    }
    
    private void showFlowLayout(Topic topic,FlowLayout flowLayout) {
    	// Missing sizes are marked by zero or negative values and fall back to 330, which also
    	// keeps the single-image ratios below from dividing by zero.
    	final List<String> data = topic.img2;
    	final int width;
    	if (topic.width > 0) {
			width = topic.width;
		} else {
			width = 330;
		}
    	final int height;
    	if (topic.height > 0) {
			height = topic.height;
		} else {
			height = 330;
		}
    	final int size = ListUtils.getSize(data);
    	final int imagesPerRow;
    	// Four images are laid out two per row as a 2 x 2 grid; any other count uses three per
    	// row.
    	if(size == 4){
    		imagesPerRow = 2;
    	}else{
    		imagesPerRow = 3;
    	}
        if (size > 0) {
        	flowLayout.setVisibility(View.VISIBLE);
        	flowLayout.removeAllViews();
            for (int i = 0; i < size; i++) {
            	FlowLayout.LayoutParams lp = null;
            	// With several images each cell is an 80 dp square; only a lone image is sized
            	// from the topic's width and height.
            	if (size != 1) {
            		lp = new FlowLayout.LayoutParams(DisplayUtils.dpToPxInt(mModelActivity, 80), DisplayUtils.dpToPxInt(mModelActivity, 80));
				} else {
					// A small lone image (both sides under 330) is shown at half its size in dp,
					// so 200 x 100 becomes 100 x 50 dp. Otherwise the longer side becomes 165 dp
					// and the other is scaled with integer division: 660 x 330 gives 165 x 82 dp.
					if(width < 330 && height<330){
						lp = new FlowLayout.LayoutParams(DisplayUtils.dpToPxInt(mModelActivity, width/2), DisplayUtils.dpToPxInt(mModelActivity, height/2));
					}else{
						if (width == height) {
							lp = new FlowLayout.LayoutParams(DisplayUtils.dpToPxInt(mModelActivity, 165), DisplayUtils.dpToPxInt(mModelActivity, 165));
						}
						if (width > height) {
							lp = new FlowLayout.LayoutParams(DisplayUtils.dpToPxInt(mModelActivity, 165), DisplayUtils.dpToPxInt(mModelActivity, 165*height/width));
						}
						if (width < height) {
							lp = new FlowLayout.LayoutParams(DisplayUtils.dpToPxInt(mModelActivity, 165*width/height), DisplayUtils.dpToPxInt(mModelActivity, 165));
						}
					}
				}
            	// Top and right margins of 5 dp space the cells; no margin is set on the left or
            	// bottom.
            	lp.setMargins(0, DisplayUtils.dpToPxInt(mModelActivity, 5), DisplayUtils.dpToPxInt(mModelActivity, 5), 0);
            	View view = mModelActivity.getLayoutInflater().inflate(R.layout.layout_error_img, null);
            	ImageView imageBg = (ImageView) view.findViewById(R.id.image_item_bg);
            	ImageView imageview = (ImageView) view.findViewById(R.id.image_item);
            	// The background shown behind the image is sized to the layout: small for grids,
            	// big for a lone image.
            	if (size > 1) {
            		imageBg.setImageResource(R.drawable.ic_error_small);
				}else{
					imageBg.setImageResource(R.drawable.ic_error_big);
				}
            	
            	view.setLayoutParams(lp);
				flowLayout.addView(view);
            	// The tag records the topic and this image's index and URL, which
            	// mImageClickListener reads to open the photo viewer.
            	final SimpleTopicImageItem imageItem = new SimpleTopicImageItem(topic);
    			imageItem.item.index = i;
    			imageItem.item.url = topic.img2.get(i);
    			imageview.setTag(imageItem);
    			mModelActivity.displayImageEmpty(imageview, topic.img2.get(i));
    			imageview.setOnClickListener(mImageClickListener);
    			
            	// The first image and every imagesPerRow-th image after it start a new row in the
            	// flow layout.
            	if(i % imagesPerRow==0){
            		lp.newLine = true;
            	}else{
            		lp.newLine = false;
            	}
            }
		}else{
			flowLayout.setVisibility(View.GONE);
		}
    }
    
    /**
     * Tag object for one grid image: the topic it belongs to, plus a SimpleAlbum carrying the
     * image's index and URL.
     */
    public class SimpleTopicImageItem{
        public SimpleAlbum item = new SimpleAlbum();
        public Topic topic;
        public SimpleTopicImageItem(Topic t){
            topic = t;
        }
    }
    
    /**
	 * 点赞，我的帖子，通过id进行刷新帖子
	 */
	@Override
	public void setPress(CountEvent event){
        // Type 1 updates the like count and state of the first row with the event's topic id,
        // unless favcount is -1. The adapter is refreshed either way, even when no row matches.
        if(event.type == 1){
            long id = event.id;
            int favcount = event.favcount;
            int issupport = event.isSupport;
            final int size = ListUtils.getSize(mDataList);
            for (int i = 0; i < size; i++) {
                DataHolder dataHolder = mDataList.get(i);
                if (dataHolder.mTopic != null && dataHolder.mTopic.topicId == id) {
                    if(favcount != -1){
                        dataHolder.mTopic.favorCount = favcount;
                        dataHolder.mTopic.isSupport = issupport;
                    }
                    break;
                }
            }
            mAdapter.notifyDataSetChanged();
        } else if (event.type == 3) {
            // Types 3 and 4 both force a full refresh by setting mPullDownUp before requesting, so
            // the list is rebuilt from the top.
            mPullDownUp = true;
            update();
        }else if (event.type == 4) {
            mPullDownUp = true;
            update();
        } else {
            // Any other event type is only logged.
            Log.d(TAG, "event.type:" + event.type);
        }
        
    }
    
}
