/*
 * Holds every field as a static with plain getters and setters, so every caller in the process
 * reads and writes the same values. init must run first to fill the system bar heights, and
 * loadPreferences must run before persisted values are read; otherwise the field defaults apply.
 * reset clears per-session runtime state. The link handler and the HTML fetcher are created lazily
 * under the class lock.
 */
package com.norveza.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.norveza.LongClickHandler;
import com.norveza.R;
import com.norveza.ViewMode;

import de.jetwick.snacktory.HtmlFetcher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Runtime state of the bubble service and the persisted settings, shared by the service, the
 * activities and the fragments of the one process. Persisted values live in "NorvezaPrefsFile"
 * under the keys the Settings screen writes; loadPreferences reads them with the Settings
 * screen's defaults and savePreferences writes back only what the service owns.
 */
public final class AppSettings {
    public static final String PREFS_NAME = "NorvezaPrefsFile";

    /**
     * Pixel heights, read once by init.
     */
    private static int statusBarHeight;
    private static int navigationBarHeight;

    /**
     * Number of open heads, changed by the increment and decrement calls and zeroed by reset.
     */
    private static int tabCount;
    // Collapsed: starts true, the first head is laid out as a bubble.
    private static boolean hidden = true;
    /**
     * Read through isBubbleOnLeft; reset does not clear it.
     */
    private static boolean headOnLeft;
    private static boolean loadInCurrentTab;
    /**
     * One-shot flag that is kept across reset; see the note there.
     */
    private static boolean skipNextUrl;
    private static boolean externalLaunch;
    private static boolean tutorialRunning;
    private static boolean demoRunning;
    // A redelivered start comes in a fresh process, so the restore offer starts true.
    private static boolean offerSessionRestore = true;
    private static String lastUrl;
    private static long lastUrlTime;
    /**
     * These collections are created once and returned as they are by their getters, so all callers
     * share and change the same instances.
     */
    private static final List<String> pendingUrls = new ArrayList<String>();
    private static final Set<String> downloadingUrls = new HashSet<String>();
    /**
     * Remembers which application context built linkHandler.
     */
    private static Handler linkHandler;
    private static Context linkHandlerContext;
    private static HtmlFetcher htmlFetcher;

    /**
     * Bubble position in pixels; loadPreferences supplies a default when none is saved, and
     * savePreferences writes it back.
     */
    private static int bubbleX;
    private static int bubbleY;
    private static int bubbleSize = 1;
    private static int bubbleAlignment = 1;
    private static boolean javascriptEnabled = true;
    private static boolean doubleTapSaveEnabled = true;
    private static ViewMode defaultMode = ViewMode.AUTO_DETECT;
    /**
     * 1 makes back close the tab (see shouldBackCloseTab); 0 is the default.
     */
    private static int backAction = 0;
    private static String defaultBrowserPackage;
    private static int ratingPromptLevel = 0;
    private static int totalLinksOpened = 0;

    private AppSettings() {
    }

    public static void init(Context context) {
        Resources res = context.getResources();
        statusBarHeight = systemDimension(res, "status_bar_height");
        navigationBarHeight = systemDimension(res, "navigation_bar_height");
    }

    private static int systemDimension(Resources res, String name) {
        int id = res.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when no such resource exists, so a missing bar resource gives
        // height 0.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * Runtime state back to a fresh service: no heads, collapsed, no pending one-shot flags.
     * Persisted values are left alone.
     */
    public static void reset() {
        // headOnLeft, lastUrl, the pending and downloading urls, and the tutorial, demo and
        // restore-offer flags are not touched either.
        tabCount = 0;
        hidden = true;
        loadInCurrentTab = false;
        // skipNextUrl stays: a double-tap save stops the service while the first tap's open is
        // still pending, and that open must still be skipped.
        externalLaunch = false;
    }

    public static void loadPreferences(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Each default here equals the field's initializer, so a missing key leaves the startup
        // value.
        bubbleSize = prefs.getInt("bubble_size", 1);
        bubbleAlignment = prefs.getInt("bubble_alignment", 1);
        // The stored setting is a boolean, so only AUTO_DETECT (true or missing) or WEB can
        // result; ARTICLE is never loaded.
        defaultMode = prefs.getBoolean("default_reader", true) ? ViewMode.AUTO_DETECT : ViewMode.WEB;
        doubleTapSaveEnabled = prefs.getBoolean("double_tap_save", true);
        javascriptEnabled = prefs.getBoolean("javascript_enabled", true);
        backAction = prefs.getInt("back_action", 0);
        defaultBrowserPackage = prefs.getString("default_browser_package", null);
        totalLinksOpened = prefs.getInt("total_links_opened", 0);
        ratingPromptLevel = prefs.getInt("rating_prompt_level", 0);
        // Without a remembered point, the bubble docks at the right edge a third of the way down,
        // as UrlIntentTask places it.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int size = context.getResources().getDimensionPixelSize(R.dimen.close_bubble_size);
        // Example: width 1080 and close_bubble_size 100 give x 1005; height 1920 gives y 640.
        bubbleX = prefs.getInt("bubble_x", (int) (metrics.widthPixels - 0.75 * size));
        bubbleY = prefs.getInt("bubble_y", metrics.heightPixels / 3);
    }

    /**
     * Writes only what the service owns; the Settings screen writes its own keys.
     */
    public static void savePreferences(Context context) {
        // apply() writes to disk in the background; the in-memory statics are already current, so
        // nothing waits on it.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt("total_links_opened", totalLinksOpened)
                .putInt("rating_prompt_level", ratingPromptLevel)
                .putInt("bubble_x", bubbleX)
                .putInt("bubble_y", bubbleY)
                .apply();
    }

    public static boolean isUserLoggedIn(Context context) {
        // Read from storage on every call rather than kept in a field, and false when the key is
        // missing.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean("user_logged_in", false);
    }

    public static int getStatusBarHeight() {
        return statusBarHeight;
    }

    public static int getNavigationBarHeight() {
        return navigationBarHeight;
    }

    public static int getTabCount() {
        return tabCount;
    }

    public static void incrementTabCount() {
        tabCount++;
    }

    public static void decrementTabCount() {
        tabCount--;
    }

    public static void setHidden(boolean isHidden) {
        hidden = isHidden;
    }

    public static boolean isBubbleMode() {
        // Returns the hidden flag, which is true while the heads are collapsed.
        return hidden;
    }

    public static boolean isBubbleOnLeft() {
        return headOnLeft;
    }

    public static void setHeadOnLeft(boolean onLeft) {
        headOnLeft = onLeft;
    }

    public static boolean shouldLoadInCurrentTab() {
        return loadInCurrentTab;
    }

    public static void setLoadInCurrentTab(boolean value) {
        loadInCurrentTab = value;
    }

    public static boolean shouldSkipNextUrl() {
        return skipNextUrl;
    }

    public static void setSkipNextUrl(boolean value) {
        skipNextUrl = value;
    }

    public static String getLastUrl() {
        return lastUrl;
    }

    public static void setLastUrl(String url) {
        lastUrl = url;
    }

    public static long getLastUrlTime() {
        return lastUrlTime;
    }

    public static void setLastUrlTime(long time) {
        lastUrlTime = time;
    }

    public static List<String> getPendingUrls() {
        return pendingUrls;
    }

    public static Set<String> getDownloadingUrls() {
        return downloadingUrls;
    }

    /** One handler for the process's application, which sends the long-click broadcasts. */
    public static synchronized Handler getLinkHandler(Context context) {
        Context app = context.getApplicationContext();
        // Comparing by identity rebuilds the handler when the application context differs, and the
        // lock gives concurrent callers the same instance.
        if (linkHandler == null || linkHandlerContext != app) {
            linkHandler = new LongClickHandler(app);
            linkHandlerContext = app;
        }
        return linkHandler;
    }

    public static synchronized HtmlFetcher getHtmlFetcher() {
        // Created once, on first use; the lock keeps concurrent first calls from making two
        // fetchers.
        if (htmlFetcher == null) {
            htmlFetcher = new HtmlFetcher();
        }
        return htmlFetcher;
    }

    public static ViewMode getModeForUrl(String url) {
        return defaultMode;
    }

    public static void setDefaultMode(ViewMode mode) {
        defaultMode = mode;
    }

    public static void setExternalLaunch(boolean value) {
        externalLaunch = value;
    }

    public static boolean isTutorialRunning() {
        return tutorialRunning;
    }

    public static void setTutorialRunning(boolean running) {
        tutorialRunning = running;
    }

    public static boolean isDemoRunning() {
        return demoRunning;
    }

    public static void setDemoRunning(boolean running) {
        demoRunning = running;
    }

    public static int getBubbleX() {
        return bubbleX;
    }

    public static int getBubbleY() {
        return bubbleY;
    }

    public static void setBubbleX(int x) {
        bubbleX = x;
    }

    public static void setBubbleY(int y) {
        bubbleY = y;
    }

    public static int getBubbleAlignment() {
        return bubbleAlignment;
    }

    public static int getBubbleSize() {
        return bubbleSize;
    }

    public static boolean isJavascriptEnabled() {
        return javascriptEnabled;
    }

    public static void setJavascriptEnabled(boolean enabled) {
        javascriptEnabled = enabled;
    }

    public static boolean isDoubleTapSaveEnabled() {
        return doubleTapSaveEnabled;
    }

    public static void setDoubleTapSaveEnabled(boolean enabled) {
        doubleTapSaveEnabled = enabled;
    }

    public static boolean shouldBackCloseTab() {
        // Only 1 returns true; 0, the default, and any other value mean back does not close the
        // tab.
        return backAction == 1;
    }

    public static void setBackAction(int action) {
        backAction = action;
    }

    public static String getDefaultBrowserPackage() {
        return defaultBrowserPackage;
    }

    static void setDefaultBrowserPackage(String packageName) {
        // BrowserChoiceListener calls this right after saving the same value, so the running
        // process sees the choice without reloading.
        defaultBrowserPackage = packageName;
    }

    /** -1 means never ask again. */
    public static int getRatingPromptLevel() {
        return ratingPromptLevel;
    }

    public static void setRatingPromptLevel(int level) {
        ratingPromptLevel = level;
    }

    public static int getTotalLinksOpened() {
        return totalLinksOpened;
    }

    public static void setTotalLinksOpened(int total) {
        // Only savePreferences persists the count; changes are lost if the process ends before
        // then.
        totalLinksOpened = total;
    }

    public static boolean shouldOfferSessionRestore() {
        return offerSessionRestore;
    }

    public static void setOfferSessionRestore(boolean offer) {
        // Nothing here persists this flag, so each new process starts with it true again.
        offerSessionRestore = offer;
    }
}
