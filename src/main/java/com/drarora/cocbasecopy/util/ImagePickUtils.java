package com.drarora.cocbasecopy.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

/**
 * Picks an image from the gallery and checks whether reading it needs the storage permission.
 */
public class ImagePickUtils {

    /**
     * The result comes back to the activity's onActivityResult under requestCode.
     */
    public static void startPickImageActivity(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The picked image's uri, or null when the result carries none.
     */
    public static Uri getPickImageResultUri(Context context, Intent data) {
        return data != null ? data.getData() : null;
    }

    /**
     * True on API 23 and up when READ_EXTERNAL_STORAGE is not granted and the uri is a file or
     * content uri, which reading may need it for.
     */
    public static boolean isReadExternalStoragePermissionsRequired(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        return context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                && (ContentResolver.SCHEME_FILE.equals(scheme)
                || ContentResolver.SCHEME_CONTENT.equals(scheme));
    }
}
