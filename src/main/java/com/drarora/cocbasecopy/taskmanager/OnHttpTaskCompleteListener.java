/*
 * Main-thread callback for AsyncHttpQuery. result is the response text, or null when the request
 * or the parsing failed.
 */
package com.drarora.cocbasecopy.taskmanager;

public interface OnHttpTaskCompleteListener {
    void onHttpTaskCompleted(HttpQueryType httpQueryType, String result);
}
