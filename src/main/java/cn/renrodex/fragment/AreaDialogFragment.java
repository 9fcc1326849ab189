/*
 * Shows a three-wheel picker for province, city and region, read into an area tree from
 * "area_response.xml" when the fragment attaches. Three index fields hold the current choice.
 * getCitys and getRegions read the current province and city indices, so each index must be
 * updated before the lower lists are fetched. Each scroll-finished listener records the new index,
 * resets the indices of the wheels below it to 0 and rebuilds their adapters. This keeps the lower
 * wheels matched to the upper ones. Confirm dismisses and reports the three selected areas'
 * toString values to the listener.
 */
package cn.renrodex.fragment;

import android.app.Activity;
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
import antistatic.spinnerwheel.adapters.ListWheelAdapter;

import cn.renrodex.R;
import cn.renrodex.api.area.model.Area;
import cn.renrodex.api.area.parser.AreaParser;
import cn.renrodex.api.area.response.AreaResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class AreaDialogFragment extends DialogFragment {
    /**
     * Filled in onAttach, which runs before onCreateView, so it is loaded by the time initContent
     * builds the wheels.
     */
    private AreaResponse mAreaResponse;
    private OnAreaListener mListener;
    /**
     * Positions in the province list, the selected province's city list and the selected city's
     * region list; they start at 0, the first entry of each.
     */
    private int mProvinceIndex;
    private int mCityIndex;
    private int mRegionIndex;

    private AbstractWheel mProvinceWheel;
    private AbstractWheel mCityWheel;
    private AbstractWheel mRegionWheel;

    private final View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.cancel_button) {
                dismiss();
            } else if (id == R.id.ok_button) {
                // Reports the stored indices, which the scroll-finished listeners keep current,
                // rather than reading each wheel's position.
                dismiss();
                if(mListener!=null){
                    mListener.onAreaSelected(getProvinces().get(mProvinceIndex).toString(),getCitys().get(mCityIndex).toString(),getRegions().get(mRegionIndex).toString());
                }
            }
        }
    };
    /**
     * Parses the named XML through AreaParser with the activity; if the parse throws, the
     * exception is caught and mAreaResponse keeps its prior value.
     */
    private void initChinaProvinces(Activity activity){
        try {
            mAreaResponse=new AreaParser().parseAreaResponse(activity,"area_response.xml");
        } catch (IOException | XmlPullParserException e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        initChinaProvinces(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wheel_dialog, container, false);
        initContent(view);
        return view;
    }

    public void setOnAreaListener(OnAreaListener listener) {
        mListener = listener;
    }

    public void initContent(View v) {
        // The wheels are created in top-down order with all indices at 0, so they show the first
        // province, its first city and that city's first region.
        mProvinceWheel = initWheel(v.findViewById(R.id.wheel1), getProvinces(), mChangeListener, mClickListener);
        mCityWheel = initWheel(v.findViewById(R.id.wheel2), getCitys(), mChangeListener, mClickListener);
        mRegionWheel = initWheel(v.findViewById(R.id.wheel3), getRegions(), mChangeListener, mClickListener);
        mProvinceWheel.addScrollingListener(mProvinceScrollListener);
        mCityWheel.addScrollingListener(mCityScrollListener);
        mRegionWheel.addScrollingListener(mRegionScrollListener);
        v.findViewById(R.id.cancel_button).setOnClickListener(mButtonClickListener);
        v.findViewById(R.id.ok_button).setOnClickListener(mButtonClickListener);
    }


    public void showContent() {
    }

    /**
     * Each wheel shows five rows and gets the shared change and click listeners. Scroll listeners
     * are added separately because each level cascades differently.
     */
    private AbstractWheel initWheel(View v, List<Area> areas, OnWheelChangedListener wheelListener, OnWheelClickedListener clickListener) {
        AbstractWheel wheel = (AbstractWheel) v;
        wheel.setVisibleItems(5);
        wheel.setViewAdapter(new ListWheelAdapter<Area>(getActivity(), areas));
        wheel.addChangingListener(wheelListener);
        wheel.addClickingListener(clickListener);
        return wheel;
    }

    private ArrayList<Area> getProvinces(){
        return mAreaResponse.mChinaArea.mSubAreas;
    }
    private ArrayList<Area> getCitys(){
        return mAreaResponse.mChinaArea.mSubAreas.get(mProvinceIndex).mSubAreas;
    }
    private ArrayList<Area> getRegions(){
        // Walks root → province → city → regions, using the current indices, so it depends on
        // mCityIndex being valid for the current province.
        return mAreaResponse.mChinaArea.mSubAreas.get(mProvinceIndex).mSubAreas.get(mCityIndex).mSubAreas;
    }

    private final OnWheelScrollListener mProvinceScrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(AbstractWheel wheel) {
            mScrolled = true;
        }

        @Override
        public void onScrollingFinished(AbstractWheel wheel) {
            mScrolled = false;
            mChanged = true;
            // The province index is set first so the following getCitys and getRegions read the
            // new province.
            mProvinceIndex=wheel.getCurrentItem();
            // Reset to 0 because the new province's lists may be shorter; a city index of 10 kept
            // under a province with 5 cities would point past the end.
            mCityIndex=0;
            mRegionIndex=0;
            mCityWheel.setViewAdapter(new ListWheelAdapter<Area>(getActivity(), getCitys()));
            mCityWheel.setCurrentItem(mCityIndex);

            mRegionWheel.setViewAdapter(new ListWheelAdapter<Area>(getActivity(), getRegions()));
            mRegionWheel.setCurrentItem(mRegionIndex);
            mChanged = false;
        }
    };

    private final OnWheelScrollListener mCityScrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(AbstractWheel wheel) {
            mScrolled = true;
        }

        @Override
        public void onScrollingFinished(AbstractWheel wheel) {
            mScrolled = false;
            mChanged = true;
            // Only the region level is reset; the province index is kept, so the rebuilt list
            // comes from the current province's chosen city.
            mCityIndex=wheel.getCurrentItem();
            mRegionIndex=0;
            mRegionWheel.setViewAdapter(new ListWheelAdapter<Area>(getActivity(), getRegions()));
            mRegionWheel.setCurrentItem(mRegionIndex);
            mChanged = false;
        }
    };
    private final OnWheelScrollListener mRegionScrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(AbstractWheel wheel) {
            mScrolled = true;
        }

        @Override
        public void onScrollingFinished(AbstractWheel wheel) {
            mScrolled = false;
            mChanged = true;
            mRegionIndex=wheel.getCurrentItem();
            mChanged = false;
        }
    };

    private boolean mChanged = false;
    /**
     * True from scroll start to scroll finish; the change listener looks at it to tell
     * scroll-driven changes from others.
     */
    private boolean mScrolled = false;
    public static interface OnAreaListener {
        public void onAreaSelected(String province, String city, String area);
    }


    private final OnWheelChangedListener mChangeListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
            if (!mScrolled) {
                mChanged = true;
                mChanged = false;
            }
        }
    };
    private final OnWheelClickedListener mClickListener = new OnWheelClickedListener() {
        @Override
        public void onItemClicked(AbstractWheel wheel, int itemIndex) {
            // A tap on a visible row scrolls that row to the centre with animation instead of
            // jumping there.
            wheel.setCurrentItem(itemIndex, true);
        }
    };

}
