package com.drarora.cocbasecopy.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.drarora.cocbasecopy.ClashBaseDesigner;
import com.drarora.cocbasecopy.R;
import com.drarora.cocbasecopy.persistance.PreferenceBackend;
import com.drarora.cocbasecopy.util.DisplayUtils;

/**
 * RemoveAds is the Fragment class that shows the remove ads screen.
 */
public class RemoveAdsFragment extends Fragment {

    /**
     * The simple class name also becomes part of the Analytics screen name, so renaming the class
     * changes the reported screen.
     */
    private static final String TAG = RemoveAdsFragment.class.getSimpleName();

    private View view;
    private Button btnWatchNow;
    private TextView tvDate;

    private Tracker mTracker;

    public static RemoveAdsFragment getInstance() {
        return new RemoveAdsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.activity_remove_ads, container,
                false);
        tvDate = (TextView) view.findViewById(R.id.tv_date);
        return view;
    }

    /**
     * Informs the fragment that its activity has been created and the UI of the
     * Activity class has been initialized.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        // Obtain the shared Tracker by getting the COCBaseCopy Application class and
        //calling getDefaultTracker()
        ClashBaseDesigner application = (ClashBaseDesigner) getActivity().getApplication();
        // This runs only once the activity exists, so getActivity() is not null here.
        mTracker = application.getDefaultTracker();

        sendScreenName();
    }

    @Override
    public void onResume() {
        super.onResume();

        // When ads are allowed, the date is hidden; otherwise the stored timestamp is shown, or 0
        // if none was ever saved.
        if (DisplayUtils.allowAds(getActivity())) {
            tvDate.setVisibility(View.GONE);
        } else {
            updateUI(PreferenceBackend.getLongValueOf(
                    getActivity(), "ads_timestamp", 0L));
        }
    }

    /**
     * This method sends value to track screen view on Analytics
     */
    private void sendScreenName() {
        mTracker.setScreenName("ScreenName : " + TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // The tracker keeps the screen name for later hits, so it is cleared so other hits are not
        // tagged with this screen.
        mTracker.setScreenName(null);
    }

    /**
     * This method sends event values  to track on Analytics
     */
    private void sendEvent(String category, String actions, String label) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(actions)
                .setLabel(label)
                .setValue(1L)
                .build());
    }

    /**
     * This always makes the date visible, undoing the GONE set in onResume.
     */
    public void updateUI(long adsTimeStamp) {
        tvDate.setVisibility(View.VISIBLE);
        tvDate.setText(DisplayUtils.getDate(getActivity(), adsTimeStamp));
    }
}
