/*
 * Robolectric tests that drive each widget provider through enable, repeated updates, a click and
 * disable. check() fakes the available memory and the list of running processes, then delivers
 * each broadcast by calling onReceive directly. After each update it reads the views that the
 * shadow AppWidgetManager holds for the widget id. It asserts the task count, the indicator
 * drawable, the memory text, the launched activity and the alarm state.
 */
package com.cyvelia.speedup;

import static com.cyvelia.speedup.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetProvidersTest {
    /**
     * One mebibyte (2^20 bytes), so an availMem of 300 * MB is expected to show as "300".
     */
    private static final long MB = 1048576;

    @Test
    public void widgetWithBar() {
        check(WidgetProvider.class, R.layout.widget_layout, true);
    }

    @Test
    public void smallWidget() {
        check(WidgetProviderSmall.class, R.layout.widget_layout_small, true);
    }

    @Test
    public void whiteWidget() {
        check(WidgetProviderWhite.class, R.layout.widget_layout_white, false);
    }

    @Test
    public void blackWidget() {
        check(WidgetProviderBlack.class, R.layout.widget_layout_black, false);
    }

    /**
     * bar is true for layouts with a coloured indicator and one combined meminfo text, and false
     * for layouts that split memory into meminfo and memtotal fields.
     */
    private static void check(Class<? extends AppWidgetProvider> provider, int layout, boolean bar) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.availMem = 300 * MB;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
        backgroundProcesses(11);
        int id = shadowOf(AppWidgetManager.getInstance(app())).createWidget(provider, layout);
        // The enable broadcast must leave the provider component enabled in the package manager.
        broadcast(provider, AppWidgetManager.ACTION_APPWIDGET_ENABLED, id); // its first widget
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app().getPackageManager().getComponentEnabledSetting(new ComponentName(app(), provider)));
        // background processes less 10, not below 0, and the bar's colour
        int[][] cases = {{25, 15, R.drawable.widget_green_bar}, {35, 25, R.drawable.widget_orange_bar},
                {45, 35, R.drawable.widget_red_bar}, {7, 0, R.drawable.widget_green_bar}};
        for (int[] c : cases) {
            backgroundProcesses(c[0]);
            // Taken before the broadcast to bound the alarm's trigger time: with before = 1000,
            // the trigger must fall between 11000 and the current time plus 10000.
            long before = System.currentTimeMillis();
            broadcast(provider, AppWidgetManager.ACTION_APPWIDGET_UPDATE, id);
            View view = shadowOf(AppWidgetManager.getInstance(app())).getViewFor(id);
            assertEquals(String.valueOf(c[1]), text(view, R.id.taskcount));
            if (bar) {
                ImageView indic = view.findViewById(R.id.indic);
                assertEquals(c[2], shadowOf(indic.getDrawable()).getCreatedFromResId());
            }
            ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
            assertEquals(AlarmManager.RTC, alarm.getType());
            assertTrue(alarm.getTriggerAtMs() >= before + 10000
                    && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 10000);
            // Exactly one alarm after every one of the four updates, so each update replaces the
            // earlier alarm rather than adding another.
            assertEquals(1, alarms().getScheduledAlarms().size());
        }
        // The widget's total must equal ActivityMain's own figure; the regex accepts either
        // "300M/<total>M" or "300M free / Total : <total>M".
        long total = ActivityMain.getMemoryInfo();
        assertTrue(total > 0);
        View view = shadowOf(AppWidgetManager.getInstance(app())).getViewFor(id);
        if (bar) {
            assertTrue(text(view, R.id.meminfo).matches("300M(/| free / Total : )" + total + "M"));
        } else {
            assertEquals("300", text(view, R.id.meminfo));
            assertEquals(String.valueOf(total), text(view, R.id.memtotal));
        }

        // Clicking the widget root must start ActivityTaskKiller.
        view.findViewById(R.id.speedupwidget).performClick();
        assertEquals(ActivityTaskKiller.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // Disabling the last widget must cancel the pending refresh alarm.
        broadcast(provider, AppWidgetManager.ACTION_APPWIDGET_DISABLED, id);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    private static void backgroundProcesses(int count) {
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            // Names are distinct, so the number of running entries equals count.
            names[i] = "com.example.p" + i;
        }
        running(names);
    }

    // as Android delivers a manifest broadcast: to a new instance of the receiver it names
    private static void broadcast(Class<? extends AppWidgetProvider> provider, String action, int id) {
        Intent intent = new Intent(action).setComponent(new ComponentName(app(), provider))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id});
        try {
            // A fresh instance for each broadcast means the provider cannot carry state in
            // instance fields from one call to the next. Reflection failures are rethrown as
            // AssertionError so that the test fails.
            provider.getDeclaredConstructor().newInstance().onReceive(app(), intent);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The shadow of the application's single AlarmManager, shared by every assertion above.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }
}
