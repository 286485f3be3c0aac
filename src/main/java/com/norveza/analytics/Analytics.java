/*
 * Static helpers used across the app, set up once by init with the application. Event tracking is
 * reached through track, whose AnalyticsEvent calls send back here. Events are dropped unless init
 * was given the MainApplication, which supplies the global tracker. Several helpers start
 * activities with FLAG_ACTIVITY_NEW_TASK because the caller's context may not be an activity, and
 * the sharing helpers finish by hiding the bubble controller when one is passed.
 */
package com.norveza.analytics;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.TextView;

import com.norveza.BrowserListAdapter;
import com.norveza.MainApplication;
import com.norveza.NorvezaView;
import com.norveza.R;
import com.norveza.RequestPermissionsActivity;
import com.norveza.TrackerType;
import com.norveza.ViewController;
import com.norveza.data.AppInfo;
import com.norveza.data.PageInfo;
import com.norveza.util.Sharing;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's own helpers (network, clipboard, sizes, sharing, browsers, downloads, dialogs) and
 * its event calls, which go to the analytics tracker of the application.
 */
public final class Analytics {
    /**
     * Set by init and kept for the life of the process; only send reads it.
     */
    private static Application application;

    private Analytics() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static AnalyticsEvent track(String name) {
        return new AnalyticsEvent(name);
    }

    static void send(String name, Map<String, String> properties) {
        if (application instanceof MainApplication) {
            // The properties are copied so the event's own map is not changed, and the two keys
            // put afterwards override any properties with the same names.
            Map<String, String> hit = new HashMap<String, String>(properties);
            hit.put("&t", "event");
            hit.put("&ea", name);
            ((MainApplication) application).getTracker(TrackerType.GLOBAL_TRACKER).send(hit);
        }
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        // Only packages with a launcher activity count, so a null name or an app without a
        // launcher returns false.
        return packageName != null && context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text also serves as the clip's label.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    public static int dpToPx(Context context, int dp) {
        // The cast truncates: 3 dp at density 1.5 is 4.5 px, which is returned as 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** An empty list header or footer, dp high. */
    public static View createSpacer(Context context, int dp) {
        View view = new View(context);
        // ListView expects AbsListView layout params on its header and footer views.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dpToPx(context, dp)));
        return view;
    }

    /** The time since a moment given in seconds, e.g. "5 minutes" (R.string.time_ago adds "ago"). */
    public static String formatTimeAgo(long seconds) {
        // Times in the future clamp to zero and so read "a few seconds".
        long elapsed = Math.max(0, System.currentTimeMillis() / 1000 - seconds);
        if (elapsed < 60) {
            return "a few seconds";
        }
        long[] sizes = {60, 60, 24, 30, 12};
        String[] units = {"minute", "hour", "day", "month", "year"};
        // Example: 7500 seconds gives 125 minutes; 125 reaches 60, so it becomes 2 hours, and 2 is
        // below 24, so "2 hours" is returned. Each step divides by the next unit's size, and years
        // are the last unit however large the value.
        long value = elapsed / 60;
        int unit = 0;
        while (unit < sizes.length - 1 && value >= sizes[unit + 1]) {
            value /= sizes[unit + 1];
            unit++;
        }
        // The unit is singular only for exactly 1, so 90 seconds gives "1 minute".
        return value + " " + units[unit] + (value == 1 ? "" : "s");
    }

    public static void downloadFile(Context context, String url, String userAgent, String contentDisposition, String mimeType) {
        // Writing to the public Downloads folder needs the storage permission, which that screen asks for.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // NEW_TASK lets this start from a non-activity context. The download is not queued, so
            // it has to be started again after the grant.
            context.startActivity(new Intent(context, RequestPermissionsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        // The name is taken from the content disposition, mime type or url, and is used both as
        // the notification title and as the file name in Downloads.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.addRequestHeader("User-Agent", userAgent);
        if (mimeType != null) {
            request.setMimeType(mimeType);
        }
        request.setTitle(fileName);
        // The notification stays visible while downloading and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    public static void openInBrowser(Context context, String packageName, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Lets the user pick the fallback browser among the installed ones (this app aside). The pick
     * is stored in default_browser_package/default_browser_name; with a url it is opened there.
     */
    public static void showBrowserChooser(Context context, String url, TextView summary, ViewController host) {
        PackageManager pm = context.getPackageManager();
        // Any http url works here; it only serves to find which activities handle web links.
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        List<ResolveInfo> browsers = pm.queryIntentActivities(browse, 0);
        BrowserListAdapter adapter = new BrowserListAdapter(context);
        for (ResolveInfo info : browsers) {
            String packageName = info.activityInfo.packageName;
            if (!packageName.equals(context.getPackageName())) {
                adapter.add(new AppInfo(info.loadLabel(pm).toString(), info.loadIcon(pm), packageName));
            }
        }
        // The listener gets the same adapter, so the clicked index maps back to the AppInfo shown
        // in that row.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setAdapter(adapter, new BrowserChoiceListener(context, adapter, url, summary, host))
                .create();
        // A non-activity context has no window token for a normal dialog, so the dialog is shown
        // as a system alert window instead.
        if (!(context instanceof Activity)) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.show();
    }

    public static void share(Context context, PageInfo page, ViewController host) {
        // The title becomes the subject and the url the body.
        shareText(context, page.getTitle(), page.getUrl(), host);
    }

    /** Sends text through the share chooser, then collapses the bubble if there is one. */
    public static void shareText(Context context, String subject, String text, ViewController host) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share_via));
        // Starting the chooser in a new task lets callers pass a service or application context.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
        // Hiding happens right after the chooser starts, not after the user picks an app.
        if (host != null) {
            host.hide();
        }
    }

    /** Saves the page shown in the bubble for reading later, as the bookmark button does. */
    public static void addToReadLater(Context context, ViewController host) {
        // host must not be null and must have a current head, or this throws.
        NorvezaView page = host.getCurrentHead().getNorvezaView();
        host.saveArticle(page.getPageUrl(), page.getTitle(), "read later");
    }

    public static void shareApp(Context context, ViewController host) {
        // The subject is the app name and the body comes from Sharing; host may be null, as the
        // invite screen passes it.
        shareText(context, context.getString(R.string.app_name), Sharing.getShareMessage(context), host);
    }

    public static void showMessageDialog(Activity activity, String message, DialogInterface.OnClickListener positive,
            DialogInterface.OnClickListener negative, DialogInterface.OnCancelListener cancel) {
        // Each button or cancel listener is added only when given; with all three null, the dialog
        // shows just its message and closes only by cancelling, such as with back.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message);
        if (positive != null) {
            builder.setPositiveButton(android.R.string.ok, positive);
        }
        if (negative != null) {
            builder.setNegativeButton(android.R.string.cancel, negative);
        }
        if (cancel != null) {
            builder.setOnCancelListener(cancel);
        }
        builder.show();
    }
}
