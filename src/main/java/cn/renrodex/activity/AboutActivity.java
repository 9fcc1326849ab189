/*
 * Shows an about screen as a list that cannot be pulled to refresh. initModel fills mDataList with
 * DataHolder rows, the anonymous SampleAdapter picks a layout for each row type, and ViewHolder
 * inflates and binds each recycled row view. A click maps the list position back to mDataList and,
 * by the row's text, either opens a web page or starts an update check. onCreate must run initView
 * before initModel, because initModel notifies the adapter that initView creates.
 */
package cn.renrodex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import cn.renrodex.library.util.UMPlateManger;
import cn.renrodex.util.LogUtils;
import cn.renrodex.widget.SampleAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class AboutActivity extends ModelPaneActivity{

	@SuppressWarnings("unused")
	private static final String TAG = AboutActivity.class.getSimpleName();
	
	
	/**
	 * Reads versionName for this package from PackageManager. If the lookup throws, it logs the
	 * exception and returns null.
	 */
	private String getSimpleVersion() {
		String version = null;
		try {
			PackageManager manager = this.getPackageManager(); 
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0); 
			version = info.versionName; 
		} catch (Exception e) {
			LogUtils.logE(TAG, "getVersion", e);
		}
		return version;
	}

	private PullToRefreshListView mPullRefreshListView;
    private ListView mActualListView;
    
    /**
     * Rows in display order, shared by the adapter and the click listener.
     */
    private final ArrayList<DataHolder> mDataList = new ArrayList<DataHolder>();
    private SampleAdapter<DataHolder> mAdapter;
    
    /**
     * One type-3 holder is reused for both spacer rows. It carries no text, so binding and clicks
     * skip it.
     */
    private final DataHolder mDividerDataHolder2 = new DataHolder(3);
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initTitle();
		initView();
		initModel();
	}
	
	public void initTitle()
	{
		TextView title = (TextView)findViewById(R.id.title_text);
		title.setText(R.string.mt_about_us);
		//隐藏右侧区域
		findViewById(R.id.right_layout).setVisibility(View.GONE);
	}
	
	private void initView()
	{
		mAdapter = new SampleAdapter<DataHolder>(this, 0, mDataList) {

			@Override
			public int getViewTypeCount() {
				// Must be larger than every mType in use (0 to 3), because item view types have to
				// fall below this count for the list's recycling.
				return 4;
			}
			
			@Override
			public int getItemViewType(int position) {
				return getItem(position).mType;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				int type = getItemViewType(position);
				ViewHolder viewHolder;
				// A new ViewHolder inflates the layout for this type and tags itself on the view.
				// A recycled view already carries a holder of the same type, because
				// getItemViewType keeps the pools apart.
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
		// Dividers come from the spacer rows and the divider view inside each item, so the list's
		// own divider is zeroed.
		mActualListView.setDividerHeight(0);
		mActualListView.setAdapter(mAdapter);
	}
	
	private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			DataHolder holder = mDataList.get(position - 1);
			String text = holder.mText;
			// Spacer rows have no text, so clicking them does nothing. The header's text matches
			// no case and also falls through.
			if (text == null) {
				return;
			}
			// Rows are dispatched by their display text, so any label changed in initModel must be
			// changed here too.
			if (text.equals("版权说明")) {
				
				statistics(AboutActivity.this,"clickcopyrightstatement");
				
				Intent intent = new Intent(AboutActivity.this,WebActivity.class);
				intent.putExtra("title", text);
				intent.putExtra("url", "http://t.app.example/mobile/disclaimer.html");
				startActivity(intent);
			} else if(text.equals("服务协议")) {
				
				statistics(AboutActivity.this,"clickserviceagreement");
				
				Intent intent = new Intent(AboutActivity.this,WebActivity.class);
				intent.putExtra("title", text);
				intent.putExtra("url", "http://t.app.example/mobile/agreement.html");
				startActivity(intent);
			} else if(text.equals("检查新版本")) {
				
				statistics(AboutActivity.this,"clickupdate");
				
				UMPlateManger manager = new UMPlateManger();
				manager.checkUpdate(AboutActivity.this);
			}
			
		}
	};
	
	/**
	 * Model for one row: mType selects the layout (0 titled divider, 1 item, 2 header, 3 spacer).
	 * mArrow and mDivider toggle views on items only.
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
	
	@SuppressLint("InflateParams")
	class ViewHolder {
		View mConvertView;
		
		TextView mTitle;
		ImageView mArrow;
		View mDivider;
		
		public ViewHolder(int viewType) {
			// Each case assigns mConvertView, which setTag below needs, so a new row type needs a
			// case here.
			switch (viewType) {
			case 0:
				createListDivider();
				break;
			case 1:
				createListItem();
				break;
			case 2:
				createHeader();
				break;
			case 3:
				createListDivider2();
				break;
			}
			mConvertView.setTag(this);
		}
		
		/**
		 * 创建列表的头部
		 */
		private void createHeader() {
			LayoutInflater inflater = getLayoutInflater();
			AbsListView.LayoutParams params = 
					new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			mConvertView = inflater.inflate(R.layout.layout_about_header, null);
			mConvertView.setLayoutParams(params);
			
			mTitle = (TextView) mConvertView.findViewById(R.id.mt_current_version);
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
		
		private void handleHeader(DataHolder  holder) {
			mTitle.setText(holder.mText);
		}
		
		private void handleListItem(DataHolder  holder) {
			mTitle.setText(holder.mText);
			
			// Visibility is reset on every bind because a recycled view keeps the previous row's
			// state.
			mArrow.setVisibility(holder.mArrow ? View.VISIBLE : View.GONE);
			mDivider.setVisibility(holder.mDivider ? View.VISIBLE : View.GONE);
		}
		
		private void handleListDivider(DataHolder  holder) {
			mTitle.setText(holder.mText);
		}
		
		public void handleView(int position, View convertView, ViewGroup parent) {
			// There is no case for type 3, so spacer rows keep their inflated layout unchanged.
			DataHolder holder = mDataList.get(position);
			switch (holder.mType) {
			case 0:
				handleListDivider(holder);
				break;
			case 1:
				handleListItem(holder);
				break;
			case 2:
				handleHeader(holder);
				break;
			}
		}
	}
	
	/**
	 * Assigns mActualListView, so it must run before initView uses that field; pulling stays
	 * disabled.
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
		DataHolder head = new DataHolder(2);
		// The header text is a fixed prefix plus the version name read at this moment.
		head.mText = "大麦麦田 V" + getSimpleVersion();
		mDataList.add(head);
		mDataList.add(mDividerDataHolder2);
		
		DataHolder holder01 = new DataHolder(1);
		holder01.mText = "版权说明";
		mDataList.add(holder01);
		
		DataHolder holder02 = new DataHolder(1);
		holder02.mText = "服务协议";
		mDataList.add(holder02);
		
		DataHolder holder03 = new DataHolder(1);
		holder03.mText = "检查新版本";
		//最后一个没有间隙
		holder03.mDivider = false;
		mDataList.add(holder03);
		
		// The same spacer instance fills indices 1 and 5. It holds no per-row data, so one object
		// serves both.
		mDataList.add(mDividerDataHolder2);
		
		// Rows are added after setAdapter ran, so the adapter must be told in order to show them.
		mAdapter.notifyDataSetChanged();
	}
	
}
