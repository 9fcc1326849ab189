/*
 * Drives a pull-to-refresh list of topics: it requests pages through TopicRequest, parses the JSON
 * according to the list type, fills a SimpleArrayAdapter and binds each row's text, tag label,
 * action buttons and image grid. initRequest must run before initList and before any request,
 * because it sets mTopicListType, which initList reads to pick the layout, and it creates every
 * response handler. mSelectTopic is shared state: click paths set it, and the handlers read it
 * when the response arrives. mPullDownOrUp decides whether the next page replaces the rows or is
 * appended, and which cursor is sent.
 */
package cn.renrodex.api.topic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.CommentListActivity;
import cn.renrodex.activity.PhotoActivity;
import cn.renrodex.activity.TagTopicActivity;
import cn.renrodex.activity.TopicActivity;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.activity.event.CollectEvent;
import cn.renrodex.api.BaseManager;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.album.model.Photos;
import cn.renrodex.api.dynamic.model.SimpleAlbum;
import cn.renrodex.api.topic.model.TagTopicList;
import cn.renrodex.api.topic.model.Topic;
import cn.renrodex.api.topic.response.TagTopicResponse;
import cn.renrodex.api.topic.response.TopicListResponse;
import cn.renrodex.api.topic.response.TopicModelResponse;
import cn.renrodex.api.topic.response.TopicResponse;
import cn.renrodex.api.user.model.Member;
import cn.renrodex.util.DisplayUtils;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.util.ToastUtils;
import cn.renrodex.widget.SimpleArrayAdapter;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class TopicManager extends BaseManager 
{
	/**
	 * Pairs a topic with one of its images. It is stored as an image view's tag, so a click can
	 * open the topic's whole image list at that image's position.
	 */
	public class SimpleTopicImageItem
	{
		/**
		 * handleImagesLayout fills in index and url after construction.
		 */
		public SimpleAlbum item = new SimpleAlbum();
		public Topic topic;
		
		public SimpleTopicImageItem(Topic _topic)
		{
			topic = _topic;
		}
	}
	/**
	 * Number of topics requested per page.
	 */
	private static final int PAGE_SIZE = 10;
	/**
	 * Request code sent when the topic detail screen is started for a result.
	 */
	private static final int REQUESTCODE_FAV_TOPIC = 1000;
	
	private final TopicRequest mTopicRequest = new TopicRequest();
	/**
	 * Holds a list view for most list types and a scroll view for type 4. initList casts it to
	 * match.
	 */
	private PullToRefreshBase   mPullToRefreshView;
	private SimpleArrayAdapter<Topic> mTopicAdapter;
	private AsyncHttpResponseHandler mSupportHandler;
	private AsyncHttpResponseHandler mGetTopicListHandler;
	private AsyncHttpResponseHandler mDeleteTopicHandler;
	private AsyncHttpResponseHandler mGetTopicHandler;
	/**
	 * Set by each click path before a request goes out. The support and delete handlers act on
	 * whichever topic was selected last.
	 */
	private Topic mSelectTopic;
	private View mEmptyView;
	/**
	 * Holds the detail view while getTopic is in flight, so mGetTopicHandler knows where to
	 * render.
	 */
	private View mTopicItemView; 
	private PullToRefreshListView mPullToRefreshListView;
	private PullToRefreshScrollView mPullToRefreshScrollView;
	
	/**
	 * Sends the topic's full image list plus the clicked index, so the photo screen opens on that
	 * image.
	 */
	private final View.OnClickListener mImageClickListener = new View.OnClickListener() 
	{
		@Override  
		public void onClick(View v)  
		{
			Intent intent = new Intent(mActivity, PhotoActivity.class);
			SimpleTopicImageItem item = (SimpleTopicImageItem)v.getTag();
			Photos photos = new Photos();
			photos.photos = item.topic.imgList;
			intent.putExtra("photos", photos);
			intent.putExtra("index", item.item.index);
			mActivity.startActivity(intent);
		}  
    };
	/**
	 * Dispatches on view id. handleClckItem stores the row's Topic in each button's tag.
	 */
	private final View.OnClickListener  mButtonsClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			switch (v.getId())
			{
			case R.id.delete_text:
				mSelectTopic = (Topic)v.getTag();
				// Deletion waits for the confirm button. deleteTopic reads mSelectTopic at that
				// moment, not when the dialog opened.
				new AlertDialog.Builder(mActivity)
				.setMessage("确定删除该条帖子？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteTopic(mSelectTopic);
					}
				})
				.setNegativeButton("取消", null).show();
				break;
			case R.id.comment_count_text:
				mSelectTopic = (Topic)v.getTag();
			    handleCommentListClick(mSelectTopic.topicId);
				break;
			case R.id.like_count_text:
				mSelectTopic = (Topic)v.getTag();
				supportTopic(mSelectTopic);
				break;
			}
		}
	};
	
	private final View.OnClickListener mTopicTextClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		    final Topic item = (Topic)v.getTag();
			Intent intent = new Intent(mActivity, TagTopicActivity.class);
			intent.putExtra("tagId", item.tagId);
			intent.putExtra("tagName", item.tagName);
			mActivity.startActivity(intent);
		}
	};
	
	/**
	 * Adapter positions come in offset by one. The scroll layout tags its rows with i + 1, so the
	 * same subtraction maps both layouts back to the adapter index.
	 */
	private final AdapterView.OnItemClickListener mTopiCItemClickListener = new AdapterView.OnItemClickListener() 
	{
	   @Override
	   public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	   {
		   mSelectTopic = mTopicAdapter.getItem(position - 1);
		   // Type 4 lists are fetched for one tag, so rows get the page's tag id and name before
		   // they are opened.
		   if (mTopicListType == 4)
		   {
			   mSelectTopic.tagId = mTagId;
			   mSelectTopic.tagName = mTagName;
		   }
		   handleTopicClick();
	   }
	};
	/**
	 * Used only in the scroll layout, where no AdapterView exists. The position comes from the
	 * row's tag and the parent is passed as null.
	 */
	private final View.OnClickListener mItemViewClickListener = new View.OnClickListener()
    {
		@Override
		public void onClick(View v) {
			final int position = (Integer)v.getTag();
			mTopiCItemClickListener.onItemClick(null, v, position, 0);
		}
    };
    /**
     * true means reload from the start; false means fetch the page after the last loaded row.
     */
    private boolean mPullDownOrUp = true;
    /**
     * Caller-given type, 0 to 4. It selects the endpoint, the response class, the layout and
     * whether the delete button shows.
     */
    private int mTopicListType = 0;
    private long mTagId;
    private String mTagName;
	public TopicManager(ModelActivity activity) 
	{
		super(activity);
	}
	/**
	 * Stores the list type and tag, builds the four response handlers that close over this
	 * manager, and returns the shared request object.
	 */
	public TopicRequest initRequest(int topicListType, long tagId, String tagName)
	{
		mTopicListType = topicListType;
		mTagId = tagId;
		mTagName = tagName;
		mSupportHandler = new BaseResponseHandler(mActivity)
		{
			
			@Override
			public void onSuccess(String response) 
			{
				mSelectTopic.favorCount ++;
				// Flips the local flag to the value supportTopic sent, then redraws so the like
				// icon and enabled state follow it.
				mSelectTopic.isSupport = mSelectTopic.isSupport == 1 ? 0 : 1;
				mTopicAdapter.notifyDataSetChanged();
			}};
			
		mGetTopicListHandler = new  BaseResponseHandler(mActivity) 
		{

			@Override
			public void onSuccess(String response) 
			{
				// Each type has its own response shape. Type 0 also carries member data and type 4
				// carries tag data, both passed to the hooks. A type outside 0–4 leaves topicList
				// null.
				List<Topic> topicList = null;
				if(mTopicListType == 0)
				{
				    TopicListResponse res = GsonUtils.fromJson(response,TopicListResponse.class);
				    topicList = res.data.topicList;
				    updateMemberContent(res.data.member);
				}
				else if(mTopicListType == 1 || mTopicListType == 3)
				{
					TopicResponse res = GsonUtils.fromJson(response, TopicResponse.class);
					topicList = res.data;
				}
				else if(mTopicListType == 2)
				{
					TopicResponse res = GsonUtils.fromJson(response, TopicResponse.class);
					topicList = res.data;
				}
				else if(mTopicListType == 4)
				{
						TagTopicResponse res = GsonUtils.fromJson(response, TagTopicResponse.class);
						topicList = res.data.list;
						updateTagContent(res.data);
				}
				updateContent(topicList);
				// Runs after every successful load. The empty text sits in the list's empty view,
				// which the list shows only when the adapter has no rows.
				onNullData();
			}
			
			@Override
			public void onNullData()
			{
				super.onNullData();
				// the tag topic list has no empty view
				if(mEmptyView != null)
					mEmptyView.findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs on success and on failure, so the refresh indicator always stops.
				mPullToRefreshView.onRefreshComplete();
			}};
		mDeleteTopicHandler = new  BaseResponseHandler(mActivity) 
		{

			@Override
			public void onSuccess(String response) 
			{
				// Removes the topic picked for deletion from the adapter, which updates the rows.
				mTopicAdapter.remove(mSelectTopic);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				// Sends transport failures through the base handling, then to the same toast used
				// for coded failures.
				super.onFailure(statusCode, headers, responseBody, error);
				onFailure(0);
			}

			@Override
			public void onFailure(int code)
			{
				ToastUtils.show(mActivity, "删除失败，请重试");
			}};
		mGetTopicHandler = new  BaseResponseHandler(mActivity) 
		{

			@Override
			public void onSuccess(String response) 
			{
				// Renders into the view that handleTopicDetail saved before the fetch.
				TopicModelResponse res = GsonUtils.fromJson(response, TopicModelResponse.class);
				handleTopicDetail(mTopicItemView,res.data);
			}};
			
		return mTopicRequest;
	}
	
	/**
	 * Both pull directions are enabled: pulling down reloads and pulling up loads more. For type 4
	 * the layout must contain a scroll view with a LinearLayout pull_list; for other types it must
	 * contain a list view, or the casts fail.
	 */
	public PullToRefreshBase initList(LayoutInflater inflater, View contentView)
	{
		mPullToRefreshView = (PullToRefreshBase)contentView.findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnRefreshListener(new  PullToRefreshBase.OnRefreshListener2<ListView>() 
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pull(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pull(false);
			}
		});
		mPullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
		if(mTopicListType == 4)
		{
			final LinearLayout pullList = (LinearLayout)contentView.findViewById(R.id.pull_list);
			final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				    LinearLayout.LayoutParams.MATCH_PARENT, 
				    LinearLayout.LayoutParams.WRAP_CONTENT);
			mPullToRefreshScrollView = (PullToRefreshScrollView)mPullToRefreshView;
			// A scroll view has no adapter binding, so notifyDataSetChanged is overridden to
			// rebuild every row into pull_list. Each change inflates all rows anew, because
			// getView gets no view to reuse.
			mTopicAdapter = new SimpleArrayAdapter<Topic>(mActivity, R.layout.layout_list_topic_item)
			{

				@Override
				public void handleItem(int position, View convertView,ViewGroup parent, Topic item) 
				{
					handleTopicItem(position, convertView, parent,item);
				}
				
				@Override
				public void notifyDataSetChanged() 
				{
					pullList.removeAllViews();
					List<Topic> topics = getData(); 
					int size = ListUtils.getSize(topics);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						    LinearLayout.LayoutParams.MATCH_PARENT, 
						    LinearLayout.LayoutParams.WRAP_CONTENT);
					// Gives each row a 10dp top gap.
					lp.setMargins(0, (int)DisplayUtils.dpToPx(mActivity,10), 0, 0);
					for (int i = 0; i < size;i++)
					{
						View view = getView(i, null, null);
						// Tags rows from 1 to match the list view's offset that
						// mTopiCItemClickListener subtracts.
						view.setTag(i + 1);
						view.setOnClickListener(mItemViewClickListener);
						pullList.addView(view, lp);
					}
				}};
		}
		else
		{
			mTopicAdapter = new SimpleArrayAdapter<Topic>(mActivity, R.layout.layout_list_topic_item)
			{

				@Override
				public void handleItem(int position, View convertView,ViewGroup parent, Topic item) 
				{
					handleTopicItem(position, convertView, parent,item);
				}};
			// Inflated without a parent because the list view takes it as its empty view.
			mEmptyView = inflater.inflate(R.layout.layout_empty, null,false);
			mPullToRefreshListView = ((PullToRefreshListView)mPullToRefreshView);
			mPullToRefreshListView.setEmptyView(mEmptyView);
			mPullToRefreshListView.setAdapter(mTopicAdapter);
			mPullToRefreshListView.setOnItemClickListener(mTopiCItemClickListener);
		}
		return mPullToRefreshView;
	}
	
	public void updateAdapter()
	{
		mTopicAdapter.notifyDataSetChanged();
	}
	// 刷新帖子列表
    public void updateTopicList()
	{
		// Cursor choice. Pulling down gives pos 0 and sortTime 0, the first page. Pulling up with
		// 10 rows gives pos 10, so row 9's sortTime is sent. Pulling up on an empty adapter also
		// sends 0.
		int pos = mPullDownOrUp ? 0 : mTopicAdapter.getCount();
		long sortTime = (pos == 0) ? 0 : mTopicAdapter.getItem(pos - 1).sortTime;
		if(mTopicListType == 0)
		{
			mTopicRequest.getPtopicList(mActivity, mActivity.mRenrodexId, mActivity.mLoginKey, sortTime, PAGE_SIZE, mGetTopicListHandler);
		}
		else if(mTopicListType == 1)
		{
			// The collected list pages by the last row's collectId instead of its sortTime.
			long collectId = pos == 0 ? 0 : mTopicAdapter.getItem(pos - 1).collectId;
			mTopicRequest.getCollectTopicList(mActivity, mActivity.mRenrodexId, mActivity.mLoginKey, collectId, PAGE_SIZE, mGetTopicListHandler);
		}
		else if(mTopicListType == 3)
		{
			mTopicRequest.queryTopics(mActivity, mActivity.mRenrodexId, mActivity.mLoginKey, sortTime, PAGE_SIZE, mGetTopicListHandler);
		}
		else if(mTopicListType == 2)
		{
			mTopicRequest.getTopicByMid(mActivity, mActivity.mRenrodexId, mActivity.mLoginKey, sortTime, PAGE_SIZE, mGetTopicListHandler);
		}
		else if(mTopicListType == 4)
		{
			// The tag list is keyed by mTagId and sends no user id.
			mTopicRequest.getTagTopic(mActivity, mActivity.mLoginKey, mTagId, sortTime, PAGE_SIZE, mGetTopicListHandler);
		}
	}
    public void getTopic(long topicId)
	{
		mTopicRequest.getTopic(mActivity, mActivity.mLoginKey, topicId, mGetTopicHandler);
	}
	public void supportTopic(Topic item)
	{
		// Sends the opposite of the current state. For example, isSupport 1 sends 0, and
		// mSupportHandler flips the flag to match once the request succeeds.
		int support = item.isSupport == 1 ? 0 : 1;
		mTopicRequest.supportTopic(mActivity, mActivity.mLoginKey, mActivity.mRenrodexId, item.topicId, 1, support, mSupportHandler);
	}
	private void deleteTopic(Topic item)
	{
		mTopicRequest.deleteTopic(mActivity, mActivity.mLoginKey, item.topicId, mDeleteTopicHandler);
	}
	public void updateContent(List<Topic> topicList) 
	{
		// Pulling down clears the rows first; pulling up appends the new page after the loaded
		// rows.
		if(mPullDownOrUp)
		   mTopicAdapter.clear();
		mTopicAdapter.addAll(topicList);
	}
	public void updateMemberContent(Member member) 
	{
	}
	
	public void updateTagContent(TagTopicList tagTopicList)
	{
	}
	public void updateTopic(Topic topic)
	{
		
	}
	/**
	 * Detail rendering allows up to 1000 content lines, hides the top mark, shows every image row
	 * and binds no action buttons.
	 */
	public void handleTopicDetail(View topicItem,Topic topic)
	{
		mSelectTopic = topic;

		updateTopic(topic);
		handleTextItem(0, topicItem, null, topic,1000,false);
		handleTopicTextItem(0,topicItem,null,topic);
		handleImagesLayout(topicItem,topic,false);
	}
	/**
	 * With no topic at hand it fetches by id, and mGetTopicHandler renders once the response
	 * arrives.
	 */
	public void handleTopicDetail(View topicItem,Topic topic,long topicId)
	{
		if(topic != null)
		{
			handleTopicDetail(topicItem,topic);
		}
		else
		{
			mTopicItemView = topicItem;
			getTopic(topicId);
		}
	}
	/**
	 * List rows cap content at three lines, allow the top mark, bind the action buttons and show
	 * only the first image row.
	 */
	public void handleTopicItem(int position, View convertView,ViewGroup parent, Topic item)
	{
		View topicLayout = convertView.findViewById(R.id.topic_layout);
		topicLayout.setBackgroundResource(R.drawable.mt_topic_bg);
		handleTextItem(position, convertView, parent, item,3,true);
		handleTopicTextItem(position, convertView, parent, item);
		handleClckItem(position, convertView, parent, item);
		handleImagesLayout(convertView,item,true);
	}
	public void pull(boolean pullDownOrUp)
	{
		mPullDownOrUp = pullDownOrUp;
	    updateTopicList();
	}
	public void handleTopicClick()
	{
		
		HashMap<String,String> value = new HashMap<String, String>();
		value.put("maitianid", String.valueOf(mActivity.mRenrodexId));
		MobclickAgent.onEvent(mActivity,"clickviewpost", value);
		
		Intent topicIntent = new Intent(mActivity, TopicActivity.class);		
		topicIntent.putExtra("topic",mSelectTopic);
		mActivity.startActivityForResult(topicIntent,REQUESTCODE_FAV_TOPIC);
	}
	public void handleCommentListClick(long topicId)
	{
			HashMap<String,String> value = new HashMap<String, String>();
			value.put("maitianid", String.valueOf(mActivity.mRenrodexId));
			MobclickAgent.onEvent(mActivity, "clickcommentlist", value);
			Intent intent = new Intent(mActivity, CommentListActivity.class);
			intent.putExtra("topicid", topicId);
			mActivity.startActivity(intent);
	}
	private void handleClckItem(int position, View convertView,ViewGroup parent, Topic item)
	{
		View clickLayout = convertView.findViewById(R.id.click_layout);
		final TextView commentCountText = (TextView)clickLayout.findViewById(R.id.comment_count_text);
		final TextView likeCountText = (TextView)clickLayout.findViewById(R.id.like_count_text);
		final ImageView deleteText = (ImageView)clickLayout.findViewById(R.id.delete_text);
		clickLayout.setVisibility(View.VISIBLE);
		// Counts are formatted as plain integers.
		commentCountText.setText(String.format("%1$d", item.replyCount));
		likeCountText.setText(String.format("%1$d",item.favorCount));
		// Liking is disabled once the topic is supported, and the icon shows the pressed image.
		likeCountText.setEnabled(item.isSupport != 1);
		// Delete is shown only for list type 0.
		deleteText.setVisibility(mTopicListType == 0 ? View.VISIBLE : View.GONE);
		deleteText.setTag(item);
		deleteText.setOnClickListener(mButtonsClickListener);
		likeCountText.setTag(item);
		likeCountText.setOnClickListener(mButtonsClickListener);
		likeCountText.setCompoundDrawablesWithIntrinsicBounds(item.isSupport == 1 ? R.drawable.mt_like_count_pressed : R.drawable.mt_like_count_normal, 0, 0, 0);
		commentCountText.setTag(item);
		commentCountText.setOnClickListener(mButtonsClickListener);
	}
	private void handleTopicTextItem(int position, View convertView,ViewGroup parent, Topic item)
	{
		final TextView topicText = (TextView)convertView.findViewById(R.id.topic_text);
		// A topic with its own tag shows it as a clickable label that opens that tag's list. On
		// the type 4 page, untagged topics show the page's tag with a different background and no
		// new click listener.
		if(item.tagId > 0)
		{
		  topicText.setVisibility(View.VISIBLE);
		  topicText.setText("# "+item.tagName);
		  topicText.setTag(item);
		  topicText.setOnClickListener(mTopicTextClickListener);
		}
		else
		{
		   if(mTopicListType == 4)
		    {
		    	 topicText.setVisibility(View.VISIBLE);
				 topicText.setText("# "+mTagName);
				 topicText.setBackgroundResource(R.drawable.mt_button_normal);
		     }
			else
				topicText.setVisibility(View.GONE);
		}
	}
	private void handleTextItem(int position, View convertView,ViewGroup parent, Topic item,int contentLines,boolean showTopMark)
	{
		final TextView titleText = (TextView)convertView.findViewById(R.id.title_text);
		final TextView text = (TextView)convertView.findViewById(R.id.text);
		final TextView topText = (TextView)convertView.findViewById(R.id.top_text);
		final ImageView roundIcon = (ImageView)convertView.findViewById(R.id.round_icon);
		final RelativeTimeTextView createTimeText = (RelativeTimeTextView)convertView.findViewById(R.id.create_time_text);
		final TextView contentText = (TextView)convertView.findViewById(R.id.content_text);
		// An empty createTime gives reference time 0. Otherwise it must be numeric, or
		// Long.parseLong throws NumberFormatException.
		createTimeText.setReferenceTime(TextUtils.isEmpty(item.createTime) ? 0 : Long.parseLong(item.createTime));
		contentText.setText(item.content);
		contentText.setMaxLines(contentLines);
		mActivity.displayImage(roundIcon, item.memberHeadImg);
		text.setText(item.memberNickname);
		titleText.setText(item.title);
		// The top mark shows only when the caller asks for it, outside the tag page, and when
		// ynTop is 1.
		topText.setVisibility(showTopMark && (mTopicListType != 4) && item.ynTop == 1? View.VISIBLE : View.GONE);
	}
	private void handleImagesLayout(View convertView, Topic item,boolean onlyFirstLine)
	{
		int count = ListUtils.getSize(item.imgList);
		
		
		// Expects up to three row layouts of three cells each, with the ImageView as each cell's
		// first child.
		LinearLayout imagesLayout = (LinearLayout)convertView.findViewById(R.id.images_items_layout);
		LinearLayout imageLayout = null;
		int i  = 0;
		//隐藏所有行
	    for (i = 0; i < 3; i++) 
	    {
	    	imageLayout = (LinearLayout)imagesLayout.getChildAt(i);
	    	imageLayout.setVisibility(View.GONE);
		}
	    
		if(count > 0)
		{
			// Rows needed, rounded up. For example, 4 images give (4 + 2) / 3 = 2 rows and 6
			// cells; cells 4 and 5 turn invisible. A list row always uses one row even when more
			// images exist.
			int lineCount  = onlyFirstLine ? 1 : (count+2) / 3;
			for (i = 0; i < lineCount * 3; i++) 
			{
				if(i % 3 == 0)
				{
				  imageLayout = (LinearLayout)imagesLayout.getChildAt(i/3);
				}
				imageLayout.setVisibility(View.VISIBLE);
				ViewGroup cell = (ViewGroup)imageLayout.getChildAt(i % 3);
				ImageView image = (ImageView)cell.getChildAt(0);
				if(i < count)
				{
					SimpleTopicImageItem simpleTopicItem = new SimpleTopicImageItem(item);
					simpleTopicItem.item.index  = i;
					simpleTopicItem.item.url  = item.imgList.get(i).imgUrl;
					image.setVisibility(View.VISIBLE);
					image.setTag(simpleTopicItem);
					image.setOnClickListener(mImageClickListener);
					mActivity.displayImage(image, simpleTopicItem.item.url);
				}
				else
				{
					// INVISIBLE keeps the empty cells' space, so the filled cells keep their grid
					// width.
					image.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	/**
	 * tObject must be a Long topic id. Only the first matching row gets its reply count raised and
	 * isCollect set to 1, then the rows redraw.
	 */
	public void addReplyCount(Object tObject)
	{
		long topicId = (Long)tObject;
		List<Topic> datas = mTopicAdapter.getData();
		int count = ListUtils.getSize(datas);
		for (int i = 0; i < count; i++)
		{
			Topic item = datas.get(i);
			if(item.topicId == topicId)
			{
				item.replyCount++;
				item.isCollect = 1;
				mTopicAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
	/**
	 * tObject must be a CollectEvent. Its type is copied into the matching topic's isCollect; no
	 * redraw is triggered here.
	 */
	public void handleEvent(Object tObject)
	{
		CollectEvent event = (CollectEvent)tObject;
		long topicId = event.sourceId;
		List<Topic> datas = mTopicAdapter.getData();
		int count = ListUtils.getSize(datas);
		for (int i = 0; i < count; i++)
		{
			Topic item = datas.get(i);
			if(item.topicId == topicId)
			{
				item.isCollect = event.type;
				break;
			}
		}
	}
}
