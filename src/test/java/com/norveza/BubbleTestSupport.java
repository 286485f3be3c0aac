/*
 * Drives the bubble flow for Robolectric tests. link builds the VIEW intent, send runs
 * OpenLinkActivity and takes the one service start that activity recorded, and it delivers that
 * start to a single NorvezaService controller. That controller is built on the first send and
 * reused after, and open adds the main-looper time the delayed open needs. The constructor resets
 * the AppSettings statics before anything is sent, so a test does not depend on what ran before
 * it. service, controller and windows read back what the service holds and shows.
 */
package com.norveza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;

import com.norveza.analytics.AppSettings;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Opens links into a bubble as another app does: an ACTION_VIEW intent goes to OpenLinkActivity,
 * and the service start that it asks for is delivered to NorvezaService, as Android would.
 * The overlay permission is granted, as a user does. One instance per test.
 */
public class BubbleTestSupport {
    public final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<NorvezaService> service;
    private int startId;

    public BubbleTestSupport() {
        // Granted before any link is sent, so the service sees the permission from its first
        // start.
        ShadowSettings.setCanDrawOverlays(true);
        // The service's runtime state lives in statics, which outlive one test.
        AppSettings.reset();
        // After reset, the pending URLs, the last URL and its time, the session-restore offer and
        // the skip flag are each set explicitly, so none keeps a value left by an earlier test.
        AppSettings.getPendingUrls().clear();
        AppSettings.setLastUrl(null);
        AppSettings.setLastUrlTime(0);
        AppSettings.setOfferSessionRestore(true);
        AppSettings.setSkipNextUrl(false);
    }

    /** The VIEW intent another app sends for url; extras such as "webMode" may be added. */
    public Intent link(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(app, OpenLinkActivity.class);
    }

    /** Runs OpenLinkActivity and delivers its service start with the given start flags. */
    public NorvezaService send(Intent view, int flags) {
        Robolectric.buildActivity(OpenLinkActivity.class, view).create();
        // Takes a recorded start off the shadow's list, so each send consumes the start its own
        // activity made; a later call does not see it again.
        Intent start = shadowOf(app).getNextStartedService();
        // Only the first send creates the service, so onCreate runs once and later sends reach the
        // same instance, as with a service that is already running.
        if (service == null) {
            service = Robolectric.buildService(NorvezaService.class, start).create();
        }
        // startId rises by one per delivery, giving 1, 2, 3 over three sends; flags lets a test
        // deliver a start as a redelivery or a retry.
        service.withIntent(start).startCommand(flags, ++startId);
        return service.get();
    }

    /** Opens url in a bubble and lets the delayed open run. */
    public NorvezaService open(String url) {
        NorvezaService s = send(link(url), 0);
        // Advances the main looper by 600 ms; work delayed longer than that stays queued.
        idle(600);
        return s;
    }

    public NorvezaService service() {
        // Throws until the first send has created the controller.
        return service.get();
    }

    public ViewController controller() {
        return service.get().controller;
    }

    /** Lets time pass on the main thread: delayed tasks, springs and layout run. */
    public static void idle(long ms) {
        // Runs every main-looper task that falls due within ms of the paused clock, including ones
        // posted while idling.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The overlay windows added through the WindowManager. */
    public List<View> windows() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }
}
