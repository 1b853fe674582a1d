/*
 * Checks the slide menu that every BaseActivity shares. Logged-in screens show the user, device
 * and logout items, and logged-out screens show the start, login and register items. Taps are made
 * through the drawer's navigation menu. The intents each tap started are then read back one at a
 * time from Robolectric's record. Logout is followed through its confirmation dialog to an emptied
 * model and a fresh start screen.
 */
package com.zentaro.gpstracker.common.userinterface;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.view.Menu;

import com.zentaro.gpstracker.common.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BaseActivityTest extends AppTest {

    /** Taps a slide menu item in the open drawer, then the drawer slides shut (unanimated). */
    private static void select(BaseActivity a, int id) {
        // The drawer is opened first so the tap happens as from an open menu, and closed without
        // animation so no pending slide is left for the looper.
        a._uiDrawer.openDrawer(GravityCompat.START, false);
        a._uiNavigationMenu.performIdentifierAction(id, 0);
        a._uiDrawer.closeDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Screens are identified by class name; an intent with no component, such as the website link,
     * is identified by its data string instead.
     */
    private static String next(BaseActivity a) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        return intent.getComponent() == null ? intent.getDataString() : intent.getComponent().getClassName();
    }

    /**
     * Each group of items must be visible exactly when the state matches: the first group only
     * when logged in, the second only when logged out.
     */
    private static void assertMenu(BaseActivity a, boolean loggedIn) {
        Menu menu = a._uiNavigationMenu;
        for (int id : new int[]{R.id.nav_username, R.id.nav_main_devices, R.id.nav_new_device, R.id.nav_logout})
            assertEquals(loggedIn, menu.findItem(id).isVisible());
        for (int id : new int[]{R.id.nav_start, R.id.nav_login, R.id.nav_register})
            assertEquals(!loggedIn, menu.findItem(id).isVisible());
    }

    @Test
    public void slideMenuNavigatesAndLogoutClearsTheModelAndGoesBackToStart() {
        String user = loggedInUser();
        cloudTracker("Car", "350000000000001");
        MainActivity main = start(MainActivity.class);
        waitFor(() -> model().getGpstrackers().size() == 1);
        assertMenu(main, true);
        assertTrue(main._uiNavigationMenu.findItem(R.id.nav_username).getTitle().toString().contains(user));

        // Choosing a new device records two started screens, AddActivity and StartActivity, so
        // both are taken off the record.
        select(main, R.id.nav_new_device);
        assertEquals(AddActivity.class.getName(), next(main));
        assertEquals(StartActivity.class.getName(), next(main));

        select(main, R.id.nav_logout);
        confirmDialog();
        assertNull(model().getUsername());
        assertNull(model().getPassword());
        assertTrue(model().getGpstrackers().isEmpty());
        // Logging out finishes the list screen and starts StartActivity, whose menu must show the
        // logged-out items.
        assertTrue(main.isFinishing());
        assertMenu(follow(main, StartActivity.class), false);
    }

    @Test
    public void loggedOutItemsStartTheirScreensOverTheStartScreen() {
        StartActivity start = start(StartActivity.class);
        select(start, R.id.nav_register);
        assertEquals(RegisterActivity.class.getName(), next(start));
        assertEquals(StartActivity.class.getName(), next(start));
        select(start, R.id.nav_website);
        assertEquals("http://www.example.com", next(start));
        assertEquals(StartActivity.class.getName(), next(start));
        select(start, R.id.nav_start);
        assertEquals(StartActivity.class.getName(), next(start));
        // The start item records StartActivity once, and nothing further is left on the record.
        assertNull(shadowOf(start).getNextStartedActivity());
    }
}
