/*
 * Creates a geofence for a tracker, or edits an existing one when a geofence index is passed, then
 * sends the tracker's whole geofence list to the server. The center and radius are not typed:
 * clicking their fields opens the map screen, whose result sets circleCenterLatitude,
 * circleCenterLongitude and circleRadius, and onResume writes them back into the fields as text.
 * Those three ints, with the center in millionths of a degree, are what gets saved; the coordinate
 * fields only display them. A TextWatcher re-runs validation on every edit so that Next is enabled
 * only while all four fields hold text, and Next calls goSave.
 */
package com.zentaro.gpstracker.common.userinterface;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zentaro.gpstracker.common.ApplicationEx;
import com.zentaro.gpstracker.common.Branding;
import com.zentaro.gpstracker.common.ErrorHelper;
import com.zentaro.gpstracker.common.R;
import com.zentaro.gpstracker.common.model.GPSTracker;
import com.zentaro.gpstracker.common.model.GeoFence;
import com.zentaro.gpstracker.common.model.GeofenceType;
import com.zentaro.gpstracker.common.model.Model;
import com.zentaro.gpstracker.common.skmaps.SplashActivity;
import com.zentaro.megracloud.GpsTrackerGeoFenceItem;
import com.zentaro.megracloud.GpsTrackerGeoFenceSetCompletion;

import java.util.ArrayList;

public class GeofenceAddActivity extends BaseActivity implements View.OnClickListener {
    private TextView _uiLiteralGeofenceAddName;
    private EditText _uiTextGeofenceAddName;

    private TextView _uiLiteralGeofenceAddLAT;
    private EditText _uiTextGeofenceAddLAT;
    private ImageView _uiImageGeofenceAddLAT;

    private TextView _uiLiteralGeofenceAddLON;
    private EditText _uiTextGeofenceAddLON;
    private ImageView _uiImageGeofenceAddLON;

    private TextView _uiLiteralGeofenceAddRadius;
    private EditText _uiTextGeofenceAddRadius;
    private ImageView _uiImageGeofenceAddRadius;

    private TextView _uiLiteralGeofenceAddType;
    private RadioButton _uiRadioGeofenceType_Enter;
    private RadioButton _uiRadioGeofenceType_Leave;
    private RadioButton _uiRadioGeofenceType_Both;
    private TextView _uiLiteralGeofenceAddTypeInfo;

    private TextView _uiLiteralGeofenceAddSMSAlarm;
    private CheckBox _uiCheckboxGeofenceAddSMSAlarm;


    private GPSTracker _gpstracker;
    private GeoFence _geofence;
    private Model _model;

    /**
     * gpstID carries the tracker id and geofenceIDX the geofence's position in the tracker's list,
     * as a string. The three start-point keys are shared by the map intent, the map result and the
     * saved instance state.
     */
    public static final String EXTRA_GPSTID = "gpstID";
    public static final String EXTRA_GEOFENCEINDEX = "geofenceIDX";
    public static final String EXTRA_STARTPOINTLAT = "startPointLat";
    public static final String EXTRA_STARTPOINTLON = "startPointLon";
    public static final String EXTRA_STARTPOINTRADIUS = "startPointRadius";

    private String gpstID;
    /**
     * Written by updateValidation and read by onPrepareOptionsMenu.
     */
    private boolean _isValid;
    /**
     * Center in millionths of a degree, and the radius as sent to the server. A value of 0 is
     * treated as not set.
     */
    private int 	circleCenterLatitude;
    private int 	circleCenterLongitude;
    private int 	circleRadius;

    /**
     * Passed to the server call so that its completion is posted back through this handler, which
     * is created on the main thread in onCreate.
     */
    private Handler _hdl;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        FrameLayout contentFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_geofenceadd, contentFrameLayout);


        _uiLiteralGeofenceAddName = (TextView) findViewById(R.id.literalGeofenceAddName);
        _uiTextGeofenceAddName = (EditText) findViewById(R.id.textGeofenceAddName);

        _uiLiteralGeofenceAddLAT = (TextView) findViewById(R.id.literalGeofenceAddLAT);
        _uiTextGeofenceAddLAT = (EditText) findViewById(R.id.textGeofenceAddLAT);
        _uiImageGeofenceAddLAT = (ImageView) findViewById(R.id.imageGeofenceAddLAT);

        _uiLiteralGeofenceAddLON = (TextView) findViewById(R.id.literalGeofenceAddLON);
        _uiTextGeofenceAddLON = (EditText) findViewById(R.id.textGeofenceAddLON);
        _uiImageGeofenceAddLON = (ImageView) findViewById(R.id.imageGeofenceAddLON);

        _uiLiteralGeofenceAddRadius = (TextView) findViewById(R.id.literalGeofenceAddRadius);
        _uiTextGeofenceAddRadius = (EditText) findViewById(R.id.textGeofenceAddRadius);
        _uiImageGeofenceAddRadius = (ImageView) findViewById(R.id.imageGeofenceAddRadius);

        _uiLiteralGeofenceAddType = (TextView) findViewById(R.id.literalGeofenceAddType);
        _uiRadioGeofenceType_Enter = (RadioButton) findViewById(R.id.radioGeofenceType_Enter);
        _uiRadioGeofenceType_Leave = (RadioButton) findViewById(R.id.radioGeofenceType_Leave);
        _uiRadioGeofenceType_Both = (RadioButton) findViewById(R.id.radioGeofenceType_Both);
        _uiLiteralGeofenceAddTypeInfo = (TextView) findViewById(R.id.literalGeofenceAddTypeInfo);

        _uiLiteralGeofenceAddSMSAlarm = (TextView) findViewById(R.id.literalGeofenceAddSMSAlarm);
        _uiCheckboxGeofenceAddSMSAlarm = (CheckBox) findViewById(R.id.checkboxGeofenceAddSMSAlarm);

        _uiLiteralGeofenceAddName.setText(Branding.getString(R.string.GeofenceAdd_Name));
        _uiLiteralGeofenceAddLAT.setText(Branding.getString(R.string.GeofenceAdd_Position_latitude));
        _uiLiteralGeofenceAddLON.setText(Branding.getString(R.string.GeofenceAdd_Position_Longitude));
        _uiLiteralGeofenceAddRadius.setText(Branding.getString(R.string.GeofenceAdd_Position_Radius));
        _uiLiteralGeofenceAddType.setText(Branding.getString(R.string.GeofenceAdd_Type));
        // The array must hold at least three entries, in the order enter, leave, both.
        String[] geofenceTypes = getResources().getStringArray(R.array.geofence_types);
        _uiRadioGeofenceType_Enter.setText(geofenceTypes[0]);
        _uiRadioGeofenceType_Leave.setText(geofenceTypes[1]);
        _uiRadioGeofenceType_Both.setText(geofenceTypes[2]);
        _uiLiteralGeofenceAddTypeInfo.setText(Branding.getString(R.string.GeofenceAdd_Type_Info));
        _uiLiteralGeofenceAddSMSAlarm.setText(Branding.getString(R.string.GeofenceAdd_SMSAlarm));
        _uiCheckboxGeofenceAddSMSAlarm.setText(Branding.getString(R.string.GeofenceAdd_SMSAlarmTurnOn));

        // Tapping any of these fields or its icon opens the map picker instead of allowing the
        // value to be edited by hand.
        _uiTextGeofenceAddLAT.setOnClickListener(this);
        _uiImageGeofenceAddLAT.setOnClickListener(this);
        _uiTextGeofenceAddLON.setOnClickListener(this);
        _uiImageGeofenceAddLON.setOnClickListener(this);
        _uiTextGeofenceAddRadius.setOnClickListener(this);
        _uiImageGeofenceAddRadius.setOnClickListener(this);

        _uiTextGeofenceAddName.addTextChangedListener(textChanged);
        _uiTextGeofenceAddLAT.addTextChangedListener(textChanged);
        _uiTextGeofenceAddLON.addTextChangedListener(textChanged);
        _uiTextGeofenceAddRadius.addTextChangedListener(textChanged);

        Bundle extras = getIntent().getExtras();
        // getExtras is used without a null check, so this screen must be started with an intent
        // that carries extras.
        gpstID = extras.getString(EXTRA_GPSTID);
        String geofenceIDX = extras.getString(EXTRA_GEOFENCEINDEX);

        _model = ApplicationEx.getApplication().getModel();
        _gpstracker = _model.getCurrentGPSTracker(gpstID);
        _hdl = new Handler();

        // An index means edit mode: the GeoFence object from the tracker's list is kept and later
        // changed in place by goSave.
        if (geofenceIDX != null)
        {
            _geofence = _gpstracker.getGeofences().get(Integer.valueOf(geofenceIDX));
            _uiTextGeofenceAddName.setText(_geofence.getName());
            // Place the cursor at the end of the name
            _uiTextGeofenceAddName.setSelection(_uiTextGeofenceAddName.getText().length());

            circleCenterLatitude = _geofence.getLat();
            circleCenterLongitude = _geofence.getLon();
            circleRadius = _geofence.getRadius();

            _uiTextGeofenceAddLAT.setText(ConvertToReadable(circleCenterLatitude,
                    getString(R.string.Coordinate_Direction_Nord),
                    getString(R.string.Coordinate_Direction_South)));
            _uiTextGeofenceAddLON.setText(ConvertToReadable(circleCenterLongitude,
                    getString(R.string.Coordinate_Direction_East),
                    getString(R.string.Coordinate_Direction_West)));

            _uiTextGeofenceAddRadius.setText(Integer.toString(circleRadius));

            // If the stored type matches none of the three values, no radio button is checked and
            // goSave falls back to IN.
            if (_geofence.getType() == GeofenceType.IN.getValue())
            {
                _uiRadioGeofenceType_Enter.setChecked(true);
            }
            else if (_geofence.getType() == GeofenceType.OUT.getValue())
            {
                _uiRadioGeofenceType_Leave.setChecked(true);
            }
            else if (_geofence.getType() == GeofenceType.BOTH.getValue()){
                _uiRadioGeofenceType_Both.setChecked(true);
            }
            _uiCheckboxGeofenceAddSMSAlarm.setChecked(_geofence.getSmsAlarm());
        }
        // Recreated, e.g. after a rotation: the fields keep their texts, so center and radius come back too.
        if (savedInstanceState != null)
        {
            circleCenterLatitude = savedInstanceState.getInt(EXTRA_STARTPOINTLAT);
            circleCenterLongitude = savedInstanceState.getInt(EXTRA_STARTPOINTLON);
            circleRadius = savedInstanceState.getInt(EXTRA_STARTPOINTRADIUS);
        }
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        updateValidation();
        // Android calls onActivityResult before onResume, so a center picked on the map appears
        // here. All three values must be non-zero, which means a center lying exactly on the
        // equator or the prime meridian counts as unset. Setting the texts fires textChanged,
        // which validates again.
        if (circleCenterLatitude != 0 && circleCenterLongitude != 0 && circleRadius != 0)
        {
            _uiTextGeofenceAddLAT.setText(ConvertToReadable(circleCenterLatitude,
                    getString(R.string.Coordinate_Direction_Nord),
                    getString(R.string.Coordinate_Direction_South)));
            _uiTextGeofenceAddLON.setText(ConvertToReadable(circleCenterLongitude,
                    getString(R.string.Coordinate_Direction_East),
                    getString(R.string.Coordinate_Direction_West)));
            _uiTextGeofenceAddRadius.setText(String.valueOf(circleRadius));
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only the three ints are saved; the views restore their own texts.
        outState.putInt(EXTRA_STARTPOINTLAT, circleCenterLatitude);
        outState.putInt(EXTRA_STARTPOINTLON, circleCenterLongitude);
        outState.putInt(EXTRA_STARTPOINTRADIUS, circleRadius);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.activity_geofenceadd, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Next is enabled only when all four text fields are non-empty. ALPHA_TRANSPARENT dims the icon so
        // the disabled state is visible.
        menu.findItem(R.id.mnuNext).setEnabled(_isValid);
        // The same _isValid flag controls both the enabled state and the icon's opacity.
        menu.findItem(R.id.mnuNext).getIcon().setAlpha(_isValid ? ALPHA_OPAQUE : ALPHA_TRANSPARENT);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean bReturn;
        if (item.getItemId() == R.id.mnuNext)
        {
            // goSave does not check _isValid itself; it relies on Next being disabled while any
            // field is empty.
            goSave();
            bReturn = true;
        }
        else bReturn = super.onOptionsItemSelected(item);

        return bReturn;
    }


    private void updateValidation()
    {
        boolean isValid = true;

        // Trimming makes a whitespace-only field count as empty. Only the presence of text is
        // checked, not its format.
        isValid &= _uiTextGeofenceAddName.getText().toString().trim().length() > 0;
        isValid &= _uiTextGeofenceAddLAT.getText().toString().trim().length() > 0;
        isValid &= _uiTextGeofenceAddLON.getText().toString().trim().length() > 0;
        isValid &= _uiTextGeofenceAddRadius.getText().toString().trim().length() > 0;

        _isValid = isValid;

        // Makes Android call onPrepareOptionsMenu again, so the Next item reflects the new
        // _isValid.
        ActivityCompat.invalidateOptionsMenu(GeofenceAddActivity.this);
    }

    @Override
    public void onClick(View v)
    {
        // No center set yet: start the map at the tracker's last known position
        if (circleCenterLatitude == 0 || circleCenterLongitude == 0)
        {
            // For example, when no center has been picked yet, the map opens at the tracker's
            // status position with a radius of 0.
            circleCenterLatitude = _gpstracker.getStatus().getLat();
            circleCenterLongitude = _gpstracker.getStatus().getLon();
        }
        // The map screen receives the geofences target together with the current center and
        // radius, and reports its choice back to onActivityResult.
        Intent intent = new Intent(GeofenceAddActivity.this, SplashActivity.class);
        intent.putExtra("target", Branding.getString(R.string.GPSTdetails_Geofences));
        intent.putExtra(EXTRA_STARTPOINTLAT, circleCenterLatitude);
        intent.putExtra(EXTRA_STARTPOINTLON, circleCenterLongitude);
        intent.putExtra(EXTRA_STARTPOINTRADIUS, circleRadius);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null)
        {
            // Any non-null result replaces all three values, and an absent extra becomes 0, which
            // onResume treats as unset. requestCode and resultCode are not checked.
            circleCenterLatitude = data.getIntExtra(EXTRA_STARTPOINTLAT, 0);
            circleCenterLongitude = data.getIntExtra(EXTRA_STARTPOINTLON, 0);
            circleRadius = data.getIntExtra(EXTRA_STARTPOINTRADIUS, 0);
        }
    }

    /**
     * One shared instance watches all four text fields.
     */
    private TextWatcher textChanged = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            updateValidation();
        }

        public void afterTextChanged(Editable s) {

        }
    };


    private void goSave()
    {
        String	geofenceName;
        int		geofenceType;
        boolean geofenceSmsAlarm;

        geofenceName = _uiTextGeofenceAddName.getText().toString().trim();
        // IN is the value kept when no radio button is checked.
        geofenceType = GeofenceType.IN.getValue();
        geofenceSmsAlarm = _uiCheckboxGeofenceAddSMSAlarm.isChecked();

        if (_uiRadioGeofenceType_Enter.isChecked())
        {
            geofenceType = GeofenceType.IN.getValue();
        }
        else if (_uiRadioGeofenceType_Leave.isChecked())
        {
            geofenceType = GeofenceType.OUT.getValue();
        }
        else if (_uiRadioGeofenceType_Both.isChecked())
        {
            geofenceType = GeofenceType.BOTH.getValue();
        }


        // A new geofence is appended to the tracker's list before the server call, so it is
        // included in the list sent below.
        if(_geofence == null)
        {
            _geofence = new GeoFence();
            _gpstracker.getGeofences().add(_geofence);
        }

        _geofence.setName(geofenceName);
        _geofence.setLat(circleCenterLatitude);
        _geofence.setLon(circleCenterLongitude);
        _geofence.setRadius(circleRadius);
        _geofence.setType(geofenceType);
        _geofence.setSmsAlarm(geofenceSmsAlarm);

        //----------------
        // MC-Call:
        //----------------
        showWaitIndicator();
        // The shared client gets the model's credentials again before each call.
        ApplicationEx.getApplication().getMcGpstracker().setCredentials(_model.getUsername(), _model.getPassword());
        ArrayList<GpsTrackerGeoFenceItem> gpsTrackerGeoFenceItem  = new ArrayList<>();
        // Every geofence of the tracker is converted, so the server receives the complete list,
        // not just the edited entry.
        for (int k = 0; k <= _gpstracker.getGeofences().size() - 1; k++)
        {
            GeoFence geofence = _gpstracker.getGeofences().get(k);
            GpsTrackerGeoFenceItem geoFenceItem = new GpsTrackerGeoFenceItem(geofence.getType(), geofence.getName(), geofence.getLat(), geofence.getLon() , geofence.getRadius(), geofence.getSmsAlarm());
            gpsTrackerGeoFenceItem.add(geoFenceItem);
        }
        ApplicationEx.getApplication().getMcGpstracker().geoFenceSet(gpstID, gpsTrackerGeoFenceItem, _hdl, new GpsTrackerGeoFenceSetCompletion() {
            @Override
            public void onGeoFenceSetCompletion(String error) {
                // The completion arrives through _hdl. It is handled while the screen is paused
                // too; only a destroyed screen ignores it.
                if(!isDestroyed()) {
                    hideWaitIndicator();
                    // A null or empty error string means success. On failure the screen stays open
                    // with the entered values.
                    if (error != null && error.length() > 0) {
                        ErrorHelper.reportError(GeofenceAddActivity.this, R.string.GeofenceAdd_Title, R.string.GeofenceAdd_Error, error);
                    } else {
                        // On success, setModel is called before the screen closes.
                        ApplicationEx.getApplication().setModel();
                        finish();
                    }
                }
            }
        });
    }

    @SuppressLint("DefaultLocale")
    private String ConvertToReadable(int coordinate, String positiveSuffix, String negativeSuffix)
    {
        // Converts millionths of a degree into degrees, minutes and seconds. For example, 48137000
        // gives c = 48.137 and 48 degrees; then 0.137 * 60 = 8.22 gives 8 minutes, and 0.22 * 60 =
        // 13.2 seconds, about 48°8'13.20'' with the positive suffix.
        double c        = coordinate / 1000000.0;
        int    degrees  = (int)c;
        int    minutes;
        double seconds;
        String sign;

        c = (c - degrees) * 60.0;
        minutes = (int)c;
        c = (c - minutes) * 60.0;
        seconds = c;

        // The sign is taken from the int. The casts truncate toward zero, so the absolute values
        // are also correct for negatives: -48137000 gives 48°8'13.20'' with the negative suffix.
        sign = (coordinate >= 0) ? positiveSuffix : negativeSuffix;
        degrees = Math.abs(degrees);
        minutes = Math.abs(minutes);
        seconds = Math.abs(seconds);

        // The result is degrees, a degree sign, minutes, an apostrophe, seconds to two decimals,
        // two apostrophes, then the suffix.
        return String.format("%d\u00B0%d\'%.2f''%s", degrees, minutes, seconds, sign);
    }
}
