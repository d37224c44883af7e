/*
 * Stand-in for Firebase Dynamic Links (not served here, and no link server can be reached).
 */
package com.google.firebase.dynamiclinks;

public class FirebaseDynamicLinks {
    public static FirebaseDynamicLinks getInstance() {
        // A new object each call, unlike the SDK's singleton.
        return new FirebaseDynamicLinks();
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
