/*
 * Shows a fixed menu list whose first four rows open an external web page, the help screen, the
 * privacy policy screen or the about screen. Each tap also records an analytics event through the
 * host MainActivity. onCreate caches the host, onCreateView inflates the view, and
 * onActivityCreated binds the list to it, so that order must hold. onDestroy drops the view
 * references.
 */
package com.drarora.cocbasecopy.ui.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drarora.cocbasecopy.R;
import com.drarora.cocbasecopy.ui.activity.AboutActivity;
import com.drarora.cocbasecopy.ui.activity.HelpActivity;
import com.drarora.cocbasecopy.ui.activity.MainActivity;
import com.drarora.cocbasecopy.ui.activity.PrivacyPolicyActivity;
import com.drarora.cocbasecopy.ui.adapter.MoreListAdapter;
import com.drarora.cocbasecopy.util.LogUtils;

public class MoreFragment extends Fragment {

	private final static String TAG = "MoreFragment";

	private MoreListAdapter adapter;
	private MainActivity activity;
	private View view;
	private ListView lvMore;

	public static MoreFragment getInstance() {
		return new MoreFragment();
	}

	private void gotoAboutScreen() {
		Intent intent = new Intent(getActivity(), AboutActivity.class);
		// If the target activity is already in the task, the activities above it are finished
		// instead of being stacked on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void gotoHelpScreen() {
		Intent intent = new Intent(getActivity(), HelpActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void gotoPrivacyPolicyScreen() {
		Intent intent = new Intent(getActivity(), PrivacyPolicyActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void launchBrowser() {
		// A VIEW intent with a web URI lets the system pick an app, usually a browser, to show the
		// page.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("http://www.facebook.com/examplepage"));
		startActivity(i);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		lvMore = (ListView) view.findViewById(R.id.lv_more_list);
		adapter = new MoreListAdapter(getActivity());
		lvMore.setAdapter(adapter);
		lvMore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtils.LOGI(TAG, "onItemClick : called");

				// The positions are tied to the row order of MoreListAdapter; a tap at position 4
				// or later does nothing.
				switch (position) {
				case 0:
					launchBrowser();
					activity.recordEvent("More", "ButtonClick",
							"Connect with Us");
					break;
				case 1:
					gotoHelpScreen();
					activity.recordEvent("More", "ButtonClick",
							"Help and FAQs");
					break;
				case 2:
					gotoPrivacyPolicyScreen();
					activity.recordEvent("More", "ButtonClick",
							"Privacy Policy");
					break;
				case 3:
					gotoAboutScreen();
					activity.recordEvent("More", "ButtonClick", "About");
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
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a MainActivity, or this cast throws ClassCastException.
		activity = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.fragment_more, container, false);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy");
		view = null;
		lvMore = null;
		adapter = null;
	}

}
