/*
 * Shows a tracker's stored history as a list and as a route on the map, and reloads it from the
 * cloud whenever one end of the time span changes. onCreate looks up the tracker and shows the
 * cached history without a request. Each button opens DateTimePicker for one end of the span, and
 * onActivityResult stores the picked time. loadHistory then fetches the span, replaces the
 * tracker's history list, calls setModel and redraws through showHistory. _from and _to are kept
 * in milliseconds and converted to seconds only at the cloud call.
 */
package com.zentaro.gpstracker.common.userinterface;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.zentaro.gpstracker.common.ApplicationEx;
import com.zentaro.gpstracker.common.Branding;
import com.zentaro.gpstracker.common.ErrorHelper;
import com.zentaro.gpstracker.common.R;
import com.zentaro.gpstracker.common.model.DateTimeType;
import com.zentaro.gpstracker.common.model.GPSTracker;
import com.zentaro.gpstracker.common.model.History;
import com.zentaro.gpstracker.common.model.HistoryAlarmType;
import com.zentaro.gpstracker.common.model.Model;
import com.zentaro.megracloud.GpsTrackerHistoryGetCompletion;
import com.zentaro.megracloud.GpsTrackerHistoryItem;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import mapview.MapView;

/**
 * Shows a tracker's route between two times, chosen with DateTimePicker, as a list and on the map.
 * The span starts as the tracker's whole history range; choices are kept in milliseconds, the
 * cloud and the range take seconds.
 */
public class HistoryActivity extends BaseActivity {

	public static final String EXTRA_GPSTID = "gpstID";

	private Button _uiBtnFrom;
	private Button _uiBtnTo;
	private MapView _uiMap;
	private ListView _uiListHistory;

	private Handler _hdl;
	/**
	 * The model and tracker are shared across this screen's callbacks. The completion changes the
	 * tracker's history list in place.
	 */
	private Model _model;
	private GPSTracker _gpstracker;
	private long _from;
	private long _to;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout contentFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
		getLayoutInflater().inflate(R.layout.activity_history, contentFrameLayout);
		setTitle(Branding.getString(R.string.GPSThistory_Title));

		_uiBtnFrom = (Button) findViewById(R.id.btnHistoryFrom);
		_uiBtnTo = (Button) findViewById(R.id.btnHistoryTo);
		_uiMap = (MapView) findViewById(R.id.mapView);
		_uiListHistory = (ListView) findViewById(R.id.ListViewHistory);
		_uiMap.setZoom(ZOOM_FACTOR);
		_hdl = new Handler();

		_model = ApplicationEx.getApplication().getModel();
		// The id must name a tracker known to the model, because every later step dereferences
		// _gpstracker.
		_gpstracker = _model.getCurrentGPSTracker(getIntent().getStringExtra(EXTRA_GPSTID));
		// Range seconds are converted to milliseconds. For example, 1,600,000,000 s becomes
		// 1,600,000,000,000 ms.
		_from = _gpstracker.getDateRangeFrom() * 1000L;
		_to = _gpstracker.getDateRangeTo() * 1000L;

		_uiBtnFrom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pick(DateTimeType.FROM, _from);
			}
		});
		_uiBtnTo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pick(DateTimeType.TO, _to);
			}
		});
		// The first display uses the history already held by the model. No request is made until
		// the user picks a time.
		showHistory();
	}

	/**
	 * The type is also the request code. The default time is sent in milliseconds, while the range
	 * bounds are sent in the tracker's seconds.
	 */
	private void pick(int type, long current) {
		Intent intent = new Intent(this, DateTimePicker.class);
		intent.putExtra(DateTimePicker.EXTRA_PICKERTYPE, type);
		intent.putExtra(DateTimePicker.EXTRA_DEFAULTDATETIME, current);
		intent.putExtra(DateTimePicker.EXTRA_RANGEFROM, _gpstracker.getDateRangeFrom());
		intent.putExtra(DateTimePicker.EXTRA_RANGETO, _gpstracker.getDateRangeTo());
		startActivityForResult(intent, type);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// DateTimePicker answers with RESULT_CANCELED, so only the data is checked.
		if (data == null)
			return;

		// Any type other than FROM updates _to, a missing one (-1) included. A missing "dt" keeps
		// the current bound.
		if (data.getIntExtra("type", -1) == DateTimeType.FROM)
			_from = data.getLongExtra("dt", _from);
		else
			_to = data.getLongExtra("dt", _to);

		loadHistory();
	}

	private void loadHistory() {
		// The completion hides the wait indicator first, on both the error path and the success
		// path.
		showWaitIndicator();
		ApplicationEx.getApplication().getMcGpstracker().setCredentials(_model.getUsername(), _model.getPassword());
		// Dividing by 1000L truncates the milliseconds. For example, 1,600,000,000,999 ms is sent
		// as 1,600,000,000 s.
		ApplicationEx.getApplication().getMcGpstracker().historyGet(_gpstracker.getId(), null, _from / 1000L, _to / 1000L, _hdl, new GpsTrackerHistoryGetCompletion() {
			@Override
			public void onHistoryGetCompletion(String error, ArrayList<GpsTrackerHistoryItem> history) {
				hideWaitIndicator();
				if ((error != null) && (error.length() > 0)) {
					ErrorHelper.reportError(HistoryActivity.this, R.string.GPSThistory_Title, R.string.GPSTlist_Error, error);
					return;
				}
				// The list is cleared only after a success, so an error leaves the earlier history
				// in place. Clearing makes the new items replace the old ones rather than add to
				// them.
				_gpstracker.getHistory().clear();
				for (GpsTrackerHistoryItem item : history) {
					History h = new History();
					h.setType(item.getType());
					h.setLat(item.getLatitude());
					h.setLon(item.getLongitude());
					h.setAddress(item.getAddress());
					h.setDatetime(new Date(item.getDateRecorded() * 1000L));
					_gpstracker.getHistory().add(h);
				}
				// setModel is called after the history list has been rebuilt and before the screen
				// is redrawn.
				ApplicationEx.getApplication().setModel();
				showHistory();
			}
		});
	}

	private void showHistory() {
		DateFormat format = DateFormat.getDateTimeInstance();
		_uiBtnFrom.setText(getString(R.string.GPSThistory_From) + " " + format.format(new Date(_from)));
		_uiBtnTo.setText(getString(R.string.GPSThistory_To) + " " + format.format(new Date(_to)));

		ArrayList<History> history = _gpstracker.getHistory();
		ArrayList<String> rows = new ArrayList<>();
		// These parallel arrays hold the route points in history order, one index per entry.
		int[] latitudes = new int[history.size()];
		int[] longitudes = new int[history.size()];
		for (int i = 0; i < history.size(); i++) {
			History h = history.get(i);
			String type = "";
			// Looks up the alarm name by value. An unknown type leaves the text empty, and if
			// values repeat, the last match wins.
			for (HistoryAlarmType t : HistoryAlarmType.values()) {
				if (t.getValue() == h.getType())
					type = t.name();
			}
			// Each row has three lines: the formatted time, the address and the alarm name.
			rows.add(h.getCountryFormatedDatetime() + "\n" + h.getAddress() + "\n" + type);
			latitudes[i] = h.getLat();
			longitudes[i] = h.getLon();
		}
		_uiListHistory.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));

		// With no history, the route gets empty arrays. The size check below keeps the centring
		// from indexing -1.
		_uiMap.setRoute(latitudes, longitudes, 0xff000000 | _gpstracker.getColor());
		if (history.size() > 0)
			_uiMap.setCenter(latitudes[history.size() - 1], longitudes[history.size() - 1]);
	}
}
