/*
 * Drives the Settings tab of MainActivity and checks that each choice row and checkbox writes its
 * key in NorvezaPrefsFile and that the tab shows the stored values again each time it is shown.
 * setUp resets process state, marks the app past its first run, keeps the returned preferences for
 * direct reads and writes, and loads AppSettings before any launch. Helpers read row text and
 * checkbox state by view id and pick entries in the single-choice dialogs. Further tests cover the
 * action rows that start other screens, and the rate row both with and without an app that handles
 * the store link.
 */
package com.norveza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.analytics.AppSettings;
import com.norveza.util.Sharing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** The Settings tab: each row stored in NorvezaPrefsFile and shown again, and the action rows. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppTestSupport.freshProcess();
        prefs = AppTestSupport.pastFirstRun(app);
        // AppSettings reads the preferences here, after pastFirstRun has written them and before
        // the tab is built.
        AppSettings.loadPreferences(app);
    }

    /** Starts the app from the launcher and taps the Settings tab. */
    private MainActivity settings() {
        return AppTestSupport.launchTab(app, R.id.action_settings);
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean checked(MainActivity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    /** Taps a row with a single-choice dialog; returns the preselected entry after picking which. */
    private static int choose(MainActivity a, int row, int which) {
        a.findViewById(row).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        // Read before the click, since the checked position is the entry the dialog preselected
        // from the stored value.
        int before = list.getCheckedItemPosition();
        shadowOf(dialog).clickOnItem(which);
        // Picking an entry dismisses the dialog, so the next row tap opens a fresh one.
        assertFalse(dialog.isShowing());
        return before;
    }

    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachRowIsStoredAndShownAgainWhenTheTabIsShown() {
        MainActivity a = settings();
        // A fresh install shows the defaults.
        assertEquals("Medium", text(a, R.id.bubble_size_selected));
        assertEquals("Right", text(a, R.id.bubble_alignment_selected));
        assertEquals("Minimize", text(a, R.id.back_action_selected));
        assertEquals("Choose a fallback browser", text(a, R.id.fallback_browser_selected));
        assertTrue(checked(a, R.id.quick_read_mode_cb));
        assertTrue(checked(a, R.id.double_tap_save_cb));
        assertTrue(checked(a, R.id.enable_js_cb));

        // The defaults preselect index 1 for size and alignment (Medium, Right) and 0 for back
        // action (Minimize).
        assertEquals(1, choose(a, R.id.bubble_size, 0));
        assertEquals("Small", text(a, R.id.bubble_size_selected));
        assertEquals(1, choose(a, R.id.bubble_alignment, 0));
        assertEquals("Left", text(a, R.id.bubble_alignment_selected));
        assertEquals(0, choose(a, R.id.back_action, 1));
        assertEquals("Close link", text(a, R.id.back_action_selected));
        // A tap on the row flips its checkbox.
        a.findViewById(R.id.quick_read_mode).performClick();
        a.findViewById(R.id.double_tap_save).performClick();
        a.findViewById(R.id.enable_js).performClick();
        assertFalse(checked(a, R.id.enable_js_cb));

        // Stored indexes match dialog positions: Small 0, Left 0, Close link 1; each flipped
        // checkbox stores false.
        assertEquals(0, prefs.getInt("bubble_size", -1));
        assertEquals(0, prefs.getInt("bubble_alignment", -1));
        assertEquals(1, prefs.getInt("back_action", -1));
        // Quick read mode is stored under default_reader and JavaScript under javascript_enabled.
        assertFalse(prefs.getBoolean("default_reader", true));
        assertFalse(prefs.getBoolean("double_tap_save", true));
        assertFalse(prefs.getBoolean("javascript_enabled", true));

        // Each time the tab is shown it shows what is stored, and the dialogs preselect it.
        prefs.edit().putInt("bubble_size", 2).putInt("bubble_alignment", 1).putInt("back_action", 0)
                .putBoolean("default_reader", true).putBoolean("javascript_enabled", true)
                .putString("default_browser_name", "Browser X").commit();
        // Switching to History and back makes the tab read the preferences again: size 2 shows
        // Large, alignment 1 Right, back action 0 Minimize, and the browser name as stored.
        a.bottomNav.findViewById(R.id.action_history).performClick();
        BubbleTestSupport.idle(100);
        a.bottomNav.findViewById(R.id.action_settings).performClick();
        BubbleTestSupport.idle(100);
        assertEquals("Large", text(a, R.id.bubble_size_selected));
        assertEquals("Right", text(a, R.id.bubble_alignment_selected));
        assertEquals("Minimize", text(a, R.id.back_action_selected));
        assertEquals("Browser X", text(a, R.id.fallback_browser_selected));
        assertTrue(checked(a, R.id.quick_read_mode_cb));
        // double_tap_save was not rewritten, so it stays false from the earlier tap.
        assertFalse(checked(a, R.id.double_tap_save_cb));
        assertTrue(checked(a, R.id.enable_js_cb));
        // The dialogs now preselect the rewritten values: 2, 1 and 0.
        assertEquals(2, choose(a, R.id.bubble_size, 1));
        assertEquals(1, choose(a, R.id.bubble_alignment, 1));
        assertEquals(0, choose(a, R.id.back_action, 0));
    }

    @Test
    public void actionRowsOpenTheirScreens() {
        MainActivity a = settings();
        // Discards any start already queued by the launch, so the calls below see only starts
        // caused by the row taps.
        nextActivity();

        // Make-default opens the default-apps settings screen and toasts a hint.
        a.findViewById(R.id.make_default).performClick();
        assertEquals("android.settings.MANAGE_DEFAULT_APPS_SETTINGS", nextActivity().getAction());
        assertEquals(app.getString(R.string.choose_norveza_alternate), ShadowToast.getTextOfLatestToast());

        // Share-app wraps an ACTION_SEND carrying Sharing.getShareMessage in a chooser.
        a.findViewById(R.id.share_app).performClick();
        Intent chooser = nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Sharing.getShareMessage(app), send.getStringExtra(Intent.EXTRA_TEXT));

        // The tutorial row starts TutorialActivity with an options extra.
        a.findViewById(R.id.view_tutorial).performClick();
        Intent tutorial = nextActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        assertTrue(tutorial.hasExtra("options"));
    }

    @Test
    public void rateOpensTheStoreOrSaysThereIsNone() throws Exception {
        MainActivity a = settings();
        nextActivity();
        // Only apps that handle the intent can be started.
        shadowOf(app).checkActivities(true);
        // No activity handles the market link yet, so the tap only toasts market_launch_failed and
        // starts nothing.
        a.findViewById(R.id.rate_app).performClick();
        assertEquals(app.getString(R.string.market_launch_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextActivity());

        // Registers a stand-alone store activity for VIEW with the market scheme; the next tap
        // then starts the details link for this app's package.
        ComponentName store = new ComponentName("org.example.store", "org.example.store.Details");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);
        a.findViewById(R.id.rate_app).performClick();
        assertEquals("market://details?id=com.norveza", nextActivity().getDataString());
    }
}
