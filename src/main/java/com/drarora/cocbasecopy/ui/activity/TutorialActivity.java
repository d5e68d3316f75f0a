/*
 * Shows a tutorial as a swipeable pager of nine screenshot pages, with Back and Next buttons and a
 * dot indicator. initViews wires the buttons, the adapter, the indicator and a page listener. The
 * listener copies each selected index into selectedPosition, and both buttons read that field to
 * choose the next page. Every way out (system back, toolbar home, Done on the last page) returns
 * RESULT_OK. onDestroy drops the view and adapter references.
 */
package com.drarora.cocbasecopy.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.drarora.cocbasecopy.R;
import com.drarora.cocbasecopy.ui.widget.CirclePageIndicator;
import com.drarora.cocbasecopy.ui.widget.HackyViewPager;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoView;

/**
 * Screen that pages through tutorial screenshots and reports RESULT_OK to its caller when closed.
 */
public class TutorialActivity extends MapBaseActivity {

    private static final String TAG = TutorialActivity.class.getSimpleName();

    /**
     * Both buttons' click handlers read selectedPosition and the adapter count, so the adapter
     * must exist before a click arrives.
     */
    private Button btnNext, btnBack;
    private HackyViewPager viewPager;
    /**
     * Gates setAlpha and setTranslationX: when true, the page transformer changes nothing and the
     * pager keeps its default slide.
     */
    private boolean isSliderAnimation = true;
    private TutorialPagerAdapter mPagerAdapter;
    /**
     * Index of the page last reported by onPageSelected; starts at 0, matching the pager's first
     * page.
     */
    private int selectedPosition = 0;

    @Override
    public void onBackPressed() {
        // The result is set before the superclass finishes the activity, so the caller receives OK
        // instead of the default cancelled result.
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        recordScreenView(TAG);
        setupToolbar("Tutorial");
        setupBannerAd();
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the superclass teardown, nulling the fields that the listeners and the
        // transformer captured.
        cleanup();
        System.gc();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen with the same OK result as the back key.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_OK, new Intent());
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void cleanup() {
        btnNext = null;
        btnBack = null;
        viewPager = null;
        mPagerAdapter = null;
    }

    private void initViews() {
        btnNext = (Button) findViewById(R.id.btn_tutoria_next);
        btnBack = (Button) findViewById(R.id.btn_tutorial_back);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // On the last page the button reads Done and closes the screen; with nine pages
                // that is when selectedPosition is 8.
                if (selectedPosition == mPagerAdapter.getCount() - 1) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (selectedPosition < mPagerAdapter.getCount() && selectedPosition >= 0) {
                    // Otherwise it animates to the following page, and onPageSelected then updates
                    // selectedPosition and the button label.
                    viewPager.setCurrentItem(selectedPosition + 1, true);
                }
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Requests the previous page; from page 0 the requested index is -1.
                if (selectedPosition < mPagerAdapter.getCount() && selectedPosition >= 0) {
                    viewPager.setCurrentItem(selectedPosition - 1, true);
                }
            }
        });
        viewPager = (HackyViewPager) findViewById(R.id.pager);

        // The adapter must be set before the indicator is attached, because the indicator reads
        // its pages from the pager.
        mPagerAdapter = new TutorialPagerAdapter(this);
        viewPager.setAdapter(mPagerAdapter);

        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);

        indicator.setViewPager(viewPager);

        // The first argument asks the pager to draw pages in reverse order while the transformer
        // runs.
        viewPager.setPageTransformer(true, new CustomPageTransformer());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                selectedPosition = position;
                // Switches the Next label to Done only on the final page, in step with the Next
                // handler's finish branch.
                if (position == mPagerAdapter.getCount() - 1) {
                    btnNext.setText(getString(R.string.btn_text_done));
                } else {
                    btnNext.setText(getString(R.string.btn_text_next));
                }
            }

            @Override
            public void onPageScrollStateChanged(final int state) {

            }
        });
    }

    @SuppressLint("NewApi")
    private void setAlpha(final View view, final float alpha) {
        // Applies the alpha only on API 11 and later and only when isSliderAnimation is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !isSliderAnimation) {
            view.setAlpha(alpha);
        }
    }

    @SuppressLint("NewApi")
    private void setTranslationX(final View view, final float translationX) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !isSliderAnimation) {
            // Uses the same guard as setAlpha, so translation and fade are enabled or disabled
            // together.
            view.setTranslationX(translationX);
        }
    }

    /**
     * Supplies one page per screenshot drawable. Each page's key object is its inflated root view.
     */
    class TutorialPagerAdapter extends PagerAdapter {

        private int[] drawableResIds;

        private LayoutInflater inflater;
        private Context context;

        public TutorialPagerAdapter(final Context context) {
            // The order of this array is the page order; its length sets getCount and the
            // last-page index.
            this.drawableResIds = new int[] {
                    R.drawable.screen_shot_0,
                    R.drawable.screen_shot_1,
                    R.drawable.screen_shot_2,
                    R.drawable.screen_shot_3,
                    R.drawable.screen_shot_4,
                    R.drawable.screen_shot_5,
                    R.drawable.screen_shot_6,
                    R.drawable.screen_shot_7,
                    R.drawable.screen_shot_8,
            };
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            container.removeView((PhotoView) object);
        }

        @Override
        public int getCount() {
            return drawableResIds.length;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // The page is inflated with attachToRoot false, so it is added to the container
            // explicitly below.
            View view = inflater.inflate(R.layout.tutorial_pager_item, container, false);
            PhotoView myImageView = (PhotoView) view.findViewById(R.id.landing_img_slide);

            // Scales the drawable to fit inside 399x640 while keeping its aspect ratio, and only
            // shrinks it, never enlarges it.
            Picasso
                    .with(context)
                    .load(drawableResIds[position])
                    .resize(399, 640)
                    .centerInside()
                    .onlyScaleDown()
                    .into(myImageView);

            container.addView(view);
            // Returning the view itself as the key is what lets isViewFromObject match by
            // identity.
            return view;
        }

        @Override
        public boolean isViewFromObject(final View view, final Object o) {
            return view == o;
        }
    }

    /**
     * Stacks pages in place and fades the image: the translation cancels the pager's own offset.
     */
    class CustomPageTransformer implements ViewPager.PageTransformer {

        private CustomPageTransformer() {
        }

        @Override
        public void transformPage(final View view, final float position) {
            int pageWidth = view.getWidth();
            View imageView = view.findViewById(R.id.landing_img_slide);

            // Pages more than one width off screen are left untouched.
            if (position < -1) { // [-Infinity,-1)
                return;
            } else if (position <= 0) { // [-1,0]

                // Shifting by width times -position holds the page at x 0; at -0.25 on a 1000 px
                // page it moves 250 px right against the slide.
                setTranslationX(view, pageWidth * -position);
                if (imageView == null) {
                    return;
                }
                // The leaving page fades out as it moves left: at position -0.25 the alpha is
                // 0.75, and at -1 it is 0.
                setAlpha(imageView, 1 + position);
            } else if (position <= 1) { // (0,1]

                setTranslationX(view, pageWidth * -position);
                if (imageView == null) {
                    return;
                }
                // The entering page fades in: at position 0.25 the alpha is 0.75, and at 0 it is
                // fully opaque.
                setAlpha(imageView, 1 - position);
            } else { // (1,+Infinity]
                return;
            }
        }
    }
}
