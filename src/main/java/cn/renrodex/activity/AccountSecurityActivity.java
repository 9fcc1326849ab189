/*
 * Shows an account-security list with a password-change entry followed by a spacer row. The rows
 * are DataHolder objects in mDataList, an anonymous SampleAdapter chooses a layout by row type,
 * and a tagged ViewHolder inflates and binds each view. Picking the entry starts ModifyActivity
 * for a result; a successful result closes this screen and reports success to its own caller.
 * initView must come before initModel, which notifies the adapter that initView creates.
 */
package cn.renrodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelPaneActivity;
import cn.renrodex.widget.SampleAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class AccountSecurityActivity extends ModelPaneActivity {

	@SuppressWarnings("unused")
	private static final String TAG = AccountSecurityActivity.class.getSimpleName();
	
	
	private PullToRefreshListView mPullRefreshListView;
    private ListView mActualListView;
    
    /**
     * Request code that links the ModifyActivity launch to its result in onActivityResult.
     */
    private final int ACCOUNTSECURITY = 10003;
    
    private final ArrayList<DataHolder> mDataList = new ArrayList<DataHolder>();
    private SampleAdapter<DataHolder> mAdapter;
    
    /**
     * Type-2 spacer row. It has no text, so the click check and handleView both skip it.
     */
    private final DataHolder mDividerDataHolder2 = new DataHolder(2);
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_security);
		initTitle();
		initView();
		initModel();
	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only RESULT_OK for request 10003 acts: this screen sets RESULT_OK and finishes, passing
    	// the success one level up. Any other result leaves the screen open.
    	switch (resultCode) {
		case RESULT_OK:
			if (requestCode == ACCOUNTSECURITY) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		default:
			break;
		}
    }
	
	public void initTitle()
	{
		TextView title = (TextView)findViewById(R.id.title_text);
		title.setText(R.string.mt_account_security);
		//隐藏右侧区域
		findViewById(R.id.right_layout).setVisibility(View.GONE);
	}
	
	private void initView()
	{
		mAdapter = new SampleAdapter<DataHolder>(this, 0, mDataList) {

			@Override
			public int getViewTypeCount() {
				// Covers types 0 to 2; every mType must stay below this count for view recycling.
				return 3;
			}
			
			@Override
			public int getItemViewType(int position) {
				return getItem(position).mType;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				int type = getItemViewType(position);
				ViewHolder viewHolder;
				// A new view gets a holder for its type through setTag. A recycled view returns
				// its holder from getTag, matched by type through getItemViewType.
				if (convertView == null) {
					viewHolder = new ViewHolder(type);
					convertView = viewHolder.mConvertView;
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                viewHolder.handleView(position, convertView, parent);
                return convertView;
			}
		};
		
		initPullRefreshListView();
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullRefreshListView.setOnItemClickListener(mItemClickListener);
		mActualListView.setAdapter(mAdapter);
	}
	
	private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Treats position as one past the data index: position 1 maps to mDataList[0], the
			// password row.
			DataHolder holder = mDataList.get(position - 1);
			String text = holder.mText;
			// Calling equals on the literal lets the spacer's null text fall through without a
			// null check.
			if ("修改密码".equals(text)) {
				
				statistics(AccountSecurityActivity.this,"clickmodifypassword");
				
				Intent intent = new Intent(AccountSecurityActivity.this,ModifyActivity.class);
				startActivityForResult(intent,ACCOUNTSECURITY);
			}
			
		}
	};
	
	/**
	 * Row model: mType 0 is a titled divider, 1 is an item with arrow and divider toggles, and 2
	 * is a spacer.
	 */
	class DataHolder {
		String mText;
		int mType;
		boolean mArrow = true;
		int mFlag;
		boolean mDivider;
		
		public DataHolder(int type) {
			mType = type;
			mDivider = true;
		}
	}
	
	class ViewHolder {
		View mConvertView;
		
		TextView mTitle;
		ImageView mArrow;
		View mDivider;
		
		public ViewHolder(int viewType) {
			// Every type the adapter reports needs a case that assigns mConvertView before setTag.
			switch (viewType) {
			case 0:
				createListDivider();
				break;
			case 1:
				createListItem();
				break;
			case 2:
				createListDivider2();
				break;
			}
			mConvertView.setTag(this);
		}
		
		/**
		 * 创建列表的空行
		 */
		private void createListDivider() {
			LayoutInflater inflater = getLayoutInflater();
			AbsListView.LayoutParams params = 
					new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView = inflater.inflate(R.layout.layout_settings_divider, null);
			mConvertView.setLayoutParams(params);
			
			mTitle = (TextView) mConvertView.findViewById(R.id.title_text);
		}
		
		/**
		 * 创建列表的空行
		 */
		private void createListDivider2() {
			LayoutInflater inflater = getLayoutInflater();
			AbsListView.LayoutParams params = 
					new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView = inflater.inflate(R.layout.layout_list_divider_one, null);
			
			mConvertView.setLayoutParams(params);
			mConvertView.setTag(this);
		}
		
		private void createListItem() {
			LayoutInflater inflater = getLayoutInflater();
			
			AbsListView.LayoutParams params = 
					new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView = inflater.inflate(R.layout.layout_settings_item, null);
			mConvertView.setLayoutParams(params);
			
			mArrow = (ImageView) mConvertView.findViewById(R.id.arrow_text);
			mTitle = (TextView) mConvertView.findViewById(R.id.title_text);
			mDivider = (View) mConvertView.findViewById(R.id.divider);
		}
		
		
		private void handleListItem(DataHolder holder) {
			mTitle.setText(holder.mText);
			
			// Both toggles are reapplied on each bind, so a recycled view drops the previous row's
			// visibility.
			mArrow.setVisibility(holder.mArrow ? View.VISIBLE : View.GONE);
			mDivider.setVisibility(holder.mDivider ? View.VISIBLE : View.GONE);
		}
		
		private void handleListDivider(DataHolder holder) {
			mTitle.setText(holder.mText);
		}
		
		public void handleView(int position, View convertView, ViewGroup parent) {
			DataHolder holder = mDataList.get(position);
			// Type 2 has no case, so spacer rows are left as inflated.
			switch (holder.mType) {
			case 0:
				handleListDivider(holder);
				break;
			case 1:
				handleListItem(holder);
				break;
			}
		}
	}
	
	/**
	 * Sets mActualListView, which initView uses right afterwards for setAdapter.
	 */
	public PullToRefreshListView initPullRefreshListView() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);
        
        mActualListView = mPullRefreshListView.getRefreshableView();
        
        return mPullRefreshListView;
    }
	
	private void initModel()
	{		
		DataHolder holder01 = new DataHolder(1);
		holder01.mText = "修改密码";
		// The only item hides its bottom divider, and the spacer row follows it.
		holder01.mDivider = false;
		mDataList.add(holder01);
		mDataList.add(mDividerDataHolder2);
		
		// Needed because the rows are added after setAdapter ran in initView.
		mAdapter.notifyDataSetChanged();

	}
	
}
