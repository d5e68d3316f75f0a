/*
 * Holds fixed string constants for the app: keys prefixed KEY_, identifiers for intro screens, two
 * spooky names and the privacy policy page address. All are public static final, so they are
 * compile-time constants.
 */
package com.drarora.cocbasecopy.util;

/**
 * Utility class to specify hardcoded Constants for the Application.
 */
public class Constants {

    /**
     * Key Specifications.
     */
    public static final String KEY_UID = "uid";
    /**
     * All values in this class are distinct, so no two constants can collide when used as keys.
     */
    public static final String KEY_HTTP_QUERY = "http_query";
    public static final String KEY_QUERY_STATUS = "query_status";
    public static final String KEY_RESPONSE_BODY = "response_body";

    public static final String KEY_IMAGE_URI = "image_uri";
    public static final String KEY_LAST_ID = "last_id";
    public static final String KEY_IS_URI_UPDATED = "is_uri_updated";
    public static final String KEY_IS_FROM_GALLERY = "is_from_gallery";
    public static final String KEY_IS_FAVOURITE = "is_favourite";
    public static final String KEY_TRANSPARENCY_LEVEL = "transparency_level";
    public static final String KEY_TOWNHALL_LEVEL = "townhall_level";

    /**
     * Each intro value starts with intro_, which keeps it apart from the KEY_ values above.
     */
    public static final String INTRO_ID_NAVIGATION_DRAWER = "intro_navigation_drawer";
    public static final String INTRO_ID_TOWN_HALL_SELECTION = "intro_town_hall_selection";
    public static final String INTRO_ID_UPDATE_LAYOUT = "intro_update_layout";
    public static final String INTRO_ID_GALLERY_VIEW = "intro_gallery_view";
    public static final String INTRO_ID_COLLECTION_VIEW = "intro_collection_view";
    public static final String INTRO_ID_FLOATING_WINDOW = "intro_floating_window";

    /**
     * These hold only the literal names shown, not key or salt data.
     */
    public static final String SPOOKY_KEY = "spooky_key";
    public static final String SPOOKY_SALT = "spooky_salt";

    /**
     * Address of the privacy policy page, kept as a compile-time string.
     */
    public static final String WEB_URL_PRIVACY_POLICY = "http://privacy.appmaker.example/privacypolicy.html";
}
