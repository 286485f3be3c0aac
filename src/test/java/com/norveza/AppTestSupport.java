package com.norveza;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.norveza.data.DatabaseHandler;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;

/** What the screen tests set up alike: a fresh database, a user past the first-run gate, the launcher start. */
final class AppTestSupport {
    private AppTestSupport() {}

    /** The database handler is a process-wide singleton: each test starts it on its own app data. */
    static void freshDatabase() throws Exception {
        for (String name : new String[] {"instance", "lastSavedUrl"}) {
            Field f = DatabaseHandler.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** A user who has opened a link before and granted the phone permission passes MainActivity's gate. */
    static SharedPreferences pastFirstRun(Application app) {
        SharedPreferences prefs = app.getSharedPreferences("NorvezaPrefsFile", 0);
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
}
