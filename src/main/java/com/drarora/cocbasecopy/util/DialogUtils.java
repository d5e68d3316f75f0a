/*
 * Builds MaterialDialog instances for the app's alerts, progress spinner, exit prompt, rating
 * prompt, update prompt and no-connection notice, all with the same bold and regular typeface
 * pair. The two get methods only build a dialog and hand it back, so the caller controls it
 * through showDialog and hideDialog. Every show method builds its dialog and displays it at once.
 * The rating and update prompts also write preference values through PreferenceBackend from their
 * button callbacks, and the store buttons open the app's Play Store page.
 */
package com.drarora.cocbasecopy.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.drarora.cocbasecopy.R;
import com.drarora.cocbasecopy.persistance.PreferenceBackend;
import com.drarora.cocbasecopy.ui.activity.MainActivity;

public class DialogUtils {

    /**
     * Builds but does not show the dialog, so the caller decides when to display it, typically
     * through showDialog, and keeps the reference for hideDialog.
     */
    public static MaterialDialog getBasicDialog(Context context, String title, String content) {

        return new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveText(R.string.btn_text_ok)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .build();
    }

    /**
     * The spinner is indeterminate (progress(true, 0)) and the dialog is not cancelable, so back
     * presses and outside touches cannot close it. It stays up until code calls hideDialog.
     */
    public static MaterialDialog getProgressDialog(Context context, String title, String content) {

        return new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .progress(true, 0)
                .cancelable(false)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .build();

    }

    /**
     * Tolerates a null dialog or one that is already hidden. Any exception thrown by dismiss, for
     * example when the owning window is gone, is printed instead of thrown.
     */
    public static void hideDialog(MaterialDialog dialog) {

        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the same single-OK dialog as getBasicDialog but shows it immediately and keeps no
     * reference, so the caller cannot dismiss it from code.
     */
    public static void showAlertDialog(Context context, String title, String content) {

        MaterialDialog alertMessageDialog = new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveText(R.string.btn_text_ok)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .build();

        alertMessageDialog.show();

    }

    /**
     * Takes the activity itself rather than a Context so that the Yes button can finish it.
     */
    public static void showAppCloseDialog(final MainActivity activity) {

        MaterialDialog appCloseDialog = new MaterialDialog.Builder(activity)
                .title(R.string.dialog_app_close_title)
                .content(R.string.dialog_app_close_content)
                .positiveText(R.string.btn_text_yes)
                .negativeText(R.string.btn_text_no)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        // Finishes only the given activity. Closing the dialog is left to the
                        // activity ending.
                        activity.finish();

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        dialog.dismiss();

                    }
                }).build();

        appCloseDialog.show();

    }

    /**
     * Rate, No thanks and neutral buttons each update preferences. The dialog is not cancelable,
     * so the user must pick one of the three buttons to close it.
     */
    public static void showAppRateDialog(final Context context) {

        MaterialDialog rateAppDialog = new MaterialDialog.Builder(context)
                .title(R.string.dialog_app_rate_title)
                .content(R.string.dialog_app_rate_content)
                .negativeText(R.string.dialog_app_rate_negative_text)
                .positiveText(R.string.dialog_app_rate_positive_text)
                .neutralText(R.string.dialog_app_rate_neutral_text)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        // The flag is written before the store is opened, so it is saved even when
                        // the user never returns from the store.
                        PreferenceBackend.storeBooleanValueTo(context, "no_thanks", true);

                        try {
                            // The market scheme opens the Play Store app. If no installed app can
                            // handle it, ActivityNotFoundException is thrown and the same page
                            // opens through its web address instead.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.drarora.cocbasecopy")));
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.drarora.cocbasecopy")));
                        }

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        // Declining sets the same no_thanks flag as rating does.
                        PreferenceBackend.storeBooleanValueTo(context, "no_thanks", true);

                        dialog.dismiss();

                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        // The neutral choice leaves no_thanks untouched and writes 1 to
                        // app_launch_count.
                        PreferenceBackend.storeIntValueTo(context, "app_launch_count", 1);

                        dialog.dismiss();

                    }
                })
                .cancelable(false)
                .build();

        rateAppDialog.show();

    }

    /**
     * Like the rating prompt but with two buttons, and neither of them writes no_thanks. The
     * dialog is not cancelable, so one of the buttons must be pressed.
     */
    public static void showAppUpdateDialog(final Context context) {

        MaterialDialog appUpdateDialog = new MaterialDialog.Builder(context)
                .title(R.string.dialog_app_update_title)
                .content(R.string.dialog_app_update_content)
                .negativeText(R.string.btn_text_later)
                .positiveText(R.string.btn_text_update)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.drarora.cocbasecopy")));
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.drarora.cocbasecopy")));
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Later writes 1 to app_update_launch_count before the dialog closes.
                        PreferenceBackend.storeIntValueTo(context, "app_update_launch_count", 1);;
                        dialog.dismiss();
                    }
                })
                .cancelable(false)
                .build();

        appUpdateDialog.show();
    }


    /**
     * The isShowing check stops an already visible dialog from being shown again. Exceptions from
     * show are printed, not rethrown.
     */
    public static void showDialog(MaterialDialog dialog) {

        try {

            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * A single OK button with fixed string resources. It is built and shown on each call, so
     * repeated calls stack separate dialogs.
     */
    public static void showNetworkConnectivityDialog(Context context) {

        MaterialDialog noConnectivityDialog = new MaterialDialog.Builder(context)
                .title(R.string.dialog_internet_connection_title)
                .content(R.string.dialog_internet_connection_content)
                .positiveText(R.string.btn_text_ok)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .build();

        noConnectivityDialog.show();

    }

}
