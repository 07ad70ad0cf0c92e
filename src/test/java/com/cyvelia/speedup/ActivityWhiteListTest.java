/*
 * Checks the whitelist screen. It lists running processes with their labels and shows available
 * memory in megabytes. Ticking or unticking a row adds it to or removes it from the whitelist that
 * KillAll honours. The second test runs the auto-whitelist flow: a kill now, another about 3
 * seconds later, and after a further minute every process still running goes on the whitelist and
 * a finish dialog appears. The flow must finish even when the screen is stopped in between.
 */
package com.cyvelia.speedup;

import static com.cyvelia.speedup.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KillRecorder.class)
public class ActivityWhiteListTest {

    @Test
    public void tickedRowsAreSparedByTheKiller() {
        installApp("com.example.zebra", "Zebra");
        running("com.example.zebra", "unknown.daemon", "system", "com.cyvelia.speedup");
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // 157,286,400 bytes is 150 × 1,048,576, so the label must read "150M".
        mi.availMem = 157286400;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
        // Pausing, stopping and resuming the screen checks that coming back still fills the label
        // and the list.
        ActivityWhiteList screen = Robolectric.buildActivity(ActivityWhiteList.class).setup()
                .pause().stop().restart().start().resume().get(); // left, then shown again

        assertEquals(app().getString(R.string.availablememory) + " 150M  ", text(screen.getWindow().getDecorView(), R.id.memoryLabel));
        ListView list = screen.findViewById(R.id.appLV);
        // Of the four processes, "system" and this app's own process are left out, so only two
        // rows remain.
        assertEquals(2, list.getAdapter().getCount());
        View unknown = list.getAdapter().getView(0, null, list);
        // A process with no installed package is named "UnKnown" and described by its process
        // name.
        assertEquals("UnKnown", text(unknown, R.id.appName));
        assertEquals("unknown.daemon", text(unknown, R.id.appDesc));
        View zebra = list.getAdapter().getView(1, null, list);
        assertEquals("Zebra", text(zebra, R.id.appName));

        // Ticking Zebra whitelists it at once, with no save step, so KillAll kills only the
        // daemon.
        zebra.findViewById(R.id.selectedCB).performClick();
        ActivityTaskKiller.KillAll(app());
        assertEquals(Collections.singletonList("unknown.daemon"), KillRecorder.killed);

        // A second click unticks Zebra and removes it from the whitelist, so both processes are
        // killed again.
        zebra.findViewById(R.id.selectedCB).performClick();
        running("com.example.zebra", "unknown.daemon");
        ActivityTaskKiller.KillAll(app());
        assertEquals(Arrays.asList("com.example.zebra", "unknown.daemon"), KillRecorder.killed);
    }

    @Test
    public void autoWhitelistKillsTwiceThenWhitelistsWhatStillRuns() {
        running("com.example.a", "com.example.b");
        ActivityController<ActivityWhiteList> shown = Robolectric.buildActivity(ActivityWhiteList.class).setup();
        ActivityWhiteList screen = shown.get();
        screen.findViewById(R.id.autoWLButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Pressing the negative button cancels the flow before any kill happens.
        assertTrue(KillRecorder.killed.isEmpty());

        screen.findViewById(R.id.autoWLButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("com.example.a", "com.example.b"), KillRecorder.killed);
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Two processes killed in each of two rounds give 4 kills once the 3-second delay has
        // passed.
        assertEquals(4, KillRecorder.killed.size());

        running("com.example.b");
        // The screen is stopped while the minute-long wait runs, yet the flow must still complete.
        shown.pause().stop(); // the screen goes off during the wait
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        AlertDialog finished = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.dlgautowhitelistfinish), shadowOf(finished).getMessage());
        // Only com.example.b is still running, so the list now holds a single whitelisted row.
        assertEquals(1, ((ListView) screen.findViewById(R.id.appLV)).getCount()); // the list view was told
        finished.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());

        running("com.example.a", "com.example.b");
        ActivityTaskKiller.KillAll(app());
        // Because b was whitelisted by the flow, a fresh KillAll kills only a.
        assertEquals(Collections.singletonList("com.example.a"), KillRecorder.killed);
    }
}
