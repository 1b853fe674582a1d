/*
 * Lets the user add a contact to a GPS tracker or edit an existing one, then sends the tracker's
 * whole contact list to the web service. onCreate reads the tracker id and an optional contact
 * index from the intent extras. With an index it preloads that contact's fields; without one the
 * form starts empty. Every change to the name or phone runs updateValidation, which stores
 * _isValid and refreshes the menu so onPrepareOptionsMenu can enable Next. Next runs goSave, which
 * writes the form into the model contact, converts the full list and sends it; on success the
 * model is saved and the screen closes.
 */
package com.zentaro.gpstracker.common.userinterface;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zentaro.gpstracker.common.ApplicationEx;
import com.zentaro.gpstracker.common.Branding;
import com.zentaro.gpstracker.common.ErrorHelper;
import com.zentaro.gpstracker.common.R;
import com.zentaro.gpstracker.common.model.Contact;
import com.zentaro.gpstracker.common.model.ContactType;
import com.zentaro.gpstracker.common.model.GPSTracker;
import com.zentaro.gpstracker.common.model.Model;
import com.zentaro.megracloud.GpsTrackerContactItem;
import com.zentaro.megracloud.GpsTrackerContactSetCompletion;

import java.util.ArrayList;

public class ContactAddActivity extends BaseActivity {

    private Handler _hdl;
    private Model _model;
    private GPSTracker _gpstracker;
    /**
     * Contact being edited. It is null while adding until goSave creates and appends one, so a
     * second save from the same screen updates that same object instead of appending again.
     */
    private Contact _contact;

    /**
     * Tracker id from EXTRA_GPSTID. It is used both to look up the tracker in the model and as the
     * target of the contactSet call.
     */
    private String gpstID;

    public final static String EXTRA_GPSTID = "gpstID";
    /**
     * Carried as a string, not an int. A null value means add mode; otherwise it is parsed with
     * Integer.valueOf as a position in the tracker's contact list.
     */
    public static final String EXTRA_CONTACTINDEX = "contactIDX";

    private TextView _uiLiteralContactAddName;
    private EditText _uiTextContactAddName;
    private TextView _uiLiteralContactAddPhone;
    private EditText _uiTextContactAddPhone;
    private TextView _uiLiteralContactAddPhoneInfo;
    private TextView _uiLiteralContactAddType;
    private TextView _uiLiteralContactAddTypeInfo;
    private RadioButton _uiRadioContactTypeSOS;
    private RadioButton _uiRadioContactTypeFamily;
    private RadioButton _uiRadioContactTypeWhitelist;

    /**
     * Result of the last updateValidation, read by onPrepareOptionsMenu. It starts false and
     * onResume recomputes it, so Next reflects the fields preloaded in onCreate.
     */
    private boolean _isValid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout contentFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_contactadd, contentFrameLayout);

        // Accessing view elements
        _uiLiteralContactAddName = (TextView)findViewById(R.id.literalContactAddName);
        _uiTextContactAddName = (EditText)findViewById(R.id.textContactAddName);
        _uiLiteralContactAddPhone = (TextView)findViewById(R.id.literalContactAddPhone);
        _uiTextContactAddPhone = (EditText)findViewById(R.id.textContactAddPhone);
        _uiLiteralContactAddPhoneInfo = (TextView)findViewById(R.id.literalContactAddPhoneInfo);
        _uiLiteralContactAddType = (TextView)findViewById(R.id.literalContactAddType);
        _uiRadioContactTypeSOS = (RadioButton)findViewById(R.id.radioContactTypeSOS);
        _uiRadioContactTypeFamily = (RadioButton)findViewById(R.id.radioContactTypeFamily);
        _uiRadioContactTypeWhitelist = (RadioButton)findViewById(R.id.radioContactTypeWhitelist);
        _uiLiteralContactAddTypeInfo = (TextView)findViewById(R.id.literalContactAddTypeInfo);

        // Fill elements with content
        _uiLiteralContactAddName.setText(Branding.getString(R.string.ContactAdd_Name));
        _uiLiteralContactAddPhone.setText(Branding.getString(R.string.ContactAdd_Tel));
        _uiLiteralContactAddPhoneInfo.setText(Branding.getString(R.string.ContactAdd_Tel_Info));
        _uiLiteralContactAddType.setText(Branding.getString(R.string.ContactAdd_Type));

        // The first three entries label the SOS, family and whitelist buttons in that order. An
        // array shorter than three throws ArrayIndexOutOfBoundsException here.
        String[] contact_types = getResources().getStringArray(R.array.contact_types);
        _uiRadioContactTypeSOS.setText(contact_types[0]);
        _uiRadioContactTypeFamily.setText(contact_types[1]);
        _uiRadioContactTypeWhitelist.setText(contact_types[2]);

        _uiLiteralContactAddTypeInfo.setText(Branding.getString(R.string.ContactAdd_Type_Info));


        // Add change events for name and phone
        _uiTextContactAddName.addTextChangedListener(textChanged);
        _uiTextContactAddPhone.addTextChangedListener(textChanged);

        // Get parameter from caller
        Bundle extras = getIntent().getExtras();
        // getExtras() returns null when the starting intent had no extras, so the starter must
        // always put EXTRA_GPSTID. ContactListActivity does, and also puts the index key, with
        // null meaning add.
        gpstID = extras.getString(EXTRA_GPSTID);
        String contactIDX = extras.getString(EXTRA_CONTACTINDEX);

        // Find current GPS Tracker in model
        _model = ApplicationEx.getApplication().getModel();
        _gpstracker = _model.getCurrentGPSTracker(gpstID);

        // Create Handler for (later) threading operations
        _hdl = new Handler();

        if (contactIDX!=null) {
            // Load data from model (in case of edit)
            _contact = _gpstracker.getContacts().get(Integer.valueOf(contactIDX));
            _uiTextContactAddName.setText(_contact.getName());
            _uiTextContactAddName.setSelection(_uiTextContactAddName.getText().length()); // Put Cursor to the end

            _uiTextContactAddPhone.setText(_contact.getPhone());

            // A stored type matching none of the three values leaves every button unchecked, and
            // goSave then falls back to SOS.
            if(_contact.getType() == ContactType.SOS.getValue()) {
                _uiRadioContactTypeSOS.setChecked(true);
            }else if(_contact.getType() == ContactType.FAMILY.getValue()) {
                _uiRadioContactTypeFamily.setChecked(true);
            }else if(_contact.getType() == ContactType.WHITELIST.getValue()) {
                _uiRadioContactTypeWhitelist.setChecked(true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs before any typing, so Next starts enabled when an edited contact already has a name
        // and phone, and disabled for an empty form.
        updateValidation();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_contactadd, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item;
        Drawable icon;
        // Menu - right to left
        item = menu.findItem(R.id.mnuNext);
        // Next stays disabled until updateValidation has set _isValid. At ALPHA_TRANSPARENT the
        // icon shows at about half opacity.
        item.setEnabled(_isValid);
        icon = item.getIcon();
        icon.setAlpha(_isValid ? ALPHA_OPAQUE : ALPHA_TRANSPARENT);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Only mnuNext is handled here; every other item goes to BaseActivity.
        if(item.getItemId()==R.id.mnuNext) {
            goSave();
        }else{
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void updateValidation() {
        boolean valid = true;

        // The name and the phone must each contain at least one non-whitespace character.
        valid&=_uiTextContactAddName.getText().toString().trim().length()>0;
        valid&=_uiTextContactAddPhone.getText().toString().trim().length()>0;

        // valid starts true and is AND-ed, so one blank field is enough. For example, name "Home"
        // with phone "   " trims to length 0 and leaves _isValid false.
        _isValid = valid;
        // Forces onPrepareOptionsMenu to run again, so the Next item's enabled state and icon
        // alpha follow _isValid.
        ActivityCompat.invalidateOptionsMenu(this);
    }

    private void goSave() {
        // Default used when no radio button is checked, for example a new contact saved without
        // choosing a type.
        int type = ContactType.SOS.getValue();
        String name = _uiTextContactAddName.getText().toString().trim();
        // Trimmed values are stored, so "  123  " is saved as "123". Validation used the same
        // trim, so neither value is empty here.
        String phone = _uiTextContactAddPhone.getText().toString().trim();

        if(_uiRadioContactTypeSOS.isChecked()){
            type = ContactType.SOS.getValue();
        }else if(_uiRadioContactTypeFamily.isChecked()){
            type = ContactType.FAMILY.getValue();
        }else if(_uiRadioContactTypeWhitelist.isChecked()){
            type = ContactType.WHITELIST.getValue();
        }

        // The new contact is appended to the model list before the request, so the list built
        // below already includes it.
        if (_contact==null) { // Add new contact
            _contact = new Contact();
            _gpstracker.getContacts().add(_contact);
        }

        // Update data in model
        _contact.setName(name);
        _contact.setPhone(phone);
        _contact.setType(type);

        // Send new list to GPS Tracker (via WS)
        showWaitIndicator();
        // Credentials are taken from the model on every send, right before the request that needs
        // them.
        ApplicationEx.getApplication().getMcGpstracker().setCredentials(_model.getUsername(), _model.getPassword());
        // Convert contact list in model to WS list

        ArrayList<GpsTrackerContactItem> gpsTrackerContactItem = new ArrayList<GpsTrackerContactItem>();

        // Copies every contact in list order, not only the edited one, because contactSet receives
        // the complete list for the tracker. The condition i <= size-1 is the same as i < size.
        for (int i=0;i<=_gpstracker.getContacts().size()-1;i++) {
            Contact contactItem = _gpstracker.getContacts().get(i);
            GpsTrackerContactItem item = new GpsTrackerContactItem(contactItem.getType(), contactItem.getName(), contactItem.getPhone());
            gpsTrackerContactItem.add(item);
        }

        // Asynchronous: goSave returns right away with the wait indicator shown, and the
        // completion below hides it.
        ApplicationEx.getApplication().getMcGpstracker().contactSet(gpstID, gpsTrackerContactItem, _hdl,  new GpsTrackerContactSetCompletion() {
            @Override
            public void onContactSetCompletion(String error) {
                // Handled while the screen is paused too; only a destroyed screen drops the result.
                if (isDestroyed()) return;
                hideWaitIndicator();
                // Both null and an empty string mean success. Any other text is shown as the error
                // detail, and the screen stays open for another try.
                if ((error != null) && (error.length() > 0)) {
                    // Error occured
                    ErrorHelper.reportError(ContactAddActivity.this, R.string.ContactAdd_Title, R.string.ContactAdd_Error, error);
                } else {
                    // Settings were saved - update data
                    ApplicationEx.getApplication().setModel();
                    // When the screen was started from ContactListActivity, closing it returns
                    // there, and that screen's onResume fetches the list from the tracker again.
                    finish();
                }
            }
        });
    }

    /**
     * Only onTextChanged does work; the before and after callbacks are required by the interface
     * and left empty.
     */
    private TextWatcher textChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            updateValidation();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };
}
