/*
 * Supplies MapBaseFragment's listing with the War category and the fragment_war layout, and hooks
 * its initResources and cleanUp into the fragment lifecycle.
 */
package com.drarora.cocbasecopy.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarora.cocbasecopy.R;

/**
 * War layouts, listed through MapBaseFragment.
 */
public class WarFragment extends MapBaseFragment {

	private final static String TAG = "WarFragment";


	public static WarFragment getInstance() {
		return new WarFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The platform calls onCreate and then onCreateView before this method, so category and
		// view are already set when initResources runs.
		initResources();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		category = "War";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_war, container, false);
		return view;
	}

	@Override
	public void onDestroy() {
		cleanUp();
		super.onDestroy();
	}
}
