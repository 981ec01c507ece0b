// Stand-in for the Banner library: a FrameLayout holding a ViewPager with one page per image.
// start() asks the image loader to create each page view and display its image in it.
package com.youth.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    private final ViewPager viewPager;
    private final List<Object> images = new ArrayList<>();
    private ImageLoaderInterface<?> imageLoader;

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Banner setImageLoader(ImageLoaderInterface<?> imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> imageUrls) {
        images.clear();
        if (imageUrls != null) {
            images.addAll(imageUrls);
        }
        return this;
    }

    /** Builds one page per image with the loader and shows them in the ViewPager. */
    public Banner start() {
        if (imageLoader == null) {
            throw new IllegalStateException("setImageLoader must be called before start");
        }
        final List<View> pages = new ArrayList<>();
        for (Object image : images) {
            pages.add(createPage(imageLoader, image));
        }
        // This pager neither loops nor auto-plays, unlike the Banner library, whose start() begins
        // automatic paging by default.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = pages.get(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        return this;
    }

    private <T extends View> View createPage(ImageLoaderInterface<T> loader, Object image) {
        T page = loader.createImageView(getContext());
        loader.displayImage(getContext(), image, page);
        return page;
    }
}
