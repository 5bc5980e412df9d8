/*
 * Keeps a row of dot ImageViews in step with a ViewPager. setViewPager registers this view as the
 * pager's page-change listener and builds the dots. onPageSelected then moves the selection, and
 * the scroll callbacks are passed on to a single optional outside listener. mSelectedIndex is
 * shared by setCurrentItem and notifyDataSetChanged, which clamps it when the page count shrinks.
 * A pager must be bound before setCurrentItem or notifyDataSetChanged is called.
 */
package com.qualevel.solrebex.view.tutorial;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualevel.solrebex.R;
import com.viewpagerindicator.IconPagerAdapter;

/**
 * Row of dots under the tutorial pager, one per page, with the current page's dot selected. The
 * dot is the adapter's icon when the adapter is an IconPagerAdapter, otherwise a plain dot.
 */
public class TutorialPagerIndicator extends LinearLayout implements PageIndicator {
    private static String TAG = "TutorialPagerIndicator";

    /**
     * The bound pager; it stays null until setViewPager succeeds.
     */
    ViewPager mViewPager;
    /**
     * Only one listener is forwarded to; setOnPageChangeListener replaces any earlier one.
     */
    ViewPager.OnPageChangeListener mListener;
    /**
     * The selected dot's index. It survives a rebuild of the dots and is clamped to the new page
     * count.
     */
    int mSelectedIndex;

    public TutorialPagerIndicator(Context context) {
        super(context);
        initial();
    }

    public TutorialPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial();
    }

    public TutorialPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public TutorialPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initial();
    }

    protected void initial() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Binding the same pager again returns early, so the dots are not rebuilt and this view is
        // not added as a listener twice.
        if (mViewPager == view) {
            return;
        }
        // Throws before any field changes, so a failed call leaves the previous pager bound.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // Detaching from the old pager stops it from moving this indicator after the switch.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // setViewPager has already selected the old, clamped index; this call then moves both the
        // pager and the dots to initialPosition.
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mSelectedIndex = item;
        // When the page changes, the pager calls onPageSelected, which re-enters this method with
        // the same item. The pager is already on that page by then, so the nesting stops there.
        mViewPager.setCurrentItem(item);

        // Only the dot at item is selected; an item outside the dot range leaves every dot
        // unselected.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == item);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * Rebuilds one dot per page of the pager's adapter.
     */
    @Override
    public void notifyDataSetChanged() {
        removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        int size = getResources().getDimensionPixelSize(R.dimen.tutorial_indicator_dot);
        int margin = getResources().getDimensionPixelSize(R.dimen.tutorial_indicator_dot_margin);
        for (int i = 0; i < adapter.getCount(); i++) {
            ImageView dot = new ImageView(getContext());
            if (adapter instanceof IconPagerAdapter) {
                dot.setImageResource(((IconPagerAdapter) adapter).getIconResId(i));
            } else {
                dot.setImageResource(R.drawable.selector_slide_circle);
            }
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            addView(dot, params);
        }
        // Clamps the old index to the new count. For example, a selected index of 4 with 3 pages
        // becomes 2. An empty adapter gives -1, which Math.max turns into 0, so no dot is
        // selected.
        if (mSelectedIndex >= adapter.getCount()) {
            mSelectedIndex = adapter.getCount() - 1;
        }
        setCurrentItem(Math.max(mSelectedIndex, 0));
        requestLayout();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The dots are updated before the outside listener is told, so that listener already sees
        // the new selection.
        setCurrentItem(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
