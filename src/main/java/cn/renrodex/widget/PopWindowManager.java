/*
 * Builds and shows a drop-down popup menu of strings, sized from the number of entries.
 * initPopMenu creates the window and must run before showPopwindow or isShowing, which use it
 * without a null check, while dismiss skips a missing window. GroupAdapter supplies one recycled
 * row per string.
 */
package cn.renrodex.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.util.DisplayUtils;

public class PopWindowManager {
	private PopupWindow mPopupWindow;
	private final int mScreenWidth;
	private static final int mWidth = 100;
	private static final int mItemHeight = 45;
	private final int mPosX;

	public PopWindowManager(Activity activity) {
		mScreenWidth = activity.getWindowManager().getDefaultDisplay()
				.getWidth();
		// Screen width in pixels minus 100; on a 1080-pixel screen this gives 980, the horizontal
		// offset used in showPopwindow.
		mPosX = mScreenWidth - mWidth;
	}

	public void initPopMenu(Context context, String[] menuArray,
			AdapterView.OnItemClickListener itemClickListener) {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.group_list, null);
		ListView listView = (ListView) contentView.findViewById(R.id.lv_group);
		GroupAdapter groupAdapter = new GroupAdapter(context, menuArray);
		listView.setAdapter(groupAdapter);
		listView.setOnItemClickListener(itemClickListener);

		// Width is 100dp and height is 45dp per entry, so three entries give a 135dp-tall window.
		mPopupWindow = new PopupWindow(contentView,
				DisplayUtils.dpToPxInt(context, mWidth),
				DisplayUtils.dpToPxInt(context, mItemHeight * menuArray.length));

		// The background drawable together with focus lets the popup take key input and close on a
		// back press or an outside touch.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 使其聚集
		mPopupWindow.setFocusable(true);
	}

	/**
	 * 显示菜单
	 * 
	 * @param parent
	 */
	public void showPopwindow(View parent) {
		// Drops below parent, shifted right by mPosX pixels, with no vertical shift.
		mPopupWindow.showAsDropDown(parent, mPosX, 0);
	}

	public void dismiss() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}

	}

	public boolean isShowing() {
		return mPopupWindow.isShowing();
	}

	public static class GroupAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater;
		private Context mContext;
		private String[] mGroups;

		public GroupAdapter(Context context, String[] groups) {
			mContext = context;
			mGroups = groups;
			mLayoutInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return mGroups.length;
		}

		@Override
		public Object getItem(int position) {
			return mGroups[position];
		}

		@Override
		public long getItemId(int position) {
			// The id is the row position itself, so row 2 has id 2.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row gets a ViewHolder tag that caches its TextView, and a recycled row reuses
			// that tag, so findViewById runs once per row view.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.group_item, null);
				convertView.setTag(viewHolder);
				viewHolder.groupItemTextView = (TextView) convertView
						.findViewById(R.id.tv_group_item);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.groupItemTextView.setText(mGroups[position]);

			return convertView;
		}

		static class ViewHolder {

			TextView groupItemTextView;
		}

	}
}
