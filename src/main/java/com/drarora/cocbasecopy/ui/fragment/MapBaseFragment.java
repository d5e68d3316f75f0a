/*
 * Lists saved base layouts for one hallType, level and category, and lets the user open or
 * favourite them. makeDBQuery starts an asynchronous database query with this fragment as
 * listener, and onTaskCompleted hands the rows to updateList, which refills the adapter and shows
 * or hides the empty image. The expected order is: onCreate sets hallType and mLevel, a subclass
 * sets category and view, then initResources binds views and makes the first query. query(level)
 * and favourite toggles re-run the same query, so the list is always reloaded from the database.
 */
package com.drarora.cocbasecopy.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.drarora.cocbasecopy.R;
import com.drarora.cocbasecopy.model.BaseLayout;
import com.drarora.cocbasecopy.persistance.DatabaseBackend;
import com.drarora.cocbasecopy.persistance.PreferenceBackend;
import com.drarora.cocbasecopy.taskmanager.AsyncTaskManager;
import com.drarora.cocbasecopy.taskmanager.OnTaskCompleteListener;
import com.drarora.cocbasecopy.ui.activity.MapBaseActivity;
import com.drarora.cocbasecopy.ui.activity.VillageMapCollectionActivity;
import com.drarora.cocbasecopy.ui.adapter.BaseLayoutAdapter;
import com.drarora.cocbasecopy.ui.adapter.ItemOffsetDecoration;
import com.drarora.cocbasecopy.util.DialogUtils;
import com.drarora.cocbasecopy.util.LogUtils;
import com.drarora.cocbasecopy.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class MapBaseFragment extends Fragment implements OnTaskCompleteListener {

	private static final String TAG = "MapBaseFragment";

	public String hallType = "";
	public String category = "";
	public VillageMapCollectionActivity activity;
	public View view;
	public ImageView ivEmpty;
	public RecyclerView mRecyclerView;
	public int mViewId;
	public int mLevel;
	public BaseLayoutAdapter mAdapter;
	public ArrayList<BaseLayout> myList = new ArrayList<BaseLayout>();

	/**
	 * The three params fill the three '?' placeholders in order, with the level turned into a
	 * string because params is a String array; newest rows come first.
	 */
	private void makeDBQuery() {
		String query = "select * from base_layout where hall_type = ? and level = ? and category = ? order by timestamp desc";
		String params[] = { hallType, Integer.toString(mLevel), category };
		AsyncTaskManager.getInstance().performDatabaseQuery(getActivity(),
				query, params, null, this);
	}

	/**
	 * After this, updateList skips all view work because ivEmpty and mAdapter are null, so a query
	 * that finishes late changes nothing on screen.
	 */
	public void cleanUp() {

		mRecyclerView = null;
		mAdapter = null;
		ivEmpty = null;
		if (myList != null) {
			myList.clear();
			myList = null;
		}
	}

	public void initResources() {
		// 1 selects a single-column list and 2 a two-column grid, as chosen in updateView.
		mViewId = PreferenceBackend.getIntValueOf(getActivity(),
				"layout_view_id", 1);
		// Read again for a page the pager detached, which missed query() on a level change.
		mLevel = PreferenceBackend.getIntValueOf(getActivity(), "town_hall_level", 5);
		// With no inflated view, nothing is bound and no query is made.
		if (view != null) {
			ivEmpty = (ImageView) view.findViewById(R.id.iv_empty);
			mRecyclerView = (RecyclerView) view
					.findViewById(R.id.rv_fr_layouts);
			mAdapter = new BaseLayoutAdapter(getActivity(), myList, false);
			ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(
					getActivity(), R.dimen.item_offset);
			mRecyclerView.addItemDecoration(itemDecoration);
			updateView(mViewId);
			mAdapter.setItemClickListener(new BaseLayoutAdapter.ItemClickListener() {
				@Override
				public void onLongClick(View view, final int position) {
				}

				@Override
				public void onClick(View view, int position) {
					BaseLayout item = mAdapter.getItem(position);
					if (activity != null) {

						if (NetworkUtils.hasConnectivity(activity)) {
							activity.setAdState(MapBaseActivity.AdState.StateFullView);
							activity.showFullscreenAdThenGo(false, item, false,
									MapBaseActivity.REQUEST_CODE_FULL_VIEW);
						} else {
							DialogUtils.showNetworkConnectivityDialog(activity);
						}
					}
				}
			});
			mAdapter.setChildClickListener(new BaseLayoutAdapter.ChildClickListener() {
				@Override
				public void onFavouriteClicked(View v) {
					BaseLayout item = (BaseLayout) v.getTag();
					if (item != null && activity != null) {
						// The favourite state is flipped and saved, then the list is reloaded from
						// the database instead of being patched in place.
						item.setFavourite(!item.isFavourite());
						DatabaseBackend.getInstance(activity).updateBaseLayout(
								item);
						makeDBQuery();
					}
				}

			});
			// First load once the views and listeners are in place.
			makeDBQuery();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a VillageMapCollectionActivity, or this cast throws ClassCastException.
		activity = (VillageMapCollectionActivity) getActivity();
		mLevel = PreferenceBackend.getIntValueOf(getActivity(),
				"town_hall_level", 5);
		hallType = "TH";
		// On first creation mViewId still logs as 0, because initResources reads it later.
		LogUtils.LOGE(TAG, "LEVEL : " + mLevel + " VIEW_ID : " + mViewId);
	}

	@Override
	public void onTaskCompleted(List<BaseLayout> items) {
		updateList(items);
	}

	/**
	 * The new level is kept for later reloads.
	 */
	public void query(int level) {
		this.mLevel = level;
		makeDBQuery();

	}

	/**
	 * The adapter gets the query result; the myList field stays untouched.
	 */
	public void updateList(List<BaseLayout> newList) {
		// Without a host activity the result is only logged and dropped.
		if (activity != null) {
			if (newList.isEmpty()) {
				if (ivEmpty != null)
					ivEmpty.setVisibility(View.VISIBLE);
			} else {
				if (ivEmpty != null)
					ivEmpty.setVisibility(View.INVISIBLE);
			}
			if (mAdapter != null) {
				// The old rows are cleared before the new ones are added, so a repeated query
				// shows each row once.
				mAdapter.removeAll();
				mAdapter.addAll(newList);
				mAdapter.notifyDataSetChanged();
			}
		} else {
			LogUtils.LOGE(TAG, "activity : " + "NULL");
		}
	}

	/**
	 * Only ids 1 and 2 install a layout manager and attach mAdapter; any other id, or a missing
	 * RecyclerView, returns without touching the list.
	 */
	public void updateView(int viewId) {
		switch (viewId) {
		case 1:
			if (mRecyclerView == null)
				return;
			mRecyclerView
					.setLayoutManager(new LinearLayoutManager(getActivity()));
			break;
		case 2:
			if (mRecyclerView == null)
				return;
			GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
			// Rows whose view type passes the check span both columns, and every other row takes
			// one of the two columns.
			manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// view types from 100 upwards fill the whole row
					if (mAdapter.getItemViewType(position) >= BaseLayoutAdapter.TYPE_FB_NATIVE_ADS) {
						return 2;
					}
					return 1;
				}
			});
			mRecyclerView.setLayoutManager(manager);
			break;
		default:
			return;
		}
		mRecyclerView.setAdapter(mAdapter);
	}

}
