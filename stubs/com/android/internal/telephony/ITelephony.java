/*
 * Compile-time stand-in for the platform's hidden telephony binder interface, holding only the
 * four members that ResetDataNetwork calls (older Android releases had them; SDK 35's has not).
 * At run time the platform's own class is loaded instead.
 */
package com.android.internal.telephony;

public interface ITelephony {
    boolean enableApnType(String type);

    boolean disableApnType(String type);

    boolean enableDataConnectivity();

    boolean disableDataConnectivity();
}
