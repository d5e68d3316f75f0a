/*
 * Draws one dot per adapter page, sized from the screen density and coloured with the accent
 * colour. setViewPager adds a page listener that records the selected page and redraws. onMeasure
 * and onDraw both take the count from getCount, which is 0 until a pager with an adapter is set.
 * With no pages the view draws nothing and asks for a width of its padding plus one pixel.
 */
package com.drarora.cocbasecopy.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.drarora.cocbasecopy.R;

/**
 * One dot per page of a ViewPager, in a centred row; the current page's dot is filled, the others
 * are outlined.
 */
public class CirclePageIndicator extends View {

    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private ViewPager mViewPager;
    private int mCurrentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // A 4dp radius, so at density 2 each dot is 8 pixels in radius and 16 wide.
        mRadius = 4 * density;
        int color = getResources().getColor(R.color.colorAccent);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(color);
        mPaintStroke.setStyle(Paint.Style.STROKE);
        // The outline is 1dp wide.
        mPaintStroke.setStrokeWidth(density);
        mPaintStroke.setColor(color);
    }

    private int getCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    /**
     * Follows the pager's selected page from now on.
     */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Starts from the pager's current item, so the first draw is right before any selection
        // event arrives.
        mCurrentPage = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
                invalidate();
            }
        });
        // The page count may have changed, which changes the wanted width.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        // Dots are 2 radii wide with 2 radii between them.
        float step = 4 * mRadius;
        // For example, 3 dots with radius 8 give a step of 32 and a row 2*32 + 16 = 80 wide.
        float rowWidth = (count - 1) * step + 2 * mRadius;
        // Centres the row in the content area; adding mRadius moves from the row's left edge to
        // the first dot's centre.
        float left = getPaddingLeft()
                + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f + mRadius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, mRadius,
                    i == mCurrentPage ? mPaintFill : mPaintStroke);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        int width = (int) (getPaddingLeft() + getPaddingRight()
                + Math.max(0, count * 4 - 2) * mRadius + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
        // resolveSize lets an exact or at-most size from the parent override the wanted size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }
}
