/*
 * Keeps a scrolling row (TabStrip) of tab views inflated from the layout given to
 * setCustomTabView. populateTabStrip inflates that layout for each page, so it must be set before
 * setViewPager. setViewPager clears the row, adds an InternalViewPagerListener to the pager and
 * builds one tab per adapter page. That listener moves the selection and the strip, scrolls the
 * row and forwards every event to the listener from setOnPageChangeListener. A tap on a tab calls
 * setCurrentItem, and the resulting events come back through the same listener.
 */
package com.drarora.cocbasecopy.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager, built from a custom tab layout with the adapter's
 * icon and title. A tap selects the page, and a strip under the selected tab follows the pager.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Implemented by a pager adapter whose tabs show an icon.
     */
    public interface TabIconProvider {
        /**
         * Returns a drawable resource id for the page at this position.
         */
        int getPageIconResId(int position);
    }

    /**
     * Created in the constructor as the scroll view's only child.
     */
    private final TabStrip mTabStrip;
    private int mTabViewLayoutId;
    private int mTabViewIconId;
    private int mTabViewTextId;
    /**
     * Read only while tabs are built, so it must be set before setViewPager to take effect.
     */
    private boolean mDistributeEvenly;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets an evenly distributed strip stretch over the whole width.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabView(int layoutResId, int iconViewId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewIconId = iconViewId;
        mTabViewTextId = textViewId;
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    /**
     * Receives the pager's page events once setViewPager has run.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /**
     * The strip takes these colours in turn, one per tab position.
     */
    public void setSelectedIndicatorColors(int... colors) {
        // The array is stored as given. The strip picks colors[position % length], so with two
        // colours, tabs 0 and 2 get the first one.
        mTabStrip.mColors = colors;
        mTabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        // With a null pager the row stays empty.
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = mViewPager.getAdapter();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = inflater.inflate(mTabViewLayoutId, mTabStrip, false);
            ImageView icon = (ImageView) tabView.findViewById(mTabViewIconId);
            TextView title = (TextView) tabView.findViewById(mTabViewTextId);
            // An icon is set only when the tab layout has the icon view and the adapter implements
            // TabIconProvider.
            if (icon != null && adapter instanceof TabIconProvider) {
                icon.setImageResource(((TabIconProvider) adapter).getPageIconResId(i));
            }
            if (title != null) {
                title.setText(adapter.getPageTitle(i));
            }
            if (mDistributeEvenly) {
                // The cast holds because the view was inflated against mTabStrip, a LinearLayout.
                // Width 0 with weight 1 shares the strip's width equally, and the strip fills the
                // viewport because of setFillViewport.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }
            // A final copy, so each click listener keeps its own page index.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tabView);
        }
        // Marks the pager's current page at once, so the strip is drawn before any scroll event.
        mTabStrip.select(mViewPager.getCurrentItem(), 0f);
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // positionOffset is the fraction of the way from position toward position + 1.
            mTabStrip.select(position, positionOffset);
            View tab = mTabStrip.getChildAt(position);
            if (tab != null) {
                // Scrolls to the tab's left edge plus the same fraction of its width. For example,
                // a tab at 200 that is 100 wide, at offset 0.3, scrolls to 230.
                smoothScrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()), 0);
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset,
                        positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Offset 0 snaps the strip fully under the selected tab.
            mTabStrip.select(position, 0f);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * The tabs' row. It marks the selected tab as selected and draws the strip under it, sliding
     * toward the next tab while the pager scrolls.
     */
    private static class TabStrip extends LinearLayout {

        private final Paint mPaint = new Paint();
        private final int mThickness;
        /**
         * A single default colour, used until setSelectedIndicatorColors replaces it.
         */
        private int[] mColors = {0xFF33B5E5};
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // Without this, the LinearLayout would skip onDraw and the strip would never be
            // painted.
            setWillNotDraw(false);
            // The strip is 3dp thick, truncated to whole pixels.
            mThickness = (int) (3 * getResources().getDisplayMetrics().density);
        }

        void select(int position, float offset) {
            mSelectedPosition = position;
            mSelectionOffset = offset;
            // The selected state flips past halfway. At position 1 with offset 0.6, tab 2 is
            // marked selected while the strip is drawn 60% of the way toward it.
            int selected = offset > 0.5f ? position + 1 : position;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(i == selected);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(mSelectedPosition);
            if (tab == null) {
                return;
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(mSelectedPosition + 1);
            // Interpolates both edges. With left at 0, the next tab's left at 120 and offset 0.25,
            // the strip's left is 30.
            if (next != null && mSelectionOffset > 0f) {
                left += mSelectionOffset * (next.getLeft() - left);
                right += mSelectionOffset * (next.getRight() - right);
            }
            // The colour follows the tab the strip starts from, not the one it moves toward.
            mPaint.setColor(mColors[mSelectedPosition % mColors.length]);
            // Drawn along the strip's bottom edge, inside its own height.
            canvas.drawRect(left, getHeight() - mThickness, right, getHeight(), mPaint);
        }
    }
}
