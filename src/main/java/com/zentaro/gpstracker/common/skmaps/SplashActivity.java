/*
 * Opens a map screen chosen by the "target" extra, which must equal one of three branded strings.
 * A Route target only forwards the tracker id to HistoryActivity and closes itself. A Geofences
 * target edits a circle: the centre comes from the intent or a tap, the radius from the text box,
 * and OK returns all three to the caller. Any other target asks the cloud client for the device
 * and marks its last position, with the address and time of last contact. Cloud answers arrive
 * through _hdl, so the views can be updated in the completion.
 */
package com.zentaro.gpstracker.common.skmaps;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zentaro.gpstracker.common.ApplicationEx;
import com.zentaro.gpstracker.common.Branding;
import com.zentaro.gpstracker.common.ErrorHelper;
import com.zentaro.gpstracker.common.R;
import com.zentaro.gpstracker.common.model.GPSTracker;
import com.zentaro.gpstracker.common.model.Model;
import com.zentaro.gpstracker.common.userinterface.BaseActivity;
import com.zentaro.gpstracker.common.userinterface.GeofenceAddActivity;
import com.zentaro.gpstracker.common.userinterface.HistoryActivity;
import com.zentaro.megracloud.GpsTrackerDeviceGetCompletion;
import com.zentaro.megracloud.GpsTrackerDeviceItem;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import mapview.MapView;

/**
 * The map screen. The extra "target" holds the name of the row that opened it: Track shows the
 * tracker's latest position, Route goes on to HistoryActivity, Geofences lets the user pick a
 * circle's centre and radius and hands them back to GeofenceAddActivity.
 */
public class SplashActivity extends BaseActivity {

	/**
	 * Intent key that the caller fills with the tracker id; it is used by the Track and Route
	 * paths.
	 */
	public static final String EXTRA_GPSTRACKERID = "gpsTrackerId";

	private MapView _uiMap;
	private TextView _uiTextInfo;
	private EditText _uiTextRadius;
	private Button _uiBtnConfirm;

	private Handler _hdl;
	/**
	 * Current circle centre. The tap listener and drawCircle share it, and the confirm button
	 * reads it.
	 */
	private int _circleLatitude;
	private int _circleLongitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The target is matched against localised branded strings, so the caller must pass exactly
		// the same text.
		String target = getIntent().getStringExtra("target");
		String gpstID = getIntent().getStringExtra(EXTRA_GPSTRACKERID);

		// This check comes before the layout is inflated, so the Route path builds no map.
		// finish() takes this screen off the back stack, so Back returns to the caller.
		if (Branding.getString(R.string.GPSTdetails_Route).equals(target)) {
			Intent intent = new Intent(this, HistoryActivity.class);
			intent.putExtra(HistoryActivity.EXTRA_GPSTID, gpstID);
			startActivity(intent);
			finish();
			return;
		}

		FrameLayout contentFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
		getLayoutInflater().inflate(R.layout.activity_map, contentFrameLayout);

		_uiMap = (MapView) findViewById(R.id.mapView);
		_uiTextInfo = (TextView) findViewById(R.id.textMapInfo);
		_uiTextRadius = (EditText) findViewById(R.id.textMapRadius);
		_uiBtnConfirm = (Button) findViewById(R.id.btnMapConfirm);
		_uiMap.setZoom(ZOOM_FACTOR);
		// The Handler is created on the UI thread in onCreate. Cloud completions posted to it can
		// therefore touch the views.
		_hdl = new Handler();

		// Any target other than Geofences, null included, falls through to the Track view.
		if (Branding.getString(R.string.GPSTdetails_Geofences).equals(target)) {
			setTitle(Branding.getString(R.string.GeofenceAdd_Title));
			showGeofence();
		} else {
			setTitle(Branding.getString(R.string.GPSTdetails_Track));
			showTrack(gpstID);
		}
	}

	private void showTrack(final String gpstID) {
		_uiTextRadius.setVisibility(View.GONE);
		_uiBtnConfirm.setVisibility(View.GONE);

		final Model model = ApplicationEx.getApplication().getModel();
		// Credentials from the model are set on the shared cloud client before each request.
		ApplicationEx.getApplication().getMcGpstracker().setCredentials(model.getUsername(), model.getPassword());
		ApplicationEx.getApplication().getMcGpstracker().deviceGet(gpstID, null, _hdl, new GpsTrackerDeviceGetCompletion() {
			@Override
			public void onDeviceGetCompletion(String error, ArrayList<GpsTrackerDeviceItem> devices) {
				// Both a null and an empty error string count as success.
				if ((error != null) && (error.length() > 0)) {
					ErrorHelper.reportError(SplashActivity.this, R.string.GPSTdetails_Track, R.string.GPSTlist_Error, error);
					return;
				}
				// The model may not know this id. In that case the marker falls back to black.
				GPSTracker gpstracker = model.getCurrentGPSTracker(gpstID);
				// Every device whose handle matches gets a marker. If several match, the last one
				// sets the centre and the info text.
				for (GpsTrackerDeviceItem device : devices) {
					if (device.getHandle().equals(gpstID)) {
						// ORing with 0xff000000 forces full alpha. For example, a stored colour
						// 0x3366cc becomes 0xff3366cc.
						int color = (gpstracker != null) ? 0xff000000 | gpstracker.getColor() : Color.BLACK;
						_uiMap.setCenter(device.getStatusLatitude(), device.getStatusLongitude());
						_uiMap.addMarker(device.getStatusLatitude(), device.getStatusLongitude(), color);
						// The last-contact time is in seconds. Multiplying by 1000L gives the
						// milliseconds that Date takes, and the L keeps the product in long
						// arithmetic.
						_uiTextInfo.setText(device.getStatusAddress() + "\n"
								+ DateFormat.getDateTimeInstance().format(new Date(device.getDateLastContact() * 1000L)));
					}
				}
			}
		});
	}

	private void showGeofence() {
		// When the extras are missing, the circle starts at 0,0 with radius 0.
		_circleLatitude = getIntent().getIntExtra(GeofenceAddActivity.EXTRA_STARTPOINTLAT, 0);
		_circleLongitude = getIntent().getIntExtra(GeofenceAddActivity.EXTRA_STARTPOINTLON, 0);
		int radius = getIntent().getIntExtra(GeofenceAddActivity.EXTRA_STARTPOINTRADIUS, 0);

		_uiTextInfo.setText(Branding.getString(R.string.GeofenceAdd_Position_Radius));
		_uiTextRadius.setText(Integer.toString(radius));
		_uiBtnConfirm.setText(Branding.getString(R.string.Common_Ok));
		_uiMap.setCenter(_circleLatitude, _circleLongitude);
		// The radius text is set before the listener is attached, so that setText does not redraw.
		// The first circle is drawn here explicitly.
		drawCircle();

		_uiTextRadius.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// The circle is redrawn on every edit. Text that cannot be parsed draws radius 0.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				drawCircle();
			}

			public void afterTextChanged(Editable s) {
			}
		});
		_uiMap.setOnTapListener(new MapView.OnTapListener() {
			@Override
			public void onTap(int latitude, int longitude) {
				// A tap moves only the centre. The radius still comes from the text box.
				_circleLatitude = latitude;
				_circleLongitude = longitude;
				drawCircle();
			}
		});
		_uiBtnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result uses the same keys the intent came in with, so GeofenceAddActivity
				// can read it back the same way.
				Intent data = new Intent();
				data.putExtra(GeofenceAddActivity.EXTRA_STARTPOINTLAT, _circleLatitude);
				data.putExtra(GeofenceAddActivity.EXTRA_STARTPOINTLON, _circleLongitude);
				data.putExtra(GeofenceAddActivity.EXTRA_STARTPOINTRADIUS, getRadius());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	/**
	 * Trims the text and parses it as an int. Empty or non-integer text gives 0, so " 250 " gives
	 * 250 and "2.5" gives 0.
	 */
	private int getRadius() {
		try {
			return Integer.parseInt(_uiTextRadius.getText().toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void drawCircle() {
		// The branding colour is masked to its RGB bits, and each alpha is then shifted into the
		// top byte. The first colour uses ALPHA_TRANSPARENT and the second ALPHA_OPAQUE, both
		// built on the same RGB.
		int color = getResources().getColor(R.color.branding_color_focus) & 0x00ffffff;
		_uiMap.setCircle(_circleLatitude, _circleLongitude, getRadius(),
				(ALPHA_TRANSPARENT << 24) | color, (ALPHA_OPAQUE << 24) | color);
	}
}
