/*
 * Drives the first-run tutorial, the how-to reminder alarm and its notification, the demo overlay
 * service, the History how-to card and the install-referrer broadcast under Robolectric. Each test
 * starts from AppTestSupport.freshProcess. Permissions, the ability to draw over apps and the
 * installed apps are set through shadows before the screen under test is built. The tests read the
 * app's preferences through prefs and register demo targets through install. Bubbles are driven
 * through BubbleTestSupport, whose idle advances time.
 */
package com.norveza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.norveza.analytics.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;


/** First-run tutorial, the "how to" reminder and demo, the History how-to card, install referrer. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppTestSupport.freshProcess();
    }

    private android.content.SharedPreferences prefs() {
        // This is the preferences file the app uses. The tests write total_links_opened to it and
        // read referrer_id from it.
        return app.getSharedPreferences("NorvezaPrefsFile", Context.MODE_PRIVATE);
    }

    private Intent launcher() {
        return AppTestSupport.launcher(app);
    }

    /** An app with a launcher activity, as the demo targets are. */
    private void install(String pkg) throws Exception {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // The package needs an activity, an icon and a MAIN/LAUNCHER filter, so that launcher
        // queries resolve it and its icon can be loaded.
        pm.addActivityIfNotPresent(main);
        pm.setApplicationIcon(pkg, new ColorDrawable(Color.GREEN));
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** Whether the step's text is in the switcher (Robolectric's TextSwitcher may show the other child). */
    private static boolean shows(TutorialActivity t, int text) {
        // The switcher has two children, so both are checked. contentEquals compares the String to
        // the view's CharSequence text.
        TextSwitcher s = (TextSwitcher) t.findViewById(R.id.tut_text);
        for (int i = 0; i < s.getChildCount(); i++) {
            if (t.getString(text).contentEquals(((TextView) s.getChildAt(i)).getText())) return true;
        }
        return false;
    }

    private TutorialActivity tutorial(Intent intent) {
        TutorialActivity t = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
        // Clearing the list after setup means later getNextStartedActivity calls see only the
        // starts the test itself triggers.
        shadowOf(app).clearNextStartedActivities();
        return t;
    }

    @Test
    public void firstRunTutorialAsksPermissionsThenFinishesWhenTheDemoBubbleIsOpened() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
        // On a fresh first run, MainActivity finishes and starts the tutorial in its place.
        assertTrue(main.isFinishing());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), intent.getComponent().getClassName());
        TutorialActivity t = tutorial(intent);
        assertTrue(shows(t, R.string.tut_1));
        assertEquals(View.VISIBLE, t.findViewById(R.id.arrow_1).getVisibility());

        // On Android 6+ a dialog explains READ_PHONE_STATE; OK asks for it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BubbleTestSupport.idle(100);
        ShadowActivity.PermissionsRequest asked = shadowOf(t).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // As in the sign-in tests, the permission result is delivered by hand after granting the
        // permission.
        t.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Then the draw-over-apps settings screen, where the user allows it.
        ShadowActivity.IntentForResult overlay = shadowOf(t).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // Once drawing over apps is allowed, the tutorial stays open for the demo.
        shadowOf(t).receiveResult(overlay.intent, Activity.RESULT_OK, null);
        assertFalse(t.isFinishing());

        // The demo link: step 2, then the demo page opens in a web-mode bubble by the arrow.
        t.findViewById(R.id.demo_link).performClick();
        assertTrue(shows(t, R.string.tut_2));
        assertEquals(View.VISIBLE, t.findViewById(R.id.arrow_2).getVisibility());
        BubbleTestSupport bubble = new BubbleTestSupport();
        BubbleTestSupport.idle(600);
        Intent demo = shadowOf(app).getNextStartedActivity();
        assertEquals("norveza://reader_asset/html/demo.html", demo.getDataString());
        assertTrue(demo.getBooleanExtra("webMode", false));
        int[] arrow = new int[2];
        t.findViewById(R.id.arrow_2).getLocationInWindow(arrow);
        // The demo intent carries the arrow's y position in the window as bubbleTop, so the bubble
        // appears beside the arrow.
        assertEquals(arrow[1], demo.getIntExtra("bubbleTop", -1));
        bubble.send(demo, 0);
        // Once the demo bubble has shown, the tutorial moves on to step 3.
        BubbleTestSupport.idle(4000);
        assertTrue(shows(t, R.string.tut_3));

        // Opening the bubble finishes the tutorial and goes back to the main screen.
        long down = SystemClock.uptimeMillis();
        View head = bubble.controller().getFlingView();
        head.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        head.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        BubbleTestSupport.idle(1500);
        // Unlike the tutorial opened from settings, the first-run tutorial starts MainActivity
        // when it ends.
        assertTrue(t.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutThePhonePermissionTheTutorialExits() {
        // Skip in the dialog, cancelling it, or denying the request all leave.
        TutorialActivity skipped = tutorial(new Intent(app, TutorialActivity.class));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        BubbleTestSupport.idle(100);
        assertTrue(skipped.isFinishing());

        TutorialActivity cancelled = tutorial(new Intent(app, TutorialActivity.class));
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        BubbleTestSupport.idle(100);
        assertTrue(cancelled.isFinishing());

        TutorialActivity denied = tutorial(new Intent(app, TutorialActivity.class));
        // Request code 13 is passed as it stands. The denial ends the tutorial before any request
        // to draw over apps.
        denied.onRequestPermissionsResult(13, new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());
        assertNull(shadowOf(denied).getNextStartedActivityForResult());

        // Refusing draw-over-apps leaves too.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With the phone permission already granted, no dialog appears and the tutorial goes
        // straight to the request to draw over apps.
        TutorialActivity noOverlay = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ShadowActivity.IntentForResult overlay = shadowOf(noOverlay).getNextStartedActivityForResult();
        shadowOf(noOverlay).receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
        assertTrue(noOverlay.isFinishing());
    }

    @Test
    public void theTutorialOpenedFromSettingsReturnsThere() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        // With the options extra the tutorial counts as running. The finishTutorial broadcast ends
        // it without starting MainActivity.
        TutorialActivity t = tutorial(new Intent(app, TutorialActivity.class).putExtra("options", true));
        assertTrue(AppSettings.isTutorialRunning());
        app.sendBroadcast(new Intent("finishTutorial"));
        BubbleTestSupport.idle(100);
        assertTrue(t.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theFirstRunReminderStartsTheDemoOfTheFirstInstalledApp() throws Exception {
        install("com.google.android.gm");
        install("com.whatsapp");
        Robolectric.buildActivity(MainActivity.class, launcher()).setup();
        shadowOf(app).clearNextStartedActivities();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The reminder is scheduled more than 59 minutes, or 3,540,000 ms, after the launch.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 59 * 60 * 1000);
        // Only a user who has opened fewer than 4 links is reminded.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With 4 links opened, firing the alarm posts no notification 11. With 3 links opened, it
        // does.
        prefs().edit().putInt("total_links_opened", 4).commit();
        alarm.operation.send();
        BubbleTestSupport.idle(100);
        assertNull(shadowOf(notifications).getNotification(11));
        prefs().edit().putInt("total_links_opened", 3).commit();
        alarm.operation.send();
        BubbleTestSupport.idle(100);

        Notification howTo = shadowOf(notifications).getNotification(11);
        assertEquals(app.getString(R.string.notif_how_to_norveza), shadowOf(howTo).getContentTitle());
        // The notification's intent starts the demo service, with the target package in the "to"
        // extra.
        howTo.contentIntent.send();
        BubbleTestSupport.idle(100);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("com.whatsapp", start.getStringExtra("to"));

        NorvezaDemoService service =
                Robolectric.buildService(NorvezaDemoService.class, start).create().startCommand(0, 1).get();
        assertEquals("com.whatsapp", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(AppSettings.isDemoRunning());
        // The panel follows a drag, and "got it" ends the demo.
        View panel = service.overlayView;
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) panel.getLayoutParams();
        int y = params.y;
        long down = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 500, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
        // The panel follows the finger one to one: a move from y 500 to y 400 lowers params.y by
        // 100, so 300 would become 200.
        assertEquals(y - 100, params.y);
        panel.findViewById(R.id.got_it).performClick();
        // "got it" removes the overlay, clears the flag and stops the service.
        assertNull(service.overlayView);
        assertFalse(AppSettings.isDemoRunning());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void theDemoEndsFromItsNotification() throws Exception {
        install("com.twitter.android");
        Intent start = new Intent(app, NorvezaDemoService.class).putExtra("from", "home");
        NorvezaDemoService service = Robolectric.buildService(NorvezaDemoService.class, start)
                .create().startCommand(0, 1).get();
        // Twitter gets the troubleshooting panel instead of "got it"; the notification sends finishDemo.
        assertEquals(View.VISIBLE, service.overlayView.findViewById(R.id.ts_option).getVisibility());
        assertEquals(View.GONE, service.overlayView.findViewById(R.id.got_it).getVisibility());
        // Sending the foreground notification's intent ends the demo and removes the overlay.
        shadowOf(service).getLastForegroundNotification().contentIntent.send();
        BubbleTestSupport.idle(100);
        assertNull(service.overlayView);
    }

    @Test
    public void theHistoryHowToCardShowsUpToThreeDemoAppsAndStartsTheDemo() throws Exception {
        for (String pkg : new String[] {"com.facebook.katana", "com.whatsapp", "com.google.android.gm", "com.tumblr"}) {
            install(pkg);
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        prefs().edit().putInt("total_links_opened", 1).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
        BubbleTestSupport.idle(500);
        LinearLayout apps = (LinearLayout) main.findViewById(R.id.apps);
        // Four apps are installed but the card shows only three. Clicking the second one starts
        // the demo with that package and "home" as the source.
        assertEquals(3, apps.getChildCount());
        apps.getChildAt(1).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(NorvezaDemoService.class.getName(), start.getComponent().getClassName());
        assertEquals("com.whatsapp", start.getStringExtra("to"));
        assertEquals("home", start.getStringExtra("from"));
    }

    @Test
    public void theInstallReferrerGoesToAnalyticsAndItsIdIsStored() {
        ShadowLog.clear();
        // The referrer is URL-encoded: %3D is '=' and %26 is '&'. The value of norveza_tracking_id
        // is stored as referrer_id and logged under the GoogleAnalytics tag. ShadowLog was cleared
        // first, so get(0) is this broadcast's log entry.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dplay%26norveza_tracking_id%3Dfriend42"));
        BubbleTestSupport.idle(100);
        assertEquals("friend42", prefs().getString("referrer_id", null));
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").get(0).msg.contains("friend42"));
    }
}


