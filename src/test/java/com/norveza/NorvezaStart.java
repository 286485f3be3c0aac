/*
 * Runs the app in one Robolectric pass and prints the screen as text. It launches MainActivity in
 * its post-first-run state, lists the bottom tabs and marks the selected one, and prints every row
 * of the list inside the selected page. It then opens the URL from the url system property in a
 * bubble and prints the service, the overlay window count and the URL each bubble head loaded.
 * find and text walk view trees depth first, one to reach the list and one to flatten a row into
 * its visible texts.
 */
package com.norveza;

import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: runs the app in Robolectric as Android does and prints what the screen shows.
 * Not a test (it asserts nothing and the normal test run leaves it out); run it with
 * {@code mvn -B -q test -Dtest=NorvezaStart -Durl=https://example.org/}.
 */
@RunWith(RobolectricTestRunner.class)
public class NorvezaStart {

    @Test
    public void start() {
        BubbleTestSupport bubbles = new BubbleTestSupport();
        // pastFirstRun must come before launch, so the activity starts in the state it has after
        // the first run.
        AppTestSupport.pastFirstRun(bubbles.app);
        MainActivity main = AppTestSupport.launch(bubbles.app);
        // A second of main-looper time lets posted work, such as the pager adding its pages, run
        // before anything is read.
        BubbleTestSupport.idle(1000);
        System.out.println("== MainActivity");
        System.out.println("toolbar: " + (main.findViewById(R.id.toolbar).isShown() ? "shown" : "hidden")
                + ", title " + main.getString(R.string.app_name));
        // Tabs come from the menu in order; the index that equals the pager's current item gets
        // the selected mark.
        BottomNavigationView nav = main.bottomNav;
        for (int i = 0; i < nav.getMenu().size(); i++) {
            System.out.println("tab: " + nav.getMenu().getItem(i).getTitle()
                    + (main.viewPager.getCurrentItem() == i ? "  [selected]" : ""));
        }
        // FragmentPagerAdapter tags each page it adds with the pager's id and the position.
        Fragment page = main.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.view_pager + ":" + main.viewPager.getCurrentItem());
        // The row section is skipped when the page is not added yet, when its view is not created
        // yet, or when the view holds no list.
        AbsListView list = page == null || page.getView() == null ? null : find(page.getView());
        if (list != null) {
            Adapter rows = list.getAdapter();
            for (int i = 0; i < rows.getCount(); i++) {
                // Each row is built fresh from the adapter with no recycled view, so every row
                // prints even if the list has not laid it out.
                View row = rows.getView(i, null, list);
                String shown = text(row);
                // A row with no visible text prints its class name instead, for example
                // "(ImageView, no text)".
                System.out.println("row " + i + ": " + (shown.isEmpty() ? "(" + row.getClass().getSimpleName() + ", no text)" : shown));
            }
        }

        // Without -Durl the default page is opened.
        String url = System.getProperty("url", "https://example.org/");
        System.out.println("== link sent to OpenLinkActivity: " + url);
        NorvezaService service = bubbles.open(url);
        System.out.println("service: " + service.getClass().getSimpleName() + " running, "
                + bubbles.windows().size() + " overlay windows");
        // The current head is marked by identity rather than by URL, so two heads on the same page
        // are still told apart.
        for (LinkHead head : service.controller.getLinkHeadsView().getHeads()) {
            System.out.println("bubble head: loaded " + shadowOf(head.getNorvezaView()).getLastLoadedUrl()
                    + (head == service.controller.getCurrentHead() ? "  [current]" : ""));
        }
    }

    /**
     * The first match wins in depth-first order, so a list inside the first child is found before
     * a list in a later sibling.
     */
    private static AbsListView find(View view) {
        if (view instanceof AbsListView) return (AbsListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AbsListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            // Hidden or empty TextViews give nothing, and each shown text ends with " | ", so a
            // row showing "A" and "B" prints "A | B | ".
            return view.getVisibility() == View.VISIBLE && t.length() > 0 ? t + " | " : "";
        }
        // A view that is neither a TextView nor a group adds an empty string; a group joins its
        // children's texts in child order.
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
