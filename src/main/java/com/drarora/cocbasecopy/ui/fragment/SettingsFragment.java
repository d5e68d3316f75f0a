/*
 * Shows two settings rows: a transparency level chosen in a seek-bar dialog, and an on/off
 * "show_controller" flag that flips on each tap. level holds the committed value read from
 * preferences, and tempLevel holds the value the seek bar is showing. Pressing Done copies
 * tempLevel into level, stores it, and sends it to FloatingWindowService if that service is
 * running. onCreate must read the preference before the dialog opens, and onActivityCreated uses
 * the view that onCreateView inflated.
 */
package com.drarora.cocbasecopy.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.drarora.cocbasecopy.R;
import com.drarora.cocbasecopy.persistance.PreferenceBackend;
import com.drarora.cocbasecopy.service.FloatingWindowService;
import com.drarora.cocbasecopy.ui.activity.MainActivity;
import com.drarora.cocbasecopy.ui.adapter.SettingsAdapter;
import com.drarora.cocbasecopy.util.LogUtils;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import wei.mark.standout.StandOutWindow;

public class SettingsFragment extends Fragment {

	private static final String TAG = "SettingsFragment";
	private MainActivity activity;
	private View view;
	/**
	 * This is the committed transparency value; the default of 3 is replaced by the stored
	 * preference in onCreate.
	 */
	private int level = 3;
	/**
	 * This is the pending value that follows the seek bar; it is committed only by Done.
	 */
	private int tempLevel = 3;
	private ListView lvSettings;
	private MaterialDialog mTransparencyDialog;

	private SettingsAdapter mAdapter;
	/**
	 * This request code goes with every transparency update sent to the floating window.
	 */
	private static final int REQUEST_CODE = 101;

	public static SettingsFragment getInstance() {
		return new SettingsFragment();
	}

	private void showTransparencyDialog() {
		// A dialog dismissed by back or an outside tap skips onNegative; start from the committed
		// level so Done cannot store a value the bar no longer shows.
		tempLevel = level;
		mTransparencyDialog = new MaterialDialog.Builder(getActivity())
				.title(R.string.dialog_trans_title)
				.customView(R.layout.layout_custom_seekbar, false)
				.negativeText(R.string.btn_text_cancel)
				.positiveText(R.string.btn_text_done)
				.typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog,
										DialogAction which) {
						// Only a real change is saved, e.g. level 3 with the bar moved to 5 stores
						// 5 and sends it; Done at 3 does nothing.
						if (level != tempLevel) {
							level = tempLevel;
							PreferenceBackend
									.storeIntValueTo(getActivity(),
											"transparency_level", level);
							// When the service is not running, the new value is only stored.
							if (FloatingWindowService.RUNNING) {
								Bundle data = new Bundle();
								data.putBoolean("is_uri_updated", false);
								data.putInt("transparency_level", level);
								StandOutWindow.sendData(getActivity(),
										FloatingWindowService.class, 0, REQUEST_CODE,
										data, null, 0);
							}
						}
					}
				}).onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog,
										DialogAction which) {
						// Resets the pending value so it matches the committed level again.
						tempLevel = level;
						dialog.dismiss();
					}
				}).build();
		DiscreteSeekBar mDiscreteSeekBar = (DiscreteSeekBar) mTransparencyDialog
				.getCustomView().findViewById(R.id.sb_transparency_control);
		// The progress is set before the listener is attached, so this first setting does not pass
		// through onProgressChanged.
		mDiscreteSeekBar.setProgress(level);
		mDiscreteSeekBar
				.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {

					@Override
					public int transform(int value) {
						// Only the bubble label is scaled, e.g. a raw value of 3 shows as 30;
						// tempLevel and the stored preference keep the raw 3.
						return value * 10;
					}

				});
		mDiscreteSeekBar
				.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
					@Override
					public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(DiscreteSeekBar seekBar,
												  int value, boolean fromUser) {
						LogUtils.LOGI(TAG, "onProgressChanged : value : " + value);
						// Every change is taken, whether or not it came from the user.
						tempLevel = value;
					}
				});
		mTransparencyDialog.show();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		lvSettings = (ListView) view.findViewById(R.id.lv_settings_list);

		mAdapter = new SettingsAdapter(getActivity());
		lvSettings.setAdapter(mAdapter);
		lvSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				LogUtils.LOGI(TAG, "onItemClick : position : " + position);

				switch (position) {
					case 0:
						showTransparencyDialog();
						activity.recordEvent("Settings", "ButtonClick",
								"Transparency Level");
						break;
					case 1:
						// The flag defaults to true, so the first tap on a fresh install stores
						// false.
						boolean showNav = PreferenceBackend.getBooleanValueOf(
								getActivity(), "show_controller", true);
						PreferenceBackend.storeBooleanValueTo(getActivity(),
								"show_controller", !showNav);
						// Redraws the rows so the list can show the flipped value.
						mAdapter.notifyDataSetChanged();
						break;

					default:
						break;
				}
			}
		});

		// This screen view is logged once for each time the fragment's activity is created.
		activity.recordScreenView(TAG);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read here so the dialog starts from the saved level.
		level = PreferenceBackend.getIntValueOf(getActivity(),
				"transparency_level", 3);
		tempLevel = level;
		activity = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_settings, container, false);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy");
		view = null;
		lvSettings = null;
		mAdapter = null;
		mTransparencyDialog = null;
	}

}
