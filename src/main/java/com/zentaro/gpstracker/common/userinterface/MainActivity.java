/*
 * Shows the user's GPS trackers in a list backed by the application's shared model and keeps that
 * model in step with the cloud service. On each resume it sets the stored credentials and asks the
 * service for the device list. The completion merges the reply into the model: matched trackers
 * get fresh status, unknown devices are added, trackers missing from the reply are dropped, and
 * the list is sorted by name before the adapter is refreshed. Per-device settings and history
 * range are fetched by further asynchronous calls that fill in the trackers after the merge.
 * Tapping a row opens its details, and a long press offers edit and delete.
 */
package com.zentaro.gpstracker.common.userinterface;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.zentaro.gpstracker.common.ApplicationEx;
import com.zentaro.gpstracker.common.Branding;
import com.zentaro.gpstracker.common.ErrorHelper;
import com.zentaro.gpstracker.common.R;
import com.zentaro.gpstracker.common.model.GPSTracker;
import com.zentaro.gpstracker.common.model.Model;
import com.zentaro.gpstracker.common.model.Status;
import com.zentaro.gpstracker.common.userinterface.adapters.ListArrayAdapter;
import com.zentaro.megracloud.GpsTrackerDeviceDeleteCompletion;
import com.zentaro.megracloud.GpsTrackerDeviceGetCompletion;
import com.zentaro.megracloud.GpsTrackerDeviceItem;
import com.zentaro.megracloud.GpsTrackerHistoryRangeCompletion;
import com.zentaro.megracloud.GpsTrackerSettingsGetCompletion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class MainActivity extends BaseActivity {

	private ListView _uiListGPSTrackers;
	
	private Handler _hdl;
	
	private ListArrayAdapter _adp;
	
	private Model _model;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		FrameLayout contentFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
		getLayoutInflater().inflate(R.layout.activity_main, contentFrameLayout);
		
		setTitle(Branding.getString(R.string.GPSTlist_Title));
		
		_uiListGPSTrackers	= (ListView) findViewById(R.id.ListViewGPST);
		
		// Created on the thread running onCreate and passed to every service call in this class.
		_hdl = new Handler();
		
		// Attentione: keinesfalls Datenmodell aendern sonst Problem mit Adapter
		_model 			= ApplicationEx.getApplication().getModel();
		// The adapter is given the list returned by getGpstrackers() here, so the merge, delete
		// and sort below change that list in place and only need notifyDataSetChanged to show up.
		_adp 			= new ListArrayAdapter(this, _model.getGpstrackers());
		
		registerForContextMenu(_uiListGPSTrackers);		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Credentials are set again on every resume and before each delete, so the service calls
		// use the values the model holds at that moment.
		ApplicationEx.getApplication().getMcGpstracker().setCredentials(_model.getUsername(), _model.getPassword());
		ApplicationEx.getApplication().getMcGpstracker().deviceGet(null, null, _hdl, deviceGetCompletion);
	
		// Setting the adapter on every resume makes the list show the model's current contents
		// even before the device reply arrives.
		_uiListGPSTrackers.setAdapter(_adp);
		chooseGPSTracker();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private void updateData() {
		_adp.notifyDataSetChanged();
	}
	
	private void chooseGPSTracker() {
		_uiListGPSTrackers.setOnItemClickListener(new ListView.OnItemClickListener() {		
		    @Override
		    public void onItemClick(AdapterView<?> parent,final View view, int position,
		            long id) {			    	
		    		    			    		
		    	Intent intent = new Intent(getApplicationContext(), DetailActivity.class);
				// Sends the row position rather than the tracker id, so the receiver sees an index
				// into the model list in its current sorted order.
				intent.putExtra("gpstIDX", position);
				startActivity(intent);
		    }
		});
	}
		
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.context_menu, menu);
	}	

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();		
		// The row id from the menu info is cast and used as a position, which picks the right row
		// only while ids and positions agree.
		GPSTracker gpstracker = (GPSTracker) _uiListGPSTrackers.getItemAtPosition((int) info.id);
		
		// The action is chosen by comparing the item title with the branded strings; any other
		// item returns false so other handlers can take it.
		if (item.getTitle().equals(Branding.getString(R.string.ContextMenu_Edit))) {
			doEdit(gpstracker.getId());
		} else if (item.getTitle().equals(Branding.getString(R.string.ContextMenu_Delete))) {
			doDelete(gpstracker.getId());
		} else {
			return false;
		} 
		return true;	
	}
	
	private void doEdit(String gpstID) {
		Intent intent = new Intent(this, AddActivity.class);
		intent.putExtra("gpstID", gpstID);
		startActivity(intent);
	}
	
	private void doDelete(final String gpstID) {
		ApplicationEx.getApplication().getMcGpstracker().setCredentials(_model.getUsername(), _model.getPassword());
		ApplicationEx.getApplication().getMcGpstracker().deviceDelete(gpstID, _hdl, new GpsTrackerDeviceDeleteCompletion() {		
			@Override
			public void onDeviceDeleteCompletion(String error) {			
				// A null or empty error string counts as success; only then is the tracker removed
				// locally, so a failed delete leaves the list unchanged.
				if ((error != null) && (error.length() > 0)) {
					ErrorHelper.reportError(MainActivity.this, R.string.GPSTlist_Title, R.string.GPSTlist_Error, error);
				} else {
					_model.deleteGPSTracker(gpstID);
					ApplicationEx.getApplication().setModel();
					updateData();
				}
			}
		});		
	}
	
	private GpsTrackerDeviceGetCompletion deviceGetCompletion = new GpsTrackerDeviceGetCompletion() {
		@Override
		public void onDeviceGetCompletion(String error, ArrayList<GpsTrackerDeviceItem> devices) {
			if ((error != null) && (error.length() > 0)) {
				ErrorHelper.reportError(MainActivity.this, R.string.GPSTlist_Title, R.string.GPSTlist_Error, error);
			} else {
				// einkommende GT die nicht vorhanden
				for (int i=0; i<devices.size(); i++) {
					GpsTrackerDeviceItem device = devices.get(i);
					
					boolean found = false;
					// Each tracker whose id matches the device handle is updated; the scan does
					// not stop at the first match, so duplicate ids are all refreshed.
					for (int k = _model.getGpstrackers().size()-1; k >= 0; k--) {
						final GPSTracker gpstracker = _model.getGpstrackers().get(k);
						
						if ((gpstracker.getId() != null) && gpstracker.getId().equals(device.getHandle())) {
							// Settings and history range arrive later through their own callbacks;
							// the settings callback refreshes the list itself, while the history
							// range is only stored on the tracker.
							ApplicationEx.getApplication().getMcGpstracker().settingsGet(device.getHandle(), _hdl, new GpsTrackerSettingsGetCompletion() {					
								@Override
								public void onSettingsGetCompletion(String error, int callMode, int operationMode, int profileColor, String profilePicture) {
									if ((error != null) && (error.length() > 0)) {
										ErrorHelper.reportError(MainActivity.this, R.string.GPSTlist_Title, R.string.GPSTlist_Error, error);
									} else {
										gpstracker.setCallMode(callMode);
										gpstracker.setOperationMode(operationMode);
										gpstracker.setColor(profileColor);
										gpstracker.setPicture(profilePicture);		
										updateData();
									}
								}
							});
							ApplicationEx.getApplication().getMcGpstracker().historyRange(device.getHandle(), _hdl, new GpsTrackerHistoryRangeCompletion() {					
								@Override
								public void onHistoryRangeCompletion(String error, long dateRecordedFrom, long dateRecordedTo) {
									if ((error != null) && (error.length() > 0)) {
										ErrorHelper.reportError(MainActivity.this, R.string.GPSTlist_Title, R.string.GPSTlist_Error, error);
									} else {
										gpstracker.setDateRangeFrom(dateRecordedFrom);
										gpstracker.setDateRangeTo(dateRecordedTo);
									}
								}
							});	
							
							gpstracker.getStatus().setBatteryLevel(device.getStatusBatteryLevel());
							gpstracker.getStatus().setGsmLevel(device.getStatusGsmLevel());
							gpstracker.getStatus().setGpsLevel(device.getStatusGpsLevel());
							// The last-contact value is multiplied by 1000L to get the
							// milliseconds Date expects, in long arithmetic; for example
							// 1500000000 becomes 1500000000000.
							gpstracker.getStatus().setDatetime(new Date(device.getDateLastContact()*1000L));
							gpstracker.getStatus().setLat(device.getStatusLatitude());
							gpstracker.getStatus().setLon(device.getStatusLongitude());
							gpstracker.getStatus().setAddress(device.getStatusAddress());
							
							found = true;
						}
					}
					
					if (!found) {					
						// Newly added trackers are appended to the same list, so the inner scan
						// for later devices also checks them.
						newGpsTracker(devices.get(i));
					}
				}
								
				// vorhandene GT die nicht mehr online
				for (int k = _model.getGpstrackers().size()-1; k >= 0; k--) {
					GPSTracker gpstracker = _model.getGpstrackers().get(k);
					
					boolean found = false;
					for (int i=0; i<devices.size(); i++) {
						GpsTrackerDeviceItem device = devices.get(i);				
						if ((gpstracker.getId() != null) && gpstracker.getId().equals(device.getHandle())) {			
							found = true;
						} 
					}
					
					if (!found) {					
						ApplicationEx.getApplication().getModel().getGpstrackers().remove(gpstracker);
					}
				}
				
				// Liste alfabetisch sortieren
				Collections.sort(_model.getGpstrackers(), new Comparator<GPSTracker>() {
					public int compare(GPSTracker gpst1, GPSTracker gpst2) {
						return gpst1.getName().compareToIgnoreCase(gpst2.getName());
					}
				});
				
				// The model is handed back to the application after the merge and before the list
				// is redrawn.
				ApplicationEx.getApplication().setModel();
				updateData();
			}
		}
	};
	
	/**
	 * Builds a tracker from a device reply and appends it to the model list without refreshing;
	 * the caller sorts and redraws afterwards.
	 */
	private void newGpsTracker(GpsTrackerDeviceItem device) {
		final GPSTracker gpstracker = new GPSTracker();			
						
		gpstracker.setId(device.getHandle());
		gpstracker.setName(device.getName());
		gpstracker.setImeiNr(device.getImei());
		gpstracker.setPhone(device.getPhone());
		gpstracker.setApnId(device.getIdentifierApn());
		gpstracker.setFirmVersion(device.getFirmware());
		gpstracker.setModell(device.getIdentifierModel());
				
		// The same two follow-up requests as for known trackers, capturing the new object so their
		// results land on it once it is in the list.
		ApplicationEx.getApplication().getMcGpstracker().settingsGet(device.getHandle(), _hdl, new GpsTrackerSettingsGetCompletion() {					
			@Override
			public void onSettingsGetCompletion(String error, int callMode, int operationMode, int profileColor, String profilePicture) {
				if ((error != null) && (error.length() > 0)) {
					ErrorHelper.reportError(MainActivity.this, R.string.GPSTlist_Title, R.string.GPSTlist_Error, error);
				} else {
					gpstracker.setCallMode(callMode);
					gpstracker.setOperationMode(operationMode);
					gpstracker.setColor(profileColor);
					gpstracker.setPicture(profilePicture);		
					updateData();
				}
			}
		});
		
		ApplicationEx.getApplication().getMcGpstracker().historyRange(device.getHandle(), _hdl, new GpsTrackerHistoryRangeCompletion() {					
			@Override
			public void onHistoryRangeCompletion(String error, long dateRecordedFrom, long dateRecordedTo) {
				if ((error != null) && (error.length() > 0)) {
					ErrorHelper.reportError(MainActivity.this, R.string.GPSTlist_Title, R.string.GPSTlist_Error, error);
				} else {
					gpstracker.setDateRangeFrom(dateRecordedFrom);
					gpstracker.setDateRangeTo(dateRecordedTo);
				}
			}
		});		
		
		// Status fields are filled right away from the device reply, so the row shows battery,
		// signal and position before the follow-up calls return.
		Status status = gpstracker.getStatus();		
		
		status.setBatteryLevel(device.getStatusBatteryLevel());
		status.setGsmLevel(device.getStatusGsmLevel());
		status.setGpsLevel(device.getStatusGpsLevel());
		status.setAddress(device.getStatusAddress());
		status.setDatetime(new Date(device.getDateLastContact()*1000L));
		status.setLat(device.getStatusLatitude());
		status.setLon(device.getStatusLongitude());
	
		_model.getGpstrackers().add(gpstracker);
	}
}
