/*
 * Screen that lets the user choose a tracker's call mode (three choices) and operation mode (two
 * choices) and send them to the cloud service. onCreate sets the labels, looks up the tracker by
 * the id from the launching intent and checks the radio buttons that match its stored values. The
 * menu's Next item calls goSave, which reads the buttons back and writes them into the tracker
 * object. It then shows the wait dialog and sends the settings together with the tracker's color
 * and picture. The completion either reports the error or closes the screen.
 */
package com.zentaro.gpstracker.common.userinterface;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zentaro.gpstracker.common.ApplicationEx;
import com.zentaro.gpstracker.common.Branding;
import com.zentaro.gpstracker.common.ErrorHelper;
import com.zentaro.gpstracker.common.R;
import com.zentaro.gpstracker.common.model.CallModeType;
import com.zentaro.gpstracker.common.model.GPSTracker;
import com.zentaro.gpstracker.common.model.Model;
import com.zentaro.gpstracker.common.model.OperationModeType;
import com.zentaro.megracloud.GpsTrackerSettingsSetCompletion;

public class AdvancedActivity extends BaseActivity {

    /**
     * Key of the intent extra holding the tracker id; onCreate reads it, and goSave sends the same
     * id with the settings.
     */
    public static final String EXTRA_GPSTID = "gpstID";
    private TextView _uiLiteralGPSTAdvancedCallMode;
    private RadioButton _uiRadioAdvancedCallMode_Ringtone, _uiRadioAdvancedCallMode_Vibration, _uiRadioAdvancedCallMode_Both;
    private TextView _uiLiteralGPSTAdvancedCallModeInfo;
    private TextView _uiLiteralGPSTAdvancedOperatingMode;
    private RadioButton _uiRadioAdvancedOperationMode_Interval, _uiRadioAdvancedOperationMode_Shock;
    private TextView _uiLiteralGPSTAdvancedOperatingModeInfo;

    private GPSTracker _gpstracker;
    private Model _model;
    private String gpstID;
    /**
     * Created on the UI thread in onCreate, so it is bound to the main looper; it is passed to
     * settingsSet together with the completion.
     */
    private Handler _hdl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout contentFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
        // BaseActivity sets the shared navigation layout, and this screen's layout is inflated
        // into its content frame, so the ids looked up below exist only after this call.
        getLayoutInflater().inflate(R.layout.activity_advanced, contentFrameLayout);

        //get id of GPS Tracker from the intent extras
        gpstID = getIntent().getExtras().getString(EXTRA_GPSTID);

        _hdl = new Handler();

        /* UI Designer Code Start */
        _uiLiteralGPSTAdvancedCallMode = (TextView) findViewById(R.id.literalGPSTAdvancedCallMode);
        _uiRadioAdvancedCallMode_Ringtone = (RadioButton) findViewById(R.id.radioAdvancedCallMode_Ringtone);
        _uiRadioAdvancedCallMode_Vibration = (RadioButton) findViewById(R.id.radioAdvancedCallMode_Vibration);
        _uiRadioAdvancedCallMode_Both = (RadioButton) findViewById(R.id.radioAdvancedCallMode_Both);
        _uiLiteralGPSTAdvancedCallModeInfo = (TextView) findViewById(R.id.literalGPSTAdvancedCallModeInfo);
        _uiLiteralGPSTAdvancedOperatingMode = (TextView) findViewById(R.id.literalGPSTAdvancedOperatingMode);
        _uiRadioAdvancedOperationMode_Interval = (RadioButton) findViewById(R.id.radioAdvancedOperationMode_Interval);
        _uiRadioAdvancedOperationMode_Shock = (RadioButton) findViewById(R.id.radioAdvancedOperationMode_Shock);
        _uiLiteralGPSTAdvancedOperatingModeInfo = (TextView) findViewById(R.id.literalGPSTAdvancedOperatingModeInfo);
        /* UI Designer Code End */

        /* Init Controls */
        _uiLiteralGPSTAdvancedCallMode.setText(Branding.getString(R.string.GPSTAdvanced_CallMode));
        // The array is read by position: entries 0, 1 and 2 label ringtone, vibration and both, so
        // it must keep that order and hold at least three entries.
        String[] advancedCallModes = getResources().getStringArray(R.array.advanced_callmodes);
        _uiRadioAdvancedCallMode_Ringtone.setText(advancedCallModes[0]);
        _uiRadioAdvancedCallMode_Vibration.setText(advancedCallModes[1]);
        _uiRadioAdvancedCallMode_Both.setText(advancedCallModes[2]);
        _uiLiteralGPSTAdvancedCallModeInfo.setText(Branding.getString(R.string.GPSTAdvanced_CallMode_Info));
        _uiLiteralGPSTAdvancedOperatingMode.setText(Branding.getString(R.string.GPSTAdvanced_OperatingMode));
        // Entry 0 labels interval and entry 1 labels shock; the array needs at least two entries.
        String[] advancedOperationModes = getResources().getStringArray(R.array.advanced_operatingmodes);
        _uiRadioAdvancedOperationMode_Interval.setText(advancedOperationModes[0]);
        _uiRadioAdvancedOperationMode_Shock.setText(advancedOperationModes[1]);
        _uiLiteralGPSTAdvancedOperatingModeInfo.setText(Branding.getString(R.string.GPSTAdvanced_OperatingMode_Info));

        // The tracker comes from the shared application model, and goSave modifies this same
        // object.
        _model = ApplicationEx.getApplication().getModel();
        _gpstracker = _model.getCurrentGPSTracker(gpstID);
        // No tracker for gpstID: no button is checked, and goSave does nothing.
        if (_gpstracker == null) return;

        // A button is checked by comparing the stored int with each enum's value. A value that
        // matches none leaves the group unchecked, and goSave then falls back to its defaults.
        if (_gpstracker.getCallMode() == CallModeType.RINGTONE.getValue()) {
            _uiRadioAdvancedCallMode_Ringtone.setChecked(true);
        } else if (_gpstracker.getCallMode() == CallModeType.VIBRATION.getValue()) {
            _uiRadioAdvancedCallMode_Vibration.setChecked(true);
        } else if (_gpstracker.getCallMode() == CallModeType.BOTH.getValue()) {
            _uiRadioAdvancedCallMode_Both.setChecked(true);
        }

        if (_gpstracker.getOperationMode() == OperationModeType.INTERVAL.getValue()) {
            _uiRadioAdvancedOperationMode_Interval.setChecked(true);
        } else if (_gpstracker.getOperationMode() == OperationModeType.SHOCK.getValue()) {
            _uiRadioAdvancedOperationMode_Shock.setChecked(true);
        }
    }

    /**
     * Initialize Menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_gpstadvanced, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Next is enabled again each time the menu is prepared, so it is never shown disabled on
        // this screen.
        menu.findItem(R.id.mnuNext).setEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;

        // Next saves; any other item is passed to the superclass.
        if (item.getItemId() == R.id.mnuNext) {
            goSave();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    /**
     * Set GPS Tracker advanced settings when "Next" is clicked.
     */
    private void goSave() {
        // Skipped when onCreate found no tracker, so no request is sent.
        if (_gpstracker != null) {
            // Defaults used when no button of a group is checked. For example, a tracker whose
            // stored call mode matched none of the three buttons is saved as ringtone.
            int callMode = CallModeType.RINGTONE.getValue();
            int operationMode = OperationModeType.INTERVAL.getValue();

            //get selected callMode (GPS Tracker)
            if (_uiRadioAdvancedCallMode_Ringtone.isChecked()) {
                callMode = CallModeType.RINGTONE.getValue();
            } else if (_uiRadioAdvancedCallMode_Vibration.isChecked()) {
                callMode = CallModeType.VIBRATION.getValue();
            } else if (_uiRadioAdvancedCallMode_Both.isChecked()) {
                callMode = CallModeType.BOTH.getValue();
            }

            //get selected operationMode (GPS Tracker)
            if (_uiRadioAdvancedOperationMode_Interval.isChecked()) {
                operationMode = OperationModeType.INTERVAL.getValue();
            } else if (_uiRadioAdvancedOperationMode_Shock.isChecked()) {
                operationMode = OperationModeType.SHOCK.getValue();
            }

            //Update settings of selected GPS Tracker
            _gpstracker.setOperationMode(operationMode);
            // The shared tracker object is updated before the server answers. On error these
            // values stay in memory, but setModel is not called and the screen stays open for
            // another try.
            _gpstracker.setCallMode(callMode);

            // The dialog appears only while the activity is resumed (see
            // BaseActivity.showWaitIndicator).
            showWaitIndicator();

            // Credentials are taken from the model on every save, so the request goes out as the
            // user currently stored there.
            ApplicationEx.getApplication().getMcGpstracker().setCredentials(_model.getUsername(), _model.getPassword());
            // Color and picture are sent unchanged from the tracker because this request carries
            // all settings together.
            ApplicationEx.getApplication().getMcGpstracker()
                    .settingsSet(gpstID, callMode, operationMode, _gpstracker.getColor(), _gpstracker.getPicture(), _hdl, new GpsTrackerSettingsSetCompletion() {
                        @Override
                        public void onSettingsSetCompletion(String error) {
                            // The answer is handled while the activity is paused too (onPause has
                            // already hidden the indicator); only a destroyed activity ignores it.
                            if (!isDestroyed()) {
                                hideWaitIndicator();
                                // A null or empty error string counts as success.
                                if ((error != null) && (error.length() > 0)) {
                                    ErrorHelper.reportError(AdvancedActivity.this, R.string.GPSTAdvanced_Title, R.string.GPSTAdvanced_Error, error);
                                } else {
                                    // On success ApplicationEx.setModel() runs before finish();
                                    // BaseActivity makes the same call after clearing the model at
                                    // logout.
                                    ApplicationEx.getApplication().setModel();
                                    finish();
                                }
                            }
                        }
                    });
        }
    }

}
