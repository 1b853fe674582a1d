/*
 * Lists the geofences of one tracker, chosen by the gpstID extra, and lets the user add, edit or
 * delete them. onCreate finds the tracker in the application model and builds the adapter on its
 * geofence list. Each onResume downloads the fences from the cloud client, and the get callback
 * rebuilds that list, sorts it by name and redraws. Add, item click and context-menu Edit all open
 * GeofenceAddActivity with the tracker id and a geofenceIDX extra, where null means a new fence.
 * Delete changes the local list first and uploads the full remainder, undoing the removal when the
 * service reports an error.
 */
package com.zentaro.gpstracker.common.userinterface;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.ContextMenu;
import android.view.Menu;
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
import com.zentaro.gpstracker.common.model.GeoFence;
import com.zentaro.gpstracker.common.model.Model;
import com.zentaro.gpstracker.common.userinterface.adapters.GeofenceArrayAdapter;
import com.zentaro.megracloud.GpsTrackerGeoFenceGetCompletion;
import com.zentaro.megracloud.GpsTrackerGeoFenceItem;
import com.zentaro.megracloud.GpsTrackerGeoFenceSetCompletion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GeofenceListActivity extends BaseActivity {
    /**
     * Intent key used both to read this screen's own extras and to pass the tracker id on to
     * GeofenceAddActivity.
     */
    public static final String EXTRA_GPSTID = "gpstID";

    private GeofenceArrayAdapter _adp;
    private ListView _uiListGeofences;
    private Handler _hdl;
    private Model _model;
    private GPSTracker _gpstracker;

    /**
     * Read once in onCreate, then passed to every cloud call and to every GeofenceAddActivity
     * started from here.
     */
    private String gpstID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout contentFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_geofencelist, contentFrameLayout);

        _uiListGeofences = (ListView)findViewById(R.id.ListViewGeofences);

        // getExtras() returns null when the intent carries no extras, so starting this screen
        // without EXTRA_GPSTID ends in a NullPointerException here.
        gpstID = getIntent().getExtras().getString(EXTRA_GPSTID);
        _hdl = new Handler();
        _model = ApplicationEx.getApplication().getModel();
        _gpstracker = _model.getCurrentGPSTracker(gpstID);
        // The adapter is built on the list returned by getGeofences(); after the callbacks and
        // doDelete change that list, updateData is what makes the view redraw.
        _adp = new GeofenceArrayAdapter(this, _gpstracker.getGeofences());

        registerForContextMenu(_uiListGeofences);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on every return from GeofenceAddActivity, so the list is emptied here
        // and filled again from the cloud rather than kept from before.
        _adp.clear();

        showWaitIndicator();
        // Credentials are copied from the model onto the shared cloud client before each request,
        // as doDelete does too.
        ApplicationEx.getApplication().getMcGpstracker().setCredentials(_model.getUsername(), _model.getPassword());
        ApplicationEx.getApplication().getMcGpstracker().geoFenceGet(gpstID, _hdl, geoFenceGetCompletion);

        _uiListGeofences.setAdapter(_adp);

        // setOnItemClickListener replaces any earlier listener, so repeated resumes still leave
        // exactly one.
        chooseGeofence();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void updateData() {
        _adp.notifyDataSetChanged();
        // Invalidating the menu makes Android call onPrepareOptionsMenu again.
        ActivityCompat.invalidateOptionsMenu (this);
    }

    ////////////////////////////////////////////////////////////////////
    // options menu
    ////////////////////////////////////////////////////////////////////


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_geofencelist, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Add menu items
        MenuItem itmAdd = menu.findItem(R.id.mnuAdd);
        // Add has no condition here, so the item is enabled whenever the menu is prepared.
        itmAdd.setEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isItemSelected = false;
        int id = item.getItemId();
        if (id == R.id.mnuAdd) {
            goGeofenceAdd();
            isItemSelected=true;
        }
        else {
            isItemSelected = super.onOptionsItemSelected (item);
        }
        return isItemSelected;
    }

    ////////////////////////////////////////////////////////////////////
    // context menu
    ////////////////////////////////////////////////////////////////////


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.context_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean applied=false;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Items are matched by title against the branded strings, not by menu id, so the titles in
        // context_menu must equal those strings; any other item returns false and is left
        // unhandled.
        if (item.getTitle().equals(Branding.getString(R.string.ContextMenu_Edit)))
        {
            // The adapter row id is turned into text here; doEdit and doDelete both treat that
            // text as an index into the tracker's geofence list.
            doEdit(Long.toString(info.id));
            applied=true;
        }
        else if (item.getTitle().equals(Branding.getString(R.string.ContextMenu_Delete)))
        {
            doDelete(Long.toString(info.id));
            applied=true;
        }
        return applied;
    }

    ////////////////////////////////////////////////////////////////////
    // event handling
    ////////////////////////////////////////////////////////////////////


    private void chooseGeofence() {
        _uiListGeofences.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                Intent in = new Intent(getApplicationContext(), GeofenceAddActivity.class);
                in.putExtra(EXTRA_GPSTID, gpstID);
                // The row position goes as a string, the same format doEdit sends, and points into
                // the list in its current name-sorted order.
                in.putExtra("geofenceIDX", Integer.toString(position));
                startActivity(in);
            }
        });
    }

    ////////////////////////////////////////////////////////////////////
    // navigation
    ////////////////////////////////////////////////////////////////////

    public void goGeofenceAdd() {
        Intent in = new Intent(this, GeofenceAddActivity.class);
        in.putExtra(EXTRA_GPSTID, gpstID);
        // signal to GeofenceAddActivity that a NEW ENTRY is ADDED
        // special value <null> for geofenceIDX is interpreted as "new entry will get added"
        String geofenceIDX = null;
        // A String extra with value null is stored, so the receiver sees the key with a null
        // value.
        in.putExtra("geofenceIDX", geofenceIDX);
        startActivity(in);
    }

    private void doEdit(String geofenceIDX) {
        Intent in = new Intent(this, GeofenceAddActivity.class);
        in.putExtra(EXTRA_GPSTID, gpstID);
        // signal to GeofenceAddActivity that an EXISTING ENTRY is EDITED
        // geofenceIDX = index of to be edited GeoFence object in gpstList
        in.putExtra("geofenceIDX", geofenceIDX);
        startActivity(in);
    }

    private void doDelete(String geofenceIDX) {
        // The fence is removed locally before the upload. The call then always carries the whole
        // remaining list, not only the deleted entry; a refused upload puts it back.
        GeoFence geofence = _gpstracker.getGeofences().get(Integer.valueOf(geofenceIDX));
        // remove(Object) drops the first element equal to the fetched fence.
        _gpstracker.getGeofences().remove(geofence);

        //send the new geofence to the megracloud
        showWaitIndicator();
        ApplicationEx.getApplication().getMcGpstracker().setCredentials(_model.getUsername(), _model.getPassword());

        //This is our list for geofence items. We copy this from our internal list of GeoFences
        ArrayList<GpsTrackerGeoFenceItem> gpsTrackerGeoFenceItem = new ArrayList<GpsTrackerGeoFenceItem>();

        // Every remaining fence is copied field by field; after deleting B from [A, B, C], the
        // upload holds A and C.
        for (int i=0; i<=_gpstracker.getGeofences().size()-1;i++) {
            GeoFence fence = _gpstracker.getGeofences().get(i);
            GpsTrackerGeoFenceItem geoFenceItem = new GpsTrackerGeoFenceItem(fence.getType(), fence.getName(), fence.getLat(), fence.getLon(), fence.getRadius(), fence.getSmsAlarm());

            gpsTrackerGeoFenceItem.add(geoFenceItem);
        }
        // The result comes back through _hdl, which was created on the main thread in onCreate, so
        // the callback may touch views.
        ApplicationEx.getApplication().getMcGpstracker().geoFenceSet(gpstID, gpsTrackerGeoFenceItem,
                _hdl, new GpsTrackerGeoFenceSetCompletion() {

                    @Override
                    public void onGeoFenceSetCompletion(String errorMsg) {
                        // When isVisible() is false the result is dropped: the wait indicator
                        // stays, and on error the fence is not put back.
                        if (isVisible()) {
                            hideWaitIndicator();

                            if (errorMsg != null && errorMsg.length() > 0) {
                                ErrorHelper.reportError(GeofenceListActivity.this, R.string.GeofenceList_Title, R.string.GeofenceList_Error, errorMsg);
                                // Not deleted in the cloud: the fence goes back to its place.
                                _gpstracker.getGeofences().add(Integer.valueOf(geofenceIDX), geofence);
                                updateData();
                            } else {
                                //Show the updated list of GeoFence items
                                ApplicationEx.getApplication().setModel();
                                updateData();
                            }
                        }
                    }
                });
    }

    ////////////////////////////////////////////////////////////////////
    // callbacks
    ////////////////////////////////////////////////////////////////////

    private GpsTrackerGeoFenceGetCompletion geoFenceGetCompletion = new GpsTrackerGeoFenceGetCompletion() {
        @Override
        public void onGeoFenceGetCompletion(String errorMsg, ArrayList<GpsTrackerGeoFenceItem> list) {
            // As with the set callback, a response that arrives while isVisible() is false changes
            // neither the list nor the wait indicator.
            if (isVisible()) {
                //Get the current geofence list and store it internally (for the active GPS Tracker)
                hideWaitIndicator();

                if (errorMsg != null && errorMsg.length() > 0) {
                    // A failed download closes the screen, unlike a failed delete, which only
                    // reports and keeps it open.
                    ErrorHelper.reportErrorAndClose(GeofenceListActivity.this, R.string.GeofenceList_Title, R.string.GeofenceList_Error, errorMsg);
                } else {
                    //go from one list (i.e. ArrayList<GpsTrackerGeoFenceItem>) to another one (where the items are of type GeoFence)
                    _gpstracker.getGeofences().clear();

                    for (int i=0; i<=list.size() -1;i++) {
                        GeoFence geofence = new GeoFence();
                        geofence.setLat(list.get(i).getLatitude());
                        geofence.setLon(list.get(i).getLongtitude());
                        geofence.setName(list.get(i).getName());
                        geofence.setRadius(list.get(i).getRadius());

                        geofence.setSmsAlarm(list.get(i).getSmsAlarm());
                        geofence.setType(list.get(i).getType());

                        _gpstracker.getGeofences().add(geofence);
                    }

                    //sort the newly imported list of GeoFences
                    Collections.sort(_model.getCurrentGPSTracker(gpstID).getGeofences(), new Comparator<GeoFence>() {
                        @Override
                        public int compare(final GeoFence object1, final GeoFence object2) {
                            return object1.getName().compareToIgnoreCase(object2.getName());
                        }
                    });

                    //model was modified; send it to application for later persistence
                    ApplicationEx.getApplication().setModel();
                    //Show the updated list of GeoFence items
                    updateData();
                }
            }
        }
    };
}
