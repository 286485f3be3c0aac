/*
 * Main screen: it sets the task description on newer SDKs, swaps in a seasonal toolbar icon, and
 * connects the bottom navigation to a view pager. The starting tab depends on the launch action
 * and on how many saved and history items the database holds. On resume, users who have not opened
 * a link, or who lack phone-state permission on newer SDKs, are sent to the tutorial, a reminder
 * broadcast is scheduled and the activity finishes. After sign-in it records the login and reloads
 * the saved-items page; permission request 12 leads to startSignIn.
 */
package com.norveza;

import io.fabric.sdk.android.Fabric;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.norveza.analytics.Analytics;
import com.norveza.analytics.AppSettings;
import com.norveza.analytics.DeviceInfo;
import com.norveza.data.DatabaseHandler;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;
import java.util.Date;

public class MainActivity extends BaseActivity {

    private SharedPreferences prefs;
    private Toolbar toolbar;
    BottomNavigationView bottomNav;
    ViewPager viewPager;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // TaskDescription needs API 21, the first level above 20.
        if (DeviceInfo.sdkVersion > 20) {
            setTaskDescription(new ActivityManager.TaskDescription(getResources().getString(R.string.app_name), BitmapFactory.decodeResource(getResources(), R.drawable.app_icon)));
        }

        this.prefs = getSharedPreferences("NorvezaPrefsFile", MODE_PRIVATE);

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            ImageView iconView = (ImageView) toolbar.findViewById(R.id.app_icon);
            // find if it's christmas time! New Years included
            Calendar calendar = Calendar.getInstance();
            Date date = calendar.getTime();
            int year = calendar.get(Calendar.YEAR);
            // In January the window must begin in December of the previous year, so the year is
            // stepped back first. The window then runs from 20 December to 2 January, both ends
            // exclusive, and set keeps the current time of day on each bound.
            if (calendar.get(Calendar.MONTH) == Calendar.JANUARY) {
                year--;
            }
            calendar.set(year, Calendar.DECEMBER, 20);
            Date christmasStart = calendar.getTime();
            year++;
            calendar.set(year, Calendar.JANUARY, 2);
            Date christmasEnd = calendar.getTime();

            if (date.after(christmasStart) && date.before(christmasEnd)) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iconView.getLayoutParams();
                // The seasonal icon gets a fixed 36 dp square.
                params.width = params.height = Analytics.dpToPx(this, 36);
                iconView.setLayoutParams(params);
                iconView.setImageResource(R.drawable.norveza_icon_christmas);
            }
        }
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        bottomNav = (BottomNavigationView) findViewById(R.id.bottom_nav);
        bottomNav.setOnNavigationItemSelectedListener(new MainNavigationListener(this));

        if (savedInstanceState == null || this.viewPager == null) {
            this.viewPager = (ViewPager) findViewById(R.id.view_pager);
            this.viewPager.setAdapter(new MainPagerAdapter(this, getSupportFragmentManager()));
            // Keeps every page alive, one per navigation item, so switching tabs does not rebuild
            // them.
            this.viewPager.setOffscreenPageLimit(bottomNav.getMenu().size());
            String action = getIntent().getAction();
            // The saved tab is the default for a null action and for any action not handled below.
            View nav = bottomNav.findViewById(R.id.action_saved);
            if (action != null) {
                switch (action){
                    case Intent.ACTION_MAIN:
                        DatabaseHandler dbHand = DatabaseHandler.getInstance(this);
                        Bundle extras = getIntent().getExtras();
                        // A launcher start opens history when nothing is saved and there are fewer
                        // than 4 history entries, or when the openHistory extra is present.
                        if ((dbHand.getSavedItemCount() <= 0 && dbHand.getHistoryCount() < 4) || (extras != null && extras.containsKey("openHistory"))) {
                            nav = bottomNav.findViewById(R.id.action_history);
                        } else {
                            nav = bottomNav.findViewById(R.id.action_saved);
                        }
                        break;
                    case "com.norveza.action.SHORTCUT_HISTORY":
                        nav = bottomNav.findViewById(R.id.action_history);
                        break;
                    default:
                        break;
                }
            }
            // Clicking the item's view selects that tab through the navigation listener, just as a
            // tap would.
            nav.performClick();
            // Android's "Add account" starts here (NorvezaAccountAuthenticator.addAccount): the
            // same sign-in as the Saved tab's cloud-sync button, checks included.
            if (savedInstanceState == null && getIntent().getBooleanExtra("IS_ADDING_ACCOUNT", false)) {
                new CloudSyncCard(this).findViewById(R.id.sign_in_button).performClick();
            }
        }

        // This runs on every creation, so each recreation also sends another App Opened event.
        Fabric.with(this, new Crashlytics());

        Analytics.init(this.getApplication());
        Analytics.track("App Opened").send();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (this.getApiClient() != null) {
            this.getApiClient().connect();
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();

        if (AppSettings.isDemoRunning()) {
            sendBroadcast(new Intent("finishDemo"));
        }

        // OpenLinkActivity sets this to 1 on the first link, so 0 means no link has been opened
        // yet.
        int linksOpened = this.prefs.getInt("total_links_opened", 0);

        boolean hasReadPhone = true;
        // Runtime permissions exist from API 23. Below that the permission counts as granted.
        if (DeviceInfo.sdkVersion > 22 && android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            hasReadPhone = false;
        }

        if (!hasReadPhone || linksOpened == 0) {
            startActivity(new Intent(this, TutorialActivity.class));
            Tracker tracker = ((MainApplication) getApplication()).getTracker(TrackerType.APP_TRACKER);
            tracker.setScreenName("Tutorial");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());

            Calendar calendar = Calendar.getInstance();
            // The reminder fires one hour from now. Because the PendingIntent is the same on each
            // call, a later set replaces the pending alarm rather than adding another.
            calendar.add(Calendar.HOUR, 1);

            long millis = calendar.getTimeInMillis();

            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.norveza.receiver.HOW_TO_NORVEZA"), 0);

            alarmManager.set(AlarmManager.RTC_WAKEUP, millis, pendingIntent);

            // Finishing here keeps the main screen from staying on the back stack behind the
            // tutorial.
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public final void onSignedIn() {
        super.onSignedIn();
        // The login flag is saved before the reload, so it stays set even if the reload fails.
        this.prefs.edit().putBoolean("user_logged_in", true).apply();
        try {
            ((SavedItemsFragment) ((MainPagerAdapter) this.viewPager.getAdapter()).getFragment(1)).reloadItems();
            Toast.makeText(this, this.getResources().getString(R.string.signed_in_as, this.prefs.getString("user_email", "")), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
        }
        Log.d("main activity", "signed in successfully");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 12:
                // Sign-in continues only when the first result is granted. An empty result counts
                // as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSignIn();
                } else {
                    Toast.makeText(this, "Contacts Permission denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
