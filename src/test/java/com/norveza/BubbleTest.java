/*
 * Tests the collapsed and expanded bubble under Robolectric through BubbleTestSupport: links sent
 * to NorvezaService become heads, and touch gestures on the FlingView, key events, broadcasts and
 * call state move, expand, collapse, switch or close them. Assertions read positions from
 * AppSettings and layout params, tab state from the ViewController, and whether the service
 * stopped itself from its shadow.
 */
package com.norveza;

import static com.norveza.BubbleTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norveza.analytics.AppSettings;
import com.norveza.data.DatabaseHandler;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BubbleTest {
    // Local addresses: the page saver really fetches, and nothing listens on port 1.
    private static final String A = "http://127.0.0.1:1/a", B = "http://127.0.0.1:1/b";

    private final BubbleTestSupport bubble = new BubbleTestSupport();

    /**
     * Runs before every test so no handler, client or run flag from an earlier test carries over.
     */
    @Before
    public void freshProcess() throws Exception {
        AppTestSupport.freshProcess();
    }

    private static String loaded(LinkHead head) {
        return shadowOf(head.getNorvezaView()).getLastLoadedUrl();
    }

    private static int margin(LinkHead head) {
        // A head's left margin is where the tests read its horizontal place on screen.
        return ((FrameLayout.LayoutParams) head.getLayoutParams()).leftMargin;
    }

    /** A finger going down at (x0,y0), moving to (x1,y1) over ms, resting restMs, then lifting. */
    private static void gesture(View v, float x0, float y0, float x1, float y1, long ms, long restMs) {
        // Slow moves let springs, layout and delayed tasks run between the events; a quick throw does not.
        long down = SystemClock.uptimeMillis(), t = down;
        v.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // The first 10 events cover the move, each ms/10 apart; then one event every 20 ms holds
        // the end point for restMs. With ms 500 and restMs 200 that is 20 moves, 50 ms apart then
        // 20 ms apart, each after an idle; with ms 60 each step is 6 ms, under 20, so nothing runs
        // between events.
        for (int i = 1; i <= 10 + restMs / 20; i++) {
            long step = i <= 10 ? ms / 10 : 20;
            if (step >= 20) idle(step);
            t += step;
            float f = Math.min(i, 10) / 10f;
            v.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * f, y0 + (y1 - y0) * f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_UP, x1, y1, 0));
        // Lets the release settle before the caller checks.
        idle(1000);
    }

    private static void tap(View v, float x, float y) {
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A 50 ms press without movement, read as a tap.
        v.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
    }

    private void tapBubble() {
        tap(bubble.controller().getFlingView(), 5, 5);
    }

    private boolean expanded() {
        return bubble.controller().getContentView().getVisibility() == View.VISIBLE;
    }

    @Test
    public void linkOpensInAForegroundBubbleInWebOrReaderMode() {
        // bubbleTop 300 sets Y to 300 less a quarter of close_bubble_size: with a size of 120, 300
        // - 30 = 270.
        Intent web = bubble.link(A).putExtra("norveza", true).putExtra("webMode", true).putExtra("bubbleTop", 300);
        NorvezaService service = bubble.send(web, 0);
        idle(600);
        // The service runs in the foreground and its heads view is one of the windows added.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        ViewController c = bubble.controller();
        assertTrue(bubble.windows().contains(c.getLinkHeadsView()));
        assertEquals(A, loaded(c.getCurrentHead()));
        int size = service.getResources().getDimensionPixelSize(R.dimen.close_bubble_size);
        assertEquals((int) (300 - 0.25 * size), AppSettings.getBubbleY());

        bubble.open(B); // the default mode detects articles
        assertEquals(2, c.getLinkHeadsView().getHeadCount());
        assertEquals("norveza://reader?url=" + Uri.encode(B), loaded(c.getCurrentHead()));

        // With load in current tab on, a new link replaces the current tab's page and the count
        // stays 2.
        AppSettings.setLoadInCurrentTab(true);
        bubble.send(bubble.link(A + "?here").putExtra("webMode", true), 0);
        idle(600);
        assertEquals(2, c.getLinkHeadsView().getHeadCount());
        assertEquals(A + "?here", loaded(c.getCurrentHead()));
    }

    @Test
    public void withoutOverlayPermissionTheTutorialOpensInstead() {
        // Without the overlay permission the tutorial opens and the service stops itself.
        ShadowSettings.setCanDrawOverlays(false);
        NorvezaService service = bubble.send(bubble.link(A), 0);
        assertEquals(TutorialActivity.class.getName(),
                shadowOf(bubble.app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(service).isStoppedBySelf());
        service.onStartCommand(null, 0, 2); // a start with no link only stops it again
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void doubleTapSavesTheLinkInsteadOfOpeningIt() {
        NorvezaService service = bubble.send(bubble.link(A), 0);
        // A second send of the same link 100 ms later is taken as a double tap.
        idle(100);
        bubble.send(bubble.link(A), 0);
        idle(600);
        assertTrue(DatabaseHandler.getInstance(service).isSaved(A));
        assertFalse(ShadowToast.showedToast(service.getString(R.string.link_open_failed)));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void tapExpandsAndBackHomeCallOrTapCollapse() {
        shadowOf(bubble.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        bubble.open(A);
        ViewController c = bubble.controller();
        tapBubble();
        assertTrue(expanded());
        c.getContentView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(expanded());

        tapBubble();
        // The close-system-dialogs broadcast, sent when Home is pressed, collapses the panel once
        // idled.
        bubble.app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        idle(100);
        assertFalse(expanded());

        tapBubble();
        TelephonyManager phone = (TelephonyManager) bubble.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(expanded());

        tapBubble();
        LinkHead head = c.getCurrentHead();
        // A tap on the current head in the expanded strip collapses the panel back to a bubble.
        tap(c.getFlingView(), head.getLeft() + head.getWidth() / 2, head.getTop() + head.getHeight() / 2);
        assertFalse(expanded());
        assertTrue(AppSettings.isBubbleMode());
    }

    @Test
    public void backClosesTheTabWhenSetTo() {
        // back_action 1 makes Back close the current tab: the count goes from 2 to 1 and the panel
        // stays open.
        bubble.app.getSharedPreferences("NorvezaPrefsFile", Context.MODE_PRIVATE).edit().putInt("back_action", 1).apply();
        bubble.open(A);
        bubble.open(B);
        tapBubble();
        bubble.controller().getContentView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(500);
        assertEquals(1, bubble.controller().getLinkHeadsView().getHeadCount());
        assertTrue(expanded());
    }

    @Test
    public void dragAndFlingSnapToAnEdgeAndThePositionIsKept() {
        bubble.open(A);
        ViewController c = bubble.controller();
        FlingView fling = c.getFlingView();
        LinkHead head = c.getCurrentHead();
        int w = c.getScreenWidth();
        int y = AppSettings.getBubbleY();
        gesture(fling, 10, 10, 10 - w / 4, 110, 500, 200); // dragged, let go on the right half
        // The bubble snaps to the right edge with a quarter of its width off screen: for a screen
        // 1080 wide and a head 160 wide, x = 1080 - 120 = 960; the drop's 100 px downward move is
        // kept in Y, and the fling window follows.
        int right = (int) (w - 0.75 * head.getWidth());
        assertEquals(right, AppSettings.getBubbleX());
        assertEquals(y + 100, AppSettings.getBubbleY());
        assertEquals(right, ((WindowManager.LayoutParams) fling.getLayoutParams()).x);

        gesture(fling, 10, 10, 10 - w / 2, 10, 60, 0); // flung left
        // A quick throw left snaps to the left edge, again a quarter off screen: -0.25 * 160 =
        // -40.
        int left = (int) (0 - 0.25 * head.getWidth());
        assertEquals(left, AppSettings.getBubbleX());
        assertEquals(left, margin(head));

        // A head opened afterwards takes the stored edge.
        bubble.open(B);
        assertEquals(left, margin(c.getCurrentHead()));
    }

    @Test
    public void aTabDraggedOutOfTheStripBecomesTheBubble() {
        bubble.open(A);
        tapBubble();
        ViewController c = bubble.controller();
        LinkHead head = c.getCurrentHead();
        float x = head.getLeft() + head.getWidth() / 2f, y = head.getTop() + head.getHeight() / 2f;
        // The current head is dragged from its centre straight down a third of the screen height
        // and dropped there, out of the strip.
        gesture(c.getFlingView(), x, y, x, y + c.getScreenHeight() / 3f, 500, 200);
        assertFalse(expanded());
        tapBubble();
        assertTrue(expanded());
    }

    @Test
    public void droppingOnTheCloseTargetClosesTheBubble() {
        NorvezaService service = bubble.open(A);
        ViewController c = bubble.controller();
        LinkHead head = c.getCurrentHead();
        int size = c.getCloseBubble().getBubbleSize();
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) head.getLayoutParams();
        // the X's centre, as the head's top-left corner
        float x = c.getScreenWidth() / 2f - head.getWidth() / 2f - p.leftMargin;
        float y = c.getScreenHeight() - 1.5f * size - head.getHeight() / 2f - AppSettings.getStatusBarHeight() - p.topMargin;
        // held over the X, then thrown off it at once: the bubble stays
        View fling = c.getFlingView();
        long down = SystemClock.uptimeMillis(), t = down;
        fling.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Ten moves 60 ms apart, each after an idle, carry the head onto the X slowly.
        for (int i = 1; i <= 10; i++) {
            idle(60);
            fling.dispatchTouchEvent(MotionEvent.obtain(down, t += 60, MotionEvent.ACTION_MOVE, 10 + x * i / 10, 10 + y * i / 10, 0));
        }
        // Then a jump back to the start 10 ms later and a release there: the bubble is not closed.
        fling.dispatchTouchEvent(MotionEvent.obtain(down, t += 10, MotionEvent.ACTION_MOVE, 10, 10, 0));
        fling.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(1000);
        assertFalse(shadowOf(service).isStoppedBySelf());
        // A slow drag onto the X with a 200 ms rest before release closes it.
        gesture(c.getFlingView(), 10, 10, 10 + x, 10 + y, 600, 200);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void flingingTowardsTheCloseTargetClosesTheBubble() {
        NorvezaService service = bubble.open(A);
        FlingView fling = bubble.controller().getFlingView();
        gesture(fling, 10, 10, 10, 110, 500, 200); // dragged down and let go: back to its edge
        gesture(fling, 10, 10, -30, 50, 60, 0); // then thrown down and a little left: onto the X
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void menuClosesATabOrAllAndTheNotificationStopsTheService() throws Exception {
        NorvezaService service = bubble.open(A);
        bubble.open(B);
        tapBubble();
        ContentView content = bubble.controller().getContentView();
        // close_link in the options popup removes the current tab, and close_all stops the
        // service.
        content.findViewById(R.id.link_options).performClick();
        shadowOf(bubble.app).getLatestPopupWindow().getContentView().findViewById(R.id.close_link).performClick();
        idle(500);
        assertEquals(1, bubble.controller().getLinkHeadsView().getHeadCount());
        content.findViewById(R.id.link_options).performClick();
        shadowOf(bubble.app).getLatestPopupWindow().getContentView().findViewById(R.id.close_all).performClick();
        assertTrue(shadowOf(service).isStoppedBySelf());

        // A second support object starts a fresh service; sending its notification's content
        // intent stops it and takes it out of the foreground.
        BubbleTestSupport again = new BubbleTestSupport();
        NorvezaService second = again.open(A);
        shadowOf(second).getLastForegroundNotification().contentIntent.send();
        idle(100);
        assertTrue(shadowOf(second).isStoppedBySelf());
        assertTrue(shadowOf(second).isForegroundStopped());
    }

    @Test
    public void tappingAnotherHeadOrSwipingTheEdgeSwitchesTabs() {
        bubble.open(A);
        bubble.open(B);
        bubble.open(A + "?third");
        ViewController c = bubble.controller();
        List<LinkHead> heads = c.getLinkHeadsView().getHeads();
        LinkHead a = heads.get(0), b = heads.get(1);
        // After expanding, the last opened head is current.
        tapBubble();
        assertSame(heads.get(2), c.getCurrentHead());
        tap(c.getFlingView(), a.getLeft() + a.getWidth() / 2, a.getTop() + a.getHeight() / 2);
        assertSame(a, c.getCurrentHead());
        // one swipe in from an edge of the page (the page has the touch, as a WebView takes it)
        // moves one tab, however many move events it sends
        int w = c.getScreenWidth();
        // Each swipe lasts 100 ms over 10 moves 10 ms apart, with no idle between them; from the
        // right edge it moves one tab forward, from the left edge one tab back.
        gesture(a.getNorvezaView(), w - 2, 100, w - 200, 100, 100, 0);
        assertSame(b, c.getCurrentHead());
        gesture(b.getNorvezaView(), w - 2, 100, w - 200, 100, 100, 0);
        assertSame(heads.get(2), c.getCurrentHead());
        gesture(heads.get(2).getNorvezaView(), 2, 100, 200, 100, 100, 0);
        assertSame(b, c.getCurrentHead());
        assertTrue(expanded());
    }

    @Test
    public void restoreSnackbarReopensTheLinksOfAKilledSession() {
        // START_FLAG_REDELIVERY marks each link as redelivered after the process was killed; a bar
        // offering to restore the session is added.
        bubble.send(bubble.link(A), Service.START_FLAG_REDELIVERY);
        bubble.send(bubble.link(B), Service.START_FLAG_REDELIVERY);
        View bar = null;
        for (View window : bubble.windows()) {
            // The last window with an action button is taken as the bar.
            if (window.findViewById(R.id.action_btn) != null) bar = window;
        }
        assertEquals(bubble.app.getString(R.string.restore_session),
                ((TextView) bar.findViewById(R.id.message)).getText().toString());
        bar.findViewById(R.id.action_btn).performClick();
        // Restoring reopens both links as two heads in the order they were sent and removes the
        // bar.
        idle(1000);
        assertFalse(bubble.windows().contains(bar));
        assertEquals(2, bubble.controller().getLinkHeadsView().getHeadCount());
        assertEquals(A, bubble.controller().getLinkHeadsView().getHeads().get(0).getNorvezaView().getPageUrl());
    }

    private AlertDialog expandAndAwaitPrompt() {
        tapBubble();
        // A 2.5 s idle gives the prompt time to appear; null means no dialog, or one no longer
        // showing.
        idle(2500);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void ratingPromptAfterManyOpensLeadsToTheStore() {
        // Starts with 9 opens stored; the prompt shows after the next open and expand, with the
        // may_be_later label.
        bubble.app.getSharedPreferences("NorvezaPrefsFile", Context.MODE_PRIVATE).edit().putInt("total_links_opened", 9).apply();
        bubble.open(A);
        AlertDialog prompt = expandAndAwaitPrompt();
        assertEquals(bubble.app.getString(R.string.may_be_later),
                ((TextView) prompt.findViewById(R.id.no_thanks)).getText().toString());
        prompt.findViewById(R.id.rate).performClick();
        Intent market = shadowOf(bubble.app).getNextStartedActivity();
        assertEquals("market://details?id=" + bubble.app.getPackageName(), market.getDataString());
        // Rating sets the prompt level to -1, and the next test shows that level means no further
        // prompt.
        assertEquals(-1, AppSettings.getRatingPromptLevel());
        assertFalse(expanded());
    }

    @Test
    public void maybeLaterAsksAgainAfterMoreOpensAndNoThanksNever() {
        // With 21 opens stored, the first answer, labelled maybe later, sets level 1, after which
        // the next expand asks again with a no thanks label.
        bubble.app.getSharedPreferences("NorvezaPrefsFile", Context.MODE_PRIVATE).edit().putInt("total_links_opened", 21).apply();
        bubble.open(A);
        AlertDialog prompt = expandAndAwaitPrompt();
        prompt.findViewById(R.id.no_thanks).performClick(); // "maybe later" at level 1
        assertEquals(1, AppSettings.getRatingPromptLevel());
        bubble.controller().hide();
        prompt = expandAndAwaitPrompt();
        assertEquals(bubble.app.getString(R.string.no_thanks),
                ((TextView) prompt.findViewById(R.id.no_thanks)).getText().toString());
        // Dismissing that second prompt sets level -1, and a later hide and expand shows no
        // prompt.
        prompt.dismiss();
        idle(100);
        assertEquals(-1, AppSettings.getRatingPromptLevel());
        bubble.controller().hide();
        assertNull(expandAndAwaitPrompt());
    }

    @Test
    public void rotationRelaysOutHeadsPanelAndCloseTarget() {
        NorvezaService service = bubble.open(A);
        ViewController c = bubble.controller();
        int size = c.getCloseBubble().getBubbleSize();
        // +land switches to landscape qualifiers; onConfigurationChanged is called directly, as
        // the system would on rotation.
        RuntimeEnvironment.setQualifiers("+land");
        service.onConfigurationChanged(service.getResources().getConfiguration());
        idle(1000);
        int w = c.getScreenWidth();
        assertTrue(w > c.getScreenHeight());
        // The close target is centred: for w 1920 and size 200, x = 860. The panel fills from its
        // y down to the screen's bottom, and the bubble sits at the right edge, w less three
        // quarters of size, 1770.
        assertEquals((w - size) / 2, ((WindowManager.LayoutParams) c.getCloseBubble().getLayoutParams()).x);
        WindowManager.LayoutParams panel = (WindowManager.LayoutParams) c.getContentView().getLayoutParams();
        assertEquals(c.getScreenHeight() - panel.y, panel.height);
        assertEquals((int) (w - 0.75 * size), ((WindowManager.LayoutParams) c.getFlingView().getLayoutParams()).x);
    }
}
