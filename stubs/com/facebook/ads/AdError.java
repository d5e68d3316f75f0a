// Stand-in for the Facebook Audience Network SDK's AdError: the failure a native-ad load reports.
package com.facebook.ads;

public class AdError {

    private final String message;

    AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
