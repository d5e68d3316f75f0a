/*
 * Shows a nine-page screenshot tutorial in a pager with a circle indicator and Next and Back
 * buttons. selectedPosition is updated by the pager's page listener and read by both buttons; the
 * Next label becomes Done on the last page. CustomPageTransformer adjusts each page through
 * setTranslationX and setAlpha, and TutorialPagerAdapter loads the screenshots with Picasso.
 * onCreateView must inflate the view before onActivityCreated runs initViews.
 */
package com.drarora.cocbasecopy.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.drarora.cocbasecopy.R;
import com.drarora.cocbasecopy.ui.activity.MainActivity;
import com.drarora.cocbasecopy.ui.widget.CirclePageIndicator;
import com.drarora.cocbasecopy.ui.widget.HackyViewPager;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoView;

public class TutorialFragment extends Fragment {

	private final static String TAG = "TutorialFragment";
	private MainActivity activity;
	private HackyViewPager viewPager;
	private TutorialPagerAdapter mPagerAdapter;
	private View view;
	private Button btnNext;
	private Button btnBack;
	/**
	 * While this is true, setAlpha and setTranslationX leave views unchanged, so pages move with
	 * the pager's default slide.
	 */
	private boolean isSliderAnimation = true;
	/**
	 * Mirrors the pager's current page. It is set only in onPageSelected and starts at 0, the
	 * first page.
	 */
	private int selectedPosition = 0;

	public static TutorialFragment getInstance() {
		return new TutorialFragment();
	}

	private void initViews() {
		btnNext = (Button) view.findViewById(R.id.btn_tutoria_next);
		btnBack = (Button) view.findViewById(R.id.btn_tutorial_back);
		// The listeners use viewPager and mPagerAdapter, which are set later in this method; this
		// works because a click can only come after initViews returns.
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Next stops on the last page, e.g. index 8 of 9.
				if (selectedPosition == (mPagerAdapter.getCount() - 1))
					return;

				if (selectedPosition < mPagerAdapter.getCount()
						&& selectedPosition >= 0)
					viewPager.setCurrentItem(selectedPosition + 1, true);
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// At index 0 this asks for page -1, which ViewPager clamps to page 0, so the pager
				// stays where it is.
				if (selectedPosition < mPagerAdapter.getCount()
						&& selectedPosition >= 0)
					viewPager.setCurrentItem(selectedPosition - 1, true);
			}
		});

		viewPager = (HackyViewPager) view.findViewById(R.id.pager);
		mPagerAdapter = new TutorialPagerAdapter(getActivity());
		viewPager.setAdapter(mPagerAdapter);

		CirclePageIndicator mIndicator = (CirclePageIndicator) view
				.findViewById(R.id.indicator);
		mIndicator.setViewPager(viewPager);

		// true makes the pager draw pages from last to first, which this transformer requests.
		viewPager.setPageTransformer(true, new CustomPageTransformer());
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				selectedPosition = index;
				// With 9 pages, reaching index 8 changes Next to Done.
				if (index == mPagerAdapter.getCount() - 1) {
					btnNext.setText(getString(R.string.btn_text_done));
				} else {
					btnNext.setText(getString(R.string.btn_text_next));
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void setAlpha(View v, float alpha) {
		// View.setAlpha and setTranslationX need API 11 (Honeycomb) or later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& !isSliderAnimation) {
			v.setAlpha(alpha);
		}
	}

	private void setTranslationX(View v, float translationX) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& !isSliderAnimation) {
			v.setTranslationX(translationX);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initViews();
		if (activity != null)
			activity.showOnlyFullscreenAd(false);

		activity.recordScreenView(TAG);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_tutorial, container, false);
		return view;
	}

	class CustomPageTransformer implements ViewPager.PageTransformer {
		private CustomPageTransformer() {
		}

		@Override
		public void transformPage(View view, float position) {
			// position is the page's offset from the centre in page widths: 0 is centred, -1 is
			// one page to the left, and 1 is one page to the right.
			int pageWidth = view.getWidth();
			View landingImage = view.findViewById(R.id.landing_img_slide);

			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.

			} else if (position <= 0) { // [-1,0]
				// Shifting by -position * pageWidth cancels the pager's own slide, so the page
				// stays put while its image fades, e.g. at position -0.5 the alpha is 0.5.
				setTranslationX(view, -position * pageWidth);
				// Pages without this image keep their shift but skip the fade.
				if (landingImage == null)
					return;
				setAlpha(landingImage, 1 + position);

			} else if (position <= 1) { // (0,1]
				setTranslationX(view, -position * pageWidth);
				if (landingImage == null)
					return;
				setAlpha(landingImage, 1 - position);

			} else { // (1,+Infinity]
				// This page is way off-screen to the right.

			}
		}
	}

	class TutorialPagerAdapter extends PagerAdapter {
		private Context context;
		private LayoutInflater inflater;

		/**
		 * The length of this array sets the page count: nine pages, indices 0 to 8.
		 */
		private int[] drawableResIds = new int[] { R.drawable.screen_shot_0,
				R.drawable.screen_shot_1, R.drawable.screen_shot_2,
				R.drawable.screen_shot_3, R.drawable.screen_shot_4,
				R.drawable.screen_shot_5, R.drawable.screen_shot_6,
				R.drawable.screen_shot_7, R.drawable.screen_shot_8 };

		public TutorialPagerAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			PhotoView view = (PhotoView) object;
			container.removeView(view);
		}

		@Override
		public int getCount() {
			return drawableResIds.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = inflater.inflate(R.layout.tutorial_pager_item,
					container, false);
			PhotoView photoView = (PhotoView) view
					.findViewById(R.id.landing_img_slide);
			// Images larger than 399x640 are scaled down to fit inside that box with their aspect
			// ratio kept, e.g. 798x1280 becomes 399x640; smaller images are left at their own
			// size.
			Picasso.with(context).load(drawableResIds[position])
					.resize(399, 640).centerInside().onlyScaleDown()
					.into(photoView);
			// The page must be added to the container before it is returned, as PagerAdapter
			// requires.
			container.addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The inflated page view is itself the key returned by instantiateItem, so an identity
			// check is enough.
			return view == object;
		}
	}

}
