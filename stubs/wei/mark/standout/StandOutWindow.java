// Stand-in for the StandOut floating-window library's StandOutWindow: a service that opens
// windows over other apps in the WindowManager. A show intent opens window id with the frame that
// createAndAttachView fills and the params getParams gives, as a foreground service with the
// persistent notification; a data intent reaches onReceiveData of the open window; a close intent
// removes the window (unless onClose cancels) and the service stops when no window is left.
package wei.mark.standout;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.Collections;
import java.util.List;

import wei.mark.standout.ui.Window;

public abstract class StandOutWindow extends Service {

    private static final String TAG = "StandOutWindow";
    private static final String ACTION_SHOW = "wei.mark.standout.SHOW";
    private static final String ACTION_CLOSE = "wei.mark.standout.CLOSE";
    private static final String ACTION_SEND_DATA = "wei.mark.standout.SEND_DATA";
    private static final String ACTION_TOUCH = "wei.mark.standout.TOUCH";
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_REQUEST_CODE = "requestCode";
    private static final String EXTRA_DATA = "data";
    private static final String EXTRA_FROM_CLASS = "fromCls";
    private static final String EXTRA_FROM_ID = "fromId";
    private static final String CHANNEL_ID = "standout";

    /** The last action taken on a window, as the window service records it. */
    public static String SELECTED_ACTION;

    private final SparseArray<Window> windows = new SparseArray<>();

    /** The layout params of a floating window: an overlay that takes no key focus. */
    public static class StandOutLayoutParams extends WindowManager.LayoutParams {

        public int minWidth;
        public int minHeight;
        public int maxWidth = Integer.MAX_VALUE;
        public int maxHeight = Integer.MAX_VALUE;

        public StandOutLayoutParams(int id, int width, int height) {
            // The overlay type and FLAG_NOT_FOCUSABLE are fixed here, while the library builds its
            // windows as TYPE_PHONE.
            super(width, height, TYPE_APPLICATION_OVERLAY, FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            // Every window opens at the top-left corner because x and y stay 0, while the library
            // shifts each new window's place by its id.
            gravity = Gravity.TOP | Gravity.LEFT;
        }
    }

    /** An entry of a window's drop-down menu. */
    public static class DropDownListItem {

        public final int icon;
        public final String description;
        public final Runnable action;

        public DropDownListItem(int icon, String description, Runnable action) {
            this.icon = icon;
            this.description = description;
            this.action = action;
        }
    }

    public static void show(Context context, Class<? extends StandOutWindow> cls, int id,
                            Uri uri) {
        context.startService(getShowIntent(context, cls, id, uri));
    }

    public static Intent getShowIntent(Context context, Class<? extends StandOutWindow> cls,
                                       int id, Uri uri) {
        return new Intent(context, cls).setAction(ACTION_SHOW).putExtra(EXTRA_ID, id).setData(uri);
    }

    public static Intent getCloseIntent(Context context, Class<? extends StandOutWindow> cls,
                                        int id) {
        return new Intent(context, cls).setAction(ACTION_CLOSE).putExtra(EXTRA_ID, id);
    }

    /** An intent that shows or hides the transparency controller of window id. */
    public static Intent getTouchIntent(Context context, Class<? extends StandOutWindow> cls,
                                        int id) {
        return new Intent(context, cls).setAction(ACTION_TOUCH).putExtra(EXTRA_ID, id);
    }

    public static void sendData(Context context, Class<? extends StandOutWindow> toCls, int toId,
                                int requestCode, Bundle data,
                                Class<? extends StandOutWindow> fromCls, int fromId) {
        context.startService(new Intent(context, toCls).setAction(ACTION_SEND_DATA)
                .putExtra(EXTRA_ID, toId)
                .putExtra(EXTRA_REQUEST_CODE, requestCode)
                .putExtra(EXTRA_DATA, data)
                .putExtra(EXTRA_FROM_CLASS, fromCls)
                .putExtra(EXTRA_FROM_ID, fromId));
    }

    public abstract String getAppName();

    public abstract int getAppIcon();

    /** Fills the frame of window id with its content. */
    public abstract void createAndAttachView(int id, FrameLayout frame, Uri uri);

    public abstract StandOutLayoutParams getParams(int id, Window window);

    public int getFlags(int id) {
        return 0;
    }

    public String getPersistentNotificationTitle(int id) {
        return getAppName();
    }

    public String getPersistentNotificationMessage(int id) {
        return "";
    }

    /** The intent the persistent notification starts when tapped; null for none. */
    public Intent getPersistentNotificationIntent(int id) {
        return null;
    }

    public String getHiddenNotificationTitle(int id) {
        return getAppName();
    }

    public String getHiddenNotificationMessage(int id) {
        return "";
    }

    public int getHiddenIcon() {
        return getAppIcon();
    }

    public Intent getHiddenNotificationIntent(int id) {
        return null;
    }

    public String getTouchNotificationTitle(int id) {
        return getAppName();
    }

    public String getTouchNotificationMessage(int id) {
        return "";
    }

    public int getTouchIcon() {
        return getAppIcon();
    }

    public Intent getTouchNotificationIntent(int id) {
        return null;
    }

    public List<DropDownListItem> getDropDownItems(int id) {
        return Collections.emptyList();
    }

    /** Whether windows show the transparency controller. */
    public boolean getTransparencyControllerVisibility() {
        return false;
    }

    public void increaseTransparencyLevel() {
    }

    public void decreaseTransparencyLevel() {
    }

    /** Called before window id closes; true keeps it open. */
    public boolean onClose(int id, Window window) {
        return false;
    }

    /** Called after window id was dragged to a new place. */
    public void onMove(int id, Window window, View view, MotionEvent event) {
    }

    /** Called after window id was resized. */
    public void onResize(int id, Window window, View view, MotionEvent event) {
    }

    public void onReceiveData(int id, int requestCode, Bundle data,
                              Class<? extends StandOutWindow> fromCls, int fromId) {
    }

    /** The notification that keeps the service in the foreground while a window is open. */
    public Notification getPersistentNotification(int id) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getAppName(),
                            NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(getAppIcon())
                .setContentTitle(getPersistentNotificationTitle(id))
                .setContentText(getPersistentNotificationMessage(id))
                .setOngoing(true);
        Intent intent = getPersistentNotificationIntent(id);
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getService(this, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return builder.build();
    }

    public Window getWindow(int id) {
        return windows.get(id);
    }

    public void updateViewLayout(int id, StandOutLayoutParams params) {
        Window window = windows.get(id);
        if (window != null) {
            windowManager().updateViewLayout(window, params);
        }
    }

    private WindowManager windowManager() {
        return (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        int id = intent.getIntExtra(EXTRA_ID, 0);
        String action = intent.getAction();
        if (ACTION_SHOW.equals(action)) {
            openWindow(id, intent.getData());
        } else if (ACTION_CLOSE.equals(action)) {
            closeWindow(id);
        } else if (ACTION_SEND_DATA.equals(action)) {
            // Data for a window that is not open is dropped here, while the library still passes
            // it to onReceiveData, which lets a sender reach the service through DISREGARD_ID, a
            // value this stub lacks.
            if (windows.get(id) == null) {
                Log.w(TAG, "data for window " + id + ", which is not open");
            } else {
                @SuppressWarnings("unchecked")
                Class<? extends StandOutWindow> fromCls = (Class<? extends StandOutWindow>)
                        intent.getSerializableExtra(EXTRA_FROM_CLASS);
                onReceiveData(id, intent.getIntExtra(EXTRA_REQUEST_CODE, 0),
                        intent.getBundleExtra(EXTRA_DATA), fromCls,
                        intent.getIntExtra(EXTRA_FROM_ID, 0));
            }
        } else if (ACTION_TOUCH.equals(action) && windows.get(id) != null) {
            windows.get(id).toggleController();
        }
        return START_NOT_STICKY;
    }

    private void openWindow(int id, Uri uri) {
        if (windows.get(id) != null) {
            return;
        }
        Window window = new Window(this, id, uri);
        windows.put(id, window);
        windowManager().addView(window, getParams(id, window));
        Notification notification = getPersistentNotification(id);
        if (notification != null) {
            startForeground(id + 1, notification);
        }
    }

    private void closeWindow(int id) {
        Window window = windows.get(id);
        if (window == null || onClose(id, window)) {
            return;
        }
        windows.remove(id);
        windowManager().removeView(window);
        if (windows.size() == 0) {
            stopForeground(true);
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        for (int i = 0; i < windows.size(); i++) {
            windowManager().removeView(windows.valueAt(i));
        }
        windows.clear();
        super.onDestroy();
    }
}
