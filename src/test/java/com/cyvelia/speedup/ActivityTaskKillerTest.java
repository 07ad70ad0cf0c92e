/*
 * Drives the task killer the way a home-screen widget tap does. Whitelisted, system and own
 * processes must survive the kill, storage must be freed, a toast must be shown, the widget's
 * counter must reset, and the activity must finish. The second test covers when the add-on
 * activity is started after a kill. The add-on is started only when it is installed and the
 * NetReset preference is on.
 */
package com.cyvelia.speedup;

import static com.cyvelia.speedup.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {KillRecorder.class, FreeStorageRecorder.class, WidgetHost.class})
public class ActivityTaskKillerTest {

    @Test
    public void widgetTapCleansAndKillsAllButTheWhitelist() {
        // The whitelist table takes a single package-name value per row.
        SQLiteDatabase db = new DBHelper(app()).getWritableDatabase();
        db.execSQL("insert into whitelist values (?)", new Object[] {"com.example.kept"});
        db.close();
        int widget = shadowOf(AppWidgetManager.getInstance(app())).createWidget(WidgetProvider.class,
                R.layout.widget_layout);
        // set after the widget's update, which empties the shadow's process list
        running("com.example.game", "com.example.kept", "system", "com.cyvelia.speedup:remote",
                "com.spb.shell", "com.android.mms", "com.example.mail");
        // With 1,000 blocks registered, the expected free-storage request is the whole partition
        // minus one byte.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);

        Intent tap = tapOf(widget);
        Activity killer = Robolectric.buildActivity(ActivityTaskKiller.class, tap).setup().get();

        assertEquals(1000L * ShadowStatFs.BLOCK_SIZE - 1, FreeStorageRecorder.asked);
        // The killer spares the whitelisted package, the "system" process, this app's own :remote
        // process, com.spb.shell and com.android.mms, leaving only the game and the mail app.
        assertEquals(Arrays.asList("com.example.game", "com.example.mail"), KillRecorder.killed);
        assertEquals(app().getString(R.string.taskskilled), ShadowToast.getTextOfLatestToast());
        // After the kill the widget's task counter shows "..".
        assertEquals("..", text(shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widget), R.id.taskcount));
        assertTrue(killer.isFinishing());
    }

    // Clicks the widget's view so that its click intent fires, then returns the activity intent
    // that the click started.
    private static Intent tapOf(int widget) {
        shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widget).findViewById(R.id.speedupwidget)
                .performClick();
        Intent tap = shadowOf(app()).getNextStartedActivity();
        assertEquals(ActivityTaskKiller.class.getName(), tap.getComponent().getClassName());
        return tap;
    }

    @Test
    public void addOnStartsOnlyWithNetResetOnAndInstalled() {
        running("com.example.game");
        // Here the add-on is not installed, so NetReset alone is not enough.
        assertFalse(addOnStartedAfterKill(true));
        installAddOn();
        assertFalse(addOnStartedAfterKill(false));
        assertTrue(addOnStartedAfterKill(true));
    }

    // commit writes the preference before the activity is built, so the activity's create step
    // reads the new value.
    private static boolean addOnStartedAfterKill(boolean netReset) {
        app().getSharedPreferences("SpeedUP", 0).edit().putBoolean("NetReset", netReset).commit();
        Activity killer = Robolectric.buildActivity(ActivityTaskKiller.class).setup().get();
        Intent started = shadowOf(killer).getNextStartedActivity();
        return started != null && ADD_ON.equals(started.getComponent());
    }
}
