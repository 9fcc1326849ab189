/*
 * Shows a paged list of comments for one source id and type, and lets the user add or delete
 * comments. Loading goes through update(), which waits 500 ms and then asks TimeLineRequest for up
 * to 10 comments after a cursor. The list handler then parses the JSON reply into mDataList and
 * refreshes the adapter. mPullDownOrUp, inherited, chooses between a reload from the top and an
 * append, and every successful delete forces a reload. Leaving the screen by back runs a rotation
 * on the container's ITimeLineHandler instead of finishing.
 */
package cn.renrodex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.utils.CompactUtils;
import cn.renrodex.api.BaseResponseHandler;
import cn.renrodex.api.timeline.TimeLineRequest;
import cn.renrodex.api.topic.model.Comment;
import cn.renrodex.api.topic.response.CommentListResponse;
import cn.renrodex.rotate3danimation.ITimeLineHandler;
import cn.renrodex.util.GsonUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.util.ToastUtils;
import cn.renrodex.widget.SampleAdapter;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class BaseDeatilCommentActivity extends CommentsActivity implements View.OnClickListener
{
    private ImageView mBackBtn;
    private ImageView mBackHomeBtn;
    private ImageView mAddCommentBtn;
    /**
     * Read from the intent extras in onCreate; the back button and onBackPressed call it.
     */
    private ITimeLineHandler mTimeLineHandler;

    /**
     * Backing list shared by the adapter and the paging cursor; its last entry's commentId is the
     * next page's start.
     */
    private final ArrayList<DataHolder> mDataList = new ArrayList<DataHolder>();
    
    private AsyncHttpResponseHandler mCommentListHandler;
    private AsyncHttpResponseHandler mDeleteCommentHandler;
    /**
     * Holder of the comment being deleted, kept while its delete request runs.
     */
    private DataHolder mDelCommentDataHolder;

    private final TimeLineRequest mTimeLineRequest = new TimeLineRequest();
    
    private SampleAdapter<DataHolder> mAdapter;
    

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_comment);
        initViews();
        initRequest();
        update();

        // The extras must carry a serializable ITimeLineHandler under this key. It is read after
        // update() is called, but update's request only runs later.
        mTimeLineHandler =  (ITimeLineHandler) getIntent().getExtras().getSerializable("BaseDetailContainerActivity");
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads on any result code, including a cancelled add-comment screen.
        update();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.timeline_comment_back:
                // Hands control back to the container's rotation, with arguments 1, 0 and 90,
                // instead of closing this activity.
                mTimeLineHandler.applyRotation(1, 0, 90);
                break;
            case R.id.timeline_comment_back_home:
                finish();
                break;
            case R.id.timeline_add_comment:
                // Request code 0; onActivityResult reloads the list when AddCommentActivity
                // returns.
                startActivityForResult(new Intent(this,AddCommentActivity.class).putExtra("timeLineType", 1).putExtra("type", mType).putExtra("sourceid", mConcertId), 0);
                break;
        }

    }

    @Override
    public void onBackPressed()
    {
        // super is not called, so the system back key never finishes the activity here.
        mTimeLineHandler.applyRotation(1, 0, 90);
    }

    private void initRequest()
    {
        mCommentListHandler = new BaseResponseHandler(BaseDeatilCommentActivity.this)
        {
            @Override
            public void onSuccess(String content)
            {               
                update(GsonUtils.fromJson(content,CommentListResponse.class));
            }

            @Override
            public void onFinish()
            {
                super.onFinish();
                // Runs after success or failure alike, so the pull-to-refresh spinner always
                // stops.
                mPullRefreshListView.onRefreshComplete();               
            }

            @Override
            public void onFailure(int statusCode)
            {
                super.onFailure(statusCode);
                // Both failure overloads show an empty view chosen from the HTTP status code.
                CompactUtils.setEmptyView(BaseDeatilCommentActivity.this, mPullRefreshListView, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                super.onFailure(statusCode, headers, responseBody, error);
                CompactUtils.setEmptyView(BaseDeatilCommentActivity.this, mPullRefreshListView, statusCode);
            }
             
        };
        mDeleteCommentHandler = new BaseResponseHandler(BaseDeatilCommentActivity.this)
        {
            @Override
            public void onSuccess(String content)
            {
                // The removed comment is not taken out locally; the list is fetched again from
                // the top so the reload replaces the list.
                mPullDownOrUp = true;
                update();
            }
        };
    }

    public void initViews()
    {
        mBackBtn = (ImageView) findViewById(R.id.timeline_comment_back);
        mBackHomeBtn = (ImageView) findViewById(R.id.timeline_comment_back_home);
        mAddCommentBtn = (ImageView) findViewById(R.id.timeline_add_comment);
        mBackBtn.setOnClickListener(this);
        mBackHomeBtn.setOnClickListener(this);
        mAddCommentBtn.setOnClickListener(this);

        // Layout id 0 is passed because getView builds each row through ViewHolder.
        mAdapter = new SampleAdapter<DataHolder>(BaseDeatilCommentActivity.this,0,mDataList) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                ViewHolder viewHolder;
                // A new row is inflated only when there is no recycled view; recycled rows carry
                // their ViewHolder as the tag.
                if (convertView == null)
                {
                    viewHolder = new ViewHolder();
                    convertView = viewHolder.mConvertView;
                }
                else
                {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                viewHolder.handleView(position,convertView,parent);
                return convertView;
            }
            
        };
        
        initPullRefreshListView();
        
        mActualListView.setAdapter(mAdapter);
    }

    @Override
    public void update()
    {
        // The Handler binds to the looper of the calling thread, so the request starts from that
        // thread 500 ms later.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                int size = ListUtils.getSize(mDataList);
                // Picks the paging cursor. On a pull-up with 10 items whose last commentId is 42,
                // the request asks for comments after 42. On a pull-down, or with an empty list,
                // it sends 0 and loads from the start.
                long commentId = ((!mPullDownOrUp) && size > 0) ?  mDataList.get(size -1).mItem.commentId : 0;             
                mTimeLineRequest.findCommentList(BaseDeatilCommentActivity.this, mLoginKey, mConcertId,commentId,10, mType,mCommentListHandler);
            }
        }, 500);
    }

    @Override
    public void deleteComment(Object dataHolder)
    {
        super.deleteComment(dataHolder);
        mDelCommentDataHolder = (DataHolder)dataHolder;
        // Sends the delete by commentId; the list is changed only once mDeleteCommentHandler
        // reports success.
        mTimeLineRequest.delComment(BaseDeatilCommentActivity.this, mLoginKey, mDelCommentDataHolder.mItem.commentId, mType, mDeleteCommentHandler);

    }

    private void update(CommentListResponse commentListResponse)
    {          
        List<Comment> commentList = commentListResponse.data;
        update(commentList);
        // Called after mDataList is rebuilt so the ListView redraws the new rows.
        mAdapter.notifyDataSetChanged();
    }

    private void update(List<Comment> commentList)
    {
        Comment comment = null;
        int size = ListUtils.getSize(commentList);
        if(mPullDownOrUp)
        {
            // A pull-down drops all old rows, so the reply replaces the list instead of adding to
            // it.
            mDataList.clear();
        }
        // With 3 comments on a pull-down, mDataList ends as exactly 3 holders in reply order. On a
        // pull-up, new holders go after the existing ones.
        if(size > 0)
        {
            for (int i = 0; i < size; i++)
            {
                DataHolder dataHolder = new DataHolder();
                comment = commentList.get(i);
                dataHolder.mItem = comment;
                mDataList.add(dataHolder);
            }
        }else
        {
            // An empty page shows the toast and the empty view even on a pull-up, where earlier
            // rows stay in mDataList.
            ToastUtils.show(BaseDeatilCommentActivity.this, "\u6682\u65e0\u8bc4\u8bba");
            CompactUtils.setEmptyView(BaseDeatilCommentActivity.this, mPullRefreshListView, CompactUtils.NULL_COMMENT);
        }
        
    }

    /**
     * Wraps each Comment so rows and delete tags refer to a list entry rather than to the raw
     * model.
     */
    class DataHolder
    {
        Comment mItem;        
    }
   /**
    * Inflates one comment row, keeps its child views, and binds a DataHolder to them on each
    * getView.
    */
   class ViewHolder
    {
       View mConvertView;
       ImageView mHeaderIcon;
       TextView mNameText;
       TextView mContentText;
       RelativeTimeTextView mTimeText;
       TextView mPriaseBtn;
       TextView mCommentText;
       TextView mDeleteText;
       public ViewHolder()
       {
           creatComment();
           // Storing itself as the tag lets getView fetch this holder again when the row is
           // recycled.
           mConvertView.setTag(this);
       }
       
       private void creatComment()
       {
           LayoutInflater inflater = BaseDeatilCommentActivity.this.getLayoutInflater();
           // Fills the row's width and wraps its height, as AbsListView rows need.
           AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
           mConvertView = inflater.inflate(R.layout.layout_comment_item, null);
           mConvertView.setLayoutParams(params);
           mPriaseBtn = (TextView) mConvertView.findViewById(R.id.fav_text);
           // The praise and reply controls are hidden in this list; the reply button still gets a
           // label and listener.
           mPriaseBtn.setVisibility(View.GONE);
           mHeaderIcon = (ImageView)mConvertView.findViewById(R.id.header_icon);
           mHeaderIcon.setOnClickListener(mHeaderIconClickListener);
           mNameText = (TextView)mConvertView.findViewById(R.id.name_text);
           mContentText = ((TextView)mConvertView.findViewById(R.id.content_text));
           mContentText.setTextColor(Color.BLACK);
           mTimeText = (RelativeTimeTextView)mConvertView.findViewById(R.id.time_text);
           mDeleteText = (TextView)mConvertView.findViewById(R.id.delete_text);
           mDeleteText.setOnClickListener(mDeleteButtonClickListener); 
           mCommentText = (TextView)mConvertView.findViewById(R.id.comment_text);
           mCommentText.setText("\u56de\u590d");
           mCommentText.setOnClickListener(mReplyButtonClickListener);
           mCommentText.setVisibility(View.GONE);
       }
       
       private void handleComment(DataHolder dataHolder)
       {
           Comment item = dataHolder.mItem;
           if(item != null)
           {
               // The poster's memberId goes on the avatar as a Long for mHeaderIconClickListener
               // to read.
               mHeaderIcon.setTag(Long.valueOf(item.memberId));
               BaseDeatilCommentActivity.this.handleComment(mHeaderIcon,mTimeText, mNameText, mCommentText,mDeleteText,mContentText,item);
           }
           
           // These tags are set even when the item is null, so a reused row never keeps the
           // previous row's holder. The delete tag is a DataHolder, matching the cast in
           // deleteComment.
           mCommentText.setTag(dataHolder.mItem);
           mDeleteText.setTag(dataHolder);
       }
       public void handleView(int position,View convertView,ViewGroup parent)
       {
           // position indexes mDataList directly, so the adapter and this list must stay the same
           // list.
           DataHolder dataHolder = mDataList.get(position);
           handleComment(dataHolder);
       }
    }

}
