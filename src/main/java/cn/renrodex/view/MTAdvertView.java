/*
 * setImageUrlList replaces the pager's whole adapter with a new list of ImageView pages, one per
 * advert and in list order. Each page's image is loaded by the ImageLoader singleton from the
 * advert's imgUrl and stretched to fill the page.
 */
package cn.renrodex.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import cn.renrodex.api.dynamic.model.Advert;
import cn.renrodex.util.ListUtils;
import cn.renrodex.widget.MyViewPagerAdapter;

/**
 * Advert strip: one page per advert image, paged by swiping. A tap hands the page's view, tagged
 * with its Advert, to the click listener.
 */
public class MTAdvertView extends ViewPager {

    public MTAdvertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrlList(List<Advert> adverts, View.OnClickListener clickListener) {
        List<View> pages = new ArrayList<View>();
        // ListUtils.getSize turns a null list into zero pages and an empty adapter instead of a
        // NullPointerException.
        for (int i = 0; i < ListUtils.getSize(adverts); i++) {
            Advert advert = adverts.get(i);
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The tag carries the Advert, so one shared click listener can tell which page was
            // tapped through v.getTag().
            imageView.setTag(advert);
            imageView.setOnClickListener(clickListener);
            ImageLoader.getInstance().displayImage(advert.imgUrl, imageView);
            pages.add(imageView);
        }
        setAdapter(new MyViewPagerAdapter(pages));
    }
}
