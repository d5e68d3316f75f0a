/*
 * Shows one base-layout image full screen from the intent's data URI, lets the user mark the
 * layout as a favourite, and opens the image in a floating overlay window. onCreate reads the
 * extras, starts an asynchronous Picasso load that hides the spinner when it finishes, and fetches
 * the matching BaseLayout from the database. Toggling the favourite writes that record back and
 * flips isUpdated, which decides whether back or home returns RESULT_OK or RESULT_CANCELED. On API
 * 23 and later the overlay window needs the draw-over-apps permission; if it is missing, the
 * system settings screen is opened and onActivityResult checks the permission again.
 */
package com.drarora.cocbasecopy.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.drarora.cocbasecopy.ClashBaseDesigner;
import com.drarora.cocbasecopy.R;
import com.drarora.cocbasecopy.model.BaseLayout;
import com.drarora.cocbasecopy.persistance.DatabaseBackend;
import com.drarora.cocbasecopy.service.FloatingWindowService;
import com.drarora.cocbasecopy.util.DisplayUtils;
import com.drarora.cocbasecopy.util.LogUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import uk.co.senab.photoview.PhotoView;

import wei.mark.standout.StandOutWindow;

public class ViewImageActivity extends MapProActivity {
	/**
	 * Passed as the request code when sending a new image URI to an already running floating
	 * window.
	 */
	private static final int REQUEST_CODE = 101;
	private static final int REQUEST_CODE_FOLATING_WINDOW = 1001;

	private static String TAG = ViewImageActivity.class.getSimpleName();
	private CircularProgressBar circularProgressBar;
	private String hallType = "";
	private int id, level;
	private BaseLayout baseLayout;
	private boolean isFavourite = false;
	private boolean isFromGallery = false;
	/**
	 * Flips on every favourite toggle, so two toggles leave it false and the caller gets
	 * RESULT_CANCELED.
	 */
	private boolean isUpdated = false;
	private PhotoView imageView;
	private Uri uri;

	private void cleanup() {
		imageView = null;
		baseLayout = null;
		circularProgressBar = null;
		// Nulls the views and the record; the Picasso callbacks find the progress bar again if it
		// is null.
		System.gc();
	}

	private void showIntro(final View view, final String usageID, final String showcaseString) {

		// Highlights the given view with an explanatory overlay, keyed by usageID, after a 200 ms
		// delay.
		new MaterialIntroView.Builder(this)
				.enableDotAnimation(true)
				.setFocusGravity(FocusGravity.CENTER)
				.setFocusType(Focus.MINIMUM)
				.setDelayMillis(200)
				.enableFadeAnimation(true)
				.performClick(true)
				.setInfoText(showcaseString)
				.setTarget(view)
				.setUsageId(usageID) //THIS SHOULD BE UNIQUE ID
				.show();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// The settings screen's result code is ignored; the permission itself is checked again,
		// and if it is still denied nothing happens.
		if (requestCode == REQUEST_CODE_FOLATING_WINDOW) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (Settings.canDrawOverlays(ClashBaseDesigner.getContext())) {
					showFloatingWindow();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		LogUtils.LOGE(TAG, "onBackPressed");
		// The caller gets RESULT_OK only when the favourite state ended up changed on this screen.
		if (isUpdated) {
			LogUtils.LOGI(TAG, "Updated");
			setResult(Activity.RESULT_OK, new Intent());
		} else {
			LogUtils.LOGI(TAG, "Not Updated");
			setResult(Activity.RESULT_CANCELED);
		}
		finish();
		super.onBackPressed();
	}

	@Override
	public void onConnectionChanged() {

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_image);

		setupToolbar("Full View");

		this.incrementAdShowCounter();

		// Intent Extras
		id = getIntent().getIntExtra("id", 0);
		// id defaults to 0 when the extra is absent; it is the uid used to look up the BaseLayout
		// below.
		level = getIntent().getIntExtra("level", 0);
		hallType = getIntent().getStringExtra("hall_type");
		isFavourite = getIntent().getBooleanExtra("is_favourite", false);
		isFromGallery = getIntent().getBooleanExtra("is_from_gallery", false);
		uri = getIntent().getData();

		// These are static fields, so the size chosen here also applies to any other code that
		// later reads DisplayUtils: 1280 for gallery images, 800 otherwise.
		DisplayUtils.IMAGE_WIDTH = isFromGallery ? 1280 : 800;
		DisplayUtils.IMAGE_HEIGHT = isFromGallery ? 1280 : 800;
		// Initiate Views
		circularProgressBar = (CircularProgressBar)findViewById(R.id.cpb_full_view);
		imageView = (PhotoView) findViewById(R.id.iv_ac_vi_full_image);
		// Without a data URI no image is loaded and the spinner stays visible.
		if (uri != null) {
			Log.i(TAG, "onCreate : URI : " + uri.toString());

						Picasso
					.with(this)
					.load(uri)
					.resize(DisplayUtils.IMAGE_WIDTH, DisplayUtils.IMAGE_HEIGHT)
					.centerInside()
					.priority(Picasso.Priority.HIGH)
					.onlyScaleDown()
					.into(imageView, new Callback() {
						@Override
						public void onError() {
							ViewImageActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The field may have been nulled by cleanup before this runs,
									// so the view is looked up again.
									if (circularProgressBar == null) {
										circularProgressBar = (CircularProgressBar) findViewById(R.id.cpb_full_view);
									}
									circularProgressBar.setVisibility(View.INVISIBLE);
								}
							});
						}

						@Override
						public void onSuccess() {
							ViewImageActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Success and error both just hide the spinner.
									if (circularProgressBar == null) {
										circularProgressBar = (CircularProgressBar) findViewById(R.id.cpb_full_view);
									}
									circularProgressBar.setVisibility(View.INVISIBLE);
								}
							});
						}
					});
		}

		// Getting BaseLayout to update favourites
		baseLayout = DatabaseBackend.getInstance(this)
									.getBaseLayoutByUid(id);

        setupBannerAd();

		recordScreenView(TAG);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		try {
			getMenuInflater().inflate(R.menu.menu_ac_view_image, menu);
			MenuItem item = menu.findItem(R.id.menu_favourite);

			// Gallery images have no database record to favourite, so the star is hidden;
			// otherwise its icon shows the current state.
			if (isFromGallery) {
				item.setVisible(false);
			} else {
				if (isFavourite) {
					item.setIcon(R.drawable.ic_action_favourite_solid);
				} else {
					item.setIcon(R.drawable.ic_action_favourite_outline);

				}
			}

			// Posting defers the lookup until after the menu has been laid out, so the
			// start-window item's view can exist when the intro targets it.
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					View startWindowView = findViewById(R.id.menu_start_window);
					showIntro(startWindowView, "intro_floating_window",
							getResources().getString(R.string.showcase_title_overlay_window));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns true even after an exception, so the menu is still shown.
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cleanup();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				if (isUpdated) {
					LogUtils.LOGI(TAG, "Updated");
					setResult(Activity.RESULT_OK, new Intent());
				} else {
					LogUtils.LOGI(TAG, "Not Updated");
					setResult(Activity.RESULT_CANCELED);
				}
				finish();
				break;

			// On API 23 and later without overlay permission, the settings screen is opened with
			// this package's URI; the window is shown later from onActivityResult.
			case R.id.menu_start_window:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (!Settings.canDrawOverlays(ClashBaseDesigner.getContext())) {
						startActivityForResult(
								new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
										Uri.parse("package:" + getPackageName())),
								REQUEST_CODE_FOLATING_WINDOW);
					} else {
						showFloatingWindow();
					}
				} else {
					showFloatingWindow();
				}
				break;

			// A null baseLayout means no record was loaded for id, so the toggle is only logged.
			case R.id.menu_favourite:
				if (baseLayout != null) {
					isUpdated = !isUpdated;
					isFavourite = !isFavourite;
					baseLayout.setFavourite(isFavourite);
					DatabaseBackend.getInstance(this).updateBaseLayout(baseLayout);
					// Rebuilding the menu makes onCreateOptionsMenu pick the solid or outline icon
					// for the new state.
					invalidateOptionsMenu();
				} else {
					LogUtils.LOGE(TAG, "baseLayout : NULL");
				}
				break;

			default:
				break;
		}
		// Every case, including home after finish(), still falls through to the superclass
		// handler.
		return super.onOptionsItemSelected(item);
	}

	public void showFloatingWindow() {
		// A running service gets the new URI as a data message instead of a second window; both
		// branches do nothing when uri is null.
		if (FloatingWindowService.RUNNING) {
			LogUtils.LOGE(TAG, "FloatingWindowService : RUNNING : true");
			if (uri != null) {
				Bundle data = new Bundle();
				data.putBoolean("is_uri_updated", true);
				data.putString("image_uri", uri.toString());
				StandOutWindow.sendData(ViewImageActivity.this, FloatingWindowService.class,
						0, REQUEST_CODE, data, null, 0);
			}
		} else {
			LogUtils.LOGE(TAG, "FloatingWindowService : RUNNING : false");
			if (uri != null) {
				// Starts the floating window service with window id 0 and passes the image URI.
				StandOutWindow.show(this, FloatingWindowService.class, 0, uri);
			}
		}
	}
}
