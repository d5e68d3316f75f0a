/*
 * Parses the server's layout response, an object whose integer "code" must be 1 and whose
 * "layouts" array holds records with id, hall_type, level, category, image_url, thumb_url and
 * upload_time_epoch. Both parsers turn each record into a BaseLayout and insert it through
 * DatabaseBackend.safeInsertBaseLayout as they go. getLayoutsFromJsonResponse also returns the
 * built list, while parseLayoutsJsonResponse only reports success. Both catch JSONException, so
 * malformed input never throws to the caller.
 */
package com.drarora.cocbasecopy.util;

import android.content.Context;
import android.util.Log;

import com.drarora.cocbasecopy.model.BaseLayout;
import com.drarora.cocbasecopy.persistance.DatabaseBackend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    private static final String TAG = "JSONUtils";

    /**
     * Envelope key checked by isResponseOK.
     */
    private static final String KEY_RES_CODE = "code";
    private static final String KEY_RES_MESSAGE = "message";

    /**
     * Name of the array holding the layout records in a response.
     */
    public static final String LAYOUTS = "layouts";
    /**
     * Keys name
     */
    public static final String KEY_BASES = "bases";
    public static final String KEY_USERS = "users";
    public static final String KEY_BUILDERBASE = "builderbase";
    public static final String KEY_TOWNHALL = "townhall";
    public static final String KEY_LEVEL = "level";
    public static final String KEY_TH_LEVEL = "THLevel";
    public static final String KEY_ID = "id";
    public static final String KEY_LAST_ID = "last_id";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_TAGS = "tags";
    public static final String KEY_IS_FAVOURITE = "is_favourite";
    public static final String KEY_IS_FROM_GALLERY = "is_from_gallery";
    public static final String KEY_IS_URI_UPDATED = "is_uri_updated";
    public static final String KEY_IMAGE_URI = "image_uri";
    public static final String KEY_IMAGE_URL = "image_url";
    public static final String KEY_THUMB_URL = "thumb_url";
    public static final String KEY_UPLOAD_TIME = "upload_time";
    public static final String KEY_UPLOAD_TIME_EPOCH = "upload_time_epoch";

    public final static String KEY_TOWNHALL_LEVEL = "townhall_level";

    public static final String KEY_LIKED_LAYOUTS = "liked_layouts";
    public static final String KEY_DISLIKED_LAYOUTS = "disliked_layouts";
    public static final String KEY_FAVOURITE_LAYOUTS = "favourite_layouts";
    public static final String KEY_HTTP_QUERY = "http_query";
    public static final String KEY_HALL_TYPE = "hall_type";
    public static final String KEY_TRANSPARENCY_LEVEL = "transparency_level";

    public static final String KEY_QUERY_STATUS = "query_status";
    public static final String KEY_RESPONSE_BODY = "response_body";


    public static final String KEY_ITEM_TYPE = "item_type";
    public static final String KEY_CARD_TYPE = "card_type";
    public static final String KEY_DETAIL_TEXT = "detail_text";
    public static final String KEY_TITLE_TEXT = "title_text";
    /**
     * The stored value differs from the constant's name, and lookups use the value as written.
     */
    public static final String KEY_TARGET_VIDEO_URL = "target_yvideo_url";
    public static final String KEY_ITEMS = "items";
    public static final String KEY_ROOT_BG_IMAGE_URL = "root_bg_imageurl";
    public static final String KEY_ITEM_BG_IMAGE_URL = "item_bg_imageurl";
    public static final String KEY_TARGET_PACKAGE = "target_package";
    public static final String KEY_TARGET_PAGEID = "target_pageid";
    public static final String KEY_TARGET_PAGEURL = "target_pageurl";

    /**
     * Get an empty JSON entity
     */
    public static JSONObject getEmptyJsonEntity() {

        // Returns a new, empty object on each call and logs it at info level.
        JSONObject tempJSON = new JSONObject();
        Log.i(TAG, "JSON: " + tempJSON.toString());
        return tempJSON;
    }

    /**
     * Check if the JSON Response has response code = 1
     */
    public static boolean isResponseOK(JSONObject jsonRes) {
        try {
            // getInt throws JSONException when code is missing or not numeric, which leads to
            // false. A numeric string such as "1" is converted by getInt and passes.
            if (jsonRes.getInt(KEY_RES_CODE) == 1) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns an empty list when the text is malformed, the code is not 1, or the layouts array is
     * missing or empty.
     */
    public static List<BaseLayout> getLayoutsFromJsonResponse(Context context, String response) {

        List<BaseLayout> baseLayouts = new ArrayList<>();

        try {
            JSONObject jsonResponse = new JSONObject(response);
            if (isResponseOK(jsonResponse)) {

                BaseLayout tempBaseLayout;
                // getJSONArray throws when the key is missing or holds no array, so control goes
                // to the catch and the list stays empty.
                JSONArray jsonArray = jsonResponse.getJSONArray(LAYOUTS);
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        int tempID = jsonObject.getInt(KEY_ID);
                        String tempHallType = jsonObject.getString(KEY_HALL_TYPE);
                        int tempBaseLevel = jsonObject.getInt(KEY_LEVEL);
                        String tempCategory = jsonObject.getString(KEY_CATEGORY);
                        String imageURL = jsonObject.getString(KEY_IMAGE_URL);
                        String thumbURL = jsonObject.getString(KEY_THUMB_URL);
                        // A record missing any of these fields throws and ends the loop. Earlier
                        // records stay inserted and in the returned list.
                        long timestamp = jsonObject.getLong(KEY_UPLOAD_TIME_EPOCH);

                        // Every layout built from a response gets false as its last constructor
                        // argument.
                        tempBaseLayout = new BaseLayout(tempID, imageURL, thumbURL, timestamp, tempCategory, tempBaseLevel, tempHallType, false);

                        // inserting the basic layouts in database
                        DatabaseBackend.getInstance(context).safeInsertBaseLayout(tempBaseLayout);

                        // Added only after the database insert, so the list matches what was
                        // inserted.
                        baseLayouts.add(tempBaseLayout);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return baseLayouts;
    }


    /**
     * Returns true when every record was parsed and inserted, or when the array is empty, and
     * false for a code other than 1 or any parse error.
     */
    public static boolean parseLayoutsJsonResponse(Context context, String jsonRawResponse) {

        try {
            JSONObject jsonResponse = new JSONObject(jsonRawResponse);
            if (isResponseOK(jsonResponse)) {

                BaseLayout tempBaseLayout;
                JSONArray jsonArray = jsonResponse.getJSONArray(LAYOUTS);
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        int tempID = jsonObject.getInt(KEY_ID);
                        String tempHallType = jsonObject.getString(KEY_HALL_TYPE);
                        int tempBaseLevel = jsonObject.getInt(KEY_LEVEL);
                        String tempCategory = jsonObject.getString(KEY_CATEGORY);
                        String thumbURL = jsonObject.getString(KEY_THUMB_URL);
                        String imageURL = jsonObject.getString(KEY_IMAGE_URL);;
                        long timestamp = jsonObject.getLong(KEY_UPLOAD_TIME_EPOCH);


                        // Records are built and inserted exactly as in getLayoutsFromJsonResponse,
                        // but none are collected.
                        tempBaseLayout = new BaseLayout(tempID, imageURL, thumbURL, timestamp, tempCategory, tempBaseLevel, tempHallType, false);

                        // inserting the basic layouts in database
                        DatabaseBackend.getInstance(context).safeInsertBaseLayout(tempBaseLayout);
                    }

                    return true;

                } else if (jsonArray.length() == 0) {

                    // An empty array counts as success, since nothing needed storing.
                    return true;

                } else {

                    return false;
                }
            } else {

                // A readable response whose code is not 1 is reported as failure.
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached after a JSONException. Records inserted before the failing one remain in the
        // database.
        return false;
    }

}
