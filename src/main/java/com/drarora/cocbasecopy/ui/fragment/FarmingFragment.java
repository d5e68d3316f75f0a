/*
 * Sets up a MapBaseFragment for the "Farming" category. onCreate stores the category in the
 * inherited field, onCreateView inflates fragment_farming, onActivityCreated runs the inherited
 * initResources, and onDestroy calls cleanUp before the superclass tears the fragment down.
 */
package com.drarora.cocbasecopy.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarora.cocbasecopy.R;

public class FarmingFragment extends MapBaseFragment {

    private static final String TAG = FarmingFragment.class.getSimpleName();

    public static FarmingFragment getInstance() {
        return new FarmingFragment();
    }

    public FarmingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initResources();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android runs onCreate before onCreateView and onActivityCreated, so category already
        // holds "Farming" when initResources runs.
        category = "Farming";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_farming, container, false);

        return view;
    }

    @Override
    public void onDestroy() {
        cleanUp();
        super.onDestroy();
    }
}
