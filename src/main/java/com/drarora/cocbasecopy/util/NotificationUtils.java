/*
 * Builds and posts heads-up notifications through the HeadsUp library, from either a Bundle or a
 * JSON object of push fields. Both public overloads read a title, a body, an optional big body, a
 * type and an app package, then pick a tap action from the type. Type 1 opens MainActivity in a
 * fresh task, and types 2 and 3 open the Play Store listing for the package. Each type has a fixed
 * notification id and PendingIntent request code. The JSON overload can also mark the notification
 * sticky, and in that case it attaches the tap action as a full-screen intent too.
 */
package com.drarora.cocbasecopy.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.mingle.headsUp.HeadsUp;
import com.mingle.headsUp.HeadsUpManager;
import com.drarora.cocbasecopy.R;
import com.drarora.cocbasecopy.ui.activity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUtils {

    private final static String TAG = NotificationUtils.class.getSimpleName();

    /**
     * These are the Bundle keys and JSON field names. The JSON overload spells title, body,
     * big_body and app_pkg as literals that must stay equal to these values.
     */
    public final static String TITLE   = "title";
    public final static String BODY    = "body";
    public final static String BIG_BODY  = "big_body";
    public final static String APP_PKG = "app_pkg";
    public final static String TYPE    = "type";

    /**
     * A null Bundle posts nothing. A missing TYPE reads as 0 from getInt, which matches no case,
     * so id stays 0 and no content intent is set.
     */
    public static void sendNotification(Context context, Bundle extras) {

        if(extras != null) {

            int id = 0;
            int type = extras.getInt(TYPE);
            String title = extras.getString(TITLE);
            String body = extras.getString(BODY);
            String bigBody = extras.getString(BIG_BODY);
            String pkg = extras.getString(APP_PKG);

            PendingIntent pendingIntent = null;
            HeadsUpManager headsUpManager = HeadsUpManager.getInstant(context);

            HeadsUp.Builder headsUpBuilder = new HeadsUp.Builder(context);
            // Sound and light defaults, the launcher icon, auto-cancel (tapping dismisses the
            // notification) and a fixed opaque ARGB accent colour are shared by every branch in
            // both overloads.
            headsUpBuilder.setContentTitle(title)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setColor(0xFF72003D)
            ;

            switch (type){

                case 1:
                    id = 100;
                    Intent main = new Intent(context, MainActivity.class);
                    // NEW_TASK lets the activity start from a non-Activity context. CLEAR_TASK,
                    // which needs NEW_TASK, drops the existing task so MainActivity becomes its
                    // root.
                    main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // With FLAG_UPDATE_CURRENT, an existing PendingIntent that matches this
                    // request code and intent has its extras updated instead of a second one being
                    // created.
                    pendingIntent = PendingIntent.getActivity(context, 111, main, PendingIntent.FLAG_UPDATE_CURRENT);
                    break;

                case 2:
                    id = 200;
                    Intent share = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + pkg));
                    pendingIntent = PendingIntent.getActivity(context, 222, share, PendingIntent.FLAG_UPDATE_CURRENT);
                    break;

                case 3:
                    id = 300;
                    Intent review = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + pkg));
                    pendingIntent = PendingIntent.getActivity(context, 333, review, PendingIntent.FLAG_UPDATE_CURRENT);
                    break;
            }


            // pendingIntent is still null here for any type other than 1, 2 or 3.
            headsUpBuilder.setContentIntent(pendingIntent);

            // TextUtils.isEmpty treats both null and "" as empty, so the expanded big-text style
            // is added only when there is real big-body text.
            if(!TextUtils.isEmpty(bigBody)){
                headsUpBuilder.setStyle(new NotificationCompat
                        .BigTextStyle()
                        .bigText(bigBody));
            }

            headsUpManager.notify(id, headsUpBuilder.buildHeadUp());
        }

    }

    /**
     * Every field starts as an empty string, so a null or partial object still yields a
     * notification. The sticky flag chooses between two branches that differ only in the
     * full-screen intent and the sticky mark.
     */
    public static void sendNotification(Context context, String excluded, JSONObject data, boolean sticky) {

        Log.e(TAG, "JSONObject :  " + data);
        int id = 0;
        int type = 0;
        String typeString = "";
        String title   = "";
        String bodyTxt = "";
        String bigStyle = "";
        String app_pkg = "";

        if(data != null) {
            // The first missing field other than the optional big body stops reading the rest
            try {
                // The type is read as a string and parsed below. org.json's getString converts a
                // numeric value to text, so both "type": 2 and "type": "2" become 2.
                typeString = data.getString(TYPE);
                title   = data.getString("title");
                bodyTxt = data.getString("body");
                // optString returns "" for a missing key instead of throwing, so a missing big
                // body does not stop app_pkg from being read.
                bigStyle = data.optString("big_body");
                app_pkg = data.getString("app_pkg");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Like a missing type in the Bundle overload, a type that is not a decimal integer reads
        // as 0, which matches no case, so the notification is shown with no tap action.
        try {
            type = Integer.parseInt(typeString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if(sticky) {

            PendingIntent pendingIntent = null;
            HeadsUpManager headsUpManager = HeadsUpManager.getInstant(context);

            HeadsUp.Builder headsUpBuilder = new HeadsUp.Builder(context);
            headsUpBuilder.setContentTitle(title)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentText(bodyTxt)
                    .setAutoCancel(true)
                    .setColor(0xFF72003D)
            ;

            switch (type) {

                case 1:
                    id = 100;
                    Intent main = new Intent(context, MainActivity.class);
                    main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    pendingIntent = PendingIntent.getActivity(context, 111, main, PendingIntent.FLAG_UPDATE_CURRENT);
                    break;

                case 2:
                    id = 200;
                    Intent share = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + app_pkg));
                    pendingIntent = PendingIntent.getActivity(context, 222, share, PendingIntent.FLAG_UPDATE_CURRENT);
                    break;

                case 3:
                    id = 300;
                    Intent review = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + app_pkg));
                    pendingIntent = PendingIntent.getActivity(context, 333, review, PendingIntent.FLAG_UPDATE_CURRENT);
                    break;
            }

            headsUpBuilder.setContentIntent(pendingIntent);
            // In the sticky branch only, the same tap action is also set as the full-screen
            // intent, with the second argument false.
            headsUpBuilder.setFullScreenIntent(pendingIntent, false);

            if (!TextUtils.isEmpty(bigStyle)) {
                headsUpBuilder.setStyle(new NotificationCompat
                        .BigTextStyle()
                        .bigText(bigStyle));
            }

            // The sticky flag is set on the built HeadsUp object, not on the builder, so it must
            // be applied after buildHeadUp and before notify hands the object to the manager.
            HeadsUp stickyHeadsUp = headsUpBuilder.buildHeadUp();
            stickyHeadsUp.setSticky(true);

            headsUpManager.notify(id, stickyHeadsUp);

        }else{

            // This branch matches the Bundle overload except that the fields come from the parsed
            // JSON.
            PendingIntent pendingIntent = null;
            HeadsUpManager headsUpManager = HeadsUpManager.getInstant(context);

            HeadsUp.Builder headsUpBuilder = new HeadsUp.Builder(context);
            headsUpBuilder.setContentTitle(title)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentText(bodyTxt)
                    .setAutoCancel(true)
                    .setColor(0xFF72003D)
            ;

            switch (type) {

                case 1:
                    id = 100;
                    Intent main = new Intent(context, MainActivity.class);
                    main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    pendingIntent = PendingIntent.getActivity(context, 111, main, PendingIntent.FLAG_UPDATE_CURRENT);
                    break;

                case 2:
                    id = 200;
                    Intent share = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + app_pkg));
                    pendingIntent = PendingIntent.getActivity(context, 222, share, PendingIntent.FLAG_UPDATE_CURRENT);
                    break;

                case 3:
                    id = 300;
                    Intent review = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + app_pkg));
                    pendingIntent = PendingIntent.getActivity(context, 333, review, PendingIntent.FLAG_UPDATE_CURRENT);
                    break;
            }

            headsUpBuilder.setContentIntent(pendingIntent);


            if (!TextUtils.isEmpty(bigStyle)) {
                headsUpBuilder.setStyle(new NotificationCompat
                        .BigTextStyle()
                        .bigText(bigStyle));
            }

            // Types outside 1 to 3 are posted under id 0 with no tap action.
            headsUpManager.notify(id, headsUpBuilder.buildHeadUp());
        }
    }

    /**
     * Builds a plain-text ACTION_SEND carrying a subject and the store link. It is wrapped in a
     * chooser titled "Share via", so the user picks the receiving app each time instead of a
     * default being used.
     */
    private static Intent sendShareIntent() {

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, "Clash Base Copy");
        share.putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=com.drarora.cocbasecopy");

        return Intent.createChooser(share, "Share via");
    }

}
