/*
 * Keeps an in-memory BaseDesign of hall layouts in step with local storage and Firebase Realtime
 * Database. onCreate fills the model through DatabaseBackend, builds references for
 * v4/bases/townhall/1..11 and v4/bases/builderbase/1..6, starts a Remote Config fetch, and, for a
 * signed-in user, attaches a ChildEventListener for the levels saved in preferences. Each child
 * event is parsed into a BaseLayout, added to or removed from the model, and then the matching
 * level callback is notified. Bound clients reach the service through MapServiceBinder, read
 * getBaseDesign and register callbacks under the service's monitor. saveAndStop and onDestroy
 * detach every level.
 */
package com.drarora.cocbasecopy.service;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.drarora.cocbasecopy.R;
import com.drarora.cocbasecopy.model.BaseDesign;
import com.drarora.cocbasecopy.model.BaseLayout;
import com.drarora.cocbasecopy.persistance.DatabaseBackend;
import com.drarora.cocbasecopy.persistance.PreferenceBackend;
import com.drarora.cocbasecopy.util.NotificationUtils;

/**
 * Keeps a copy of the base layouts in sync with Firebase Database and fetches Remote Config.
 * <p>
 * The classes which want to listen for updates to Database or Remote config, can hold onto a reference of this service
 * via {@link android.content.ServiceConnection} and {@link com.drarora.cocbasecopy.service.MapService.MapServiceBinder}
 */
public class MapService extends Service {

    /**
     * Log tag taken from the class's simple name, so renaming the class changes the tag in every
     * log line below.
     */
    private static final String TAG = MapService.class.getSimpleName();

    /**
     * Action strings compared against intent.getAction() in onStartCommand; a caller starting the
     * service must set one of these, or a platform action handled there, as the intent's action
     * for it to have any effect.
     */
    public static final String ACTION_FCM_TOKEN_REFRESH = "fcm_token_refresh";
    public static final String ACTION_FCM_MESSAGE_RECEIVED = "fcm_message_received";

    /**
     * These flags are static, so every instance of the service in the same process shares them.
     * Each one is set only after its listener is attached and cleared only by the matching
     * removeListenerFrom method, which onDestroy runs for every level.
     */
    private static boolean isSetFDListenersTownHall1 = false;
    private static boolean isSetFDListenersTownHall2 = false;
    private static boolean isSetFDListenersTownHall3 = false;
    private static boolean isSetFDListenersTownHall4 = false;
    private static boolean isSetFDListenersTownHall5 = false;
    private static boolean isSetFDListenersTownHall6 = false;
    private static boolean isSetFDListenersTownHall7 = false;
    private static boolean isSetFDListenersTownHall8 = false;
    private static boolean isSetFDListenersTownHall9 = false;
    private static boolean isSetFDListenersTownHall10 = false;
    private static boolean isSetFDListenersTownHall11 = false;

    /**
     * Builder-hall flags follow the same set-on-attach, clear-on-remove rule as the town-hall
     * flags, for levels 1 to 6 only, matching the six builderbase references.
     */
    private static boolean isSetFDListenersBuilderHall1 = false;
    private static boolean isSetFDListenersBuilderHall2 = false;
    private static boolean isSetFDListenersBuilderHall3 = false;
    private static boolean isSetFDListenersBuilderHall4 = false;
    private static boolean isSetFDListenersBuilderHall5 = false;
    private static boolean isSetFDListenersBuilderHall6 = false;

    /**
     * Model shared by every path in this service: filled through DatabaseBackend in onCreate,
     * changed by the parse and delete methods on each Firebase child event, returned to bound
     * clients by getBaseDesign, and its favourites map written out by saveAndStop.
     */
    private BaseDesign mBaseDesign;

    /**
     * Receives the builder-hall level, 1 to 6, whose layouts just changed; it runs after the model
     * update, so reading getBaseDesign inside the callback already shows the added or removed
     * layout.
     */
    public interface OnBuilderMapUpdate {
        void onBuilderMapUpdated(int level);
    }

    /**
     * Fired from onStartCommand for each CONNECTIVITY_ACTION intent that reaches the service while
     * a listener is registered; it carries no state, so the receiver has to query the current
     * connectivity itself.
     */
    public interface OnConnectionChnage {
        void onConnectionChanged();
    }

    /**
     * Fired when the Remote Config fetch started in setupFirebaseRemoteConfig completes, on
     * success and on failure alike, so it means the fetch finished, not that new values were
     * activated.
     */
    public interface OnRemoteConfigUpdate {
        void onRemoteConfigUpdated();
    }

    /**
     * Receives the town-hall level, 1 to 11, whose layouts just changed; like the builder callback
     * it runs after the model has been updated and only if a listener is registered at that
     * moment.
     */
    public interface OnVillageMapUpdate {
        void onVillageMapUpdated(int level);
    }

    /**
     * Handed to clients from onBind; getService returns the running instance itself, so clients
     * call its methods directly instead of through a remote interface, which works only for
     * clients in the same process.
     */
    public class MapServiceBinder extends Binder {

        public MapService getService() {
            return MapService.this;
        }
    }

    //Firebase Database(FD) References
    private DatabaseReference mFirebaseDatabaseReference;
    /**
     * Root nodes under v4/bases whose children are the per-level references below. All of these
     * stay null until setupFirebaseDatabaseReferences runs, and each add and remove method checks
     * its reference for null before using it.
     */
    private DatabaseReference mFDReferenceTownHallRoot;
    private DatabaseReference mFDReferenceTownHall1;
    private DatabaseReference mFDReferenceTownHall2;
    private DatabaseReference mFDReferenceTownHall3;
    private DatabaseReference mFDReferenceTownHall4;
    private DatabaseReference mFDReferenceTownHall5;
    private DatabaseReference mFDReferenceTownHall6;
    private DatabaseReference mFDReferenceTownHall7;
    private DatabaseReference mFDReferenceTownHall8;
    private DatabaseReference mFDReferenceTownHall9;
    private DatabaseReference mFDReferenceTownHall10;
    private DatabaseReference mFDReferenceTownHall11;

    /**
     * Root for builder layouts; the six builder-hall references are its children "1" to "6".
     */
    private DatabaseReference mFDReferenceBuilderBaseRoot;
    private DatabaseReference mFDReferenceBuilderHall1;
    private DatabaseReference mFDReferenceBuilderHall2;
    private DatabaseReference mFDReferenceBuilderHall3;
    private DatabaseReference mFDReferenceBuilderHall4;
    private DatabaseReference mFDReferenceBuilderHall5;
    private DatabaseReference mFDReferenceBuilderHall6;

    //Remote Config
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * One binder created with the service, so every bind returns the same object and therefore the
     * same service instance.
     */
    private final IBinder mBinder = new MapServiceBinder();

    /**
     * One slot per callback kind, so registering a second listener of a kind replaces the first
     * and only the most recent one is ever called. Event code reads these slots; the remove
     * methods clear them.
     */
    private OnVillageMapUpdate mOnVillageMapUpdate = null;
    private OnBuilderMapUpdate mOnBuilderMapUpdate = null;
    private OnConnectionChnage mOnConnectionChnage = null;
    private OnRemoteConfigUpdate mOnRemoteConfigUpdate = null;

    /**
     * Registration counts per kind, capped at 2 by the setters and floored at 0 by the removers; a
     * slot is cleared only when its count reaches 0. Example: two village registrations give 2,
     * the first removal leaves 1 and keeps the slot, the second gives 0 and clears it.
     */
    private int villageMapUpdateListenerCount = 0;
    private int builderMapUpdateListenerCount = 0;
    private int connectionChangeListenerCount = 0;
    private int remoteConfigUpdateListenerCount = 0;

    /**
     * Set true when a callback is registered while every slot is empty, and false when a removal
     * leaves every slot empty; switchToForeground and switchToBackground are its only writers.
     */
    private boolean isAppForeground = false;


    /**
     * Android creates services through a public no-argument constructor; all setup lives in
     * onCreate because the service's context is attached only after construction.
     */
    public MapService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The model is created before the local load and before any listener exists, so the load
        // and all later Firebase events write into this same object.
        if (mBaseDesign == null) mBaseDesign = new BaseDesign();
        DatabaseBackend.getInstance(this).loadAllBaseLayouts(mBaseDesign);

        // Starts an asynchronous fetch; its completion can arrive after clients have bound and
        // registered, which is when mOnRemoteConfigUpdate gets notified.
        setupFirebaseRemoteConfig();
        // References must exist before the attach calls below: with null references every
        // addListenerTo method skips attaching and leaves its flag false.
        setupFirebaseDatabaseReferences();

        // Listeners are attached at creation only for a signed-in Firebase user; without one the
        // service holds just the locally loaded layouts until a client calls an add method.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            Log.d(TAG, "onCreate called : FirebaseUser NOT NULL");

            //adding firebase listeners here -
            int townHallLevel = PreferenceBackend.getIntValueOf(this,
                    "town_hall_level", 5);
            int builderHallLevel = PreferenceBackend.getIntValueOf(this,
                    "builder_hall_level", 3);

            // Only the saved level of each kind is listened to, defaulting to town hall 5 and
            // builder hall 3 when no preference is stored. A stored value outside 1 to 11 or 1 to
            // 6 reaches the switch's default branch, so nothing is attached for that kind.
            addSpecificTownhallListener(townHallLevel);
            addSpecificBuilderhallListener(builderHallLevel);
        }
    }

    /**
     * This call is made just before service destroyed.
     */
    @Override
    public void onDestroy() {
        // Removal runs before super.onDestroy while the references are still set. After
        // saveAndStop has detached everything, these calls find every flag false and do nothing.
        Log.e(TAG, "onDestroy : called");
        // A service stopped without saveAndStop must not leave its listeners attached, nor the
        // static flags set for the next instance.
        removeTownHallReferenceListeners();
        removeBuilderHallReferenceListeners();
        super.onDestroy();
    }

    /**
     * Called every time startService() is called. Behaviour depends on the intent's action.
     *
     * @param intent  the intent carrying the action and its extras
     * @param flags
     * @param startId
     * @return START_NOT_STICKY, so the service is not recreated after it is killed
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand called");
        // A null intent, or one without an action, skips the switch; the service still returns
        // START_NOT_STICKY and keeps its current listeners and callbacks.
        String action = intent == null ? null : intent.getAction();

        if (action != null) {
            switch (action) {
                // A connectivity change is only forwarded, never stored: with no connection
                // listener registered the event is dropped and a listener registered later is not
                // told about it.
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    Log.i(TAG, "CONNECTIVITY_ACTION");
                    if (mOnConnectionChnage != null) mOnConnectionChnage.onConnectionChanged();
                    break;
                // On shutdown the favourites are saved, Firebase listeners detached and stopSelf
                // called, in that order, inside saveAndStop.
                case Intent.ACTION_SHUTDOWN:
                    Log.i(TAG,  "ACTION_SHUTDOWN");
                    saveAndStop();
                    break;
                // The whole extras bundle goes to NotificationUtils; getExtras returns null when
                // the intent carries no extras, and that null is passed on unchanged.
                case ACTION_FCM_MESSAGE_RECEIVED:
                    Log.d(TAG, "fcm push message arrived in service. extras=" + intent.getExtras());
                    NotificationUtils.sendNotification(this, intent.getExtras());
                    break;
                case ACTION_FCM_TOKEN_REFRESH:
                    break;
                // Any other action is ignored, so a new action needs its own case here to do
                // anything.
                default:
                    break;
            }
        }

        return START_NOT_STICKY;
    }

    /**
     * Removing the app's task only logs; the service is not stopped here, so its Firebase
     * listeners stay attached until saveAndStop or onDestroy.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.e(TAG, "onTaskRemoved : called");
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the same binder instance, whatever the intent.
        return mBinder;
    }

    /**
     * Synchronized on the service, the monitor also held by the parse methods and the listener
     * setters and removers. The model object itself is returned, not a copy, so callers read it
     * after the lock is released.
     */
    public synchronized BaseDesign getBaseDesign() {
        return mBaseDesign;
    }


    /**
     * Maps a town-hall level 1 to 11 to its attach method; any other value is ignored. Earlier
     * attachments stay: calling with 5 and then 7 leaves both levels listened to, and a repeat
     * call for one level is skipped by its flag.
     */
    public void addSpecificTownhallListener(int level) {

        Log.d(TAG, "addSpecificTownhallListener : level : " + level);

        switch (level) {
            case 1:
                addListenerToTownHall1();
                break;
            case 2:
                addListenerToTownHall2();
                break;
            case 3:
                addListenerToTownHall3();
                break;
            case 4:
                addListenerToTownHall4();
                break;
            case 5:
                addListenerToTownHall5();
                break;
            case 6:
                addListenerToTownHall6();
                break;
            case 7:
                addListenerToTownHall7();
                break;
            case 8:
                addListenerToTownHall8();
                break;
            case 9:
                addListenerToTownHall9();
                break;
            case 10:
                addListenerToTownHall10();
                break;
            case 11:
                addListenerToTownHall11();
                break;
            default:
                break;
        }
    }

    /**
     * Builder counterpart for levels 1 to 6; other values attach nothing, and levels attached
     * earlier remain attached.
     */
    public void addSpecificBuilderhallListener(int level) {

        Log.d(TAG, "addSpecificBuilderhallListener : level : " + level);

        switch (level) {
            case 1:
                addListenerToBuilderHall1();
                break;
            case 2:
                addListenerToBuilderHall2();
                break;
            case 3:
                addListenerToBuilderHall3();
                break;
            case 4:
                addListenerToBuilderHall4();
                break;
            case 5:
                addListenerToBuilderHall5();
                break;
            case 6:
                addListenerToBuilderHall6();
                break;
            default:
                break;
        }
    }

    /**
     * Attaches every town-hall level; levels already attached are skipped, so calling this after
     * addSpecificTownhallListener(5) adds ten new listeners.
     */
    public void addTownHallReferenceListeners() {
        addListenerToTownHall1();
        addListenerToTownHall2();
        addListenerToTownHall3();
        addListenerToTownHall4();
        addListenerToTownHall5();
        addListenerToTownHall6();
        addListenerToTownHall7();
        addListenerToTownHall8();
        addListenerToTownHall9();
        addListenerToTownHall10();
        addListenerToTownHall11();
    }

    /**
     * Attaches all six builder-hall levels under the same skip-if-set rule.
     */
    public void addBuilderHallReferenceListeners() {
        addListenerToBuilderHall1();
        addListenerToBuilderHall2();
        addListenerToBuilderHall3();
        addListenerToBuilderHall4();
        addListenerToBuilderHall5();
        addListenerToBuilderHall6();
    }

    /**
     * The flag is checked first and set only after a successful attach, so a call made before
     * setupFirebaseDatabaseReferences leaves it false and a later call can still attach. Once
     * attached, Firebase reports each existing child of townhall/1 through onChildAdded, so the
     * model receives every stored level-1 layout before live changes.
     */
    public void addListenerToTownHall1() {
        if (!isSetFDListenersTownHall1) {
            Log.d(TAG, "addListenerToTownHall1 :: isSetFDListenersTownHall1 : " + isSetFDListenersTownHall1);
            if (mFDReferenceTownHall1 != null) {
                mFDReferenceTownHall1.addChildEventListener(fdEventListenerTownHall1);
                isSetFDListenersTownHall1 = true;
            }
        }
    }

    /**
     * The listener passed here must be the same object later given to removeEventListener, which
     * is why each listener is a field rather than created in the attach method.
     */
    public void addListenerToTownHall2() {
        if (!isSetFDListenersTownHall2) {
            Log.d(TAG, "addListenerToTownHall2 :: isSetFDListenersTownHall2 : " + isSetFDListenersTownHall2);
            if (mFDReferenceTownHall2 != null) {
                mFDReferenceTownHall2.addChildEventListener(fdEventListenerTownHall2);
                isSetFDListenersTownHall2 = true;
            }
        }
    }

    /**
     * Attaching is what opens the sync for townhall/3; nothing under that path reaches the model
     * while this flag is false.
     */
    public void addListenerToTownHall3() {
        if (!isSetFDListenersTownHall3) {
            Log.d(TAG, "addListenerToTownHall3 :: isSetFDListenersTownHall3 : " + isSetFDListenersTownHall3);
            if (mFDReferenceTownHall3 != null) {
                mFDReferenceTownHall3.addChildEventListener(fdEventListenerTownHall3);
                isSetFDListenersTownHall3 = true;
            }
        }
    }

    /**
     * The log line prints the flag before it changes, so inside this branch it always shows false.
     */
    public void addListenerToTownHall4() {
        if (!isSetFDListenersTownHall4) {
            Log.d(TAG, "addListenerToTownHall4 :: isSetFDListenersTownHall4 : " + isSetFDListenersTownHall4);
            if (mFDReferenceTownHall4 != null) {
                mFDReferenceTownHall4.addChildEventListener(fdEventListenerTownHall4);
                isSetFDListenersTownHall4 = true;
            }
        }
    }

    /**
     * Level 5 is the town-hall level onCreate attaches when no preference is stored.
     */
    public void addListenerToTownHall5() {
        if (!isSetFDListenersTownHall5) {
            Log.d(TAG, "addListenerToTownHall5 :: isSetFDListenersTownHall5 : " + isSetFDListenersTownHall5);
            if (mFDReferenceTownHall5 != null) {
                mFDReferenceTownHall5.addChildEventListener(fdEventListenerTownHall5);
                isSetFDListenersTownHall5 = true;
            }
        }
    }

    /**
     * When the reference is null this call neither attaches nor sets the flag; the log line above
     * is its only trace.
     */
    public void addListenerToTownHall6() {
        if (!isSetFDListenersTownHall6) {
            Log.d(TAG, "addListenerToTownHall6 :: isSetFDListenersTownHall6 : " + isSetFDListenersTownHall6);
            if (mFDReferenceTownHall6 != null) {
                mFDReferenceTownHall6.addChildEventListener(fdEventListenerTownHall6);
                isSetFDListenersTownHall6 = true;
            }
        }
    }

    /**
     * Events on townhall/7 reach parseTownHallData and deleteTownHallData with the constant level
     * 7.
     */
    public void addListenerToTownHall7() {
        if (!isSetFDListenersTownHall7) {
            Log.d(TAG, "addListenerToTownHall7 :: isSetFDListenersTownHall7 : " + isSetFDListenersTownHall7);
            if (mFDReferenceTownHall7 != null) {
                mFDReferenceTownHall7.addChildEventListener(fdEventListenerTownHall7);
                isSetFDListenersTownHall7 = true;
            }
        }
    }

    /**
     * The level passed on by this listener is the constant 8, so the level comes from which
     * reference fired, not from the snapshot's contents.
     */
    public void addListenerToTownHall8() {
        if (!isSetFDListenersTownHall8) {
            Log.d(TAG, "addListenerToTownHall8 :: isSetFDListenersTownHall8 : " + isSetFDListenersTownHall8);
            if (mFDReferenceTownHall8 != null) {
                mFDReferenceTownHall8.addChildEventListener(fdEventListenerTownHall8);
                isSetFDListenersTownHall8 = true;
            }
        }
    }

    /**
     * Reached either singly through addSpecificTownhallListener or together with the other levels
     * through addTownHallReferenceListeners.
     */
    public void addListenerToTownHall9() {
        if (!isSetFDListenersTownHall9) {
            Log.d(TAG, "addListenerToTownHall9 :: isSetFDListenersTownHall9 : " + isSetFDListenersTownHall9);
            if (mFDReferenceTownHall9 != null) {
                mFDReferenceTownHall9.addChildEventListener(fdEventListenerTownHall9);
                isSetFDListenersTownHall9 = true;
            }
        }
    }

    /**
     * Attaches to the reference whose path ends in the child key "10".
     */
    public void addListenerToTownHall10() {
        if (!isSetFDListenersTownHall10) {
            Log.d(TAG, "addListenerToTownHall10 :: isSetFDListenersTownHall10 : " + isSetFDListenersTownHall10);
            if (mFDReferenceTownHall10 != null) {
                mFDReferenceTownHall10.addChildEventListener(fdEventListenerTownHall10);
                isSetFDListenersTownHall10 = true;
            }
        }
    }

    /**
     * Level 11 is the highest town-hall level handled; addSpecificTownhallListener has no case
     * above it.
     */
    public void addListenerToTownHall11() {
        if (!isSetFDListenersTownHall11) {
            Log.d(TAG, "addListenerToTownHall11 :: isSetFDListenersTownHall11 : " + isSetFDListenersTownHall11);
            if (mFDReferenceTownHall11 != null) {
                mFDReferenceTownHall11.addChildEventListener(fdEventListenerTownHall11);
                isSetFDListenersTownHall11 = true;
            }
        }
    }

    /**
     * Builder levels use their own flags, references and listeners, so town-hall and builder-hall
     * attachments never affect each other.
     */
    public void addListenerToBuilderHall1() {
        if (!isSetFDListenersBuilderHall1) {
            Log.d(TAG, "addListenerToBuilderHall1 :: isSetFDListenersBuilderHall1 : " + isSetFDListenersBuilderHall1);
            if (mFDReferenceBuilderHall1 != null) {
                mFDReferenceBuilderHall1.addChildEventListener(fdEventListenerBuilderHall1);
                isSetFDListenersBuilderHall1 = true;
            }
        }
    }

    /**
     * Events on builderbase/2 go to parseBuilderHallData and deleteBuilderHallData with level 2
     * and notify only the builder callback.
     */
    public void addListenerToBuilderHall2() {
        if (!isSetFDListenersBuilderHall2) {
            Log.d(TAG, "addListenerToBuilderHall2 :: isSetFDListenersBuilderHall2 : " + isSetFDListenersBuilderHall2);
            if (mFDReferenceBuilderHall2 != null) {
                mFDReferenceBuilderHall2.addChildEventListener(fdEventListenerBuilderHall2);
                isSetFDListenersBuilderHall2 = true;
            }
        }
    }

    /**
     * Builder level 3 is the level onCreate attaches when no builder preference is stored.
     */
    public void addListenerToBuilderHall3() {
        if (!isSetFDListenersBuilderHall3) {
            Log.d(TAG, "addListenerToBuilderHall3 :: isSetFDListenersBuilderHall3 : " + isSetFDListenersBuilderHall3);
            if (mFDReferenceBuilderHall3 != null) {
                mFDReferenceBuilderHall3.addChildEventListener(fdEventListenerBuilderHall3);
                isSetFDListenersBuilderHall3 = true;
            }
        }
    }

    /**
     * The flag is set only after addChildEventListener returns, matching the town-hall methods.
     */
    public void addListenerToBuilderHall4() {
        if (!isSetFDListenersBuilderHall4) {
            Log.d(TAG, "addListenerToBuilderHall4 :: isSetFDListenersBuilderHall4 : " + isSetFDListenersBuilderHall4);
            if (mFDReferenceBuilderHall4 != null) {
                mFDReferenceBuilderHall4.addChildEventListener(fdEventListenerBuilderHall4);
                isSetFDListenersBuilderHall4 = true;
            }
        }
    }

    public void addListenerToBuilderHall5() {
        if (!isSetFDListenersBuilderHall5) {
            Log.d(TAG, "addListenerToBuilderHall5 :: isSetFDListenersBuilderHall5 : " + isSetFDListenersBuilderHall5);
            if (mFDReferenceBuilderHall5 != null) {
                mFDReferenceBuilderHall5.addChildEventListener(fdEventListenerBuilderHall5);
                isSetFDListenersBuilderHall5 = true;
            }
        }
    }

    /**
     * Builder level 6 is the highest handled, matching the last case in
     * addSpecificBuilderhallListener.
     */
    public void addListenerToBuilderHall6() {
        if (!isSetFDListenersBuilderHall6) {
            Log.d(TAG, "addListenerToBuilderHall6 :: isSetFDListenersBuilderHall6 : " + isSetFDListenersBuilderHall6);
            if (mFDReferenceBuilderHall6 != null) {
                mFDReferenceBuilderHall6.addChildEventListener(fdEventListenerBuilderHall6);
                isSetFDListenersBuilderHall6 = true;
            }
        }
    }

    /**
     * Detaches every town-hall level; levels never attached are skipped by their flags, so
     * repeated calls are harmless.
     */
    public void removeTownHallReferenceListeners() {
        removeListenerFromTownHall1();
        removeListenerFromTownHall2();
        removeListenerFromTownHall3();
        removeListenerFromTownHall4();
        removeListenerFromTownHall5();
        removeListenerFromTownHall6();
        removeListenerFromTownHall7();
        removeListenerFromTownHall8();
        removeListenerFromTownHall9();
        removeListenerFromTownHall10();
        removeListenerFromTownHall11();
    }

    /**
     * Builder counterpart, run by saveAndStop and onDestroy right after the town-hall removal.
     */
    public void removeBuilderHallReferenceListeners() {
        removeListenerFromBuilderHall1();
        removeListenerFromBuilderHall2();
        removeListenerFromBuilderHall3();
        removeListenerFromBuilderHall4();
        removeListenerFromBuilderHall5();
        removeListenerFromBuilderHall6();
    }

    /**
     * Removal needs the exact listener object that was attached. The flag is cleared only when the
     * reference is non-null, mirroring the check in the attach method.
     */
    public void removeListenerFromTownHall1() {
        if (isSetFDListenersTownHall1) {
            Log.d(TAG, "removeListenerFromTownHall1 :: isSetFDListenersTownHall1 : " + isSetFDListenersTownHall1);
            if (mFDReferenceTownHall1 != null) {
                mFDReferenceTownHall1.removeEventListener(fdEventListenerTownHall1);
                isSetFDListenersTownHall1 = false;
            }
        }
    }

    /**
     * After removal Firebase stops delivering events for townhall/2; layouts already in the model
     * stay there.
     */
    public void removeListenerFromTownHall2() {
        if (isSetFDListenersTownHall2) {
            Log.d(TAG, "removeListenerFromTownHall2 :: isSetFDListenersTownHall2 : " + isSetFDListenersTownHall2);
            if (mFDReferenceTownHall2 != null) {
                mFDReferenceTownHall2.removeEventListener(fdEventListenerTownHall2);
                isSetFDListenersTownHall2 = false;
            }
        }
    }

    /**
     * Removing a listener neither changes the model nor notifies any callback.
     */
    public void removeListenerFromTownHall3() {
        if (isSetFDListenersTownHall3) {
            Log.d(TAG, "removeListenerFromTownHall3 :: isSetFDListenersTownHall3 : " + isSetFDListenersTownHall3);
            if (mFDReferenceTownHall3 != null) {
                mFDReferenceTownHall3.removeEventListener(fdEventListenerTownHall3);
                isSetFDListenersTownHall3 = false;
            }
        }
    }

    /**
     * The log line prints the flag while it is still true.
     */
    public void removeListenerFromTownHall4() {
        if (isSetFDListenersTownHall4) {
            Log.d(TAG, "removeListenerFromTownHall4 :: isSetFDListenersTownHall4 : " + isSetFDListenersTownHall4);
            if (mFDReferenceTownHall4 != null) {
                mFDReferenceTownHall4.removeEventListener(fdEventListenerTownHall4);
                isSetFDListenersTownHall4 = false;
            }
        }
    }

    /**
     * Level 5 is the default level onCreate attaches, so this is the removal most often reached
     * after a fresh start.
     */
    public void removeListenerFromTownHall5() {
        if (isSetFDListenersTownHall5) {
            Log.d(TAG, "removeListenerFromTownHall5 :: isSetFDListenersTownHall5 : " + isSetFDListenersTownHall5);
            if (mFDReferenceTownHall5 != null) {
                mFDReferenceTownHall5.removeEventListener(fdEventListenerTownHall5);
                isSetFDListenersTownHall5 = false;
            }
        }
    }

    public void removeListenerFromTownHall6() {
        if (isSetFDListenersTownHall6) {
            Log.d(TAG, "removeListenerFromTownHall6 :: isSetFDListenersTownHall6 : " + isSetFDListenersTownHall6);
            if (mFDReferenceTownHall6 != null) {
                mFDReferenceTownHall6.removeEventListener(fdEventListenerTownHall6);
                isSetFDListenersTownHall6 = false;
            }
        }
    }

    /**
     * Clearing the flag lets a later addListenerToTownHall7 attach again, and Firebase then
     * replays the existing children through onChildAdded.
     */
    public void removeListenerFromTownHall7() {
        if (isSetFDListenersTownHall7) {
            Log.d(TAG, "removeListenerFromTownHall7 :: isSetFDListenersTownHall7 : " + isSetFDListenersTownHall7);
            if (mFDReferenceTownHall7 != null) {
                mFDReferenceTownHall7.removeEventListener(fdEventListenerTownHall7);
                isSetFDListenersTownHall7 = false;
            }
        }
    }

    public void removeListenerFromTownHall8() {
        if (isSetFDListenersTownHall8) {
            Log.d(TAG, "removeListenerFromTownHall8 :: isSetFDListenersTownHall8 : " + isSetFDListenersTownHall8);
            if (mFDReferenceTownHall8 != null) {
                mFDReferenceTownHall8.removeEventListener(fdEventListenerTownHall8);
                isSetFDListenersTownHall8 = false;
            }
        }
    }

    public void removeListenerFromTownHall9() {
        if (isSetFDListenersTownHall9) {
            Log.d(TAG, "removeListenerFromTownHall9 :: isSetFDListenersTownHall9 : " + isSetFDListenersTownHall9);
            if (mFDReferenceTownHall9 != null) {
                mFDReferenceTownHall9.removeEventListener(fdEventListenerTownHall9);
                isSetFDListenersTownHall9 = false;
            }
        }
    }

    public void removeListenerFromTownHall10() {
        if (isSetFDListenersTownHall10) {
            Log.d(TAG, "removeListenerFromTownHall10 :: isSetFDListenersTownHall10 : " + isSetFDListenersTownHall10);
            if (mFDReferenceTownHall10 != null) {
                mFDReferenceTownHall10.removeEventListener(fdEventListenerTownHall10);
                isSetFDListenersTownHall10 = false;
            }
        }
    }

    public void removeListenerFromTownHall11() {
        if (isSetFDListenersTownHall11) {
            Log.d(TAG, "removeListenerFromTownHall11 :: isSetFDListenersTownHall11 : " + isSetFDListenersTownHall11);
            if (mFDReferenceTownHall11 != null) {
                mFDReferenceTownHall11.removeEventListener(fdEventListenerTownHall11);
                isSetFDListenersTownHall11 = false;
            }
        }
    }

    /**
     * Builder-hall removal follows the same rule with the builder flags and listeners.
     */
    public void removeListenerFromBuilderHall1() {
        if (isSetFDListenersBuilderHall1) {
            Log.d(TAG, "removeListenerFromBuilderHall1 :: isSetFDListenersBuilderHall1 : " + isSetFDListenersBuilderHall1);
            if (mFDReferenceBuilderHall1 != null) {
                mFDReferenceBuilderHall1.removeEventListener(fdEventListenerBuilderHall1);
                isSetFDListenersBuilderHall1 = false;
            }
        }
    }

    public void removeListenerFromBuilderHall2() {
        if (isSetFDListenersBuilderHall2) {
            Log.d(TAG, "removeListenerFromBuilderHall2 :: isSetFDListenersBuilderHall2 : " + isSetFDListenersBuilderHall2);
            if (mFDReferenceBuilderHall2 != null) {
                mFDReferenceBuilderHall2.removeEventListener(fdEventListenerBuilderHall2);
                isSetFDListenersBuilderHall2 = false;
            }
        }
    }

    public void removeListenerFromBuilderHall3() {
        if (isSetFDListenersBuilderHall3) {
            Log.d(TAG, "removeListenerFromBuilderHall3 :: isSetFDListenersBuilderHall3 : " + isSetFDListenersBuilderHall3);
            if (mFDReferenceBuilderHall3 != null) {
                mFDReferenceBuilderHall3.removeEventListener(fdEventListenerBuilderHall3);
                isSetFDListenersBuilderHall3 = false;
            }
        }
    }

    public void removeListenerFromBuilderHall4() {
        if (isSetFDListenersBuilderHall4) {
            Log.d(TAG, "removeListenerFromBuilderHall4 :: isSetFDListenersBuilderHall4 : " + isSetFDListenersBuilderHall4);
            if (mFDReferenceBuilderHall4 != null) {
                mFDReferenceBuilderHall4.removeEventListener(fdEventListenerBuilderHall4);
                isSetFDListenersBuilderHall4 = false;
            }
        }
    }

    public void removeListenerFromBuilderHall5() {
        if (isSetFDListenersBuilderHall5) {
            Log.d(TAG, "removeListenerFromBuilderHall5 :: isSetFDListenersBuilderHall5 : " + isSetFDListenersBuilderHall5);
            if (mFDReferenceBuilderHall5 != null) {
                mFDReferenceBuilderHall5.removeEventListener(fdEventListenerBuilderHall5);
                isSetFDListenersBuilderHall5 = false;
            }
        }
    }

    /**
     * The last removal called by removeBuilderHallReferenceListeners.
     */
    public void removeListenerFromBuilderHall6() {
        if (isSetFDListenersBuilderHall6) {
            Log.d(TAG, "removeListenerFromBuilderHall6 :: isSetFDListenersBuilderHall6 : " + isSetFDListenersBuilderHall6);
            if (mFDReferenceBuilderHall6 != null) {
                mFDReferenceBuilderHall6.removeEventListener(fdEventListenerBuilderHall6);
                isSetFDListenersBuilderHall6 = false;
            }
        }
    }

    //setters and removers for listeners are synchronized on the service.
    //if checkListeners indicates all listeners are null, then switch to background
    public void removeOnVillageMapUpdateListener() {
        synchronized (this) {
            // Each call undoes one registration; the slot is kept while other registrations are
            // still counted, even though it holds only the latest listener.
            villageMapUpdateListenerCount--;
            if (villageMapUpdateListenerCount <= 0) {
                // Clamping keeps extra removals from driving the count negative: with count 1, two
                // removals give 0 and then -1, which is reset to 0 while the slot stays null.
                villageMapUpdateListenerCount = 0;
                mOnVillageMapUpdate = null;

                // The switch to background happens only when this removal leaves all four slots
                // empty; a callback of another kind still registered keeps the foreground state.
                if (checkListeners()) {
                    switchToBackground();
                }
            }
        }
    }

    public void removeOnBuilderMapUpdateListener() {
        synchronized (this) {
            // Same counting as the village remover, applied to the builder slot.
            builderMapUpdateListenerCount--;
            if (builderMapUpdateListenerCount <= 0) {
                builderMapUpdateListenerCount = 0;
                mOnBuilderMapUpdate = null;

                if (checkListeners()) {
                    switchToBackground();
                }
            }
        }
    }

    public void removeOnConnectionChangeListener() {
        synchronized (this) {
            // Same counting, applied to the connection slot used by onStartCommand.
            connectionChangeListenerCount--;
            if (connectionChangeListenerCount <= 0) {
                connectionChangeListenerCount = 0;
                mOnConnectionChnage = null;

                if (checkListeners()) {
                    switchToBackground();
                }
            }
        }
    }

    public void removeOnRemoteConfigUpdateListener() {
        synchronized (this) {
            // Same counting, applied to the Remote Config slot read when a fetch completes.
            remoteConfigUpdateListenerCount--;
            if (remoteConfigUpdateListenerCount <= 0) {
                remoteConfigUpdateListenerCount = 0;
                mOnRemoteConfigUpdate = null;

                if (checkListeners()) {
                    switchToBackground();
                }
            }
        }
    }

    /**
     * The empty-slots check runs before the assignment, so the foreground switch happens only when
     * this is the first callback of any kind. Assigning replaces any earlier builder listener.
     */
    public void setOnBuilderMapUpdateListener(OnBuilderMapUpdate listener) {
        synchronized (this) {
            if (checkListeners()) {
                switchToForeground();
            }
            mOnBuilderMapUpdate = listener;
            //the registration count is capped at 2
            if (builderMapUpdateListenerCount < 2) {
                // Past 2 the count stops growing: three registrations still need only two removals
                // to clear the slot.
                builderMapUpdateListenerCount++;
            }
        }
    }

    /**
     * Same as the builder setter, for the callback that parseTownHallData and deleteTownHallData
     * notify.
     */
    public void setOnVillageMapUpdateListener(OnVillageMapUpdate listener) {
        synchronized (this) {
            if (checkListeners()) {
                switchToForeground();
            }
            mOnVillageMapUpdate = listener;
            //the registration count is capped at 2
            if (villageMapUpdateListenerCount < 2) {
                villageMapUpdateListenerCount++;
            }
        }
    }

    /**
     * Registers the target for CONNECTIVITY_ACTION intents handled in onStartCommand, under the
     * same counting rule.
     */
    public void setOnConnectionChangeListener(OnConnectionChnage listener) {
        synchronized (this) {
            if (checkListeners()) {
                switchToForeground();
            }
            mOnConnectionChnage = listener;
            //the registration count is capped at 2
            if (connectionChangeListenerCount < 2) {
                connectionChangeListenerCount++;
            }
        }
    }

    /**
     * Registers the Remote Config callback; if the fetch begun in onCreate has already completed,
     * it is not called until another fetch completes.
     */
    public void setOnRemoteConfigUpdateListener(OnRemoteConfigUpdate listener) {
        synchronized (this) {
            if (checkListeners()) {
                switchToForeground();
            }
            mOnRemoteConfigUpdate = listener;
            //the registration count is capped at 2
            if (remoteConfigUpdateListenerCount < 2) {
                remoteConfigUpdateListenerCount++;
            }
        }
    }

    /**
     * Order matters: favourites are written from the model first, then listeners are detached so
     * no further events change it, then stopSelf asks Android to stop the service. A service with
     * bound clients is not destroyed until they unbind; onDestroy then repeats the removal, which
     * does nothing since the flags are already false.
     */
    public void saveAndStop() {
        Log.e(TAG, "saveAndStop called");

        // mBaseDesign is created in onCreate, which Android runs before any onStartCommand, so the
        // model exists whenever the shutdown action reaches here.
        DatabaseBackend.getInstance(this).saveFavouriteLayouts(mBaseDesign.getFavouriteLayoutsMap());
        removeTownHallReferenceListeners();
        removeBuilderHallReferenceListeners();
        Log.d(TAG, "good bye");
        stopSelf();
    }

    public void setupFirebaseDatabaseReferences() {
        // child() only builds paths locally and does no network work; data flows only once a
        // listener is attached.
        mFirebaseDatabaseReference = FirebaseDatabase.getInstance().getReference();

        //one reference per hall level, so each level can be listened to separately
        mFDReferenceTownHallRoot = mFirebaseDatabaseReference.child("v4").child("bases")
                .child("townhall");
        mFDReferenceBuilderBaseRoot = mFirebaseDatabaseReference.child("v4").child("bases")
                .child("builderbase");

        // Child keys are the decimal level strings, so mFDReferenceTownHall10 points at
        // v4/bases/townhall/10; each must match the level its listener passes to the parse
        // methods.
        mFDReferenceTownHall1 = mFDReferenceTownHallRoot.child("1");
        mFDReferenceTownHall2 = mFDReferenceTownHallRoot.child("2");
        mFDReferenceTownHall3 = mFDReferenceTownHallRoot.child("3");
        mFDReferenceTownHall4 = mFDReferenceTownHallRoot.child("4");
        mFDReferenceTownHall5 = mFDReferenceTownHallRoot.child("5");
        mFDReferenceTownHall6 = mFDReferenceTownHallRoot.child("6");
        mFDReferenceTownHall7 = mFDReferenceTownHallRoot.child("7");
        mFDReferenceTownHall8 = mFDReferenceTownHallRoot.child("8");
        mFDReferenceTownHall9 = mFDReferenceTownHallRoot.child("9");
        mFDReferenceTownHall10 = mFDReferenceTownHallRoot.child("10");
        mFDReferenceTownHall11 = mFDReferenceTownHallRoot.child("11");

        // Builder paths follow the same scheme, so mFDReferenceBuilderHall3 points at
        // v4/bases/builderbase/3.
        mFDReferenceBuilderHall1 = mFDReferenceBuilderBaseRoot.child("1");
        mFDReferenceBuilderHall2 = mFDReferenceBuilderBaseRoot.child("2");
        mFDReferenceBuilderHall3 = mFDReferenceBuilderBaseRoot.child("3");
        mFDReferenceBuilderHall4 = mFDReferenceBuilderBaseRoot.child("4");
        mFDReferenceBuilderHall5 = mFDReferenceBuilderBaseRoot.child("5");
        mFDReferenceBuilderHall6 = mFDReferenceBuilderBaseRoot.child("6");
    }

    public void setupFirebaseRemoteConfig() {
        // The Remote Config instance is a process-wide singleton, so the settings and defaults
        // applied here affect every reader of it.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(remoteConfigSettings);

        // Defaults from the XML resource answer every key until fetched values are activated, and
        // remain in effect for keys the server does not send.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        // Fetched values are reused from cache for 3600 seconds, one hour; a fetch within that
        // time of the last successful one does not contact the server.
        long cacheExpiration = 3600;

        // The settings applied above turn developer mode off, so this check reads false and the
        // expiration stays at 3600.
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        // The fetch is asynchronous, so onCreate returns before this listener runs.
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Only a successful fetch is activated, making its values visible to
                        // readers; a failed one leaves the previous or default values in place.
                        if (task.isSuccessful()) {
                            mFirebaseRemoteConfig.activateFetched();
                        }

                        // The slot is read when the fetch completes, so a client that registered
                        // between onCreate and completion is notified and one that registers later
                        // is not.
                        if (mOnRemoteConfigUpdate != null) {
                            mOnRemoteConfigUpdate.onRemoteConfigUpdated();
                        }
                    }
                });
    }

    /**
     * Each child of townhall/1 is one layout. This object's identity matters because
     * removeListenerFromTownHall1 passes the same field to removeEventListener, and the level
     * given to the parse and delete methods is fixed per listener.
     */
    private ChildEventListener fdEventListenerTownHall1 = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
            Log.i(TAG, "fdEventListenerTownHall1 : onChildAdded key : " + dataSnapshot.getKey() + " value : " + dataSnapshot.getValue());
            parseTownHallData(1, dataSnapshot);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            Log.i(TAG, "fdEventListenerTownHall1 : onChildChanged key : " + dataSnapshot.getKey() + " value : " + dataSnapshot.getValue());
            // upsert the local copy.
            parseTownHallData(1, dataSnapshot);
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            Log.d(TAG, "fdEventListenerTownHall1 : onChildRemoved");
            //remove from the local cache.
            deleteTownHallData(1, dataSnapshot);
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            // A moved child only logs; the model keeps its layouts as they are.
            Log.d(TAG, "fdEventListenerTownHall1 : onChildMoved");
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d(TAG, "fdEventListenerTownHall1 : onCancelled");
        }
    };

    /**
     * Added and changed children both go through parseTownHallData, so a change is handled exactly
     * like a fresh arrival.
     */
    private ChildEventListener fdEventListenerTownHall2 = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
            Log.i(TAG, "fdEventListenerTownHall2 : onChildAdded key : " + dataSnapshot.getKey() + " value : " + dataSnapshot.getValue());
            parseTownHallData(2, dataSnapshot);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            Log.i(TAG, "fdEventListenerTownHall2 : onChildChanged key : " + dataSnapshot.getKey() + " value : " + dataSnapshot.getValue());
            // upsert the local copy.
            parseTownHallData(2, dataSnapshot);
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            Log.d(TAG, "fdEventListenerTownHall2 : onChildRemoved");
            //remove from the local cache.
            deleteTownHallData(2, dataSnapshot);
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            Log.d(TAG, "fdEventListenerTownHall2 : onChildMoved");
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d(TAG, "fdEventListenerTownHall2 : onCancelled");
        }
    };

    /**
     * A removed child arrives with its last value, which deleteTownHallData reads for the id.
     */
    private ChildEventListener fdEventListenerTownHall3 = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
            Log.i(TAG, "fdEventListenerTownHall3 : onChildAdded key : " + dataSnapshot.getKey() + " value : " + dataSnapshot.getValue());
            parseTownHallData(3, dataSnapshot);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            Log.i(TAG, "fdEventListenerTownHall3 : onChildChanged key : " + dataSnapshot.getKey() + " value : " + dataSnapshot.getValue());
            // upsert the local copy.
            parseTownHallData(3, dataSnapshot);
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            Log.d(TAG, "fdEventListenerTownHall3 : onChildRemoved");
            //remove from the local cache.
            deleteTownHallData(3, dataSnapshot);
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            Log.d(TAG, "fdEventListenerTownHall3 : onChildMoved");
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d(TAG, "fdEventListenerTownHall3 : onCancelled");
        }
    };

    /**
     * onChildAdded fires once per existing child when attached and then once for each new child.
     */
    private ChildEventListener fdEventListenerTownHall4 = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
            Log.i(TAG, "fdEventListenerTownHall4 : onChildAdded key : " + dataSnapshot.getKey() + " value : " + dataSnapshot.getValue());
            parseTownHallData(4, dataSnapshot);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            Log.i(TAG, "fdEventListenerTownHall4 : onChildChanged key : " + dataSnapshot.getKey() + " value : " + dataSnapshot.getValue());
            // upsert the local copy.
            parseTownHallData(4, dataSnapshot);
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            Log.d(TAG, "fdEventListenerTownHall4 : onChildRemoved");
            //remove from the local cache.
            deleteTownHallData(4, dataSnapshot);
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            Log.d(TAG, "fdEventListenerTownHall4 : onChildMoved");
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d(TAG, "fdEventListenerTownHall4 : onCancelled");
        }
    };

    /**
     * The listener onCreate attaches when no town-hall preference is stored.
     */
    private ChildEventListener fdEventListenerTownHall5 = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
            Log.i(TAG, "fdEventListenerTownHall5 : onChildAdded key : " + dataSnapshot.getKey() + " value : " + dataSnapshot.getValue());
            parseTownHallData(5, dataSnapshot);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            Log.i(TAG, "fdEventListenerTownHall5 : onChildChanged key : " + dataSnapshot.getKey() + " value : " + dataSnapshot.getValue());
            // upsert the local copy.
            parseTownHallData(5, dataSnapshot);
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            Log.d(TAG, "fdEventListenerTownHall5 : onChildRemoved");
            //remove from the local cache.
            deleteTownHallData(5, dataSnapshot);
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            Log.d(TAG, "fdEventListenerTownHall5 : onChildMoved");
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d(TAG, "fdEventListenerTownHall5 : onCancelled");
        }
    };

    /**
     * The previousChildName ordering hint that Firebase supplies is ignored by every callback
     * here.
     */
    private ChildEventListener fdEventListenerTownHall6 = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
            Log.i(TAG, "fdEventListenerTownHall6 : onChildAdded key : " + dataSnapshot.getKey() + " value : " + dataSnapshot.getValue());
            parseTownHallData(6, dataSnapshot);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            Log.i(TAG, "fdEventListenerTownHall6 : onChildChanged key : " + dataSnapshot.getKey() + " value : " + dataSnapshot.getValue());
            // upsert the local copy.
            parseTownHallData(6, dataSnapshot);
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            Log.d(TAG, "fdEventListenerTownHall6 : onChildRemoved");
            //remove from the local cache.
            deleteTownHallData(6, dataSnapshot);
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            Log.d(TAG, "fdEventListenerTownHall6 : onChildMoved");
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d(TAG, "fdEventListenerTownHall6 : onCancelled");
        }
    };

    /**
     * Passes 7 into both the parse and the delete path.
     */
    private ChildEventListener fdEventListenerTownHall7 = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
            Log.i(TAG, "fdEventListenerTownHall7 : onChildAdded key : " + dataSnapshot.getKey() + " value : " + dataSnapshot.getValue());
            parseTownHallData(7, dataSnapshot);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            Log.i(TAG, "fdEventListenerTownHall7 : onChildChanged key : " + dataSnapshot.getKey() + " value : " + dataSnapshot.getValue());
            // upsert the local copy.
            parseTownHallData(7, dataSnapshot);
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            Log.d(TAG, "fdEventListenerTownHall7 : onChildRemoved");
            //remove from the local cache.
            deleteTownHallData(7, dataSnapshot);
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            Log.d(TAG, "fdEventListenerTownHall7 : onChildMoved");
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d(TAG, "fdEventListenerTownHall7 : onCancelled");
        }
    };

    private ChildEventListener fdEventListenerTownHall8 = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
            Log.i(TAG, "fdEventListenerTownHall8 : onChildAdded key : " + dataSnapshot.getKey() + " value : " + dataSnapshot.getValue());
            parseTownHallData(8, dataSnapshot);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            Log.i(TAG, "fdEventListenerTownHall8 : onChildChanged key : " + dataSnapshot.getKey() + " value : " + dataSnapshot.getValue());
            // upsert the local copy.
            parseTownHallData(8, dataSnapshot);
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            Log.d(TAG, "fdEventListenerTownHall8 : onChildRemoved");
            //remove from the local cache.
            deleteTownHallData(8, dataSnapshot);
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            Log.d(TAG, "fdEventListenerTownHall8 : onChildMoved");
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d(TAG, "fdEventListenerTownHall8 : onCancelled");
        }
    };

    private ChildEventListener fdEventListenerTownHall9 = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
            Log.i(TAG, "fdEventListenerTownHall9 : onChildAdded key : " + dataSnapshot.getKey() + " value : " + dataSnapshot.getValue());
            parseTownHallData(9, dataSnapshot);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            Log.i(TAG, "fdEventListenerTownHall9 : onChildChanged key : " + dataSnapshot.getKey() + " value : " + dataSnapshot.getValue());
            // upsert the local copy.
            parseTownHallData(9, dataSnapshot);
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            Log.d(TAG, "fdEventListenerTownHall9 : onChildRemoved");
            //remove from the local cache.
            deleteTownHallData(9, dataSnapshot);
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            Log.d(TAG, "fdEventListenerTownHall9 : onChildMoved");
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d(TAG, "fdEventListenerTownHall9 : onCancelled");
        }
    };

    /**
     * The level value 10 reaches the village callback unchanged, so clients are told 10.
     */
    private ChildEventListener fdEventListenerTownHall10 = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
            Log.i(TAG, "fdEventListenerTownHall10 : onChildAdded key : " + dataSnapshot.getKey() + " value : " + dataSnapshot.getValue());
            parseTownHallData(10, dataSnapshot);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            Log.i(TAG, "fdEventListenerTownHall10 : onChildChanged key : " + dataSnapshot.getKey() + " value : " + dataSnapshot.getValue());
            // upsert the local copy.
            parseTownHallData(10, dataSnapshot);
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            Log.d(TAG, "fdEventListenerTownHall10 : onChildRemoved");
            //remove from the local cache.
            deleteTownHallData(10, dataSnapshot);
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            Log.d(TAG, "fdEventListenerTownHall10 : onChildMoved");
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d(TAG, "fdEventListenerTownHall10 : onCancelled");
        }
    };

    /**
     * The last town-hall listener, attached to townhall/11.
     */
    private ChildEventListener fdEventListenerTownHall11 = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
            Log.i(TAG, "fdEventListenerTownHall11 : onChildAdded key : " + dataSnapshot.getKey() + " value : " + dataSnapshot.getValue());
            parseTownHallData(11, dataSnapshot);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            Log.i(TAG, "fdEventListenerTownHall11 : onChildChanged key : " + dataSnapshot.getKey() + " value : " + dataSnapshot.getValue());
            // upsert the local copy.
            parseTownHallData(11, dataSnapshot);
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            Log.d(TAG, "fdEventListenerTownHall11 : onChildRemoved");
            //remove from the local cache.
            deleteTownHallData(11, dataSnapshot);
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            Log.d(TAG, "fdEventListenerTownHall11 : onChildMoved");
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d(TAG, "fdEventListenerTownHall11 : onCancelled");
        }
    };

    /**
     * Builder listeners route to the builder parse and delete methods and, unlike the town-hall
     * ones, log only the event name, not the snapshot.
     */
    private ChildEventListener fdEventListenerBuilderHall1 = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
            Log.d(TAG, "fdEventListenerBuilderHall1 : onChildAdded");
            parseBuilderHallData(1, dataSnapshot);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            Log.d(TAG, "fdEventListenerBuilderHall1 : onChildChanged");
            // upsert the local copy.
            parseBuilderHallData(1, dataSnapshot);
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            Log.d(TAG, "fdEventListenerBuilderHall1 : onChildRemoved");
            //remove from the local cache.
            deleteBuilderHallData(1, dataSnapshot);
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            Log.d(TAG, "fdEventListenerBuilderHall1 : onChildMoved");
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d(TAG, "fdEventListenerBuilderHall1 : onCancelled");
        }
    };

    private ChildEventListener fdEventListenerBuilderHall2 = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
            Log.d(TAG, "fdEventListenerBuilderHall2 : onChildAdded");
            parseBuilderHallData(2, dataSnapshot);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            Log.d(TAG, "fdEventListenerBuilderHall2 : onChildChanged");
            // upsert the local copy.
            parseBuilderHallData(2, dataSnapshot);
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            Log.d(TAG, "fdEventListenerBuilderHall2 : onChildRemoved");
            //remove from the local cache.
            deleteBuilderHallData(2, dataSnapshot);
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            Log.d(TAG, "fdEventListenerBuilderHall2 : onChildMoved");
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d(TAG, "fdEventListenerBuilderHall2 : onCancelled");
        }
    };

    /**
     * The builder listener onCreate attaches when no builder preference is stored.
     */
    private ChildEventListener fdEventListenerBuilderHall3 = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
            Log.d(TAG, "fdEventListenerBuilderHall3 : onChildAdded");
            parseBuilderHallData(3, dataSnapshot);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            Log.d(TAG, "fdEventListenerBuilderHall3 : onChildChanged");
            // upsert the local copy.
            parseBuilderHallData(3, dataSnapshot);
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            Log.d(TAG, "fdEventListenerBuilderHall3 : onChildRemoved");
            //remove from the local cache.
            deleteBuilderHallData(3, dataSnapshot);
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            Log.d(TAG, "fdEventListenerBuilderHall3 : onChildMoved");
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d(TAG, "fdEventListenerBuilderHall3 : onCancelled");
        }
    };

    private ChildEventListener fdEventListenerBuilderHall4 = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
            Log.d(TAG, "fdEventListenerBuilderHall4 : onChildAdded");
            parseBuilderHallData(4, dataSnapshot);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            Log.d(TAG, "fdEventListenerBuilderHall4 : onChildChanged");
            // upsert the local copy.
            parseBuilderHallData(4, dataSnapshot);
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            Log.d(TAG, "fdEventListenerBuilderHall4 : onChildRemoved");
            //remove from the local cache.
            deleteBuilderHallData(4, dataSnapshot);
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            Log.d(TAG, "fdEventListenerBuilderHall4 : onChildMoved");
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d(TAG, "fdEventListenerBuilderHall4 : onCancelled");
        }
    };

    private ChildEventListener fdEventListenerBuilderHall5 = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
            Log.d(TAG, "fdEventListenerBuilderHall5 : onChildAdded");
            parseBuilderHallData(5, dataSnapshot);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            Log.d(TAG, "fdEventListenerBuilderHall5 : onChildChanged");
            // upsert the local copy.
            parseBuilderHallData(5, dataSnapshot);
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            Log.d(TAG, "fdEventListenerBuilderHall5 : onChildRemoved");
            //remove from the local cache.
            deleteBuilderHallData(5, dataSnapshot);
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            Log.d(TAG, "fdEventListenerBuilderHall5 : onChildMoved");
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d(TAG, "fdEventListenerBuilderHall5 : onCancelled");
        }
    };

    private ChildEventListener fdEventListenerBuilderHall6 = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
            Log.d(TAG, "fdEventListenerBuilderHall6 : onChildAdded");
            parseBuilderHallData(6, dataSnapshot);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            Log.d(TAG, "fdEventListenerBuilderHall6 : onChildChanged");
            // upsert the local copy.
            parseBuilderHallData(6, dataSnapshot);
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            Log.d(TAG, "fdEventListenerBuilderHall6 : onChildRemoved");
            //remove from the local cache.
            deleteBuilderHallData(6, dataSnapshot);
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            Log.d(TAG, "fdEventListenerBuilderHall6 : onChildMoved");
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d(TAG, "fdEventListenerBuilderHall6 : onCancelled");
        }
    };

    /**
     * Builds one BaseLayout from a child snapshot and adds it to the model under the given level.
     * Synchronized on the service, so it does not interleave with getBaseDesign or a listener
     * setter. A snapshot with a null value is ignored without notifying.
     */
    private synchronized void parseTownHallData(int level, DataSnapshot dataSnapshot) {
        try {
            if (dataSnapshot.getValue() != null) {

                // The Firebase child key is stored with the layout alongside the numeric id.
                String key = dataSnapshot.getKey();

                // Each field falls back when its child is absent: id 0, empty strings, epoch 0.
                // Example: a child holding only image_url yields id 0, category "" and
                // uploadTimeEpoch 0 with that URL.
                int id = 0;
                // A present field of the wrong type, such as text where a number is expected,
                // makes getValue throw; the catch below then drops the whole layout and no
                // callback fires.
                if (dataSnapshot.hasChild("id"))
                    id = dataSnapshot.child("id").getValue(Integer.class);
                String category = "";
                if (dataSnapshot.hasChild("category"))
                    category = dataSnapshot.child("category").getValue(String.class);
                String imageUrl = "";
                if (dataSnapshot.hasChild("image_url"))
                    imageUrl = dataSnapshot.child("image_url").getValue(String.class);
                String thumbUrl = "";
                if (dataSnapshot.hasChild("thumb_url"))
                    thumbUrl = dataSnapshot.child("thumb_url").getValue(String.class);
                String hallType = "";
                if (dataSnapshot.hasChild("hall_type"))
                    hallType = dataSnapshot.child("hall_type").getValue(String.class);
                long uploadTimeEpoch = 0;
                if (dataSnapshot.hasChild("upload_time_epoch"))
                    uploadTimeEpoch = dataSnapshot.child("upload_time_epoch").getValue(Long.class);

                // The level comes from the listener, not the snapshot, and the last argument is
                // false for every layout built from Firebase.
                BaseLayout bl = new BaseLayout(key, id, imageUrl, thumbUrl, uploadTimeEpoch, category, level, hallType, false);

                // The callback runs only after the model is updated, so a client reading
                // getBaseDesign from it sees this layout.
                mBaseDesign.addBaseToTownHall(level, bl);

                if (mOnVillageMapUpdate != null)
                    mOnVillageMapUpdate.onVillageMapUpdated(level);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removal is keyed by the layout's id field, not the child key, and the same id is also
     * dropped from the favourites map.
     */
    private void deleteTownHallData(int level, DataSnapshot dataSnapshot) {
        //remove from the local cache.
        try {
            if (dataSnapshot.getValue() != null) {

                //noinspection ConstantConditions
                int id = dataSnapshot.child("id").getValue(Integer.class);

                // If the removed child has no id, getValue returns null and unboxing it throws;
                // the catch swallows that, so nothing is removed and no callback fires. Example:
                // id 42 at level 5 calls removeTownHallBaseLayout(5, 42) then
                // removeBaseFromFavouriteMap(42).
                mBaseDesign.removeTownHallBaseLayout(level, id);
                mBaseDesign.removeBaseFromFavouriteMap(id); //we are removing in All layouts, so remove in favourites map

                if (mOnVillageMapUpdate != null)
                    mOnVillageMapUpdate.onVillageMapUpdated(level);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builder counterpart of parseTownHallData: the same fields and defaults, stored with
     * addBaseToBuilderHall and announced only to the builder callback.
     */
    private synchronized void parseBuilderHallData(int level, DataSnapshot dataSnapshot) {
        // cache local copy & show.

        try {

            if (dataSnapshot.getValue() != null) {

                String key = dataSnapshot.getKey();

                int id = 0;
                if (dataSnapshot.hasChild("id"))
                    id = dataSnapshot.child("id").getValue(Integer.class);
                String category = "";
                if (dataSnapshot.hasChild("category"))
                    category = dataSnapshot.child("category").getValue(String.class);
                String imageUrl = "";
                if (dataSnapshot.hasChild("image_url"))
                    imageUrl = dataSnapshot.child("image_url").getValue(String.class);
                String thumbUrl = "";
                if (dataSnapshot.hasChild("thumb_url"))
                    thumbUrl = dataSnapshot.child("thumb_url").getValue(String.class);
                String hallType = "";
                if (dataSnapshot.hasChild("hall_type"))
                    hallType = dataSnapshot.child("hall_type").getValue(String.class);
                long uploadTimeEpoch = 0;
                if (dataSnapshot.hasChild("upload_time_epoch"))
                    uploadTimeEpoch = dataSnapshot.child("upload_time_epoch").getValue(Long.class);

                BaseLayout bl = new BaseLayout(key, id, imageUrl, thumbUrl, uploadTimeEpoch, category, level, hallType, false);

                // Same order as for town halls: the model is updated first, then the callback
                // notified.
                mBaseDesign.addBaseToBuilderHall(level, bl);

                if (mOnBuilderMapUpdate != null)
                    mOnBuilderMapUpdate.onBuilderMapUpdated(level);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builder counterpart of deleteTownHallData, removing by id from the builder level and from
     * favourites.
     */
    private void deleteBuilderHallData(int level, DataSnapshot dataSnapshot) {
        try {
            if (dataSnapshot.getValue() != null) {

                //noinspection ConstantConditions
                int id = dataSnapshot.child("id").getValue(Integer.class);

                // A missing id makes the unboxing throw, and the catch below skips both removals
                // and the callback, as in the town-hall case.
                mBaseDesign.removeBuilderHallBaseLayout(level, id);
                mBaseDesign.removeBaseFromFavouriteMap(id); //we are removing in All layouts, so remove in favourites map

                if (mOnBuilderMapUpdate != null)
                    mOnBuilderMapUpdate.onBuilderMapUpdated(level);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only records the state and logs; no Firebase listeners are detached here.
     */
    private void switchToBackground() {
        isAppForeground = false;
        Log.d(TAG, "app switched into background");
    }

    /**
     * Only records the state and logs; no Firebase listeners are attached here.
     */
    private void switchToForeground() {
        isAppForeground = true;
        Log.d(TAG, "app switched into foreground");
    }

    /**
     * True when no callback of any kind is registered. Example: with only a connection listener
     * set it returns false, so registering a village listener does not switch to foreground again.
     */
    private boolean checkListeners() {
        return mOnConnectionChnage == null
                && mOnVillageMapUpdate == null
                && mOnBuilderMapUpdate == null
                && mOnRemoteConfigUpdate == null;
    }

}
