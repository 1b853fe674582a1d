/*
 * Robolectric tests of the tracker list screen. The first test seeds trackers in the cloud and in
 * the local model, starts the screen, and polls with waitFor until the asynchronous sync has
 * filled the rows. It then checks the names, settings and status read from the cloud, and the
 * context menu's edit and delete. The other two tests cover a refused sync and a recycled row.
 */
package com.zentaro.gpstracker.common.userinterface;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zentaro.gpstracker.common.ApplicationEx;
import com.zentaro.gpstracker.common.ImageTools;
import com.zentaro.gpstracker.common.R;
import com.zentaro.gpstracker.common.userinterface.adapters.ListArrayAdapter;
import com.zentaro.gpstracker.common.model.GPSTracker;
import com.zentaro.megracloud.jni.FrontendGpsTracker;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    /**
     * Adds a tracker straight to the local model without the cloud, so a test can decide what the
     * screen finds already stored.
     */
    private static GPSTracker stored(String id, String name) {
        GPSTracker t = new GPSTracker();
        t.setId(id);
        t.setName(name);
        model().getGpstrackers().add(t);
        return t;
    }

    private static GPSTracker row(ListView list, int position) {
        return (GPSTracker) list.getItemAtPosition(position);
    }

    @Test
    public void listFollowsTheCloudAndItsContextMenuEditsAndDeletes() {
        loggedInUser();
        // Bravo is created before alpha, yet the list is expected as alpha then Bravo.
        String bravo = cloudTracker("Bravo", imei()), alpha = cloudTracker("alpha", imei());
        long ctx = cloudLogin();
        // Writes settings straight through the cloud interface; 3, 0x5484ED and "pic" must later
        // show up as call mode, colour and picture on alpha's row.
        FrontendGpsTracker.CtrlSettingsSet(ctx, alpha, 3, 2, 0x5484ED, "pic");
        stored(bravo, "Bravo");
        // This tracker is stored only locally; the sync leaves two rows, so it is dropped.
        stored("GPST.gone", "Gone");

        MainActivity main = start(MainActivity.class);
        ListView list = main.findViewById(R.id.ListViewGPST);
        // Waits for a positive date-range end on both rows as well as for the count, so the checks
        // below see the synced ranges and status.
        waitFor(() -> list.getCount() == 2 && row(list, 0).getDateRangeTo() > 0 && row(list, 1).getDateRangeTo() > 0);
        GPSTracker a = row(list, 0), b = row(list, 1);
        assertEquals("alpha", a.getName());
        assertEquals("Bravo", b.getName());
        assertEquals(3, a.getCallMode());
        assertEquals(0x5484ED, a.getColor());
        assertEquals("pic", a.getPicture());
        // The range start is in seconds and the status time in milliseconds: 1700000000 s × 1000 =
        // 1700000000000 ms.
        assertEquals(1700000000L, a.getDateRangeFrom());
        assertEquals("Zurich", a.getStatus().getAddress());
        assertEquals(1700000000000L, a.getStatus().getDatetime().getTime());
        assertEquals(4, b.getStatus().getBatteryLevel());
        assertEquals(47376887, b.getStatus().getLat());

        // Position 1 is Bravo, so Edit must start AddActivity carrying Bravo's cloud id in
        // "gpstID".
        assertTrue(main.onContextItemSelected(contextItem(main.getString(R.string.ContextMenu_Edit), 1)));
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(AddActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(bravo, edit.getStringExtra("gpstID"));

        assertTrue(main.onContextItemSelected(contextItem(main.getString(R.string.ContextMenu_Delete), 0)));
        waitFor(() -> list.getCount() == 1);
        assertEquals("Bravo", row(list, 0).getName());
        ArrayList<String> left = new ArrayList<>();
        // Collects the first callback value of each device the cloud still holds; only Bravo's id
        // remains, so the delete reached the cloud and not just the list.
        FrontendGpsTracker.CtrlDeviceGet(ctx, null, null, (h, n, i, p, f, la, lo, ad, ba, gp, gs, dc, dl, m, apn) -> left.add(h));
        assertEquals(bravo, String.join(",", left));
    }

    @Test
    public void aRefusedSyncIsReportedAndLeavesTheList() {
        loggedInUser();
        stored("GPST.kept", "Kept");
        // A wrong stored password makes the login fail; the dialog carries the McMas002 error and
        // the stored tracker is kept.
        model().setPassword("wrong");
        MainActivity main = start(MainActivity.class);
        waitFor(() -> dialogMessage().contains(main.getString(R.string.Error_McMas002)));
        assertEquals("Kept", model().getGpstrackers().get(0).getName());
    }

    @Test
    public void aRecycledRowShowsNoPictureForATrackerWithoutOne() {
        GPSTracker with = new GPSTracker(), without = new GPSTracker();
        with.setPicture(ImageTools.bitMapToString(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        ListView parent = new ListView(ApplicationEx.getApplication());
        ListArrayAdapter adapter = new ListArrayAdapter(ApplicationEx.getApplication(), List.of(with, without));
        View row = adapter.getView(0, null, parent);
        assertNotNull(((ImageView) row.findViewById(R.id.imageItemIcon)).getDrawable());
        // Passing the first row back as the recycled view checks that the adapter clears the icon
        // it set for the tracker that has a picture.
        row = adapter.getView(1, row, parent);
        assertNull(((ImageView) row.findViewById(R.id.imageItemIcon)).getDrawable());
    }
}
