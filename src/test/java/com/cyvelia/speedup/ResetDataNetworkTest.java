/*
 * Checks when ResetDataNetwork listens to the phone radio. On active mobile data it registers for
 * service-state and data-connection events. It stays registered while data drops and unregisters,
 * leaving event flags at 0, once data comes back or the service state changes. It never registers
 * on Wi-Fi, in airplane mode, or when data is not connected.
 */
package com.cyvelia.speedup;

import static com.cyvelia.speedup.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class ResetDataNetworkTest {

    @Test
    public void resetListensUntilDataWentDownAndCameBack() {
        PhoneStateListener listener = resetOnMobileData();
        // Both events are requested in one registration, so the flags are the two values combined.
        assertEquals(PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE,
                radio().getEventFlags());
        // the radio reports the data state as it goes off and on again
        listener.onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED);
        listener.onDataConnectionStateChanged(TelephonyManager.DATA_DISCONNECTED);
        // Data going down is only the middle of the reset, so the listener must stay registered.
        assertNotEquals(0, radio().getEventFlags());
        listener.onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED);
        assertEquals(0, radio().getEventFlags());
    }

    @Test
    public void lostServiceStopsListening() {
        // A new ServiceState stands for lost service here, and the listener must unregister on it.
        resetOnMobileData().onServiceStateChanged(new ServiceState());
        assertEquals(0, radio().getEventFlags());
    }

    @Test
    public void noResetInAirplaneModeOnWifiOrWithoutData() {
        radio().setDataState(TelephonyManager.DATA_CONNECTED);
        // Data is connected, but the active network is Wi-Fi, so no listener may be registered.
        activeNetwork(ConnectivityManager.TYPE_WIFI);
        new ResetDataNetwork(app()).reset();
        assertNull(radio().getListener());

        activeNetwork(ConnectivityManager.TYPE_MOBILE);
        // Airplane mode is read from the "airplane_mode_on" system setting, where 1 means on.
        Settings.System.putInt(app().getContentResolver(), "airplane_mode_on", 1);
        ResetDataNetwork reset = new ResetDataNetwork(app());
        assertTrue(reset.isAirplaneModeOn(app()));
        reset.reset();
        assertNull(radio().getListener());

        Settings.System.putInt(app().getContentResolver(), "airplane_mode_on", 0);
        // Airplane mode is now off, but with data disconnected reset still registers nothing.
        radio().setDataState(TelephonyManager.DATA_DISCONNECTED);
        reset.reset();
        assertNull(radio().getListener());
    }

    /**
     * Puts the radio into a connected mobile-data state, runs reset, and returns the listener
     * after checking that it is the one the radio holds.
     */
    private static PhoneStateListener resetOnMobileData() {
        radio().setDataState(TelephonyManager.DATA_CONNECTED);
        activeNetwork(ConnectivityManager.TYPE_MOBILE);
        ResetDataNetwork reset = new ResetDataNetwork(app());
        reset.reset();
        assertSame(reset.listener, radio().getListener());
        return reset.listener;
    }

    private static ShadowTelephonyManager radio() {
        return shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE));
    }
}
