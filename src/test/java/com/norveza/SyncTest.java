/*
 * Runs the app's sign-in, its Android account authenticator, the saved-items sync adapter and
 * issue reporting end to end under Robolectric, against a NorvezaStandInServer that each test
 * starts and stops. setUp points ApiEndpoint.PROPERTY at that server before any app object is
 * built and puts a com.google account on the device; tearDown stops the server and clears the
 * property. Some helpers drive the UI (launch, page, cloudSyncCard). Others set or read state
 * directly through plain HTTP, the AccountManager, the preferences and the saved_items table.
 * runSync binds the sync service as the system would and blocks until the pass reports finished,
 * so any assertion after it sees the completed pass.
 */
package com.norveza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norveza.auth.NorvezaAuthenticatorService;
import com.norveza.data.DatabaseHandler;
import com.norveza.data.SavedItem;
import com.norveza.http.ApiEndpoint;
import com.norveza.server.NorvezaStandInServer;
import com.norveza.sync.SavedItemsSyncService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Sign-in, account, cloud sync and issue reports against the web-service stand-in, started here. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * EMAIL names both the device's Google account and the app's own account. AUTHORITY has to be
     * the authority the app requests syncs under, because the refresh test reads the
     * ShadowContentResolver status by ACCOUNT and AUTHORITY.
     */
    private static final String EMAIL = "reader@example.com", AUTHORITY = "com.norveza.saveditems";
    /**
     * Account equality compares name and type, so this instance finds the account that the app
     * itself adds, for peekAuthToken and getAccountsByType.
     */
    private static final Account ACCOUNT = new Account(EMAIL, "com.norveza");

    private NorvezaStandInServer server;
    private Application app;
    private SharedPreferences prefs;
    private DatabaseHandler db;
    private AccountManager accounts;

    @Before
    public void setUp() throws Exception {
        server = NorvezaStandInServer.start(0);
        // This is set before the activity or the sync service is created, so the app's requests
        // reach this server; uploadRefusedWithoutABodyLeavesTheRestOfTheSync replaces it later
        // with its own server.
        System.setProperty(ApiEndpoint.PROPERTY, server.url());
        app = RuntimeEnvironment.getApplication();
        AppTestSupport.freshProcess();
        db = DatabaseHandler.getInstance(app);
        // prefs is the file that signedIn writes the sign-in state into and that the assertions
        // read.
        prefs = AppTestSupport.pastFirstRun(app);
        accounts = AccountManager.get(app);
        // The device's own Google account, which the sign-in stand-in signs in.
        shadowOf(accounts).addAccount(new Account(EMAIL, "com.google"));
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiEndpoint.PROPERTY);
    }

    /** Runs the main thread until the condition holds, while background work goes on. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is ten seconds of wall-clock time. If the condition already holds, the
        // method returns without idling. Each round runs up to 50 ms of the main looper's
        // scheduled work and then sleeps 20 ms of real time, so background threads can progress
        // and post their results. Once the deadline passes, the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private MainActivity launch() {
        MainActivity a = AppTestSupport.launch(app);
        // Idling runs the work that the launch posted to the main thread, so the test's clicks
        // find the views ready.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static <T extends Fragment> T page(MainActivity a, Class<T> type) {
        // The first fragment of the requested class wins. If none is attached, the test fails and
        // the message names the class.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type + " not shown");
    }

    /**
     * This returns -1 when no row matches, which is how the tests assert that a row is absent. The
     * cloud-sync card is a list item whose url is the marker "cloud_sync".
     */
    private static int indexOf(SavedItemsAdapter adapter, String url) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (url.equals(adapter.getItem(i).getUrl())) return i;
        }
        return -1;
    }

    /** The Saved tab's cloud-sync card, as the list shows it. */
    private View cloudSyncCard(MainActivity a) {
        // Switching to the Saved tab first makes sure SavedItemsFragment is attached before page
        // looks for it.
        a.bottomNav.findViewById(R.id.action_saved).performClick();
        SavedItemsFragment f = page(a, SavedItemsFragment.class);
        int card = indexOf(f.adapter, "cloud_sync");
        assertTrue(card >= 0);
        // With a null convertView the adapter inflates a fresh row, so the test clicks buttons on
        // a new view rather than on one already in the list.
        return f.adapter.getView(card, null, f.listView);
    }

    /** A plain HTTP call to the stand-in server; returns "status body". */
    private String http(String method, String path, String key, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod(method);
        // The header uses the "Token " scheme. A null key sends no header at all, which is how
        // apiKey reaches the token endpoint.
        if (key != null) c.setRequestProperty("Authorization", "Token " + key);
        if (json != null) {
            c.setDoOutput(true);
            // The body must be written before getResponseCode, because asking for the status sends
            // the request.
            c.getOutputStream().write(json.getBytes("UTF-8"));
        }
        int status = c.getResponseCode();
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            for (int b; (b = in.read()) != -1; ) out.write(b);
        }
        return status + " " + out.toString("UTF-8");
    }

    private static JsonObject json(String response) {
        // This skips everything up to the first space, which is the status. For "200 {...}" it
        // parses from the brace. A body that is not a JSON object makes getAsJsonObject throw.
        return new JsonParser().parse(response.substring(response.indexOf(' ') + 1)).getAsJsonObject();
    }

    /** An API key for the account, as an earlier sign-in got it. */
    private String apiKey() throws IOException {
        // The request exchanges an access token built from EMAIL at /auth/token/ with no
        // Authorization header, and returns the key field. The sign-in test shows that such a key
        // is accepted on /articles/.
        return json(http("POST", "/auth/token/", null, "{\"accessToken\":\"standin-google-token:" + EMAIL + "\"}"))
                .get("key").getAsString();
    }

    /** The state a finished sign-in leaves: the account with its token, the profile and the flag. */
    private void signedIn(String key) {
        // Adding the account, storing its token under the type "full_access" and committing the
        // profile reproduce the end state of a sign-in, so the sync and settings tests skip the UI
        // flow. commit writes synchronously, so the app sees these values at once.
        accounts.addAccountExplicitly(ACCOUNT, null, null);
        accounts.setAuthToken(ACCOUNT, "full_access", key);
        prefs.edit().putBoolean("user_logged_in", true).putString("user_name", "reader")
                .putString("user_email", EMAIL).putString("user_profile_pic", "android.resource://com.norveza/1?sz=200")
                .commit();
    }

    private Map<String, Integer> serverArticles(String key) throws IOException {
        Map<String, Integer> ids = new HashMap<String, Integer>();
        // The server lists articles under "results". If two entries share a url, the later one
        // overwrites the earlier in the map.
        for (JsonElement e : json(http("GET", "/articles/", key, null)).getAsJsonArray("results")) {
            ids.put(e.getAsJsonObject().get("url").getAsString(), e.getAsJsonObject().get("id").getAsInt());
        }
        return ids;
    }

    /** url -> remoteId of every local row, soft-deleted ones included. */
    private Map<String, Integer> localRows() {
        Map<String, Integer> rows = new HashMap<String, Integer>();
        Cursor c = db.getReadableDatabase().rawQuery("SELECT url, remoteId FROM saved_items", null);
        while (c.moveToNext()) rows.put(c.getString(0), c.getInt(1));
        c.close();
        // Closing the handle means the test keeps no open connection while the app later uses the
        // same database.
        db.close();
        return rows;
    }

    private void saveLocally(String url, int remoteId) {
        SavedItem item = new SavedItem();
        item.setUrl(url);
        // The title is the last path segment: a url ending "/stale" gets the title "stale".
        item.setTitle(url.substring(url.lastIndexOf('/') + 1));
        // A remoteId of -1 marks a row that has no server id yet. The refresh test expects such a
        // row to be uploaded and given the server's id.
        item.setRemoteId(remoteId);
        db.insertSavedItem(item);
    }

    /** Plays the sync manager: binds the sync service and runs one sync for the account. */
    private void runSync() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        SavedItemsSyncService service = Robolectric.buildService(SavedItemsSyncService.class).create().get();
        // Binding with the SyncAdapter action returns the adapter's binder, which is the same
        // entry point the system's sync manager uses.
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")));
        // The sync manager is the system: the adapter accepts only its calls.
        ShadowBinder.setCallingUid(android.os.Process.SYSTEM_UID);
        // startSync returns before the pass ends. onFinished runs on the sync's own thread and
        // releases the latch.
        adapter.startSync(new ISyncContext.Stub() {
            @Override public void sendHeartbeat() {}

            @Override public void onFinished(SyncResult r) {
                done.countDown();
            }
        }, AUTHORITY, ACCOUNT, new Bundle());
        // The calling uid is reset right after the call, so later binder calls in the test do not
        // look like they come from the system.
        ShadowBinder.reset();
        // Waiting on the latch, rather than idling the looper, is what makes the assertions after
        // runSync see the finished pass. If the pass never finishes within ten seconds, the test
        // fails here.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Idling afterwards runs any list reload that the pass posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void goOffline() {
        // A null active network is what the app reads as having no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    // The card asks for the accounts permission, signs in the device's Google account,
    // gets an API token from the server, adds the account and reloads the Saved list.
    @Test
    public void signInFromCloudSyncCardAddsTheAccount() throws Exception {
        MainActivity a = launch();
        cloudSyncCard(a).findViewById(R.id.sign_in_button).performClick();
        // Clicking the card first shows an explanation dialog. Only its positive button leads to
        // the permission request.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(12, request.requestCode);
        // Robolectric does not deliver the permission result by itself, so the test grants the
        // permission in the shadow and then calls onRequestPermissionsResult by hand with request
        // code 12.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        a.onRequestPermissionsResult(12, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        // The profile is stored before AuthenticatorActivity is started, from the device account
        // the sign-in picked.
        assertEquals(EMAIL, prefs.getString("user_email", null));
        assertEquals("reader", prefs.getString("user_name", null));
        assertTrue(prefs.getString("user_profile_pic", "").endsWith("?sz=200"));
        ShadowActivity.IntentForResult signIn = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(AuthenticatorActivity.class.getName(), signIn.intent.getComponent().getClassName());
        assertEquals(1, signIn.requestCode);

        // Only create is called. The activity runs the token exchange off the main thread and
        // finishes on its own, which is why the test waits for isFinishing.
        final AuthenticatorActivity auth = Robolectric.buildActivity(AuthenticatorActivity.class, signIn.intent).create().get();
        waitFor(() -> auth.isFinishing());
        String key = accounts.peekAuthToken(ACCOUNT, "full_access");
        // The token stored under "full_access" must be a key the server accepts, not only a
        // non-null value.
        assertTrue(http("GET", "/articles/", key, null).startsWith("200 "));
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());

        // Passing the authenticator's result back to MainActivity plays the system. After that,
        // the flag, the toast and the removal of the cloud-sync card all follow.
        shadowOf(a).receiveResult(signIn.intent, Activity.RESULT_OK, shadowOf(auth).getResultIntent());
        assertTrue(prefs.getBoolean("user_logged_in", false));
        assertEquals(app.getString(R.string.signed_in_as, EMAIL), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, indexOf(page(a, SavedItemsFragment.class).adapter, "cloud_sync"));

        // Settings, alive since the launch, now shows the account (signing out: the next test).
        a.bottomNav.findViewById(R.id.action_settings).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.account_blk).getVisibility());
    }

    // Android's Settings > Accounts > Add account: the authenticator sends MainActivity into the
    // card's sign-in, and the added account goes back to Android through the response.
    @Test
    public void addAccountFromAndroidSettingsSignsInAndAnswersAndroid() throws Exception {
        // The first bundle is addAccount's reply, which carries the intent into MainActivity. The
        // last bundle is the answer sent once the account has been added.
        final List<Bundle> answers = new ArrayList<Bundle>();
        IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
            @Override public void onResult(Bundle result) {
                answers.add(result);
            }

            @Override public void onRequestContinued() {}

            @Override public void onError(int code, String message) {}
        };
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER, Manifest.permission.GET_ACCOUNTS);
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(Robolectric
                .buildService(NorvezaAuthenticatorService.class).create().get().onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
        // With a null token type and null features, the authenticator answers with KEY_INTENT
        // instead of adding an account itself.
        authenticator.addAccount(response, "com.norveza", null, null, new Bundle());
        // This test clicks no card and accepts no dialog: MainActivity, started with the
        // authenticator's intent, goes straight into sign-in and starts AuthenticatorActivity for
        // a result.
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                (Intent) answers.get(0).getParcelable(AccountManager.KEY_INTENT)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult signIn = shadowOf(a).getNextStartedActivityForResult();
        final AuthenticatorActivity auth = Robolectric.buildActivity(AuthenticatorActivity.class, signIn.intent).create().get();
        waitFor(() -> auth.isFinishing());
        assertNotNull(accounts.peekAuthToken(ACCOUNT, "full_access"));
        assertEquals(EMAIL, answers.get(answers.size() - 1).getString(AccountManager.KEY_ACCOUNT_NAME));
    }

    // A manual refresh requests a sync; the sync uploads, downloads and deletes on both
    // sides; the Saved list reloads.
    @Test
    public void manualRefreshSyncsSavedItemsBothWays() throws Exception {
        String key = apiKey();
        signedIn(key);
        // On the server, "remote" exists only there, and "gone" exists there with an id. Locally,
        // "local" was never uploaded, "gone" carries the server id but is soft-deleted, and
        // "stale" points at id 999, which the server does not have.
        http("POST", "/articles/", key, "{\"url\":\"http://127.0.0.1:1/remote\",\"title\":\"remote\",\"article\":false,\"savedAt\":\"2026-01-02T10:00:00Z\"}");
        int gone = json(http("POST", "/articles/", key, "{\"url\":\"http://127.0.0.1:1/gone\",\"article\":false}")).get("id").getAsInt();
        saveLocally("http://127.0.0.1:1/local", -1);
        saveLocally("http://127.0.0.1:1/gone", gone);
        db.deleteSavedItemByUrl("http://127.0.0.1:1/gone");
        saveLocally("http://127.0.0.1:1/stale", 999);

        MainActivity a = launch();
        a.bottomNav.findViewById(R.id.action_saved).performClick();
        // Passing create=true makes the status exist before the refresh, so the count taken before
        // the click is comparable with the count taken after it.
        int before = ShadowContentResolver.getStatus(ACCOUNT, AUTHORITY, true).syncRequests;
        shadowOf(a).clickMenuItem(R.id.action_refresh);
        assertEquals(before + 1, ShadowContentResolver.getStatus(ACCOUNT, AUTHORITY).syncRequests);
        assertTrue(ShadowContentResolver.getStatus(ACCOUNT, AUTHORITY).syncExtras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL));

        // Expected outcome of the pass: "local" is uploaded, "gone" is deleted on the server and
        // purged locally, "remote" is downloaded, and "stale" is dropped. That leaves 2 articles
        // on each side, with matching ids.
        runSync();
        Map<String, Integer> remote = serverArticles(key);
        assertEquals(2, remote.size());
        assertTrue(remote.containsKey("http://127.0.0.1:1/local"));
        Map<String, Integer> local = localRows();
        assertEquals(2, local.size());
        assertEquals(remote.get("http://127.0.0.1:1/remote"), local.get("http://127.0.0.1:1/remote"));
        assertEquals(remote.get("http://127.0.0.1:1/local"), local.get("http://127.0.0.1:1/local"));
        // A sync that completes records its time, and settings reads that time later.
        assertTrue(prefs.getLong("last_data_sync_time", 0) > 0);

        SavedItemsAdapter list = page(a, SavedItemsFragment.class).adapter;
        assertTrue(indexOf(list, "http://127.0.0.1:1/remote") >= 0);
        assertEquals(-1, indexOf(list, "http://127.0.0.1:1/stale"));
    }

    // Settings shows the profile and the last sync; sign out clears the account and flag.
    @Test
    public void settingsShowsProfileAndSignsOut() throws Exception {
        signedIn(apiKey());
        // The value is stored in milliseconds and shown through the default date-time format, so
        // the expected text uses the same formatter and locale.
        long synced = System.currentTimeMillis();
        prefs.edit().putLong("last_data_sync_time", synced).commit();
        MainActivity a = launch();
        a.bottomNav.findViewById(R.id.action_settings).performClick();
        View account = a.findViewById(R.id.account_blk);
        assertEquals(View.VISIBLE, account.getVisibility());
        assertEquals("reader", ((TextView) account.findViewById(R.id.profile_name)).getText().toString());
        assertEquals(app.getString(R.string.last_synced_at, DateFormat.getDateTimeInstance().format(new Date(synced))),
                ((TextView) account.findViewById(R.id.profile_last_synced)).getText().toString());

        // Online, sign-out removes the app account, clears the flag and hides the account block in
        // place.
        account.findViewById(R.id.sign_out_btn).performClick();
        assertFalse(prefs.getBoolean("user_logged_in", true));
        assertEquals(0, accounts.getAccountsByType("com.norveza").length);
        assertEquals(View.GONE, account.getVisibility());
    }

    // An issue reported from the bubble's web options and from the offline reader reaches
    // the server with the page URL.
    @Test
    public void reportIssueSendsThePageUrl() throws Exception {
        BubbleTestSupport bubble = new BubbleTestSupport();
        final String page = "http://127.0.0.1:1/story";
        // In web mode the bubble opens the page itself. A DOWN and an UP at the same point 50 ms
        // apart count as a tap that opens the panel.
        bubble.send(bubble.link(page).putExtra("webMode", true), 0);
        BubbleTestSupport.idle(600);
        ViewController controller = bubble.controller();
        long t = SystemClock.uptimeMillis();
        controller.getFlingView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        controller.getFlingView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        BubbleTestSupport.idle(500);
        ContentView panel = controller.getContentView();
        panel.findViewById(R.id.read_mode).performClick();
        panel.findViewById(R.id.link_options).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.report_issue).performClick();
        // The toast appears before the report reaches the server, so the server side is checked
        // with waitFor instead of immediately.
        assertEquals(app.getString(R.string.issue_reported), ShadowToast.getTextOfLatestToast());
        waitFor(() -> server.getReportedIssues().contains(page));

        final String saved = "http://127.0.0.1:1/saved-story";
        // The reader loads a saved web archive from a file path. The issue it reports carries
        // originalUrl, not the path.
        File archive = new File(app.getFilesDir(), "1");
        FileWriter writer = new FileWriter(archive);
        writer.write("<html><body><h1>Saved</h1></body></html>");
        writer.close();
        ReadingModeActivity reader = Robolectric.buildActivity(ReadingModeActivity.class,
                new Intent(app, ReadingModeActivity.class).putExtra("webArchivePath", archive.getPath())
                        .putExtra("originalUrl", saved).putExtra("originalTitle", "Saved")).setup().get();
        shadowOf(reader).clickMenuItem(R.id.action_report_issue);
        waitFor(() -> server.getReportedIssues().contains(saved));
        // Two recorded reports show that each route sent exactly one.
        assertEquals(2, server.getReportedIssues().size());
    }

    // The server answers 401 to a wrong token: the sync changes nothing and records no sync time.
    @Test
    public void syncWithAWrongTokenChangesNothing() throws Exception {
        signedIn("not-a-key");
        saveLocally("http://127.0.0.1:1/local", -1);
        runSync();
        // After a 401 nothing is uploaded, so the row keeps -1 and no sync time is stored. A real
        // key is then used to confirm that the server holds no articles.
        assertEquals(-1, (int) localRows().get("http://127.0.0.1:1/local"));
        assertEquals(0, prefs.getLong("last_data_sync_time", 0));
        assertTrue(serverArticles(apiKey()).isEmpty());
    }

    // A token exchange that fails (the server is down) shows the error and cancels the sign-in.
    @Test
    public void failedTokenExchangeShowsTheErrorAndCancels() throws Exception {
        // The server is stopped before the activity is created, so the token exchange fails on the
        // connection.
        server.stop();
        // These extras are the ones the sign-in flow sets when it starts AuthenticatorActivity to
        // add an account.
        Intent intent = new Intent(app, AuthenticatorActivity.class).putExtra("ACCOUNT_NAME", EMAIL)
                .putExtra("ACCOUNT_TYPE", "com.norveza").putExtra("IS_ADDING_ACCOUNT", true);
        final AuthenticatorActivity auth = Robolectric.buildActivity(AuthenticatorActivity.class, intent).create().get();
        waitFor(() -> auth.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(auth).getResultCode());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, accounts.getAccountsByType("com.norveza").length);
    }

    // Offline, the card and sign-out only say there is no connection.
    @Test
    public void offlineCardAndSignOutOnlyToast() throws Exception {
        MainActivity a = launch();
        // Going offline after the launch keeps the launch itself unaffected. Only the clicks after
        // this point see no network.
        goOffline();
        cloudSyncCard(a).findViewById(R.id.sign_in_button).performClick();
        assertEquals(app.getString(R.string.internet_connection_error), ShadowToast.getTextOfLatestToast());
        // No dialog and no started activity show that the connection check comes before the
        // explanation dialog and before sign-in.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        signedIn("key");
        a.bottomNav.findViewById(R.id.action_settings).performClick();
        // Clearing the toasts makes the next assertion see sign-out's toast and not the one left
        // by the card.
        ShadowToast.reset();
        a.findViewById(R.id.sign_out_btn).performClick();
        assertEquals(app.getString(R.string.internet_connection_error), ShadowToast.getTextOfLatestToast());
        // The flag and the account are unchanged, so offline sign-out leaves the state exactly as
        // it was.
        assertTrue(prefs.getBoolean("user_logged_in", false));
        assertEquals(1, accounts.getAccountsByType("com.norveza").length);
    }

    // Without a Google account on the device the connection fails: an error dialog, whose Close
    // ends the sign-in; nothing is started.
    @Test
    public void noGoogleAccountShowsThePlayServicesError() throws Exception {
        shadowOf(accounts).removeAllAccounts();
        // With the permission already granted, clicking the card skips the explanation dialog. The
        // latest dialog is then the connection error.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        MainActivity a = launch();
        cloudSyncCard(a).findViewById(R.id.sign_in_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error in play services", shadowOf(error).getMessage().toString());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the error returns signInStage to 0 and stores no profile.
        assertEquals(0, a.signInStage);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertNull(prefs.getString("user_email", null));
    }

    // On a device outside UTC, saved times go up and come down as UTC, whether the server marks
    // them with Z or with an offset; a thumbnail kept as a plain local path is not uploaded.
    @Test
    public void syncKeepsSavedTimesInUtc() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is changed for the whole JVM and restored in the finally block, so
        // later tests keep their own zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            String key = apiKey();
            signedIn(key);
            http("POST", "/articles/", key, "{\"url\":\"http://127.0.0.1:1/z\",\"savedAt\":\"2026-01-02T10:00:00Z\"}");
            // This time is two hours ahead of UTC and two hours later on the clock, so it names
            // the same instant as the Z time above.
            http("POST", "/articles/", key, "{\"url\":\"http://127.0.0.1:1/offset\",\"savedAt\":\"2026-01-02T12:00:00+0200\"}");
            SavedItem local = new SavedItem();
            local.setUrl("http://127.0.0.1:1/local");
            // The thumbnail is a plain path under the files directory. The test expects it to stay
            // out of the upload.
            local.setThumbnailUrl(app.getFilesDir() + "/thumb");
            local.setCreatedAt(1767348000L);
            db.insertSavedItem(local);
            runSync();

            Map<String, Long> times = new HashMap<String, Long>();
            Cursor c = db.getReadableDatabase().rawQuery("SELECT url, createdAt FROM saved_items", null);
            while (c.moveToNext()) times.put(c.getString(0), c.getLong(1));
            c.close();
            // Both server times come down as the same stored createdAt value, whatever form the
            // server used.
            assertEquals(1767348000L, (long) times.get("http://127.0.0.1:1/z"));
            assertEquals(1767348000L, (long) times.get("http://127.0.0.1:1/offset"));
            JsonObject uploaded = null;
            for (JsonElement e : json(http("GET", "/articles/", key, null)).getAsJsonArray("results")) {
                if (e.getAsJsonObject().get("url").getAsString().equals(local.getUrl())) uploaded = e.getAsJsonObject();
            }
            // The local createdAt goes up in the Z form even though the device zone is New York.
            assertEquals("2026-01-02T10:00:00Z", uploaded.get("savedAt").getAsString());
            assertFalse(uploaded.has("thumbnailUrl"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    // An upload refused with an error that has no body is left for the next sync; the rest of the
    // pass still runs.
    @Test
    public void uploadRefusedWithoutABodyLeavesTheRestOfTheSync() throws Exception {
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler covers every path under /api/. A GET gets 200 with an empty "results" list,
        // and any other method gets 503. A length of -1 in sendResponseHeaders means the response
        // has no body.
        refusing.createContext("/api/", ex -> {
            byte[] list = "{\"results\":[]}".getBytes("UTF-8");
            boolean get = ex.getRequestMethod().equals("GET");
            ex.sendResponseHeaders(get ? 200 : 503, get ? list.length : -1);
            if (get) ex.getResponseBody().write(list);
            ex.close();
        });
        refusing.start();
        // This replaces the address set in setUp, so this pass talks to the refusing server. The
        // key on the next line is never checked by it.
        System.setProperty(ApiEndpoint.PROPERTY, "http://127.0.0.1:" + refusing.getAddress().getPort() + "/api");
        signedIn("key");
        saveLocally("http://127.0.0.1:1/local", -1);
        saveLocally("http://127.0.0.1:1/stale", 999);
        try {
            runSync();
        } finally {
            refusing.stop(0);
        }
        Map<String, Integer> local = localRows();
        // The refused upload leaves "local" at -1 for the next pass. "stale" is still removed
        // because the empty list has no id 999, and the sync time is recorded.
        assertEquals(-1, (int) local.get("http://127.0.0.1:1/local"));
        assertFalse(local.containsKey("http://127.0.0.1:1/stale"));
        assertTrue(prefs.getLong("last_data_sync_time", 0) > 0);
    }
}
