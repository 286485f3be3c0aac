/*
 * Gives every Robolectric test of the app the same start: freshProcess clears statics that an
 * earlier test left behind, pastFirstRun stores the prefs and permission that MainActivity checks,
 * and launch and launchTab start MainActivity from a launcher intent and then tap a tab. Call
 * freshProcess first, in @Before, and pastFirstRun before launch, since the activity reads those
 * prefs when it is created.
 */
package com.norveza;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.norveza.analytics.AppSettings;
import com.norveza.data.DatabaseHandler;
import com.norveza.sync.SavedItemsSyncService;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;

/** What the tests set up alike: a fresh process, a user past the first-run gate, the launcher start. */
final class AppTestSupport {
    private AppTestSupport() {}

    /**
     * Statics outlive a test (one sandbox serves every test class): the database handler, the
     * page clients, the sync adapter and the image loader, which hold the app they were made for
     * (and the loader a thread that a load still running at a test's end can kill), and the run
     * flags start afresh.
     */
    static void freshProcess() throws Exception {
        // Each row names a class and one of its static fields; if a field is renamed,
        // getDeclaredField throws NoSuchFieldException and every test that calls this fails until
        // the row is changed.
        Object[][] statics = {{DatabaseHandler.class, "instance"}, {DatabaseHandler.class, "lastSavedUrl"},
                {NorvezaView.class, "webClient"}, {NorvezaView.class, "chromeClient"},
                {NorvezaView.class, "downloadHandler"}, {AppSettings.class, "linkHandler"},
                {SavedItemsSyncService.class, "syncAdapter"}, {Picasso.class, "singleton"}};
        for (Object[] s : statics) {
            Field f = ((Class<?>) s[0]).getDeclaredField((String) s[1]);
            f.setAccessible(true);
            // A null receiver is how a static field is set by reflection.
            f.set(null, null);
        }
        AppSettings.setTutorialRunning(false); // an activity that a test leaves is never destroyed
        AppSettings.setDemoRunning(false);
    }

    /** A user who has opened a link before and granted the phone permission passes MainActivity's gate. */
    static SharedPreferences pastFirstRun(Application app) {
        SharedPreferences prefs = app.getSharedPreferences("NorvezaPrefsFile", Context.MODE_PRIVATE);
        // commit, not apply, so the count is written before the activity reads it.
        prefs.edit().putInt("total_links_opened", 1).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return prefs;
    }

    /** The launcher's intent for MainActivity, as a user's tap on the app icon sends it. */
    static Intent launcher(Application app) {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
    }

    /** MainActivity started from the launcher. */
    static MainActivity launch(Application app) {
        return Robolectric.buildActivity(MainActivity.class, launcher(app)).setup().get();
    }

    /** MainActivity from the launcher, then a tab of the bottom navigation tapped. */
    static MainActivity launchTab(Application app, int tab) {
        MainActivity a = launch(app);
        // Idles before the tap so the launch has settled, and after it so the tab's work is done
        // when the caller checks.
        BubbleTestSupport.idle(500);
        a.bottomNav.findViewById(tab).performClick();
        BubbleTestSupport.idle(500);
        return a;
    }
}
