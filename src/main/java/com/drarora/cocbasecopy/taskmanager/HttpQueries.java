/*
 * Builds request headers and assembles endpoint URLs from stored ciphertext constants, decrypting
 * them at run time with a key and salt from NativeUtils. Each URL method builds its own Encryption
 * with the same settings, decrypts the parts and joins them. When an exception is thrown, the
 * method prints it and returns the current value of url, which is the empty initial string if
 * nothing was assigned yet. getEncQuery goes the other way with the same settings, encrypting and
 * only logging the result.
 */
package com.drarora.cocbasecopy.taskmanager;

import android.util.Log;

import com.drarora.cocbasecopy.util.NativeUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import se.simbio.encryption.Encryption;

public class HttpQueries {
    private static final String TAG = HttpQueries.class.getSimpleName();

    private static final String BASE_URL = "",
            SUB_URL = "", WEB_URL_PRIVACY_POLICY = "", PROMO_BASE_URL = "",PROMO_SUB_URL = "";

    /**
     * Always adds Accept-Language from the default locale, then maps cred by its length. One entry
     * gives Authorization, two entries add XS-Country from cred[1], and three add XS-Package from
     * cred[2]. Null, empty or more than three entries leave only Accept-Language. For example,
     * {"tok","IN"} yields Authorization=tok and XS-Country=IN.
     */
    public static Map<String, String> getHeaders(String[] cred) {
        Map<String, String> map = new HashMap<>();
        map.put("Accept-Language",
                Locale.getDefault().getLanguage());
        Log.e(TAG, "Language : " + Locale.getDefault().getLanguage());
        if (cred != null && cred.length > 0) {
            if (cred.length == 1) {
                map.put("Authorization", cred[0]);
            } else if (cred.length == 2) {
                map.put("Authorization", cred[0]);
                map.put("XS-Country", cred[1]);
            } else if (cred.length == 3) {
                Log.e(TAG, "Country : " + cred[1] + " pkg : " + cred[2]);
                map.put("Authorization", cred[0]);
                map.put("XS-Country", cred[1]);
                map.put("XS-Package", cred[2]);
            }
        }
        return map;
    }

    /**
     * Encrypts with the same key and salt settings that the decrypting methods use and logs the
     * output; it returns nothing.
     */
    public static void getEncQuery(){
        try {
            Encryption encryption = Encryption.getLowIteration(NativeUtils.getKey(), NativeUtils.getSalt(), new byte[16]);
            String encPromoBaseURL = encryption.encryptOrNull("");
            Log.i(TAG, "PROMO BASE ENC: "+encPromoBaseURL);
        }catch (Exception exp){
            exp.printStackTrace();
        }
    }

    /**
     * Joins the decrypted base and sub parts with country and page. For example, country "IN" and
     * page 2 give base + sub + "IN/2". A null from decryptOrNull would appear as the text null
     * inside the URL.
     */
    public static String getMapDataQuery(String country, int page) {
        String url = "";
        try {
            Encryption encryption = Encryption.getLowIteration(NativeUtils.getKey(), NativeUtils.getSalt(), new byte[16]);
            String base = encryption.decryptOrNull(BASE_URL);
            Log.e(TAG, "BASE DEC: "+base);
            String sub = encryption.decryptOrNull(SUB_URL);
            Log.i(TAG, "SUB DEC: "+sub);

            url = base + sub + country + "/" + page;
            Log.i(TAG, "URL DEC: "+url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Returns the decrypted policy URL. This may be null if decryptOrNull gives null, or the empty
     * string if an exception comes first.
     */
    public static String getPrivacyPolicyQuery(){
        String url = "";
        try {
            Encryption encryption = Encryption.getLowIteration(NativeUtils.getKey(), NativeUtils.getSalt(), new byte[16]);
            url = encryption.decryptOrNull(WEB_URL_PRIVACY_POLICY);
            Log.i(TAG, "PRIVACY ENC: "+url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Joins the decrypted promotion base and sub parts with nothing between them, so any slash has
     * to be part of one of the decrypted parts.
     */
    public static String getPromotionDataQuery(){
        String url = "";
        try {
            Encryption encryption = Encryption.getLowIteration(NativeUtils.getKey(), NativeUtils.getSalt(), new byte[16]);
            String base = encryption.decryptOrNull(PROMO_BASE_URL);
            Log.i(TAG, "PROMO BASE DEC: "+base);
            String sub = encryption.decryptOrNull(PROMO_SUB_URL);
            Log.i(TAG, "PROMO SUB DEC: "+sub);

            url = base + sub;
            Log.i(TAG, "PROMO URL DEC: "+url);
        }catch (Exception exp){
            exp.printStackTrace();
        }

        return url;
    }
}
