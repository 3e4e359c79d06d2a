// Small working replacement for CarouselView (not served here): a ViewPager of images filled by an ImageListener.
package com.synnapps.carouselview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class CarouselView extends FrameLayout {
    private final ViewPager viewPager;
    private ImageListener imageListener;

    public CarouselView(Context context) { this(context, null); }
    public CarouselView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public CarouselView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageListener(ImageListener imageListener) { this.imageListener = imageListener; }

    /** Builds the pages; each page's image comes from the image listener. */
    public void setPageCount(final int pageCount) {
        // Each call installs a new adapter; unlike the library, no page indicator is drawn and
        // pages change only by swiping.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() { return pageCount; }

            @Override
            public boolean isViewFromObject(View view, Object object) { return view == object; }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (imageListener != null) imageListener.setImageForPosition(position, imageView);
                container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View) object); }
        });
    }
}
