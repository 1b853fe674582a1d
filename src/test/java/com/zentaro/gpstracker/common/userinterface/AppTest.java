package com.zentaro.gpstracker.common.userinterface;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.zentaro.gpstracker.common.ApplicationEx;
import com.zentaro.gpstracker.common.R;
import com.zentaro.gpstracker.common.model.Model;
import com.zentaro.megracloud.jni.Cloud;
import com.zentaro.megracloud.jni.FrontendGpsTracker;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's screen tests: starts screens as Android does, runs the main looper while the
 * accessors' completions come in, and sets up users and trackers in the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String PASSWORD = "Secret-12";
    private static int _count;

    /** A name no other test has used: the cloud stand-in keeps its accounts across tests. */
    protected static String unique(String prefix) {
        return prefix + ++_count + "x" + System.nanoTime() % 100000;
    }

    protected static Model model() {
        return ApplicationEx.getApplication().getModel();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met");
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent());
    }

    /** Starts the screen that the activity started last, with the intent it was given. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        if (!screen.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("started " + intent.getComponent().getClassName());
        return start(screen, intent);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the positive button of the dialog shown last. */
    protected static void confirmDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into a screen's text field, which fires its TextWatchers. */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Registers an account (password PASSWORD) in the cloud stand-in only. */
    protected static String cloudUser() {
        String user = unique("user");
        Cloud.register(Cloud.init(true), "brand", user, PASSWORD, user + "@example.com", "en", false);
        return user;
    }

    /** Registers an account in the cloud stand-in and stores it in the model, as a login does. */
    protected static String loggedInUser() {
        String user = cloudUser();
        model().setUsername(user);
        model().setPassword(PASSWORD);
        return user;
    }

    /** A tracker of the logged-in user in the cloud, with one position reported by its device. */
    protected static String cloudTracker(String name, String imei) {
        long ctx = cloudLogin();
        String[] handle = new String[1];
        FrontendGpsTracker.CtrlDeviceCreate(ctx, name, imei, "+41790000000", "CCX.300", "ALL.DEF", h -> handle[0] = h);
        FrontendGpsTracker.DeviceReport(imei, 1, 47376887, 8541694, "Zurich", 1700000000L, 4, 3, 2);
        Cloud.destroy(ctx);
        return handle[0];
    }

    /** Logs in a user with one reporting tracker, lets the list sync it and opens its details. */
    protected static DetailActivity trackerDetails(String imei) {
        loggedInUser();
        String handle = cloudTracker("Car", imei);
        MainActivity list = start(MainActivity.class);
        waitFor(() -> model().getCurrentGPSTracker(handle) != null && model().getCurrentGPSTracker(handle).getDateRangeTo() > 0);
        shadowOf((ListView) list.findViewById(R.id.ListViewGPST)).performItemClick(0);
        return follow(list, DetailActivity.class);
    }

    /** A context menu item with this title, chosen on the list row at this position. */
    protected static MenuItem contextItem(String title, int position) {
        RoboMenuItem item = new RoboMenuItem() {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
        item.setTitle(title);
        return item;
    }

    /** A context of the cloud stand-in, logged in as the model's user. */
    protected static long cloudLogin() {
        long ctx = Cloud.init(true);
        Cloud.login(ctx, model().getUsername(), PASSWORD);
        return ctx;
    }
    /** A 15-character IMEI no other test has used. */
    protected static String imei() {
        return (unique("35") + "000000000000000").substring(0, 15);
    }

    /** Picks an APN in AddActivity through the country and operator lists (rows as listed). */
    protected static void pickApn(AddActivity add, int country, int operator) {
        click(add, R.id.textGPSTAddAPN);
        ApnCountryListActivity countries = follow(add, ApnCountryListActivity.class);
        shadowOf((ListView) countries.findViewById(R.id.ListViewApns)).performItemClick(country);
        ApnOperatorListActivity operators = follow(countries, ApnOperatorListActivity.class);
        shadowOf((ListView) operators.findViewById(R.id.ListViewApns)).performItemClick(operator);
        handBack(operators, countries);
        handBack(countries, add);
    }

    /** Delivers a finished screen's result to the screen that started it. */
    private static void handBack(Activity from, Activity to) {
        result(to, from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The result of a started screen comes back: the caller, paused meanwhile, gets it and resumes. */
    protected static void result(Activity to, Intent request, int code, Intent data) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(to);
        shadowOf(to).receiveResult(request, code, data);
        instrumentation.callActivityOnResume(to);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the latest alert dialog, "" when none was shown. */
    protected static String dialogMessage() {
        return ShadowAlertDialog.getLatestAlertDialog() == null ? "" : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** AddActivity for a new tracker, its APNs loaded and these values typed in. */
    protected static AddActivity addScreen(String name, String phone, String imei) {
        AddActivity add = start(AddActivity.class);
        waitFor(() -> model().getApn().size() == 10);
        type(add, R.id.textGPSTAddName, name);
        type(add, R.id.textGPSTAddTelNr, phone);
        type(add, R.id.textGPSTAddImeiNr, imei);
        return add;
    }

    /** The user takes this step and leaves the screen before the cloud answers; once it has, the user comes back. */
    protected static void leaveWhileTheCloudAnswers(Activity screen, Runnable step, BooleanSupplier answered) {
        step.run();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(screen);
        waitFor(answered);
        if (!screen.isFinishing()) instrumentation.callActivityOnResume(screen);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses AddActivity's Next as the toolbar does: nothing happens while it is disabled. */
    protected static void pressNext(AddActivity add) {
        add._uiToolbar.getMenu().performIdentifierAction(R.id.mnuNext, 0);
    }
}
