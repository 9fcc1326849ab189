/*
 * Builds a horizontal strip of seven day labels that ends at a timestamp supplied by the server.
 * It highlights one of the days and passes that day's timestamp to updateTimeLine. updateGallery
 * fills mDateItems and mGallery in the same loop, so a child view's index, its tag and its
 * position in mDateItems always match; the click handling and the scroll rely on this. initContent
 * must run before updateGallery, because it looks up the scroll view and the gallery. mETime works
 * both as a first-fill flag and as the latest date that the date dialog accepts.
 */
package cn.renrodex.api.dynamic;

import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renrodex.R;
import cn.renrodex.activity.base.ModelActivity;
import cn.renrodex.fragment.DateDialogFragment;
import cn.renrodex.util.DisplayUtils;
import cn.renrodex.util.ListUtils;
import cn.renrodex.util.LogUtils;
import cn.renrodex.util.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 时间线管理全体Batch水平轴<br>
 * 1.动态<br>
 * 
 */
public class TimeLineManager extends ItemManager{
	private static final String TAG = TimeLineManager.class.getSimpleName();

	/**
	 * This is 86,400,000 ms. Days are stepped by adding this fixed amount to epoch milliseconds.
	 */
	private static final long ONE_DAY = (1000L * 60 * 60 * 24);
	/**
	 * Joins the dialog's year, month and day strings with hyphens before they are parsed.
	 */
	private static final String FORMAT = "%1$s-%2$s-%3$s";

	/**
	 * Stays 0 until updateGallery first builds the strip, then holds the strip's last day.
	 */
	private long mETime;

	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM-dd");

	private final int mHalfWidth;

	private View mSelectView;
	private HorizontalScrollView mScrollView;
	private LinearLayout mGallery;

	private final Handler mHandler = new Handler();

	public TimeLineManager(ModelActivity activity) {
		super(activity);
		DisplayMetrics displayMetrics = DisplayUtils.getDisplayMetrics(activity);
		// Half the screen width in pixels, e.g. 1080 becomes 540. scroll subtracts it from a
		// child's left edge.
		mHalfWidth = displayMetrics.widthPixels >> 1;
	}

	@Override
	public void initContent(LayoutInflater inflater, View parent) {
		super.initContent(inflater, parent);

		mScrollView = (HorizontalScrollView) parent.findViewById(R.id.scroll);
		mGallery = (LinearLayout) parent.findViewById(R.id.text_layout);

		mDateDialogFragment.setOnDateListener(mDateListener);
	}
	
	/**
	 * 更新时间轴
	 * 
	 * @param eTime 时间戳
	 */
	@Override
	public void updateGallery(String sTime , String eTime) {
		// A non-numeric eTime makes parseLong throw before any view changes.
		long eTimeLong = Long.parseLong(eTime);
		// The first day is six days before eTime, so the loop below produces seven days.
		long sTimeLong = eTimeLong - ONE_DAY * 6;
		// Only the first call with positive times builds the strip. Once mETime is set, later
		// calls do nothing.
		if (mETime == 0l && sTimeLong > 0 && eTimeLong > 0) {// 第一次从服务器拿值时
			mETime = eTimeLong;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			int horizontalPadding = DisplayUtils.dpToPxInt(mActivity, 20);
			// 20 dp of margin on the left and right, half of that above, and none below.
			params.setMargins(horizontalPadding, horizontalPadding >> 1, horizontalPadding, 0);

			mDateItems.clear();
			mGallery.removeAllViews();

			int index = 0;
			// Trace: items are added from eTime minus 6 days through offsets 0 to 6. After the
			// eTime item is added, sTimeLong exceeds eTimeLong and the loop ends, leaving indices
			// 0 to 6.
			do {
				DateItem dateItem = new DateItem(sTimeLong);
				mDateItems.add(dateItem);
				mGallery.addView(generateItem(dateItem, index++), params);
				sTimeLong += ONE_DAY;
			} while (eTimeLong >= sTimeLong);
			// The default index is 6, which is the eTime day.
			scroll(mSelectedIndex);
		}
	}

	public static class DateItem {
		public long date;
		public String text;

		public DateItem(long d) {
			this.date = d;
			// The label is month-day, formatted in the device's default time zone.
			this.text = DATE_FORMAT.format(new Date(d));
		}
	}

	private final List<DateItem> mDateItems = new ArrayList<DateItem>();

	private final DateDialogFragment mDateDialogFragment = DateDialogFragment.newInstance(true);
	
	/**
	 * 弹出日期对话框
	 */
	public void showDateDialog() {
		// Nothing is shown until updateGallery has created the days.
		if (ListUtils.getSize(mDateItems) > 0) {
			FragmentManager fm = mActivity.getSupportFragmentManager();
			mDateDialogFragment.show(fm, "down");
		}
	}

	private final DateDialogFragment.OnDateListener mDateListener = new DateDialogFragment.OnDateListener() {
		@Override
		public void onDateSelected(String year, String month, String day) {

			long time = 0;
			final String date = String.format(FORMAT, year, month, day);
			try {
				// If parsing fails, time stays 0 and still passes the check below.
				time = TimeUtils.DEFAULT_DATE_FORMAT.parse(date).getTime();
			} catch (ParseException e) {
				LogUtils.logE(TAG, "onDateSelected", e);
			}
			
			// Only dates no later than the strip's last day are accepted. The strip is then
			// hidden.
			if (time <= mETime) {// 在当前日历之前
				mScrollView.setVisibility(View.GONE);
				updateTimeLine(time);
			}
		}
	};

	private View generateItem(DateItem item, int index) {

		final View child = mActivity.getLayoutInflater().inflate(R.layout.layout_gallery_red_text, null);
		TextView timeText = (TextView) child.findViewById(R.id.red_text);
		ImageView line = (ImageView) child.findViewById(R.id.red_line);
		timeText.setText(item.text);

		// The item built at the selected index becomes mSelectView, which the click listener later
		// un-highlights.
		if (mSelectedIndex == index) {
			mSelectView = child;
			timeText.setTextColor(Color.parseColor("#d02148"));
			line.setVisibility(View.VISIBLE);
		} else {
			timeText.setTextColor(Color.parseColor("#3f3f3f"));
			line.setVisibility(View.GONE);
		}

		// The index tag lets the click listener find the matching DateItem.
		child.setTag(index);
		child.setOnClickListener(mDateItemClickListener);

		return child;
	}

	private final View.OnClickListener mDateItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();

			// The previous item is first restored to the unselected gray style, and only then is
			// the tapped view styled.
			TextView timetv = (TextView) mSelectView.findViewById(R.id.red_text);
			ImageView line = (ImageView) mSelectView.findViewById(R.id.red_line);
			timetv.setTextColor(Color.parseColor("#3f3f3f"));
			line.setVisibility(View.GONE);

			mSelectView = v;

			timetv = (TextView) mSelectView.findViewById(R.id.red_text);
			line = (ImageView) mSelectView.findViewById(R.id.red_line);
			timetv.setTextColor(Color.parseColor("#d02148"));
			line.setVisibility(View.VISIBLE);

			mSelectedIndex = index;

			updateTimeLine(mDateItems.get(index).date);
		}
	};

	private void scroll(final int finalIndex) {
		// The short delay lets the newly added children be laid out first, since getLeft only
		// reflects a completed layout. Scrolling to the left edge minus half the width puts the
		// child's left edge at the centre of the screen.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				View child = mGallery.getChildAt(finalIndex);
				mScrollView.scrollTo(child.getLeft() - mHalfWidth, 0);
			}
		}, 5);
	}

	/**
	 * Starts at the last of the seven days.
	 */
	private int mSelectedIndex = 6;
}
