/*
 * Starts the main screen the way the launcher would and checks that its buttons, menu and exit
 * button lead to the right activities. The second test drives the settings dialog. It confirms the
 * defaults, then flips both boxes and saves. The test then shows that the task killer and the
 * connectivity receiver act on the saved values.
 */
package com.cyvelia.speedup;

import static com.cyvelia.speedup.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    @Test
    public void launcherStartsMainScreenWhoseButtonsAndMenuOpenTheJobs() {
        // started as the launcher starts it: the manifest's MAIN/LAUNCHER activity
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // This proves that the manifest declares ActivityMain as the launcher activity.
        assertEquals(ActivityMain.class.getName(), launch.getComponent().getClassName());
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, launch).setup().get();
        main.findViewById(R.id.bestBtn).performClick();
        assertEquals(ActivityTaskKiller.class.getName(), next(main));
        main.findViewById(R.id.cacheCleanBtn).performClick();
        assertEquals(ActivityCacheCleaner.class.getName(), next(main));
        // The menu items use string resource ids as their item ids, which is why findItem can look
        // them up by R.string values.
        Menu menu = new RoboMenu(main);
        assertTrue(main.onCreateOptionsMenu(menu));
        assertTrue(main.onOptionsItemSelected(menu.findItem(R.string.managewhitelist)));
        assertEquals(ActivityWhiteList.class.getName(), next(main));
        main.findViewById(R.id.exitBtn).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsStoreWhatKillAllAndConnReceiverRead() {
        installAddOn();
        ConnReceiverTest.connect(ConnectivityManager.TYPE_MOBILE);
        // With the add-on installed and ResetIcon at its default, a mobile connection shows one
        // notification before any setting changes.
        assertEquals(1, ConnReceiverTest.notifications().size());
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(R.string.dataconfig));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CheckBox netReset = dialog.findViewById(R.id.dataNetworkCB);
        CheckBox resetIcon = dialog.findViewById(R.id.notifyIconCB);
        // The defaults are NetReset off and ResetIcon on, the same defaults the readers use.
        assertFalse(netReset.isChecked());
        assertTrue(resetIcon.isChecked());
        netReset.setChecked(true);
        resetIcon.setChecked(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // This runs any work left queued on the main looper after the OK click.
        idle();

        running("com.example.game");
        ActivityTaskKiller.KillAll(main);
        // Now that NetReset is on, KillAll starts the add-on after killing.
        assertEquals(ADD_ON, shadowOf(main).getNextStartedActivity().getComponent());
        ConnReceiverTest.connect(ConnectivityManager.TYPE_MOBILE);
        // Once ResetIcon is off, the same mobile connection leaves no notification.
        assertEquals(0, ConnReceiverTest.notifications().size());
    }

    /**
     * Reads the class of the next started activity and takes that intent off the shadow's queue,
     * so the next call sees the next one.
     */
    private static String next(ActivityMain main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }
}
