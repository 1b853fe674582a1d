/*
 * Opens a tracker's details after the list synced it, and checks the title, the status icons and
 * the last-contact time shown from the device's report. It then taps each of the six rows and
 * checks which screen each one starts. It also checks that every row passes the tracker's id, and
 * that the two map rows pass a target.
 */
package com.zentaro.gpstracker.common.userinterface;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentaro.gpstracker.common.R;
import com.zentaro.gpstracker.common.skmaps.SplashActivity;

import org.junit.Test;

import java.text.DateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DetailActivityTest extends AppTest {

    /**
     * Resolves an ImageView's drawable back to the resource id it was created from, so icons can
     * be compared by id.
     */
    private static int icon(DetailActivity detail, int id) {
        return shadowOf(((ImageView) detail.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void detailsShowStatusAndEachRowOpensItsScreenForTheTracker() {
        DetailActivity detail = trackerDetails(unique("35"));
        String id = model().getGpstrackers().get(0).getId();
        assertEquals("Car", detail.getTitle().toString());
        // The three icons follow the last three values of the device report sent in cloudTracker:
        // 4, 3 and 2.
        assertEquals(R.drawable.symbol_battery_4, icon(detail, R.id.imageGPSTDetailsBattery));
        assertEquals(R.drawable.symbol_gps_3, icon(detail, R.id.imageGPSTDetailsGps));
        assertEquals(R.drawable.symbol_gsm_2, icon(detail, R.id.imageGPSTDetailsGsm));
        // The report's time 1700000000 is in seconds; the screen shows it as the date for
        // 1700000000000 ms, in the default format.
        assertEquals("Last contact: " + DateFormat.getInstance().format(new Date(1700000000000L)),
                ((TextView) detail.findViewById(R.id.textGPSTDetailsLastUpdate)).getText().toString());

        Class<?>[] screens = {SplashActivity.class, SplashActivity.class, ContactListActivity.class,
                GeofenceListActivity.class, AddActivity.class, AdvancedActivity.class};
        String[] targets = {"Track", "Route", null, null, null, null};
        ListView rows = detail.findViewById(R.id.gpstDetailsList);
        for (int i = 0; i < 6; i++) {
            shadowOf(rows).performItemClick(i);
            Intent started = shadowOf(detail).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // The two map rows pass the id under SplashActivity's own key, and every other row
            // passes it as "gpstID".
            assertEquals(id, started.getStringExtra(i < 2 ? SplashActivity.EXTRA_GPSTRACKERID : "gpstID"));
            assertEquals(targets[i], started.getStringExtra("target"));
        }
    }
}
