/*
 * Sends connectivity-change broadcasts and checks the status-bar notification. On mobile data,
 * with the add-on installed and ResetIcon on, there is one ongoing notification whose tap opens
 * the add-on. Switching to Wi-Fi, lacking the add-on, or turning ResetIcon off leaves no
 * notification. The helpers here are also used by ActivityMainTest.
 */
package com.cyvelia.speedup;

import static com.cyvelia.speedup.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ConnReceiverTest {

    @Test
    public void mobileDataShowsAnOngoingIconThatOpensTheAddOn() {
        installAddOn();
        connect(ConnectivityManager.TYPE_MOBILE);
        // A repeated mobile connection must not add a second notification.
        connect(ConnectivityManager.TYPE_MOBILE);
        assertEquals(1, notifications().size());
        Notification n = notifications().getNotification(0);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ADD_ON, opens.getComponent());

        // A Wi-Fi connection removes the notification again.
        connect(ConnectivityManager.TYPE_WIFI);
        assertEquals(0, notifications().size());
    }

    @Test
    public void nothingWithoutTheAddOnAndNoIconWhenResetIconIsOff() {
        connect(ConnectivityManager.TYPE_MOBILE);
        assertEquals(0, notifications().size());

        installAddOn();
        connect(ConnectivityManager.TYPE_MOBILE);
        assertEquals(1, notifications().size());
        app().getSharedPreferences("SpeedUP", 0).edit().putBoolean("ResetIcon", false).commit();
        connect(ConnectivityManager.TYPE_MOBILE);
        assertEquals(0, notifications().size());
    }

    /**
     * Sets the active network, broadcasts the connectivity-change action, and idles the main
     * looper so the receiver has run before the caller checks.
     */
    static void connect(int type) {
        activeNetwork(type);
        app().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle();
    }

    static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
