/*
 * Text view that shows the attached ViewPager's current page as a 1-based position over the page
 * count, refreshed whenever a page is selected. setViewPager moves the listener from the old pager
 * to the new one and refreshes the text at once.
 */
package com.calsalia.app.maia.image.preview.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * 图片预览页码指示器，显示 "当前/总数"
 */
public class IMGPreviewPageNumIndicator extends AppCompatTextView implements ViewPager.OnPageChangeListener {

    public ViewPager mViewPager;

    public IMGPreviewPageNumIndicator(Context context) {
        super(context);
    }

    public IMGPreviewPageNumIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
        }
        update();
    }

    private void update() {
        // With no pager or no adapter the count is 0 and the text is cleared; e.g. at page index 2
        // of 5 it reads 3/5.
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        // A change in the adapter's count is shown only at the next page selection or setViewPager
        // call.
        int count = adapter == null ? 0 : adapter.getCount();
        // 只有一张图时不显示
        setText(count > 1 ? (mViewPager.getCurrentItem() + 1) + "/" + count : "");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        update();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
