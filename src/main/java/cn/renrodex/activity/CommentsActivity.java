/*
 * Shared base for comment list screens: it reads the target ids from the launching intent, sets up
 * a list that can be pulled at either end, fills one row's views from a Comment, and asks before
 * deleting. Pull gestures and a confirmed delete both end in the empty update() and
 * deleteComment() hooks, so loading and deleting happen wherever those are overridden.
 * handleComment tags the reply view with its Comment, and the reply listener reads that tag back
 * when the view is tapped.
 */
package cn.renrodex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.api.topic.model.Comment;
import cn.renrodex.util.DialogUtils;
import cn.renrodex.util.TimeUtils;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class CommentsActivity extends ModelActivity {

	public PullToRefreshListView mPullRefreshListView;

	public ListView mActualListView;

	public long mId;

	public long mConcertId;

	public int mType;

	private Dialog mDialog;

	/**
	 * True after a pull-down and false after a pull-up; it is set before update() runs so update()
	 * can tell which end of the list was pulled.
	 */
	public boolean mPullDownOrUp = true;

	private final PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			mPullDownOrUp = true;
			update();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			mPullDownOrUp = false;
			update();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initIntent();
	}

	/**
	 * Needs a content view that holds R.id.pull_refresh_list. It turns on pulls at both ends,
	 * blocks scrolling while a refresh runs, and caches the inner ListView in mActualListView.
	 */
	public PullToRefreshListView initPullRefreshListView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);

		mPullRefreshListView.setOnRefreshListener(mRefreshListener);

		mActualListView = mPullRefreshListView.getRefreshableView();

		return mPullRefreshListView;
	}

	public void update() {

	}

	@Override
	public void onRightButtonClick(View view) {
		super.onRightButtonClick(view);
	}

	/**
	 * A missing "id" reads as 0. getExtras() returns null for an intent with no extras, so the two
	 * reads at the end need the launcher to pass extras.
	 */
	public void initIntent() {
		Object object;
		mId = getIntent().getLongExtra("id", 0);

		object = getIntent().getLongExtra("renrodexId", 0);

		// fall back to the current renrodex id when none was passed
		mRenrodexId = object != null && ((Long) object).longValue() != 0 ? ((Long) object)
				.longValue() : mRenrodexId;

		mConcertId = getIntent().getExtras().getLong("typeId");
		mType = getIntent().getExtras().getInt("type");
	}

	public final View.OnClickListener mReplyButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The tag is the Comment that handleComment set, so this listener only works on views
			// filled there.
			Comment comment = (Comment) view.getTag();
			Intent intent = new Intent(CommentsActivity.this,
					AddCommentActivity.class);
			intent.putExtra("type", mType);
			intent.putExtra("sourceid", mConcertId);
			intent.putExtra("quoteCommentId", comment.commentId);
			intent.putExtra("timeLineType", 1);
			// Uses request code 0; passing the quoted comment id makes the new comment a reply to
			// that comment.
			startActivityForResult(intent, 0);
		}
	};

	public final View.OnClickListener mDeleteButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The tag is captured before the dialog opens so the confirm click can hand the same
			// object to deleteComment.
			final Object dataHolder = view.getTag();

			mDialog = DialogUtils.show(CommentsActivity.this, "删除该条评论?",
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mDialog.dismiss();
							deleteComment(dataHolder);
						}
					});
		}
	};

	public void deleteComment(Object object) {

	}

	public void handleComment(ImageView mHeaderIcon,
			RelativeTimeTextView mTimeText, TextView mNameText,
			TextView mCommentText, TextView mDeleteText,
			TextView mContentText, Comment comment) {

		displayImage(mHeaderIcon, comment.user_headImg);
		// Long.parseLong throws NumberFormatException if user_id is not numeric, so a bad id stops
		// the whole row from being filled.
		mHeaderIcon.setTag(Long.parseLong(comment.user_id));

		mTimeText.setReferenceTime(TimeUtils.getMillis(comment.commentTime));

		mNameText.setText(comment.user_nick);

		// The current user's own comments show the delete control in place of reply.
		if (Long.parseLong(comment.user_id) == mUserCode) {
			mDeleteText.setVisibility(View.VISIBLE);
			mCommentText.setVisibility(View.GONE);
		} else {
			mDeleteText.setVisibility(View.GONE);
			mCommentText.setVisibility(View.VISIBLE);
		}

		// A reply is shown as 回复, then the name in blue, then ":" and the content. 我 replaces the
		// name when the quoted member is the current user.
		if (TextUtils.isEmpty(comment.quoteMemberName)) {
			mContentText.setText(comment.content);
		} else {
			mContentText.setText("回复");
			mContentText.append(blue(mUserCode == comment.quoteMemberId ? "我"
					: comment.quoteMemberName));
			mContentText.append(":");
			mContentText.append(comment.content);
		}

		mCommentText.setTag(comment);
	}

	/**
	 * htmlEncode escapes the name first, so characters such as < in it show as text and are not
	 * parsed as markup by Html.fromHtml.
	 */
	private Spanned blue(String string) {
		return Html
				.fromHtml("<font color=\"#349ddb\">" + TextUtils.htmlEncode(string) + "</font>");
	}
}
