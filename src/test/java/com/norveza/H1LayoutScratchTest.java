package com.norveza;

import android.content.Context;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// TEMPORARY scratch check by H1 (deleted after use): every layout and menu inflates.
@RunWith(RobolectricTestRunner.class)
public class H1LayoutScratchTest {
    @Test
    public void everyLayoutInflates() throws Exception {
        Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inf = LayoutInflater.from(ctx);
        StringBuilder bad = new StringBuilder();
        for (Field f : R.layout.class.getFields()) {
            if (f.getName().startsWith("abc_") || f.getName().startsWith("design_") || f.getName().startsWith("notification_")
                || f.getName().startsWith("select_dialog") || f.getName().startsWith("support_simple")) continue;
            try {
                System.err.println("L " + f.getName()); inf.inflate(f.getInt(null), new FrameLayout(ctx), true);
                System.out.println("OK " + f.getName());
            } catch (Throwable t) {
                bad.append(f.getName()).append(": ").append(t).append(" / ").append(t.getCause()).append('\n');
            }
        }
        System.err.println("MENUS");
        for (Field f : R.menu.class.getFields()) {
            try {
                new SupportMenuInflater(ctx).inflate(f.getInt(null), new MenuBuilder(ctx));
                System.out.println("OK menu " + f.getName());
            } catch (Throwable t) {
                bad.append("menu ").append(f.getName()).append(": ").append(t).append('\n');
            }
        }
        for (Class<? extends android.app.Activity> c : new Class[] {MainActivity.class, TutorialActivity.class, InviteFriendsActivity.class, MakeDefaultBrowserActivity.class, RequestPermissionsActivity.class}) {
            try {
                System.err.println("START " + c.getSimpleName()); android.content.Intent i = new android.content.Intent(android.content.Intent.ACTION_MAIN);
                android.app.Activity a = org.robolectric.Robolectric.buildActivity(c, i).setup().get();
                System.out.println("OK activity " + c.getSimpleName());
            } catch (Throwable t) {
                java.io.StringWriter w = new java.io.StringWriter(); t.printStackTrace(new java.io.PrintWriter(w));
                bad.append(c.getSimpleName()).append(": ").append(w.toString(), 0, Math.min(3000, w.toString().length())).append('\n');
            }
        }
        System.out.println("bitmap " + android.graphics.BitmapFactory.decodeResource(ctx.getResources(), R.drawable.app_icon));
        System.out.println("BAD:\n" + bad);
    }
}
