/*
 * Drives the tracker add and edit screen under Robolectric and checks the outcome in three places:
 * the local model, the cloud records read back through FrontendGpsTracker, and the screen itself.
 * Helpers inherited from AppTest open screens, type text, pick APNs and wait. This class adds a
 * content provider that serves one picture file, a picture-and-colour picker, a check of the Next
 * menu item and a listing of the cloud's trackers. The tests cover adding, editing, leaving a
 * screen while the cloud is still answering, a duplicate IMEI and the field rules for Next.
 */
package com.zentaro.gpstracker.common.userinterface;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.zentaro.gpstracker.common.ApplicationEx;
import com.zentaro.gpstracker.common.R;
import com.zentaro.gpstracker.common.model.GPSTracker;
import com.zentaro.gpstracker.common.model.Model;
import com.zentaro.megracloud.jni.FrontendGpsTracker;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddActivityTest extends AppTest {
    /**
     * View ids of the name, phone and IMEI fields. nextNeedsNamePhoneImeiAndApn indexes them
     * through its field array.
     */
    private static final int NAME = R.id.textGPSTAddName, PHONE = R.id.textGPSTAddTelNr, IMEI = R.id.textGPSTAddImeiNr;

    /** The gallery: every Uri is the picture at path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because the provider instance is created by Robolectric, not the test, and must
         * read the path that pickPictureAndColour sets before each pick.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the Uri and every query argument and returns a one-row cursor whose DATA column
         * holds path. Any Uri the screen resolves therefore leads to the same file.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {path});
            return c;
        }
        @Override public String getType(Uri u) { return "image/png"; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /**
     * Idles the main looper first, so queued work, such as updates after typing or picking, has
     * run before the enabled state of the menu item is read.
     */
    private static boolean next(AddActivity add) {
        shadowOf(Looper.getMainLooper()).idle();
        return add._uiToolbar.getMenu().findItem(R.id.mnuNext).isEnabled();
    }

    /** Picks a picture of one colour from the gallery, then touches a colour button. */
    private static void pickPictureAndColour(AddActivity add, int pixels, int colourButton) throws Exception {
        // A 40 by 40 picture filled with a single colour gives a known pixel value, which the edit
        // test later reads back from the details header.
        File png = File.createTempFile("pic", ".png");
        png.deleteOnExit();
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(pixels);
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = png.getPath();
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        click(add, R.id.imgGPSTAdd);
        Intent pick = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns the Uri as the picker's RESULT_OK answer to the intent just started, so the
        // screen loads the picture through Gallery.
        result(add, pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
        // The colour is chosen by a bare ACTION_DOWN at 0,0; no matching ACTION_UP is sent.
        add.findViewById(colourButton).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /** name|imei|phone|APN of the user's trackers in the cloud. */
    private static String cloudDevices() {
        ArrayList<String> all = new ArrayList<>();
        // Keeps only the name, IMEI, phone and APN arguments of each reported device, in the order
        // the callback delivers them. String.join runs right after the call, so this relies on the
        // callback having run before CtrlDeviceGet returns.
        FrontendGpsTracker.CtrlDeviceGet(cloudLogin(), null, null, (h, n, i, p, f, la, lo, ad, ba, gp, gs, dc, dl, m, apn) -> all.add(n + "|" + i + "|" + p + "|" + apn));
        return String.join(",", all);
    }

    @Test
    public void addsATrackerWithApnPictureAndColourToTheCloud() throws Exception {
        loggedInUser();
        String imei = imei();
        AddActivity add = addScreen("Car", "+41791234567", imei);
        // Confirms the APN list has loaded before pickApn chooses from it.
        assertEquals("AT.A1", model().getApn().get(0).getIdentifier());
        pickApn(add, 3, 1);
        assertEquals("Switzerland - Swisscom", text(add, R.id.textGPSTAddAPN));

        pickPictureAndColour(add, Color.BLUE, R.id.imagebtn_2);

        assertTrue(next(add));
        pressNext(add);
        // Waiting on the colour as well as the count keeps the asserts from running on a tracker
        // whose colour is not yet set. 0x5484ED is the value imagebtn_2 is expected to yield.
        waitFor(() -> model().getGpstrackers().size() == 1 && model().getGpstrackers().get(0).getColor() == 0x5484ED);
        assertTrue(add.isFinishing());
        GPSTracker t = model().getGpstrackers().get(0);
        // The cloud record holds the APN identifier chosen in the picker, not the display text
        // shown in the field.
        assertEquals("Car|" + imei + "|+41791234567|CH.SWISSCOM", cloudDevices());
        String[] picture = new String[1];
        FrontendGpsTracker.CtrlSettingsGet(cloudLogin(), t.getId(), (c, o, colour, p) -> picture[0] = colour + "|" + p);
        assertTrue(t.getPicture().length() > 0);
        // The colour and picture in the cloud must equal the model's, and the picture must be
        // non-empty, so the picture really reached the cloud.
        assertEquals(0x5484ED + "|" + t.getPicture(), picture[0]);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editUpdatesNameAndPhoneKeepsImeiApnAndColourAndKeepsANewProfileWhenTheCloudAnswersLate() throws Exception {
        loggedInUser();
        // The tracker is created in the cloud first and given the same colour as in the add test,
        // so the edit can be checked to keep it.
        String imei = imei(), handle = cloudTracker("Van", imei);
        FrontendGpsTracker.CtrlSettingsSet(cloudLogin(), handle, 0, 0, 0x5484ED, "");
        MainActivity main = start(MainActivity.class);
        waitFor(() -> model().getGpstrackers().size() == 1 && model().getGpstrackers().get(0).getColor() == 0x5484ED);
        main.onContextItemSelected(contextItem(main.getString(R.string.ContextMenu_Edit), 0));
        AddActivity add = follow(main, AddActivity.class);
        // The APN field fills in asynchronously. "Auto - Automatic" is the text expected for
        // ALL.DEF, the identifier checked in the cloud below.
        waitFor(() -> text(add, R.id.textGPSTAddAPN).equals("Auto - Automatic"));
        assertEquals(imei, text(add, IMEI));
        // The IMEI of an existing tracker is expected to be read-only while editing.
        assertFalse(add.findViewById(IMEI).isEnabled());

        type(add, NAME, "Van 2");
        type(add, PHONE, "+41795550000");
        pressNext(add);
        waitFor(add::isFinishing);
        int[] colour = {-1};
        // Reads the colour back through the application's own client. The value -1 marks "no
        // answer yet", because the colours used here are non-negative.
        ApplicationEx.getApplication().getMcGpstracker().settingsGet(handle, new Handler(), (e, c, o, col, p) -> colour[0] = col);
        waitFor(() -> colour[0] >= 0);
        assertEquals(0x5484ED, colour[0]);
        assertEquals("Van 2|" + imei + "|+41795550000|ALL.DEF", cloudDevices());
        assertEquals("Van 2", model().getCurrentGPSTracker(handle).getName());

        // Details, then Profile: the colour and picture request is answered after the screen has closed.
        shadowOf((ListView) main.findViewById(R.id.ListViewGPST)).performItemClick(0);
        DetailActivity detail = follow(main, DetailActivity.class);
        // Item 4 of the details list opens the profile, which is another AddActivity.
        shadowOf((ListView) detail.findViewById(R.id.gpstDetailsList)).performItemClick(4);
        AddActivity profile = follow(detail, AddActivity.class);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pauses the details screen by hand, as leaving it for the profile would. It is resumed
        // only after the profile has finished.
        instrumentation.callActivityOnPause(detail);
        pickPictureAndColour(profile, Color.RED, R.id.imagebtn_7);
        pressNext(profile);
        // One task at a time, so that the screen is paused before the second answer is delivered.
        for (long end = System.currentTimeMillis() + 10000; !profile.isFinishing() && System.currentTimeMillis() < end; )
            shadowOf(Looper.getMainLooper()).runOneTask();
        // The loop above ran single tasks for at most 10 seconds; this fails if the profile did
        // not finish within that time.
        assertTrue(profile.isFinishing());
        instrumentation.callActivityOnPause(profile);
        instrumentation.callActivityOnResume(detail);
        String[] cloud = new String[1];
        ApplicationEx.getApplication().getMcGpstracker().settingsGet(handle, new Handler(), (e, c, o, col, p) -> cloud[0] = col + "|" + p);
        waitFor(() -> cloud[0] != null);
        GPSTracker t = model().getCurrentGPSTracker(handle);
        // The colour from imagebtn_7 must reach the cloud and the model, even though its answer
        // arrived after the profile had closed.
        assertEquals(0xFBD75B + "|" + t.getPicture(), cloud[0]);
        assertEquals(0xFBD75B, t.getColor());
        Bitmap header = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.imageGPSTDetails)).getDrawable()).getBitmap();
        // The header shows the picked picture itself, so its centre pixel is the solid red the
        // picture was filled with.
        assertEquals(Color.RED, header.getPixel(header.getWidth() / 2, header.getHeight() / 2));
        // Decodes the model the app saved to gpstrackers.dat, so the late colour must also be in
        // storage, not only in memory.
        try (ObjectInputStream in = new ObjectInputStream(detail.openFileInput("gpstrackers.dat"))) {
            assertEquals(0xFBD75B, new Model(in).getCurrentGPSTracker(handle).getColor());
        }
    }

    @Test
    public void anAddAndAnEditWhileTheScreenIsLeftStillLoadTheApnsAndKeepTheTracker() {
        loggedInUser();
        // Left as soon as it opens, before the window is shown: setup() would deliver the APNs first.
        ActivityController<AddActivity> c = Robolectric.buildActivity(AddActivity.class).create().start().postCreate(null).resume().pause();
        // The screen is resumed only after the model holds the 10 APNs the cloud is expected to
        // return.
        waitFor(() -> model().getApn().size() == 10);
        AddActivity add = c.resume().visible().get();
        type(add, NAME, "Bike");
        type(add, PHONE, "+4179");
        type(add, IMEI, imei());
        pickApn(add, 1, 0);
        // Each save is started and the screen left before the cloud answers. The model must still
        // get the new name afterwards.
        leaveWhileTheCloudAnswers(add, () -> pressNext(add), add::isFinishing);
        assertEquals("Bike", model().getGpstrackers().get(0).getName());

        // Passing the tracker id as EXTRA_GPSTID opens the same screen for editing that tracker
        // instead of adding one.
        AddActivity edit = start(AddActivity.class, new Intent().putExtra(AddActivity.EXTRA_GPSTID, model().getGpstrackers().get(0).getId()));
        type(edit, NAME, "Bike 2");
        leaveWhileTheCloudAnswers(edit, () -> pressNext(edit), edit::isFinishing);
        assertEquals("Bike 2", model().getGpstrackers().get(0).getName());
    }

    @Test
    public void anImeiAlreadyRegisteredIsReported() {
        loggedInUser();
        String imei = imei();
        cloudTracker("Taken", imei);
        // Clearing the local list leaves the IMEI registered only in the cloud, so the duplicate
        // error must come from the cloud's answer.
        model().getGpstrackers().clear();
        AddActivity add = addScreen("Mine", "+4179", imei);
        pickApn(add, 1, 0);
        pressNext(add);
        // The dialog must contain the Error_McMas013 text, the screen must stay open and no
        // tracker may be added locally.
        waitFor(() -> dialogMessage().contains(add.getString(R.string.Error_McMas013)));
        assertFalse(add.isFinishing());
        assertTrue(model().getGpstrackers().isEmpty());
    }

    @Test
    public void nextNeedsNamePhoneImeiAndApn() {
        loggedInUser();
        AddActivity add = addScreen("Car", "+49", imei());
        // Name, phone and IMEI alone do not enable Next; an APN must be picked as well.
        assertFalse(next(add));
        pickApn(add, 1, 0);
        assertTrue(next(add));
        // Each bad value replaces one field while the others stay valid, so a failure points at
        // one rule. The good value is typed back and Next must be enabled again before the next
        // case.
        int[] field = {NAME, PHONE, PHONE, PHONE, PHONE, IMEI};
        // The bad values are a blank name; a phone number that is too short, lacks the leading
        // plus, has a zero after the plus or contains a letter; and a 14-digit IMEI.
        String[] bad = {"  ", "+4", "4917", "+0491", "+49a1", "35000000000000"};
        for (int i = 0; i < bad.length; i++) {
            String good = text(add, field[i]);
            type(add, field[i], bad[i]);
            assertFalse(bad[i], next(add));
            type(add, field[i], good);
            assertTrue(next(add));
        }
    }
}
