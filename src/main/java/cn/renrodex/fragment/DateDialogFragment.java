/*
 * Shows a three-wheel date picker: years 1900 to 2100, months 1 to 12, and a day wheel whose range
 * follows the chosen year and month. Each wheel position is an offset from its adapter's first
 * value: year index = year − 1900, month index = month − 1, day index = day − 1. A change on the
 * year or month wheel calls updateDays, which rebuilds the day adapter and clamps the day. Confirm
 * dismisses and sends the displayed text of all three adapters to the listener.
 */
package cn.renrodex.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.OnWheelClickedListener;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import cn.renrodex.R;

import java.util.Calendar;

public class DateDialogFragment extends DialogFragment {
    private NumericWheelAdapter mYearAdapter;
    private NumericWheelAdapter mMonthAdapter;
    private NumericWheelAdapter mDayAdapter;
    private OnDateListener mListener;

    private AbstractWheel mYearWheel;
    private AbstractWheel mMonthWheel;
    private AbstractWheel mDayWheel;


    /**
     * When init is true the wheels open on the current date; otherwise only the year is
     * positioned, at index 90.
     */
    public static DateDialogFragment newInstance(boolean init) {
        DateDialogFragment fragment = new DateDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("init", init);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wheel_dialog, container, false);
        initContent(view);
        return view;
    }

    public void setOnDateListener(OnDateListener listener) {
        mListener = listener;
    }

    public void initContent(View v) {
        mYearWheel = initWheel(v.findViewById(R.id.wheel1), mChangeListener, mClickListener);
        mMonthWheel = initWheel(v.findViewById(R.id.wheel2), mChangeListener, mClickListener);
        mDayWheel = initWheel(v.findViewById(R.id.wheel3), mChangeListener, mClickListener);
        v.findViewById(R.id.cancel_button).setOnClickListener(mButtonClickListener);
        v.findViewById(R.id.ok_button).setOnClickListener(mButtonClickListener);
        mYearAdapter = new NumericWheelAdapter(getActivity(),1900,2100);
        mMonthAdapter = new NumericWheelAdapter(getActivity(),1,12);
        // Days start at 1 to 31 and are narrowed to the chosen month's length whenever the year
        // or month changes.
        mDayAdapter = new NumericWheelAdapter(getActivity(),1,31);
        mYearWheel.setViewAdapter(mYearAdapter);
        mMonthWheel.setViewAdapter(mMonthAdapter);
        mDayWheel.setViewAdapter(mDayAdapter);
        // Calendar.MONTH is zero-based, so the +1 here and the -1 below leave the month index
        // equal to Calendar's month.
        if(getArguments().getBoolean("init")) {
            Calendar calender=Calendar.getInstance();
            int year=calender.get(Calendar.YEAR);
            int month=calender.get(Calendar.MONTH)+1;
            int date=calender.get(Calendar.DATE);
            // Setting these positions can fire the change listener, whose updateDays call reads
            // the wheel positions set so far.
            mYearWheel.setCurrentItem(year-1900);
            mMonthWheel.setCurrentItem(month-1);
            mDayWheel.setCurrentItem(date-1);
        }
        else
            mYearWheel.setCurrentItem(90);
    }


    public void showContent() {
    }

    private AbstractWheel initWheel(View v, OnWheelChangedListener wheelListener, OnWheelClickedListener clickListener) {
        AbstractWheel wheel = (AbstractWheel) v;
        wheel.setVisibleItems(5);
        wheel.addChangingListener(wheelListener);
        wheel.addClickingListener(clickListener);
        wheel.addScrollingListener(mScrollListener);
        return wheel;
    }

    /**
     * Computes the length of the selected month and rebuilds the day wheel to that many days. The
     * day index is clamped so the chosen day stays in range.
     */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        // Clearing drops the current time's day-of-month, so a date built from only year and month
        // stays inside that month instead of rolling over.
        calendar.clear();
        calendar.set(Calendar.YEAR, mYearWheel.getCurrentItem() + 1900);
        // The month wheel index is passed as is, because it already matches Calendar's zero-based
        // month.
        calendar.set(Calendar.MONTH, mMonthWheel.getCurrentItem());
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // With day 31 (index 30) selected and February of a leap year chosen, max is 29, so
        // min(30, 28) = 28 moves the wheel to day 29.
        int day = Math.min(mDayWheel.getCurrentItem(), max - 1);
        mDayAdapter = new NumericWheelAdapter(getActivity(), 1, max);
        mDayWheel.setViewAdapter(mDayAdapter);
        mDayWheel.setCurrentItem(day);
    }

    private boolean mChanged = false;
    private boolean mScrolled = false;

    public static interface OnDateListener {
        public void onDateSelected(String year, String month, String day);
    }


    private final OnWheelScrollListener mScrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(AbstractWheel wheel) {
            mScrolled = true;
        }

        @Override
        public void onScrollingFinished(AbstractWheel wheel) {
            mScrolled = false;
            mChanged = true;
            mChanged = false;
        }
    };

    private final OnWheelChangedListener mChangeListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
            // Only year and month affect the month's length, so changes on the day wheel skip
            // rebuilding its own adapter.
            if (wheel != mDayWheel) {
                updateDays();
            }
            if (!mScrolled) {
                mChanged = true;
                mChanged = false;
            }
        }
    };
    private final OnWheelClickedListener mClickListener = new OnWheelClickedListener() {
        @Override
        public void onItemClicked(AbstractWheel wheel, int itemIndex) {
            // A tap on a visible row scrolls that row to the centre with animation.
            wheel.setCurrentItem(itemIndex, true);
        }
    };
    private final View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.cancel_button) {
                dismiss();
            } else if (id == R.id.ok_button) {
                dismiss();
                if(mListener!=null){
                    // Reads each adapter's text at its wheel position, so the day comes from the
                    // current, possibly rebuilt day adapter.
                    mListener.onDateSelected(mYearAdapter.getItemText(mYearWheel.getCurrentItem()).toString(),mMonthAdapter.getItemText(mMonthWheel.getCurrentItem()).toString(),mDayAdapter.getItemText(mDayWheel.getCurrentItem()).toString());
                }
            }
        }
    };
}
