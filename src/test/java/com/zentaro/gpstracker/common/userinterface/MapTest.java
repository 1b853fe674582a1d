/*
 * Tests the two map screens opened from a tracker's detail list. Row 0 shows the last reported
 * position; row 1 goes through a splash screen to the history, whose From and To pickers bound
 * which reports are listed and drawn. Reports are injected through
 * FrontendGpsTracker.DeviceReport, and the map's private centre, marker and route fields are read
 * by reflection.
 */
package com.zentaro.gpstracker.common.userinterface;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zentaro.gpstracker.common.R;
import com.zentaro.gpstracker.common.skmaps.SplashActivity;
import com.zentaro.megracloud.jni.FrontendGpsTracker;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import mapview.MapView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map screen's two jobs: the tracker's last position (Track) and its history (Route). */
public class MapTest extends AppTest {

    /**
     * Clicks a row of the detail list and returns the screen that the click started, typed as the
     * expected class.
     */
    private static <T extends android.app.Activity> T row(DetailActivity detail, int row, Class<T> screen) {
        shadowOf((ListView) detail.findViewById(R.id.gpstDetailsList)).performItemClick(row);
        return follow(detail, screen);
    }

    @Test
    public void trackShowsTheLatestReportedPositionOnTheMap() {
        String imei = unique("35");
        DetailActivity detail = trackerDetails(imei);
        // Sent after the detail screen opens but before the map, so the map must fetch this
        // report.
        FrontendGpsTracker.DeviceReport(imei, 1, 46948090, 7447440, "Bern", 1700009000L, 4, 4, 4);
        SplashActivity map = row(detail, 0, SplashActivity.class);
        TextView info = map.findViewById(R.id.textMapInfo);
        waitFor(() -> info.getText().length() > 0);
        // The report's time is in seconds and the label's in milliseconds: 1700009000 s × 1000 =
        // 1700009000000 ms.
        assertEquals("Bern\n" + DateFormat.getDateTimeInstance().format(new Date(1700009000000L)), info.getText().toString());
        MapView view = map.findViewById(R.id.mapView);
        assertEquals(46948090, (int) ReflectionHelpers.getField(view, "_centerLatitude"));
        assertEquals(7447440, (int) ReflectionHelpers.getField(view, "_centerLongitude"));
        List<int[]> markers = ReflectionHelpers.getField(view, "_markers");
        assertArrayEquals(new int[] {46948090, 7447440}, new int[] {markers.get(0)[0], markers.get(0)[1]});
    }

    @Test
    public void routeListsAndDrawsTheReportsBetweenTheTwoPickedTimes() {
        String imei = unique("35");
        String[] places = {"Basel", "Bern", "Geneva"};
        // Three reports an hour apart, at 1700000040, 1700003640 and 1700007240 s, with latitudes
        // 47000000 to 47000002.
        for (int i = 0; i < 3; i++) FrontendGpsTracker.DeviceReport(imei, 1, 47000000 + i, 8000000, places[i], 1700000040L + 3600 * i, 4, 4, 4);
        SplashActivity splash = row(trackerDetails(imei), 1, SplashActivity.class);
        // The splash finishes itself and forwards to the history screen.
        assertTrue(splash.isFinishing());
        HistoryActivity history = follow(splash, HistoryActivity.class);

        click(history, R.id.btnHistoryFrom);
        Intent from = shadowOf(history).getNextStartedActivityForResult().intent;
        click(history, R.id.btnHistoryTo);
        Intent to = shadowOf(history).getNextStartedActivityForResult().intent;
        assertEquals(0, from.getIntExtra(DateTimePicker.EXTRA_PICKERTYPE, -1));
        assertEquals(1, to.getIntExtra(DateTimePicker.EXTRA_PICKERTYPE, -1));
        // From opens 40 s before the first report and To exactly at the last one (1700007240 s ×
        // 1000); each picker gets the other's bound as its limit.
        assertEquals(1700000000000L, from.getLongExtra(DateTimePicker.EXTRA_DEFAULTDATETIME, 0));
        assertEquals(1700007240000L, to.getLongExtra(DateTimePicker.EXTRA_DEFAULTDATETIME, 0));
        assertEquals(1700000000L, to.getLongExtra(DateTimePicker.EXTRA_RANGEFROM, 0));
        assertEquals(1700007240L, from.getLongExtra(DateTimePicker.EXTRA_RANGETO, 0));

        // From: the picker opens at 22:13:20 UTC, the user sets the minute after it (Basel's 22:14:00)
        DateTimePicker picker = start(DateTimePicker.class, from);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker time = dialog.findViewById(R.id.timePicker);
        time.setMinute(time.getMinute() + 1);
        dialog.findViewById(R.id.btnSetDateTime).performClick();
        // Robolectric delivers no activity result by itself, so the picker's result is handed to
        // the history screen by hand.
        shadowOf(history).receiveResult(from, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ListView list = history.findViewById(R.id.ListViewHistory);
        // All three reports lie after the new From time.
        waitFor(() -> list.getCount() == 3);

        // The To result is built directly: 1700003640000 ms is Bern's report time, so Bern stays
        // in range and Geneva drops out.
        shadowOf(history).receiveResult(to, 0, new Intent().putExtra("type", 1).putExtra("dt", 1700003640000L));
        waitFor(() -> list.getCount() == 2);
        assertTrue(list.getItemAtPosition(0).toString().contains("\nBasel\nNONE"));
        assertTrue(list.getItemAtPosition(1).toString().contains("\nBern\n"));
        // The narrowing reaches the stored history and the drawn route as well, not only the list.
        assertEquals(2, model().getGpstrackers().get(0).getHistory().size());
        MapView map = history.findViewById(R.id.mapView);
        assertEquals(2, ((List<?>) ReflectionHelpers.getField(map, "_route")).size());
    }
}
