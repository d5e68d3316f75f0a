/*
 * Sets up a MapBaseFragment for the "Hybrid" category. It assigns the inherited category in
 * onCreate, inflates fragment_hybrid in onCreateView, calls the inherited initResources in
 * onActivityCreated, and runs cleanUp before the superclass's onDestroy.
 */
package com.drarora.cocbasecopy.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarora.cocbasecopy.R;

public class HybridFragment extends MapBaseFragment {

    private static final String TAG = HybridFragment.class.getSimpleName();

    public static HybridFragment getInstance() {
        return new HybridFragment();
    }

    public HybridFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initResources();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The category has to be set here, because onCreate runs before onActivityCreated, where
        // initResources is called.
        category = "Hybrid";

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_hybrid, container, false);

        return view;
    }

    @Override
    public void onDestroy() {
        cleanUp();
        super.onDestroy();
    }
}
