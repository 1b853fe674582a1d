/*
 * Covers the geofence screens of one tracker. Each test seeds one fence in the cloud, opens the
 * list from the details and presses Add. A position is picked through the map screen started for a
 * result, and its result is handed back by pausing, delivering and resuming the add screen. The
 * tests check saves, edits and deletes against the cloud and the model. They also check that a
 * picked centre survives recreation, that a delete the cloud refuses keeps the fence, and that
 * positions display as degrees, minutes and seconds.
 */
package com.zentaro.gpstracker.common.userinterface;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.zentaro.gpstracker.common.R;
import com.zentaro.gpstracker.common.skmaps.SplashActivity;
import com.zentaro.megracloud.jni.FrontendGpsTracker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.UnaryOperator;

import mapview.MapView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GeofenceActivityTest extends AppTest {
    /**
     * The position the device reported in cloudTracker, in millionths of a degree, which the map
     * request must start from.
     */
    private static final int LAT = 47376887, LON = 8541694;
    private String _id;

    /**
     * Each fence is read back as "type name lat lon radius"; the sms flag is left out.
     */
    private List<String> cloud() {
        List<String> fences = new ArrayList<>();
        FrontendGpsTracker.CtrlGeoFenceGet(cloudLogin(), _id, (type, name, lat, lon, radius, sms) -> fences.add(type + " " + name + " " + lat + " " + lon + " " + radius));
        return fences;
    }

    private ActivityController<GeofenceListActivity> geofences() {
        DetailActivity detail = trackerDetails(unique("35"));
        _id = model().getGpstrackers().get(0).getId();
        // One fence, Zoo, of type 3 at 1, 2 with radius 50, is stored before the list opens, so
        // the list waits for exactly one row.
        FrontendGpsTracker.CtrlGeoFenceSet(cloudLogin(), _id, cb -> FrontendGpsTracker.CtrlGeoFenceSetOne(cb, 3, "Zoo", 1, 2, 50, true));
        shadowOf((ListView) detail.findViewById(R.id.gpstDetailsList)).performItemClick(3);
        ActivityController<GeofenceListActivity> list = Robolectric.buildActivity(GeofenceListActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
        waitFor(() -> list.get().<ListView>findViewById(R.id.ListViewGeofences).getCount() == 1);
        // Pressing Add here leaves GeofenceAddActivity as the next started screen for add to
        // build.
        list.get().onOptionsItemSelected(new RoboMenuItem(R.id.mnuAdd));
        return list;
    }

    private static ActivityController<GeofenceAddActivity> add(Activity list) {
        return Robolectric.buildActivity(GeofenceAddActivity.class, shadowOf(list).getNextStartedActivity()).setup();
    }

    /** Opens the map from the position field and hands its result back as Android does. */
    private static void pick(ActivityController<GeofenceAddActivity> add, UnaryOperator<Intent> map) {
        // Tapping the latitude field starts the map for a result; its intent is passed to map,
        // whose returned intent is delivered between pause and resume as Android would.
        click(add.get(), R.id.textGeofenceAddLAT);
        Intent intent = shadowOf(add.get()).getNextStartedActivityForResult().intent;
        add.pause();
        shadowOf(add.get()).receiveResult(intent, Activity.RESULT_OK, map.apply(intent));
        add.resume();
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    @Test
    public void geofenceIsPickedOnTheMapSavedEditedAndDeleted() {
        ActivityController<GeofenceListActivity> c = geofences();
        GeofenceListActivity list = c.get();
        ActivityController<GeofenceAddActivity> add = add(list);
        ((EditText) add.get().findViewById(R.id.textGeofenceAddName)).setText("Home");
        // A one-slot array carries the tapped latitude out of the lambda.
        int[] tapped = new int[1];
        pick(add, intent -> {
            assertEquals("Geofences", intent.getStringExtra("target"));
            assertEquals(LAT, intent.getIntExtra(GeofenceAddActivity.EXTRA_STARTPOINTLAT, 0));
            assertEquals(LON, intent.getIntExtra(GeofenceAddActivity.EXTRA_STARTPOINTLON, 0));
            SplashActivity map = start(SplashActivity.class, intent);
            MapView view = map.findViewById(R.id.mapView);
            assertTrue(view.getWidth() > 0);
            // The tap lands 100 px above the map's centre at its horizontal middle, so the
            // latitude must rise above the start and the longitude must stay LON.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f - 100, 0));
            ((EditText) map.findViewById(R.id.textMapRadius)).setText("250");
            click(map, R.id.btnMapConfirm);
            assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
            Intent result = shadowOf(map).getResultIntent();
            tapped[0] = result.getIntExtra(GeofenceAddActivity.EXTRA_STARTPOINTLAT, 0);
            assertEquals(LON, result.getIntExtra(GeofenceAddActivity.EXTRA_STARTPOINTLON, 0));
            return result;
        });
        assertTrue(tapped[0] > LAT + 2000);
        assertEquals("250", text(add.get(), R.id.textGeofenceAddRadius));
        shadowOf(add.get()).clickMenuItem(R.id.mnuNext);
        waitFor(add.get()::isFinishing);
        // The new fence is stored after Zoo with type 1 and the tapped centre and radius 250.
        assertEquals(List.of("3 Zoo 1 2 50", "1 Home " + tapped[0] + " " + LON + " 250"), cloud());

        // Pausing and resuming reloads the list, which then shows both fences.
        c.pause().resume();
        waitFor(() -> list.<ListView>findViewById(R.id.ListViewGeofences).getCount() == 2);
        shadowOf((ListView) list.findViewById(R.id.ListViewGeofences)).performItemClick(0);
        GeofenceAddActivity edit = follow(list, GeofenceAddActivity.class);
        assertEquals("Home", text(edit, R.id.textGeofenceAddName));
        // Changing the type to Leave must store Home with type 2, keeping its centre and radius.
        click(edit, R.id.radioGeofenceType_Leave);
        shadowOf(edit).clickMenuItem(R.id.mnuNext);
        waitFor(edit::isFinishing);
        assertEquals("2 Home " + tapped[0] + " " + LON + " 250", cloud().get(0));

        // Row 1 is Zoo, so deleting it leaves only Home in the model.
        list.onContextItemSelected(contextItem("Delete", 1));
        waitFor(() -> cloud().size() == 1);
        assertEquals(1, model().getCurrentGPSTracker(_id).getGeofences().size());
        assertEquals("Home", model().getCurrentGPSTracker(_id).getGeofences().get(0).getName());
    }

    @Test
    public void aNewGeofenceKeepsItsCentreWhenTheScreenIsRecreatedAndIsSavedWhileTheScreenIsLeft() {
        ActivityController<GeofenceAddActivity> add = add(geofences().get());
        ((EditText) add.get().findViewById(R.id.textGeofenceAddName)).setText("Home");
        pick(add, i -> new Intent().putExtra("startPointLat", 48137154).putExtra("startPointLon", 11575000).putExtra("startPointRadius", 100));
        // Recreating the screen must keep the centre handed back by the map, which the save then
        // stores unchanged.
        GeofenceAddActivity a = add.recreate().get();
        leaveWhileTheCloudAnswers(a, () -> shadowOf(a).clickMenuItem(R.id.mnuNext), a::isFinishing);
        assertEquals(List.of("3 Zoo 1 2 50", "1 Home 48137154 11575000 100"), cloud());
    }

    @Test
    public void aDeleteTheCloudRefusesKeepsTheGeofenceListed() {
        GeofenceListActivity list = geofences().get();
        // Deleting the device in the cloud makes the later sync fail; the dialog must say so, and
        // the fence must stay in the model and the list.
        FrontendGpsTracker.CtrlDeviceDelete(cloudLogin(), _id);
        list.onContextItemSelected(contextItem("Delete", 0));
        waitFor(() -> dialogMessage().startsWith("The geofences could not be synchronised"));
        assertEquals("Zoo", model().getCurrentGPSTracker(_id).getGeofences().get(0).getName());
        assertEquals(1, list.<ListView>findViewById(R.id.ListViewGeofences).getCount());
    }

    @Test
    public void positionsReadAsDegreesMinutesSecondsAndSavingNeedsNameAndPosition() {
        // A US locale gives the seconds a decimal point, as in 13.75.
        Locale.setDefault(Locale.US);
        GeofenceListActivity list = geofences().get();
        ActivityController<GeofenceAddActivity> add = add(list);
        GeofenceAddActivity a = add.get();
        ((EditText) a.findViewById(R.id.textGeofenceAddName)).setText("  ");
        pick(add, i -> new Intent().putExtra("startPointLat", 48137154).putExtra("startPointLon", 11575000).putExtra("startPointRadius", 100));
        // 48137154 is 48.137154 degrees: 0.137154 × 60 = 8.229 gives 8 minutes, and 0.229 × 60 =
        // 13.75 gives the seconds.
        assertEquals("48°8'13.75''N", text(a, R.id.textGeofenceAddLAT));
        assertEquals("11°34'30.00''E", text(a, R.id.textGeofenceAddLON));
        assertFalse(a._uiToolbar.getMenu().findItem(R.id.mnuNext).isEnabled());
        ((EditText) a.findViewById(R.id.textGeofenceAddName)).setText("Home");
        // Running the looper lets the menu refresh after the name changes.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(a._uiToolbar.getMenu().findItem(R.id.mnuNext).isEnabled());

        // Negative values read as south and west: -33868820 is 33 degrees, and 0.86882 × 60 =
        // 52.13 gives 52 minutes, with 0.13 × 60 = 7.75 seconds.
        pick(add, i -> new Intent().putExtra("startPointLat", -33868820).putExtra("startPointLon", -151209296).putExtra("startPointRadius", 100));
        assertEquals("33°52'7.75''S", text(a, R.id.textGeofenceAddLAT));
        assertEquals("151°12'33.47''W", text(a, R.id.textGeofenceAddLON));
    }
}
