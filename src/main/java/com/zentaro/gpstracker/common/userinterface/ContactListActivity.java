/*
 * Shows a GPS tracker's contacts and lets the user open, add, edit or delete them. Each onResume
 * clears the adapter and fetches the contact list from the web service. On success it rebuilds the
 * tracker's contact list in the model, sorts it by name, calls setModel and refreshes the adapter.
 * Tapping a row or choosing Edit starts ContactAddActivity with the row's index, while Add starts
 * it without one; because ContactAddActivity indexes the same model list, the sort here decides
 * which contact an index means. Delete removes the contact locally, sends the shortened list, and
 * puts the contact back at its old index if the send fails.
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
import com.zentaro.gpstracker.common.model.Contact;
import com.zentaro.gpstracker.common.model.GPSTracker;
import com.zentaro.gpstracker.common.model.Model;
import com.zentaro.gpstracker.common.userinterface.adapters.ContactArrayAdapter;
import com.zentaro.megracloud.GpsTrackerContactGetCompletion;
import com.zentaro.megracloud.GpsTrackerContactItem;
import com.zentaro.megracloud.GpsTrackerContactSetCompletion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ContactListActivity extends BaseActivity {

    private Handler _hdl;
    private Model _model;
    private GPSTracker _gpstracker;
    /**
     * Given the tracker's model contact list in onCreate. The completion handlers change that list
     * and then call updateData to notify the adapter.
     */
    private ContactArrayAdapter _adp;

    private String gpstID;

    public final static String EXTRA_GPSTID = "gpstID";

    private ListView _uiListContacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout contentFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_contactlist, contentFrameLayout);

        // Accessing view elements
        _uiListContacts = (ListView)findViewById(R.id.ListViewContacts);

        // Get parameter from caller
        Bundle extras = getIntent().getExtras();
        // getExtras() returns null when no extras were put, so whatever starts this screen must
        // supply EXTRA_GPSTID.
        gpstID = extras.getString(EXTRA_GPSTID);

        // Create Handler for (later) threading operations
        _hdl = new Handler();

        // Find current GPS Tracker in model
        _model = ApplicationEx.getApplication().getModel();
        _gpstracker = _model.getCurrentGPSTracker(gpstID);
        _adp = new ContactArrayAdapter(this, _gpstracker.getContacts());

        // After this, long-pressing a row calls onCreateContextMenu and, once an entry is chosen,
        // onContextItemSelected.
        registerForContextMenu(_uiListContacts);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Delete all data in Adapter
        _adp.clear();

        // Reload contact list from GPS Tracker (via WS)
        showWaitIndicator();
        ApplicationEx.getApplication().getMcGpstracker().setCredentials(_model.getUsername(), _model.getPassword());
        // The fetch runs asynchronously while the adapter is empty. contactGetCompletion fills the
        // model list and notifies the adapter.
        ApplicationEx.getApplication().getMcGpstracker().contactGet(gpstID, _hdl, contactGetCompletion);
        _uiListContacts.setAdapter(_adp);

        // Allow Choose
        chooseContact();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void updateData() {
        // Set current model data to adapter
        _adp.notifyDataSetChanged();
        // Makes onPrepareOptionsMenu run again.
        ActivityCompat.invalidateOptionsMenu(this);
    }

    private GpsTrackerContactGetCompletion contactGetCompletion = new GpsTrackerContactGetCompletion() {
        @Override
        public void onContactGetCompletion(String error, ArrayList<GpsTrackerContactItem> contacts) {
            // A result arriving while the screen is not visible is dropped, leaving the wait
            // indicator and the model unchanged. onResume fetches again when the screen returns.
            if (!isVisible()) return;
            hideWaitIndicator();
            if ((error != null) && (error.length() > 0)) {
                // Error occured
                ErrorHelper.reportErrorAndClose(ContactListActivity.this, R.string.ContactList_Title, R.string.ContactList_Error, error);
            } else {
                // List was fetched - update list
                _gpstracker.getContacts().clear();

                // Converts each web-service item into a model Contact. An empty result leaves the
                // tracker with no contacts.
                for(int i=0;i<=contacts.size()-1;i++) {
                    Contact item = new Contact();
                    item.setName(contacts.get(i).getName());
                    item.setPhone(contacts.get(i).getPhone());
                    item.setType(contacts.get(i).getType());
                    _gpstracker.getContacts().add(item);
                }
                // Sorts by name, ignoring case: "home", "Office", "boat" become "boat", "home",
                // "Office". The resulting positions are the indexes later passed to
                // ContactAddActivity and doDelete. A null name throws NullPointerException.
                Collections.sort(_model.getCurrentGPSTracker(gpstID).getContacts(), new Comparator<Contact>() {
                    public int compare(Contact a, Contact b) {
                        return a.getName().compareToIgnoreCase(b.getName());
                    }
                });

                ApplicationEx.getApplication().setModel();
                updateData();
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_contactlist, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item;
        // Menu - right to left
        item = menu.findItem(R.id.mnuAdd);
        // Add is always enabled, unlike Next in ContactAddActivity, which depends on validation.
        item.setEnabled(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if( item.getItemId() == R.id.mnuAdd){
            goContactAdd();
        }else{
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.context_menu, menu);
    }

    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Matches by title text against the branded strings rather than by item id, so the titles
        // in the context_menu resource must equal these strings exactly. Any other item returns
        // false for default handling.
        if (item.getTitle().equals(Branding.getString(R.string.ContextMenu_Edit))){
            // info.id is the adapter's item id for the pressed row, passed on as the index string.
            // It equals the list position only if ContactArrayAdapter returns positions as ids.
            doEdit(Long.toString(info.id));
        } else if (item.getTitle().equals(Branding.getString(R.string.ContextMenu_Delete))){
            doDelete(Long.toString(info.id));
        } else {
            return false;
        }
        return true;
    }

    private void chooseContact() {
        // Called on every onResume; each call replaces the previous listener, so only one is
        // active.
        _uiListContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(),ContactAddActivity.class);
                intent.putExtra(ContactAddActivity.EXTRA_GPSTID, gpstID);
                // The position in the sorted list becomes the index string read by
                // ContactAddActivity.
                intent.putExtra(ContactAddActivity.EXTRA_CONTACTINDEX, Integer.toString(position)); //Add extra contact index
                startActivity(intent);
            }
        });
    }

    public void goContactAdd() {
        Intent intent = new Intent(this, ContactAddActivity.class);
        intent.putExtra(ContactAddActivity.EXTRA_GPSTID, gpstID);
        // Putting a null string still adds the key. ContactAddActivity reads null and treats it as
        // add mode.
        intent.putExtra(ContactAddActivity.EXTRA_CONTACTINDEX, (String)null); // No contact index - add new contact
        startActivity(intent);
    }

    private void doEdit(String selIndex) {
        Intent intent = new Intent(this, ContactAddActivity.class);
        intent.putExtra(ContactAddActivity.EXTRA_GPSTID, gpstID);
        intent.putExtra(ContactAddActivity.EXTRA_CONTACTINDEX, selIndex);
        startActivity(intent);
    }

    private void doDelete(String selIndex) {
        // Remove selected contact from model
        Contact contact = _gpstracker.getContacts().get(Integer.valueOf(selIndex));
        // Removal by object takes out the first element equal to it.
        _gpstracker.getContacts().remove(contact);
        // Send new contact list to GPS Tracker (via WS)
        showWaitIndicator();
        ApplicationEx.getApplication().getMcGpstracker().setCredentials(_model.getUsername(), _model.getPassword());
        // Convert contact list in model to WS list

        ArrayList<GpsTrackerContactItem> gpsTrackerContactItem = new ArrayList<GpsTrackerContactItem>();

        // The list sent holds the remaining contacts after removal, so the tracker receives the
        // full replacement list.
        for (int i=0;i<=_gpstracker.getContacts().size()-1;i++) {
            Contact contactItem = _gpstracker.getContacts().get(i);
            GpsTrackerContactItem item = new GpsTrackerContactItem(contactItem.getType(), contactItem.getName(), contactItem.getPhone());
            gpsTrackerContactItem.add(item);
        }

        ApplicationEx.getApplication().getMcGpstracker().contactSet(gpstID, gpsTrackerContactItem, _hdl, new GpsTrackerContactSetCompletion() {
            @Override
            public void onContactSetCompletion(String error) {
                // Dropped when the screen is not visible, which also skips the restore on error.
                if (!isVisible()) return;
                hideWaitIndicator();
                if ((error != null) && (error.length() > 0)) {
                    // Error occured
                    ErrorHelper.reportError(ContactListActivity.this, R.string.ContactList_Title, R.string.ContactList_Error, error);
                    // Not deleted on the tracker: the contact goes back to its place
                    _gpstracker.getContacts().add(Integer.valueOf(selIndex), contact);
                    // Re-adding at the old index, so "2" goes back to third place, keeps later
                    // indexes pointing at the same contacts. updateData then shows it again.
                    updateData();
                } else {
                    // Settings were saved - update data
                    ApplicationEx.getApplication().setModel();
                    updateData();
                }
            }
        });
    }
}
