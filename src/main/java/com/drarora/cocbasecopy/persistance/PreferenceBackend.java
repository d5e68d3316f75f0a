/*
 * Static helpers over the app's default SharedPreferences, plus the string keys callers pass to
 * them. Each getter returns the supplied default when the key is absent. Each store opens an
 * editor, puts one value and commits at once. Town hall levels 1 to 11 and builder hall levels 1
 * to 6 map through switch statements to per-level version-code keys. Reading an unmapped level
 * returns 0, and writing one is ignored.
 */
package com.drarora.cocbasecopy.persistance;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceBackend {

	private static final String TAG = "PreferenceBackend";
	
	/**
	 * Each constant is the literal key in the preference file, so changing a string orphans the
	 * value already saved under the old one.
	 */
	public static final String I_KEY_TOWN_HALL_LEVEL = "town_hall_level";
	public static final String I_KEY_TRANSPARENCY_LEVEL = "transparency_level";
	public static final String I_KEY_APP_LAUNCH_COUNT = "app_launch_count";
	public static final String L_KEY_APP_FIRST_LAUNCH_DATE = "app_first_launch_date";
	public static final String B_KEY_SHOW_CONTROLLER = "show_controller";
	public static final String B_KEY_APP_RATER_ENABLED = "app_rater_enabled";
	public static final String B_KEY_NO_THANKS = "no_thanks";
	public static final String B_KEY_IS_FIRST_TIME = "is_first_time";
	public static final String I_KEY_LAYOUT_VIEW_ID = "layout_view_id";
	public static final String B_KEY_INTERSTITIAL_AD_ENABLED = "interstitial_ad_enabled";
	public static final String I_KEY_INTERSTITIAL_AD_INTERVAL = "interstitial_ad_interval";
	public static final String I_KEY_AD_SHOW_COUNT = "ad_show_count";
	public static final String I_KEY_APP_VERSION_CODE = "app_version_code";
	public static final String S_KEY_FAVOURITE_LAYOUTS = "favourite_layouts";
	public static final String L_KEY_ADS_TIMESTAMP = "ads_timestamp";
	public static final String B_KEY_APP_FORCE_UPGRADE = "app_force_upgrade";
	public static final String S_KEY_USER_NAME = "user_name";
	public static final String S_KEY_USER_EMAIL = "user_email";
	public static final String S_KEY_USER_ID_TOKEN = "user_id_token";
	public static final String I_KEY_BUILDER_HALL_LEVEL = "builder_hall_level";
	public static final String I_KEY_LAST_ID = "last_id";
	public static final String B_KEY_IS_PROMOTION_ACTIVE = "is_promotion_active";
	public static final String I_KEY_NATIVE_AD_FREQUENCY = "native_ad_frequency";
	public static final String I_KEY_NATIVE_AD_UNIQUE_REQUEST = "native_ad_unique_request";
	public static final String S_KEY_NATIVE_AD_AD_SIZE = "native_ad_ad_size";
	
	/**
	 * A second launch date and launch count, kept apart from the first-launch pair above.
	 */
	public static final String L_KEY_APP_UPDATE_FIRST_LAUNCH_DATE = "app_update_first_launch_date";
	public static final String I_KEY_APP_UPDATE_LAUNCH_COUNT = "app_update_launch_count";
	
	/**
	 * One key per town hall level. They are reached only through the switches in
	 * getTHMapVersionCodeFromPrefs and storeTHMapVersionCodeToPrefs, so adding a level needs a key
	 * here and a case in both methods.
	 */
	public static final String I_KEY_TH_1_VERSION = "th_1_version";
	public static final String I_KEY_TH_2_VERSION = "th_2_version";
	public static final String I_KEY_TH_3_VERSION = "th_3_version";
	public static final String I_KEY_TH_4_VERSION = "th_4_version";
	public static final String I_KEY_TH_5_VERSION = "th_5_version";
	public static final String I_KEY_TH_6_VERSION = "th_6_version";
	public static final String I_KEY_TH_7_VERSION = "th_7_version";
	public static final String I_KEY_TH_8_VERSION = "th_8_version";
	public static final String I_KEY_TH_9_VERSION = "th_9_version";
	public static final String I_KEY_TH_10_VERSION = "th_10_version";
	public static final String I_KEY_TH_11_VERSION = "th_11_version";
	
	/**
	 * One key per builder hall level. Like the town hall keys, a new level needs a constant here
	 * and a case in both builder hall switches.
	 */
	public static final String I_KEY_BH_1_VERSION = "bh_1_version";
	public static final String I_KEY_BH_2_VERSION = "bh_2_version";
	public static final String I_KEY_BH_3_VERSION = "bh_3_version";
	public static final String I_KEY_BH_4_VERSION = "bh_4_version";
	public static final String I_KEY_BH_5_VERSION = "bh_5_version";
	public static final String I_KEY_BH_6_VERSION = "bh_6_version";
	
	/**
	 * For example, hallLevel 3 reads "bh_3_version" and returns the saved int, or 0 if none was
	 * saved. hallLevel 7 takes the default branch and returns 0 without reading, so 0 means either
	 * never saved or an unknown level.
	 */
	public static int getBHMapVersionCodeFromPrefs(Context context, int hallLevel) {
		String versionKey = null;
		switch(hallLevel) {
		case 1:
			versionKey = I_KEY_BH_1_VERSION;
			break;
		case 2:
			versionKey = I_KEY_BH_2_VERSION;
			break;
		case 3:
			versionKey = I_KEY_BH_3_VERSION;
			break;
		case 4:
			versionKey = I_KEY_BH_4_VERSION;
			break;
		case 5:
			versionKey = I_KEY_BH_5_VERSION;
			break;
		case 6:
			versionKey = I_KEY_BH_6_VERSION;
			break;
		default:
			return 0;
		}
		return getIntValueOf(context, versionKey, 0);
	}
	
	/**
	 * Same lookup for levels 1 to 11: hallLevel 10 reads "th_10_version", while 12 or 0 returns 0
	 * at once.
	 */
	public static int getTHMapVersionCodeFromPrefs(Context context, int hallLevel) {
		String versionKey = null;
		switch(hallLevel) {
		case 1:
			versionKey = I_KEY_TH_1_VERSION;
			break;
		case 2:
			versionKey = I_KEY_TH_2_VERSION;
			break;
		case 3:
			versionKey = I_KEY_TH_3_VERSION;
			break;
		case 4:
			versionKey = I_KEY_TH_4_VERSION;
			break;
		case 5:
			versionKey = I_KEY_TH_5_VERSION;
			break;
		case 6:
			versionKey = I_KEY_TH_6_VERSION;
			break;
		case 7:
			versionKey = I_KEY_TH_7_VERSION;
			break;
		case 8:
			versionKey = I_KEY_TH_8_VERSION;
			break;
		case 9:
			versionKey = I_KEY_TH_9_VERSION;
			break;
		case 10:
			versionKey = I_KEY_TH_10_VERSION;
			break;
		case 11:
			versionKey = I_KEY_TH_11_VERSION;
			break;
		default:
			return 0;
		}
		return getIntValueOf(context, versionKey, 0);
	}

	/**
	 * SharedPreferences throws ClassCastException if the key was saved with a different type, so a
	 * key must always be read with the same type it was stored with.
	 */
	public static boolean getBooleanValueOf(Context context, String key, boolean defaultValue) {
		return getPreferences(context).getBoolean(key, defaultValue);
	}
	
	public static int getIntValueOf(Context context, String key, int defaultValue) {
		return getPreferences(context).getInt(key, defaultValue);
	}

	public static long getLongValueOf(Context context, String key, long defaultValue) {
		return getPreferences(context).getLong(key, defaultValue);
	}
	
	/**
	 * Every helper goes through here, so all of them share the package's single default preference
	 * file.
	 */
	public static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public static String getStringValueOf(Context context, String key, String defaultValue) {
		return getPreferences(context).getString(key, defaultValue);
	}
	
	/**
	 * An out-of-range level returns before any write, so nothing is stored and the caller is not
	 * told.
	 */
	public static void storeBHMapVersionCodeToPrefs(Context context, int hallLevel, int versionCode) {
		String versionKey = null;
		switch(hallLevel) {
		case 1:
			versionKey = I_KEY_BH_1_VERSION;
			break;
		case 2:
			versionKey = I_KEY_BH_2_VERSION;
			break;
		case 3:
			versionKey = I_KEY_BH_3_VERSION;
			break;
		case 4:
			versionKey = I_KEY_BH_4_VERSION;
			break;
		case 5:
			versionKey = I_KEY_BH_5_VERSION;
			break;
		case 6:
			versionKey = I_KEY_BH_6_VERSION;
			break;
		default:
			return;
		}
		storeIntValueTo(context, versionKey, versionCode);
	}
	
	/**
	 * commit() writes to disk before returning, unlike apply(); its boolean success result is
	 * ignored here and in the other store methods.
	 */
	public static void storeBooleanValueTo(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}
	
	public static void storeIntValueTo(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	public static void storeLongValueTo(Context context, String key, long value) {
		getPreferences(context).edit().putLong(key, value).commit();
	}
	
	public static void storeStringValueTo(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * Mirrors storeBHMapVersionCodeToPrefs for levels 1 to 11; for example, storing level 5 writes
	 * versionCode under "th_5_version", and level 12 writes nothing.
	 */
	public static void storeTHMapVersionCodeToPrefs(Context context, int hallLevel, int versionCode) {
		String versionKey = null;
		switch(hallLevel) {
		case 1:
			versionKey = I_KEY_TH_1_VERSION;
			break;
		case 2:
			versionKey = I_KEY_TH_2_VERSION;
			break;
		case 3:
			versionKey = I_KEY_TH_3_VERSION;
			break;
		case 4:
			versionKey = I_KEY_TH_4_VERSION;
			break;
		case 5:
			versionKey = I_KEY_TH_5_VERSION;
			break;
		case 6:
			versionKey = I_KEY_TH_6_VERSION;
			break;
		case 7:
			versionKey = I_KEY_TH_7_VERSION;
			break;
		case 8:
			versionKey = I_KEY_TH_8_VERSION;
			break;
		case 9:
			versionKey = I_KEY_TH_9_VERSION;
			break;
		case 10:
			versionKey = I_KEY_TH_10_VERSION;
			break;
		case 11:
			versionKey = I_KEY_TH_11_VERSION;
			break;
		default:
			return;
		}
		storeIntValueTo(context, versionKey, versionCode);
	}
	
}
