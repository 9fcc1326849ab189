package cn.renrodex.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import cn.renrodex.api.dynamic.model.Advert;

/**
 * Advert strip: one page per advert image, paged by swiping. A tap hands the page's view, tagged
 * with its Advert, to the click listener.
 */
public class MTAdvertView extends ViewPager {

    private final List<Advert> mAdverts = new ArrayList<Advert>();
    private View.OnClickListener mClickListener;

    public MTAdvertView(Context context) {
        super(context);
    }

    public MTAdvertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrlList(List<Advert> adverts, View.OnClickListener clickListener) {
        mAdverts.clear();
        if (adverts != null) {
            mAdverts.addAll(adverts);
        }
        mClickListener = clickListener;
        setAdapter(new AdvertAdapter());
    }

    private class AdvertAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mAdverts.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Advert advert = mAdverts.get(position);
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setTag(advert);
            imageView.setOnClickListener(mClickListener);
            ImageLoader.getInstance().displayImage(advert.imgUrl, imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
