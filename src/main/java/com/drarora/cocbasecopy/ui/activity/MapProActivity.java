/*
 * Adds remote-config upgrade prompts, a custom map-update snackbar and a connectivity broadcast
 * receiver to the base screen. setupFirebaseRemoteConfig installs defaults. checkAppStatus
 * compares the installed version code with the remote minimum and either shows a forced-upgrade
 * dialog that cannot be cancelled or passes to checkAppUpdate, which paces optional prompts with a
 * launch counter and timestamp kept in preferences. Each connectivity broadcast is forwarded to
 * the subclass's onConnectionChanged. The dialogs are cached in fields so that repeat checks reuse
 * them rather than stack new ones, and the snackbar is replaced on each call.
 */
package com.drarora.cocbasecopy.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.drarora.cocbasecopy.R;
import com.drarora.cocbasecopy.persistance.PreferenceBackend;
import com.drarora.cocbasecopy.util.DialogUtils;
import com.drarora.cocbasecopy.util.LogUtils;

/**
 * Abstract because each subclass must supply onConnectionChanged for the connectivity receiver.
 */
public abstract class MapProActivity extends MapBaseActivity {

    private final static String TAG = MapProActivity.class.getSimpleName();
    /**
     * Broadcast action passed as the filter in registerConnectivityReceiver.
     */
    private static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    public AppBarLayout appBarLayout;
    public FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Both this field and minVersionCode are filled from remote config by checkAppStatus and kept
     * for subclasses to read.
     */
    public boolean appForceUpgrade = false;
    public int minVersionCode;
    private Snackbar mMapUpdateSnackbar;
    private MaterialDialog forceUpgradeDialog;
    private MaterialDialog appUpgradeDialog;
    private ConnectivityReceiver mConnectivityReceiver;

    /**
     * Example: remote "app_version_code" of "12" with installed code 10 gives 10 < 12, so a forced
     * dialog appears if "app_force_upgrade" is true, otherwise checkAppUpdate runs; installed code
     * 12 does nothing. A string that does not parse lands in the outer catch, and no dialog is
     * shown.
     */
    public void checkAppStatus() {
        try {
            //Get App version code from remote config
            minVersionCode = Integer.parseInt(FirebaseRemoteConfig.getInstance().getString
                    ("app_version_code"));
            // Get App force upgrade status from remote config
            appForceUpgrade = FirebaseRemoteConfig.getInstance().getBoolean
                    ("app_force_upgrade");
            // If the package lookup fails, the code stays 0, so any positive remote minimum counts
            // as outdated.
            int currentAppVersionCode = 0;
            try {
                currentAppVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0)
                        .versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            //Check if current version code is less than minimum version code
            Log.e(TAG, "checkAppStatus : " +
                    "versionCode: " + minVersionCode + " upgrade : " + appForceUpgrade
                    + " currentAppVersionCode : " + currentAppVersionCode);
            if (currentAppVersionCode < minVersionCode) {
                //Current app version is less than the minimum app version
                LogUtils.LOGE(TAG, "appVersion : LESS");

                // Check if there is force update from remote config
                if (appForceUpgrade) {
                    // Built once and then reused, so repeated checks show the same dialog instead
                    // of stacking another.
                    if (forceUpgradeDialog == null) {
                        forceUpgradeDialog = new MaterialDialog.Builder(this)
                                .title(R.string.dialog_app_update_title)
                                .content(R.string.dialog_app_update_content)
                                .positiveText(R.string.btn_text_update)
                                .negativeText(R.string.btn_text_cancel)
                                .typeface("proxima-nova-bold.otf",
                                        "proxima-nova-regular.otf")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction
                                            which) {
                                        // Tries the store app's market URI first; if no activity
                                        // handles it, the web listing opens instead.
                                        try {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse
                                                    ("market://details?id=com.drarora.cocbasecopy")));
                                        } catch (ActivityNotFoundException e) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse
                                                    ("http://play.google.com/store/apps/details?id=com.drarora.cocbasecopy")));
                                        }
                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction
                                            which) {
                                        // The dialog cannot be cancelled, so the user either
                                        // updates or closes this screen.
                                        dialog.dismiss();
                                        finish();
                                    }
                                })
                                .cancelable(false)
                                .build();

                        if (!forceUpgradeDialog.isShowing()) {
                            forceUpgradeDialog.show();
                        }
                    } else {
                        if (!forceUpgradeDialog.isShowing()) {
                            forceUpgradeDialog.show();
                        }
                    }
                } else {
                    // If the force flag was turned off since an earlier check, any forced dialog
                    // still showing is hidden before the optional flow.
                    if (forceUpgradeDialog != null) {
                        if (forceUpgradeDialog.isShowing()) {
                            forceUpgradeDialog.dismiss();
                        }
                    }
                    // Not forced to update
                    checkAppUpdate(this);
                }
            } else {
                // App is up to date with latest version
                LogUtils.LOGE(TAG, "appVersion : GREATER");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each call raises the stored launch count. Example: the first call gives count 1 and shows
     * the dialog; counts 2 to 5 do nothing; from 6 on, DialogUtils shows a prompt at most once per
     * 24 hours measured from the stored time.
     */
    public void checkAppUpdate(Context mContext) {
        try {

            // Get current app launch count
            final int appUpdateLaunchCount = PreferenceBackend.getIntValueOf(mContext,
                    "app_update_launch_count", 0) + 1;
            PreferenceBackend.storeIntValueTo(this,
                    "app_update_launch_count", appUpdateLaunchCount);

            // Get initial app launch time
            long appFirstLaunchDate = PreferenceBackend.getLongValueOf(mContext,
                    "app_update_first_launch_date", 0);
            // A stored 0 means no time has been recorded yet, so the current time becomes the
            // starting point.
            if (appFirstLaunchDate == 0) {
                appFirstLaunchDate = System.currentTimeMillis();
                PreferenceBackend.storeLongValueTo(mContext,
                        "app_update_first_launch_date", appFirstLaunchDate);
            }

            if (appUpdateLaunchCount == 1) {
                if (appUpgradeDialog == null) {
                    appUpgradeDialog = new MaterialDialog.Builder(mContext)
                            .title(R.string.dialog_app_update_title)
                            .content(R.string.dialog_app_update_content)
                            .negativeText(R.string.btn_text_later)
                            .positiveText(R.string.btn_text_update)
                            .typeface("proxima-nova-bold.otf",
                                    "proxima-nova-regular.otf")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // Open the Play Store listing of the app
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse
                                                ("market://details?id=com.drarora.cocbasecopy")));
                                    } catch (ActivityNotFoundException e) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse
                                                ("http://play.google.com/store/apps/details?id=com.drarora.cocbasecopy")));
                                    }
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // "Later" stores 1, so the next calls give counts 2 to 5 and
                                    // stay quiet, and prompts resume only once the count passes 5.
                                    PreferenceBackend.storeIntValueTo(MapProActivity.this,
                                            "app_update_launch_count", 1);
                                    dialog.dismiss();
                                }
                            })
                            .cancelable(false)
                            .build();

                    if (!appUpgradeDialog.isShowing()) {
                        appUpgradeDialog.show();
                    }
                } else {
                    if (!appUpgradeDialog.isShowing()) {
                        appUpgradeDialog.show();
                    }
                }

                // Dialog handled, no need to check further
                return;
            } else if (appUpdateLaunchCount > 5) {
                // 86400000 ms is 24 hours. Moving the stored time to now makes it the last-shown
                // time, which spaces later prompts a day apart.
                if (System.currentTimeMillis() >= (appFirstLaunchDate + 86400000L)) {
                    //Subsequent app update dialogs, at most once a day
                    PreferenceBackend.storeLongValueTo(mContext,
                            "app_update_first_launch_date", System
                            .currentTimeMillis());
                    DialogUtils.showAppUpdateDialog(mContext);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the field only when the snackbar is visible; a snackbar that was built but is not
     * shown stays referenced.
     */
    public void hideMapUpdateSnackBar() {
        if (mMapUpdateSnackbar != null) {
            if (mMapUpdateSnackbar.isShown()) {
                mMapUpdateSnackbar.dismiss();
                mMapUpdateSnackbar = null;
            }
        }
    }

    /**
     * Called from ConnectivityReceiver for every connectivity broadcast received while it is
     * registered.
     */
    public abstract void onConnectionChanged();

    @Override
    public void onDestroy() {
        // super.onDestroy runs first and releases the base ad views, then the cached dialogs are
        // dropped.
        super.onDestroy();
        Log.e(TAG, "onDestroy: called");
        forceUpgradeDialog = null;
        appUpgradeDialog = null;
    }

    /**
     * The field holds only the latest receiver, so each call needs a matching
     * unregisterConnectivityReceiver before the next one.
     */
    public void registerConnectivityReceiver() {
        //Register for connectivity changes
        IntentFilter filter = new IntentFilter(ACTION_CONNECTIVITY_CHANGE);
        mConnectivityReceiver = new ConnectivityReceiver();
        registerReceiver(mConnectivityReceiver, filter);
    }

    /**
     * Developer mode is off, and the XML defaults answer any getBoolean or getString call until
     * fetched values are activated.
     */
    public void setupFirebaseRemoteConfig() {
        // Setup Firebase Remote Config
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false).build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
    }

    /**
     * Replaces any visible snackbar with an indefinite one that stays until its button or
     * hideMapUpdateSnackBar dismisses it. Any exception during the build is sent to Crashlytics
     * instead of being thrown.
     */
    public void showMapUpdateSnackbar(View view) {
        try {
            if (mMapUpdateSnackbar != null) {
                if (mMapUpdateSnackbar.isShown()) {
                    hideMapUpdateSnackBar();
                }
            }

            mMapUpdateSnackbar = Snackbar
                    .make(view,
                            "",
                            Snackbar.LENGTH_INDEFINITE);

            // Set Snackbar background color
            Snackbar.SnackbarLayout snackBarLayout = (Snackbar.SnackbarLayout) mMapUpdateSnackbar
                    .getView();
            snackBarLayout.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            // Hide the text
            TextView textView = (TextView) snackBarLayout.findViewById(R.id.snackbar_text);
            // The built-in text is empty and hidden, so only the custom layout added below is
            // visible.
            textView.setVisibility(View.INVISIBLE);

            // Inflated with no parent; it is attached to the snackbar layout later, at index 0.
            View snackView = getLayoutInflater().inflate(R.layout.custom_snackbar, null);
            ImageView syncImageView = (ImageView) snackView.findViewById(R.id
                    .custom_snackbar_image);

            syncImageView.setImageDrawable(new IconicsDrawable(this).icon(FontAwesome.Icon
                    .faw_map)
                    .color(getResources().getColor(R.color.app_black))
                    .sizeDp(20));

            TextView snackTextView = (TextView) snackView.findViewById(R.id.custom_snackbar_text);
            snackTextView.setText(getString(R.string
                    .snackbar_text_map_update_available)
                    + "");

            Button snackButton = (Button) snackView.findViewById(R.id.custom_snackbar_button);
            snackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideMapUpdateSnackBar();
                }
            });

            // Index 0 puts the custom view ahead of the snackbar's built-in children.
            snackBarLayout.addView(snackView, 0);
            mMapUpdateSnackbar.show();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public void unregisterConnectivityReceiver() {
        // Must follow registerConnectivityReceiver, because Android throws
        // IllegalArgumentException for a receiver that is not registered.
        unregisterReceiver(mConnectivityReceiver);
    }

    /**
     * An inner, non-static class so that onReceive can call the enclosing activity's
     * onConnectionChanged.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "ConnectivityReceiver : " + "onReceive");
            // The action is only logged; the callback below runs for every broadcast, even a null
            // intent.
            if (intent != null) {
                String action = intent.getAction();
                Log.d(TAG, "ConnectivityReceiver : onReceive : ACTION : " + action);
            }
            // Let the subclass react to the network connection change
            onConnectionChanged();
        }
    }
}
