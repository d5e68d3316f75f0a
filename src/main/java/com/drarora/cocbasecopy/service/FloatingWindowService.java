/*
 * Runs a floating overlay window that stays above other apps and shows one image, which the user
 * can pinch-zoom and fade through eleven transparency levels. onCreate marks the service as
 * running and reads the stored transparency level. createAndAttachView then inflates the window
 * layout and loads the image with Picasso, or a placeholder if there is none. Later Bundles sent
 * to onReceiveData either swap the image or change the transparency. The increase/decrease methods
 * step the level within 0..10 and save it to preferences. onClose and onDestroy clear the static
 * RUNNING flag, and onDestroy also releases the view references.
 */
package com.drarora.cocbasecopy.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.drarora.cocbasecopy.R;
import com.drarora.cocbasecopy.persistance.PreferenceBackend;
import com.drarora.cocbasecopy.util.DisplayUtils;
import com.drarora.cocbasecopy.util.LogUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

/**
 * Service that creates Floating Window which would stay on
 * top of all applications that a user opens.
 * This manages showing/hiding/creating/removing the floating window.
 * It creates notification that will be visible in the drag notification bar
 */
public class FloatingWindowService extends StandOutWindow {

    private static final String TAG = "FloatingWindowService";

    /**
     * Window name the StandOut framework reads through getAppName.
     */
    private static final String APP_NAME = "Clash Base Designer";

    private static final int APP_ICON = R.mipmap.ic_launcher;

    private static final int NOTIFICATION_WINDOW_ICON = R.drawable.ic_action_floating_window;

    private static final int NOTIFICATION_TOUCH_ICON = R.drawable.ic_fw_touch_controller;

    /**
     * Window states passed to transition by setOpenedState and setClosedState; getParams also
     * compares the window id against OPENED.
     */
    private static final int CLOSED = 0;
    private static final int OPENED = 1;

    /**
     * Sizes in dp; each is turned into pixels through DisplayUtils.dip2px before use.
     */
    private static final int OPENED_WIDTH = 200;
    private static final int OPENED_HEIGHT = 200;
    private static final int CLOSED_WIDTH = 128;
    private static final int CLOSED_HEIGHT = 128;

    // boolean variable to identify if the floating window is running
    // this can be used by other classes to see if they can load/unload the image on floating window
    public static boolean RUNNING = false;

    // window layout width and height parameters
    private static StandOutWindow.StandOutLayoutParams closedParams;
    /**
     * Static, so after the first call to getOpenedParams these objects are reused by every window
     * and by any later service instance in the same process.
     */
    private static StandOutWindow.StandOutLayoutParams openedParams;

    // window layout
    private RelativeLayout relativeLayout;

    // window image view
    private PhotoView imageView;

    // attacher to handle pinch/zoom/reset on image view
    private PhotoViewAttacher mAttacher;

    /**
     * Image shown when the window was built; getHiddenNotificationIntent passes it on so a hidden
     * window reopens with the same picture.
     */
    private Uri mWindowImgUri;

    // window transparency level
    private int transparencyLevel;

    /**
     * Clean up instance objects
     */
    private void cleanup() {

        // clean up the Image view attacher
        if (mAttacher != null) {
            // Release the attacher's own resources first, then drop the reference so a rebuilt
            // window creates a fresh one.
            mAttacher.cleanup();
            mAttacher = null;
        }

        // set other objects to null for GC purpose
        imageView = null;
        relativeLayout = null;
        mWindowImgUri = null;
    }

    /**
     * Wrapping the base context makes views inflated by this service use the Calligraphy font
     * settings.
     */
    @Override
    protected void attachBaseContext(Context base) {
        // set custom calligraphy
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    @Override
    public String getAppName() {
        return APP_NAME;
    }

    @Override
    public int getAppIcon() {
        return APP_ICON;
    }

    @Override
    public String getPersistentNotificationTitle(int id) {
        return getResources().getString(R.string.notification_title_text_main);
    }

    @Override
    public String getPersistentNotificationMessage(int id) {
        return getResources().getString(R.string.notification_sub_text_main);
    }

    @Override
    public Intent getPersistentNotificationIntent(int id) {
        // Tapping the ongoing notification closes this window instead of opening an activity.
        return StandOutWindow.getCloseIntent(this, FloatingWindowService.class, id);
    }

    @Override
    public String getHiddenNotificationTitle(int id) {
        return getResources().getString(R.string.notification_title_text_hidden);
    }

    @Override
    public String getHiddenNotificationMessage(int id) {
        return getResources().getString(R.string.notification_sub_text_hidden);
    }

    @Override
    public int getHiddenIcon() {
        return NOTIFICATION_WINDOW_ICON;
    }

    @Override
    public Intent getHiddenNotificationIntent(int id) {
        // mWindowImgUri is read when this intent is built, so it carries whatever image was last
        // set in createAndAttachView.
        return StandOutWindow.getShowIntent(this, getClass(), id, mWindowImgUri);
    }

    @Override
    public String getTouchNotificationTitle(int id) {
        return getResources().getString(R.string.notification_title_text_touch_controller);
    }

    @Override
    public String getTouchNotificationMessage(int id) {
        return getResources().getString(R.string.notification_sub_text_touch_controller);
    }

    @Override
    public int getTouchIcon() {
        return NOTIFICATION_TOUCH_ICON;
    }

    @Override
    public Intent getTouchNotificationIntent(int id) {
        return StandOutWindow.getTouchIntent(this, getClass(), id);
    }

    @Override
    public List<DropDownListItem> getDropDownItems(int id) {
        List<DropDownListItem> items = new ArrayList<>();
        items.add(new DropDownListItem(0,
                "About",
                new Runnable() {
                    @Override
                    public void run() {

                    }
                }));
        items.add(new DropDownListItem(0,
                "Reset",
                new Runnable() {
                    @Override
                    public void run() {

                    }
                }));
        return items;
    }

    @Override
    public int getFlags(int id) {
        // Adds system decorations, dragging by the body, keeping the window inside the screen
        // edges, hiding to a notification and the touch-controller notification to the base flags.
        return super.getFlags(id)
                | StandOutFlags.FLAG_DECORATION_SYSTEM
                | StandOutFlags.FLAG_BODY_MOVE_ENABLE
                | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE
                | StandOutFlags.FLAG_WINDOW_HIDE_ENABLE
                | StandOutFlags.FLAG_WINDOW_TOUCH_CONTROLLER_ENABLE;
    }

    @Override
    public boolean onClose(int id, Window window) {
        // Clear the flag before stopping so other classes stop sending images to a window that is
        // going away.
        RUNNING = false;
        Log.d(TAG, "window closing");
        if (window != null) {
            Log.e(TAG, "window not null");
        }
        stopSelf();
        return false;
    }

    @Override
    public boolean getTransparencyControllerVisibility() {
        // get the preference value
        return PreferenceBackend.getBooleanValueOf(this, "show_controller", true);
    }

    @Override
    public void onMove(int id, Window window, View view, MotionEvent event) {
        super.onMove(id, window, view, event);

        // mark the window as restored after it was moved
        SELECTED_ACTION = "RESTORE";
    }

    @Override
    public void onResize(int id, Window window, View view, MotionEvent event) {
        super.onResize(id, window, view, event);

        // mark the window as restored after it was resized
        SELECTED_ACTION = "RESTORE";
    }

    @Override
    public StandOutWindow.StandOutLayoutParams getParams(int id, Window window) {
        // Only window id OPENED (1) takes this branch; any other id falls through to
        // getParams(id). Both paths return the shared opened parameters.
        switch (id) {
            case OPENED:
                return getOpenedParams(id);
        }

        return getParams(id);
    }

    /**
     * Returns the lazily built opened parameters for any id.
     */
    public StandOutWindow.StandOutLayoutParams getParams(int id) {
        return getOpenedParams(id);
    }

    @Override
    public void createAndAttachView(int id, FrameLayout frame, Uri imgUri) {

        Log.d(TAG, "createAndAttachView");

        // create a new layout from layout_floating_window.xml
        mWindowImgUri = imgUri;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, inflate adds the layout to frame and returns frame, so
        // the lookups below search the whole window body.
        View layout = inflater.inflate(R.layout.layout_floating_window, frame, true);

        if (layout != null) {
            SearchView searchView = (SearchView) layout.findViewById(R.id.search);
            // The search field starts expanded, with no submit button. Clearing focus afterwards
            // keeps the field from holding focus when the window first appears.
            searchView.setSubmitButtonEnabled(false);
            searchView.setIconified(false);
            searchView.clearFocus();

            relativeLayout = (RelativeLayout) layout.findViewById(R.id.window_layout);
            imageView = (PhotoView) layout.findViewById(R.id.iv_fw_photo);


            // setTransparencyLevel uses both views, so nothing is styled or loaded unless the
            // layout supplied both.
            if (relativeLayout != null && imageView != null) {
                setTransparencyLevel();
                if (imgUri == null) {
                    imageView.setImageResource(R.drawable.placeholder);
                } else {

                    // Picasso decodes the image to fit inside DisplayUtils.IMAGE_WIDTH x
                    // IMAGE_HEIGHT and keeps its aspect ratio. onlyScaleDown leaves smaller images
                    // at their own size. RGB_565 stores 2 bytes per pixel instead of ARGB_8888's
                    // 4, so a 1000x1000 bitmap takes about 2 MB rather than 4 MB.
                    Picasso.with(this).load(imgUri)
                            .resize(DisplayUtils.IMAGE_WIDTH, DisplayUtils.IMAGE_HEIGHT)
                            .centerInside()
                            .priority(Picasso.Priority.HIGH)
                            .onlyScaleDown()
                            .onlyScaleDown()
                            .config(Bitmap.Config.RGB_565)
                            .into(imageView);

                    // The zoom attacher exists only when the window opened with a real image; a
                    // window that starts on the placeholder has no attacher.
                    mAttacher = new PhotoViewAttacher(imageView);
                }
            }


        }

        // Logs the Uri the window was built with, which may be null.
        LogUtils.LOGE(TAG, "CONSTANT URL : " + imgUri);
    }

    @Override
    public void onReceiveData(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
        Log.d(TAG, "onReceiveData");
        // get the data received from the activity or other window
        if (data != null) {
            // check if the data received is for updating the Image
            boolean isUriUpdated = data.getBoolean("is_uri_updated");
            LogUtils.LOGE(TAG, "DATA isUriUpdated: " + isUriUpdated);
            if (isUriUpdated) {

                // get the uri
                String uriStr = data.getString("image_uri");
                Uri imgUri = null;
                // A missing "image_uri" string leaves imgUri null, and the window then falls back
                // to the placeholder below.
                if (uriStr != null) {
                    imgUri = Uri.parse(uriStr);
                    LogUtils.LOGE(TAG, "CONSTANT URL : " + imgUri);
                }

                // update the image
                if (imageView != null) {
                    // check if the image uri received is null and set a placeholder image
                    if (imgUri == null) {
                        imageView.setImageResource(R.drawable.placeholder);
                        // Returns straight after setting the placeholder, so the attacher is not
                        // updated on this path.
                        return;
                    }
                    // resize and load the image to fit on the layout
                    Picasso.with(this).load(imgUri)
                            .resize(DisplayUtils.IMAGE_WIDTH, DisplayUtils.IMAGE_HEIGHT)
                            .centerInside()
                            .priority(Picasso.Priority.HIGH)
                            .onlyScaleDown()
                            .into(imageView);
                    // mAttacher.update() re-syncs the attacher with the image view so earlier zoom
                    // is reset. It is skipped when no attacher was created.
                    if ( mAttacher != null) {
                        // reset any zooming
                        mAttacher.update();
                    }
                }
            } else {
                // update the transparency level
                transparencyLevel = data.getInt("transparency_level");
                // The views are null before createAndAttachView and after cleanup. In that case
                // the level is only remembered and applied at the next setTransparencyLevel call.
                if (relativeLayout != null && imageView != null)
                    // change the level of transparency
                    setTransparencyLevel();
            }
        }
    }

    /**
     * Transitions the given window to the given state.
     */
    private void transition(int id, int state) {
        // Applies the layout parameters from getParams(id) to the window through updateViewLayout.
        getWindow(id);
        StandOutLayoutParams params = getParams(id);
        updateViewLayout(id, params);
    }

    /**
     * Transitions the given window to the opened state.
     */
    private void setOpenedState(int id) {
        transition(id, OPENED);
    }

    /**
     * Transitions the given window to the closed state.
     */
    private void setClosedState(int id) {
        transition(id, CLOSED);
    }

    /**
     * Synchronizes all the given wrapping positions to the position of the
     * given window id.
     */
    private void synchronizePositions(int id, StandOutLayoutParams... wrappers) {
        // Copies only x and y from the window's parameters and skips null entries. For example,
        // window params at (40, 90) move every non-null wrapper to (40, 90) and leave their sizes
        // alone.
        StandOutLayoutParams wrapper = getParams(id);
        for (int i = 0; i < wrappers.length; i++) {
            if (wrappers[i] != null) {
                wrappers[i].x = wrapper.x;
                wrappers[i].y = wrapper.y;
            }
        }
    }

    /**
     * Built once with the id from the first call and kept in the static field. Setting the minimum
     * size equal to the starting size (200 dp square) stops a resize from making the window
     * smaller than it opened.
     */
    private StandOutLayoutParams getOpenedParams(int id) {

        int width = OPENED_WIDTH;
        int height = OPENED_HEIGHT;

        if (openedParams == null) {
            openedParams = new StandOutLayoutParams(id, DisplayUtils.dip2px(this, width), DisplayUtils.dip2px(this, height));

            // Fix size to be at least the value specified.
            openedParams.minWidth = DisplayUtils.dip2px(this, width);
            openedParams.minHeight = DisplayUtils.dip2px(this, height);
        }

        return openedParams;
    }

    /**
     * Minimum and maximum are both 128 dp, so this layout is fixed at that square size. The limits
     * are reapplied on every call, even to an existing object.
     */
    private StandOutLayoutParams getClosedParams(int id) {

        if (closedParams == null) {
            closedParams = new StandOutLayoutParams(id, DisplayUtils.dip2px(this, CLOSED_WIDTH), DisplayUtils.dip2px(this, CLOSED_HEIGHT));
        }

        closedParams.minWidth = DisplayUtils.dip2px(this, CLOSED_WIDTH);
        closedParams.minHeight = DisplayUtils.dip2px(this, CLOSED_HEIGHT);
        closedParams.maxWidth = DisplayUtils.dip2px(this, CLOSED_WIDTH);
        closedParams.maxHeight = DisplayUtils.dip2px(this, CLOSED_HEIGHT);

        return closedParams;
    }

    /**
     * Decrease the transparency level of the window by 10%
     */
    @Override
    public void decreaseTransparencyLevel() {
        // The level stays in 0..10. At 0 this does nothing, otherwise it lowers the level by one,
        // saves it and applies it.
        if (transparencyLevel > 0) {
            transparencyLevel--;
            // store the value in preference
            PreferenceBackend.storeIntValueTo(this, "transparency_level", transparencyLevel);
            // change the level of transparency
            setTransparencyLevel();
        }
    }

    /**
     * Increase the transparency level of the window by 10%
     */
    @Override
    public void increaseTransparencyLevel() {
        // At 10 this does nothing, so the stored level never goes above 10. Otherwise it raises
        // the level by one, saves it and applies it.
        if (transparencyLevel < 10) {
            transparencyLevel++;
            // store the value in preference
            PreferenceBackend.storeIntValueTo(this, "transparency_level", transparencyLevel);
            // change the level of transparency
            setTransparencyLevel();
        }
    }

    /**
     * Changes the level of transparency according to the transparency level
     * variable that is updated
     *
     */
    private void setTransparencyLevel() {
        // Image alpha is 1 - level/10, so level 3 gives 0.7 and level 10 hides the image
        // completely. The layout background takes the matching trns_level_N colour. A value
        // outside 0..10 matches no case and leaves the look unchanged.
        switch (transparencyLevel) {

            case 0: // 0
                relativeLayout.setBackgroundColor(getResources().getColor(R.color.trns_level_0));
                imageView.setAlpha(1.0f);
                break;
            case 1: // 10
                relativeLayout.setBackgroundColor(getResources().getColor(R.color.trns_level_1));
                imageView.setAlpha(0.9f);
                break;
            case 2: // 20
                relativeLayout.setBackgroundColor(getResources().getColor(R.color.trns_level_2));
                imageView.setAlpha(0.8f);
                break;
            case 3: // 30
                relativeLayout.setBackgroundColor(getResources().getColor(R.color.trns_level_3));
                imageView.setAlpha(0.7f);
                break;
            case 4: // 40
                relativeLayout.setBackgroundColor(getResources().getColor(R.color.trns_level_4));
                imageView.setAlpha(0.6f);
                break;
            case 5: // 50
                relativeLayout.setBackgroundColor(getResources().getColor(R.color.trns_level_5));
                imageView.setAlpha(0.5f);
                break;
            case 6: // 60
                relativeLayout.setBackgroundColor(getResources().getColor(R.color.trns_level_6));
                imageView.setAlpha(0.4f);
                break;
            case 7: // 70
                relativeLayout.setBackgroundColor(getResources().getColor(R.color.trns_level_7));
                imageView.setAlpha(0.3f);
                break;
            case 8: // 80
                relativeLayout.setBackgroundColor(getResources().getColor(R.color.trns_level_8));
                imageView.setAlpha(0.2f);
                break;
            case 9: // 90
                relativeLayout.setBackgroundColor(getResources().getColor(R.color.trns_level_9));
                imageView.setAlpha(0.1f);
                break;
            case 10: // 100
                relativeLayout.setBackgroundColor(getResources().getColor(R.color.trns_level_10));
                imageView.setAlpha(0.0f);
                break;

        }

    }

    @Override
    public void onCreate() {
        Log.i(TAG, "Created");
        super.onCreate();
        RUNNING = true;

        // If nothing is stored, the window starts at level 3, which is image alpha 0.7.
        transparencyLevel = PreferenceBackend.getIntValueOf(this, "transparency_level", 3);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "Destroyed");
        // cleanup runs after the base class has torn down its windows, and it nulls the views so
        // this instance no longer holds them.
        super.onDestroy();
        RUNNING = false;
        // clean up instance objects
        cleanup();
    }
}
