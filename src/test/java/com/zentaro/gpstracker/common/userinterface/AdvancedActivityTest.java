/*
 * Drives AdvancedActivity, reached from a tracker's details, and checks that the chosen call and
 * operation modes reach both the cloud and the model's tracker. One test leaves the screen while
 * the save is pending and expects the mode to be kept. Another opens the screen for an id the
 * model lacks and expects no preselected mode and no save.
 */
package com.zentaro.gpstracker.common.userinterface;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;

import com.zentaro.gpstracker.common.R;
import com.zentaro.gpstracker.common.model.GPSTracker;
import com.zentaro.megracloud.jni.FrontendGpsTracker;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdvancedActivityTest extends AppTest {

    @Test
    public void callAndOperationModeAreSavedToTheCloudAndTheModel() {
        DetailActivity detail = trackerDetails(unique("35"));
        GPSTracker tracker = model().getGpstrackers().get(0);
        // Row index 5 is the row DetailActivity maps to AdvancedActivity; follow then builds that
        // screen from the intent it recorded.
        shadowOf((ListView) detail.findViewById(R.id.gpstDetailsList)).performItemClick(5);
        AdvancedActivity advanced = follow(detail, AdvancedActivity.class);
        assertTrue(((RadioButton) advanced.findViewById(R.id.radioAdvancedCallMode_Ringtone)).isChecked());
        assertTrue(((RadioButton) advanced.findViewById(R.id.radioAdvancedOperationMode_Interval)).isChecked());

        click(advanced, R.id.radioAdvancedCallMode_Vibration);
        click(advanced, R.id.radioAdvancedOperationMode_Shock);
        shadowOf(advanced).clickMenuItem(R.id.mnuNext);
        waitFor(advanced::isFinishing);
        // The cloud hands back settings through a callback, so a two-slot array carries the call
        // and operation modes out of the lambda; color and picture are ignored.
        int[] modes = new int[2];
        FrontendGpsTracker.CtrlSettingsGet(cloudLogin(), tracker.getId(), (call, operation, color, picture) -> {
            modes[0] = call;
            modes[1] = operation;
        });
        assertEquals(2, modes[0]);
        assertEquals(2, modes[1]);
        assertEquals(2, tracker.getCallMode());
        assertEquals(2, tracker.getOperationMode());
    }

    @Test
    public void modesSavedWhileTheScreenIsLeftAreKept() {
        DetailActivity detail = trackerDetails(unique("35"));
        shadowOf((ListView) detail.findViewById(R.id.gpstDetailsList)).performItemClick(5);
        AdvancedActivity advanced = follow(detail, AdvancedActivity.class);
        click(advanced, R.id.radioAdvancedCallMode_Both);
        // Only the model is checked here: after the pause and the cloud's answer, choosing Both
        // must have left call mode 3 on the tracker.
        leaveWhileTheCloudAnswers(advanced, () -> shadowOf(advanced).clickMenuItem(R.id.mnuNext), advanced::isFinishing);
        assertEquals(3, model().getGpstrackers().get(0).getCallMode());
    }

    @Test
    public void aTrackerTheModelNoLongerHoldsShowsNoModeAndSavesNothing() {
        loggedInUser();
        // loggedInUser adds no tracker to the model, so the id "gone" matches nothing.
        AdvancedActivity advanced = start(AdvancedActivity.class, new Intent().putExtra(AdvancedActivity.EXTRA_GPSTID, "gone"));
        assertFalse(((RadioButton) advanced.findViewById(R.id.radioAdvancedCallMode_Ringtone)).isChecked());
        shadowOf(advanced).clickMenuItem(R.id.mnuNext);
        // Running queued main-thread work gives any save a chance to finish the screen; staying
        // open shows that Next did nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(advanced.isFinishing());
    }
}
