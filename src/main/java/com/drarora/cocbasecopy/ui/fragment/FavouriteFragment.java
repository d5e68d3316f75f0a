/*
 * Lists the base layouts flagged as favourite in a RecyclerView, either as a single list or as a
 * two-column grid, chosen by the saved "layout_view_id" preference. onCreate keeps the host
 * MainActivity, onCreateView inflates the layout and reads the preference, and onActivityCreated
 * builds the adapter, picks the layout manager, wires the click listeners and starts the first
 * query. Query results come back asynchronously through onTaskCompleted into updateList, which
 * replaces the adapter contents and shows the empty image when nothing matched. Tapping the
 * favourite control saves the flipped flag and queries again, so the list always follows the
 * database.
 */
package com.drarora.cocbasecopy.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarora.cocbasecopy.R;
import com.drarora.cocbasecopy.model.BaseLayout;
import com.drarora.cocbasecopy.persistance.DatabaseBackend;
import com.drarora.cocbasecopy.persistance.PreferenceBackend;
import com.drarora.cocbasecopy.taskmanager.AsyncTaskManager;
import com.drarora.cocbasecopy.taskmanager.OnTaskCompleteListener;
import com.drarora.cocbasecopy.ui.activity.MainActivity;
import com.drarora.cocbasecopy.ui.activity.MapBaseActivity;
import com.drarora.cocbasecopy.ui.adapter.BaseLayoutAdapter;
import com.drarora.cocbasecopy.ui.adapter.ItemOffsetDecoration;
import com.drarora.cocbasecopy.util.DialogUtils;
import com.drarora.cocbasecopy.util.LogUtils;
import com.drarora.cocbasecopy.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class FavouriteFragment extends Fragment implements OnTaskCompleteListener {

    /**
     * Used as the log tag and as the screen name passed to recordScreenView.
     */
    private static final String TAG = FavouriteFragment.class.getSimpleName();

    private View view;
    private ImageView ivEmpty;
    private RecyclerView mRecyclerView;
    private BaseLayoutAdapter mAdapter;
    private MainActivity activity;
    /**
     * 1 selects a vertical list and 2 a two-column grid; updateView ignores any other value.
     */
    private int mViewId;
    private ArrayList<BaseLayout> myList = new ArrayList<BaseLayout>();

    public static FavouriteFragment getInstance() {
        return new FavouriteFragment();
    }

    public FavouriteFragment() {
        // Required empty public constructor
    }

    /**
     * Asks for every row whose favourite column equals the bound string "1", newest timestamp
     * first, and passes this fragment as the listener so the rows arrive in onTaskCompleted.
     */
    public void makeDBQuery() {

        String rawSql = "select * from base_layout where favourite = ? order by timestamp desc";

        String[] params = new String[]{
                Integer.toString(1)
        };

        AsyncTaskManager.getInstance().performDatabaseQuery(getActivity(), rawSql, params, null, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // view was set in onCreateView, which Android runs before onActivityCreated, so these
        // lookups find the inflated layout.
        ivEmpty = (ImageView) view.findViewById(R.id.iv_empty);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_fr_favourite_layouts);
        mAdapter = new BaseLayoutAdapter(getActivity(), myList, true);

        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.item_offset);
        mRecyclerView.addItemDecoration(itemDecoration);

        // Must run after mAdapter is created, because updateView attaches it and the grid's span
        // lookup reads its view types.
        updateView(mViewId);

        mAdapter.setItemClickListener(new BaseLayoutAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {

                BaseLayout layoutSelected = mAdapter.getItem(position);

                if (activity != null) {
                    // Opening the full view needs a connection; when offline, a connectivity
                    // dialog appears instead and nothing is opened.
                    if (NetworkUtils.hasConnectivity(activity)) {
                        activity.setAdState(MapBaseActivity.AdState.StateFullView);
                        activity.showFullscreenAdThenGo(false, layoutSelected, false, MapBaseActivity.REQUEST_CODE_FULL_VIEW);
                    }
                    else {

                        DialogUtils.showNetworkConnectivityDialog(activity);
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        });

        mAdapter.setChildClickListener(new BaseLayoutAdapter.ChildClickListener() {
            @Override
            public void onFavouriteClicked(View view) {

                // The favourite control carries its BaseLayout as its tag; a view without a tag is
                // ignored.
                BaseLayout temp = (BaseLayout) view.getTag();
                if (temp != null) {
                    if (activity != null) {
                        temp.setFavourite(!temp.isFavourite());
                        DatabaseBackend.getInstance(activity).updateBaseLayout(temp);

                        // The query only returns rows flagged 1, so an entry toggled off
                        // disappears from the list once the refresh completes.
                        makeDBQuery(); // refresh our table
                    }
                }
            }
        });

        // Starts the first load; the list stays empty until the query's callback reaches
        // updateList.
        makeDBQuery();

        if (activity != null) {
            activity.recordScreenView(TAG);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the host to be a MainActivity; any other host throws
        // ClassCastException here.
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_favourite, container, false);

        // Falls back to 1, the list view, when the preference has never been saved.
        mViewId = PreferenceBackend.getIntValueOf(getActivity(), "layout_view_id", 1);

        return view;
    }

    @Override
    public void onTaskCompleted(List<BaseLayout> results) {

        updateList(results);
    }

    /**
     * newList must not be null whenever activity is set, since isEmpty is called on it. The empty
     * image toggles between VISIBLE and INVISIBLE, so it keeps its space in the layout.
     */
    public void updateList(List<BaseLayout> newList) {

        if (activity != null) {

            if (newList.isEmpty()) {
                if (ivEmpty != null)
                    ivEmpty.setVisibility(View.VISIBLE);
            }
            else {
                if (ivEmpty != null)
                    ivEmpty.setVisibility(View.INVISIBLE);
            }

            if (mAdapter != null) {

                // Clearing before adding replaces the contents on each refresh instead of
                // appending, so repeated queries never duplicate entries.
                mAdapter.removeAll();
                mAdapter.addAll(newList);
                mAdapter.notifyDataSetChanged();
            }
        }
        else {
            // Without a host the update is dropped and only logged, leaving the current list on
            // screen.
            LogUtils.LOGE(TAG, "activity : NULL");
        }
    }

    /**
     * If the RecyclerView is not yet found, or viewId is neither 1 nor 2, the method returns
     * before setAdapter, so the list stays without an adapter.
     */
    public void updateView(int viewId) {
        switch (viewId) {
            case 1: {
                if (mRecyclerView != null) {
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                    mRecyclerView.setLayoutManager(mLayoutManager);
                }
                else {
                    return;
                }
            }
            break;

            case 2: {
                if (mRecyclerView != null) {
                    GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
                    // Assigns span 2 to item view types numbered at or above
                    // BaseLayoutAdapter.TYPE_FB_NATIVE_ADS and span 1 to all others. For example,
                    // an ordinary layout entry fills one of the two columns.
                    mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {

                            // header rows span the full width
                            if (mAdapter.getItemViewType(position) >= BaseLayoutAdapter.TYPE_FB_NATIVE_ADS) {
                                return 2;
                            }
                            return 1;
                        }
                    });
                    mRecyclerView.setLayoutManager(mLayoutManager);
                }
                else {
                    return;
                }
            }
            break;

            default: {
                return;
            }
        }

        // Reached only through the break of case 1 or case 2, where a non-null RecyclerView has
        // just received its layout manager.
        mRecyclerView.setAdapter(mAdapter);
    }
}
