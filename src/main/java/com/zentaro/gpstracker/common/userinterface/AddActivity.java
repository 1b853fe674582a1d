package com.zentaro.gpstracker.common.userinterface;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.CursorLoader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaro.gpstracker.common.ApplicationEx;
import com.zentaro.gpstracker.common.Branding;
import com.zentaro.gpstracker.common.ErrorHelper;
import com.zentaro.gpstracker.common.ImageTools;
import com.zentaro.gpstracker.common.R;
import com.zentaro.gpstracker.common.model.Apn;
import com.zentaro.gpstracker.common.model.GPSTracker;
import com.zentaro.gpstracker.common.model.Model;
import com.zentaro.megracloud.GpsTrackerAuxApnGetCompletion;
import com.zentaro.megracloud.GpsTrackerAuxApnItem;
import com.zentaro.megracloud.GpsTrackerDeviceCreateCompletion;
import com.zentaro.megracloud.GpsTrackerDeviceUpdateCompletion;
import com.zentaro.megracloud.GpsTrackerSettingsGetCompletion;
import com.zentaro.megracloud.GpsTrackerSettingsSetCompletion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is used for showing the details of the selected GPS-tracker and editing them.
 * It enables the user to change or create an entry for a GPS-tracker.
 */
public class AddActivity extends BaseActivity {
    /**
     * Shared APN list, user credentials and tracker list; loaded once in onCreate and written back
     * through ApplicationEx.setModel() after changes.
     */
    private Model _model;
    /**
     * Passed to every server call so the completions are delivered through this handler.
     */
    private Handler _hdl;
    /**
     * Result of the last updateValidation(); read by onPrepareOptionsMenu to enable or disable the
     * save item.
     */
    private boolean _isValid;
    /**
     * Stays null while a new tracker is being created; goSave() uses this to choose between
     * deviceCreate and deviceUpdate.
     */
    private GPSTracker _gpstracker;

    private TextView _uiLiteralGPSTAddTelNr;
    private EditText _uiTextPhone;
    private TextView _uiLiteralGPSTAddTelNrInfo;
    private TextView _uiLiteralGPSTAddImeiNr;
    private EditText _uiTextImeiNr;
    private TextView _uiLiteralGPSTAddImeiNrInfo;
    private TextView _uiLiteralGPSTAddAPN;
    private EditText _uiTextApn;
    private TextView _uiLiteralGPSTAddAPNInfo;
    private TextView _uiliteralGPSTAddName;
    private EditText _uiTextName;
    private TextView _uiLiteralGPSTAddNameInfo;
    private TextView _uiLiteralGPSTAddColorInfo;
    private ImageView _uiImageProfil;
    /**
     * Scratch reference reused by every loop over the color buttons; it holds whichever button was
     * touched last.
     */
    private ImageView imgColor;

    /**
     * Maps each color button's view id to its "#RRGGBB" color string.
     */
    private HashMap<Integer, String> colorMap;

    public static final String EXTRA_GPSTID = "gpstID";
    private String gpstID;
    private String gpstName;
    private String gpstPhone;
    private String gpstImei;
    private String gpstApnIdentifier;
    /**
     * Kept without alpha (RGB only, for example 0x7BD148); it is sent to the server in that form.
     */
    private int gpstColor;
    /**
     * Picture as produced by ImageTools.bitMapToString; an empty string means no picture has been
     * chosen.
     */
    private String img_string;

    /**
     * Sets up the ui with the brandable texts, loads the APNs and shows the selected GPS-tracker.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout contentFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_add, contentFrameLayout);

        _uiLiteralGPSTAddTelNr = (TextView)findViewById(R.id.literalGPSTAddTelNr);
        _uiTextPhone = (EditText)findViewById(R.id.textGPSTAddTelNr);
        _uiLiteralGPSTAddTelNrInfo = (TextView)findViewById(R.id.literalGPSTAddTelNrInfo);
        _uiLiteralGPSTAddImeiNr = (TextView)findViewById(R.id.literalGPSTAddImeiNr);
        _uiTextImeiNr = (EditText)findViewById(R.id.textGPSTAddImeiNr);
        _uiLiteralGPSTAddImeiNrInfo = (TextView)findViewById(R.id.literalGPSTAddImeiNrInfo);
        _uiLiteralGPSTAddAPN = (TextView)findViewById(R.id.literalGPSTAddAPN);
        _uiTextApn = (EditText)findViewById(R.id.textGPSTAddAPN);
        _uiLiteralGPSTAddAPNInfo = (TextView)findViewById(R.id.literalGPSTAddAPNInfo);
        _uiliteralGPSTAddName = (TextView)findViewById(R.id.literalGPSTAddName);
        _uiTextName = (EditText)findViewById(R.id.textGPSTAddName);
        _uiLiteralGPSTAddNameInfo = (TextView)findViewById(R.id.literalGPSTAddNameInfo);
        _uiImageProfil = (ImageView)findViewById(R.id.imgGPSTAdd);
        _uiLiteralGPSTAddColorInfo = (TextView)findViewById(R.id.literalGPSTAddColorInfo);

        _uiLiteralGPSTAddTelNr.setText(Branding.getString(R.string.GPSTAdd_TelNr));
        _uiTextPhone.setHint(Branding.getString(R.string.GPSTAdd_Blank));
        _uiLiteralGPSTAddTelNrInfo.setText(Branding.getString(R.string.GPSTAdd_TelNrInfo));
        _uiLiteralGPSTAddImeiNr.setText(Branding.getString(R.string.GPSTAdd_IemiNr));
        _uiTextImeiNr.setHint(Branding.getString(R.string.GPSTAdd_Blank));
        _uiLiteralGPSTAddImeiNrInfo.setText(Branding.getString(R.string.GPSTAdd_IemiNrInfo));
        _uiLiteralGPSTAddAPN.setText(Branding.getString(R.string.GPSTAdd_Apn));
        _uiTextApn.setHint(Branding.getString(R.string.GPSTAdd_Blank));
        _uiLiteralGPSTAddAPNInfo.setText(Branding.getString(R.string.GPSTAdd_ApnInfo));
        _uiliteralGPSTAddName.setText(Branding.getString(R.string.GPSTAdd_Name));
        _uiTextName.setHint(Branding.getString(R.string.GPSTAdd_Blank));
        _uiLiteralGPSTAddNameInfo.setText(Branding.getString(R.string.GPSTAdd_NameInfo));
        _uiLiteralGPSTAddColorInfo.setText(Branding.getString(R.string.GPSTAdd_ImageInfo));

        // The map must be filled before the loops below look up the color buttons by its keys.
        colorMap = new HashMap<>();
        fillColors();
        // Every edit revalidates, so the save item follows the input as it is typed.
        _uiTextName.addTextChangedListener(textChanged);
        _uiTextPhone.addTextChangedListener(textChanged);
        _uiTextImeiNr.addTextChangedListener(textChanged);

        Bundle extras = getIntent().getExtras();
        if(getIntent().getExtras() != null) {
            // selected GPS-tracker
            gpstID = extras.getString(EXTRA_GPSTID);
        }
        // get model
        _model = ApplicationEx.getApplication().getModel();
        // create handler
        _hdl = new Handler();
        // load APNs
        loadAPNs();

        // Both listeners start activities with request code 0, so onActivityResult cannot tell
        // them apart by request code.
        _uiTextApn.setOnClickListener(apnLoadListener);
        _uiImageProfil.setOnClickListener(pictureLoadListener);

        for (Map.Entry<Integer,String> entry : colorMap.entrySet())
        {   // create all image-objects for the colors
            imgColor = (ImageView) findViewById(entry.getKey());
            imgColor.setImageResource(R.drawable.no_icon);
            imgColor.setOnTouchListener(selectColorListener);
            imgColor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // set focus to needed field
                    v.requestFocus();
                }
            });
        }

        // Reset so a new tracker is saved with an empty picture string unless one is chosen.
        img_string = "";
        // gpstracker clicked in list
        if (gpstID != null) {
            _gpstracker = _model.getCurrentGPSTracker(gpstID);
            // Edit mode already has an APN, so validation can pass without the APN list being
            // opened.
            gpstApnIdentifier = _model.getCurrentGPSTracker(gpstID).getApnId();
            _uiTextName.setText(_gpstracker.getName());
            _uiTextPhone.setText(_gpstracker.getPhone());
            // Puts the cursor after the loaded number instead of before it.
            _uiTextPhone.setSelection(_uiTextPhone.getText().length());
            _uiTextImeiNr.setText(_gpstracker.getImeiNr());
            // IMEI and APN cannot be changed after creation; deviceUpdate only sends name and
            // phone.
            _uiTextImeiNr.setEnabled(false);
            _uiTextApn.setHint("");
            _uiTextApn.setEnabled(false);
            img_string = _gpstracker.getPicture();
            gpstColor = _gpstracker.getColor();

            if ((img_string != null) && (img_string.length() > 0)) {
                // use saved picture
                Bitmap bitmap = ImageTools.StringToBitMap(img_string);
                _uiImageProfil.setImageBitmap(bitmap);
            }else {
                // default camera image
                _uiImageProfil.setImageResource(R.drawable.symbol_camera);
            }

            // Convert color from int to ARGB
            int meineFarbe = 0xff000000 | _gpstracker.getColor();
            // Clears nothing: all buttons already show the unchecked icon, so at most the stored
            // color gets marked. A stored color that is not in the map leaves every button
            // unchecked.
            for (Map.Entry<Integer, String> entry : colorMap.entrySet()) {
                // if color of the gpstracker is available
                if (Color.parseColor(entry.getValue()) == meineFarbe) {
                    imgColor = (ImageView) findViewById(entry.getKey());
                    imgColor.setImageResource(R.drawable.no_icon_checked);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also covers the initial state, because the watchers do not fire when a field is never
        // edited.
        updateValidation();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_gpstadd, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // save button
        menu.findItem(R.id.mnuNext).setEnabled(_isValid);
        // A disabled item's icon is drawn half transparent so the state is visible.
        menu.findItem(R.id.mnuNext).getIcon().setAlpha(_isValid ? ALPHA_OPAQUE : ALPHA_TRANSPARENT);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;
        int id = item.getItemId();
        if(id == R.id.mnuNext) {
            goSave();
            retVal = true;
        }
        else{
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    /**
     * This method is used to check if the inputs are correct.
     * If the inputs are correct then the save button is enabled.
     */
    private void updateValidation() {
        // name
        boolean valid = true;
        // A name made only of spaces counts as empty.
        valid &= (_uiTextName.getText().toString().trim().length() > 0);
        // telephone number
        String number = _uiTextPhone.getText().toString();
        // Phone rule: at least 3 characters, a leading '+', a second character other than '0', and
        // digits only after the '+'. For example "+4917" passes while "+0491", "0491" and "+49 1"
        // fail.
        valid &= (number.length() > 2);

        if(number.length() > 2) {
            // Starts at 1 because position 0 must be the '+' and is not digit-checked.
            for (int i = 1; i < number.length(); i++) {
                valid &= number.charAt(0) == '+';
                valid &= number.charAt(1) != '0';
                valid &= number.charAt(i) >= '0' && number.charAt(i) <= '9';
            }
        }
        // IMEI-nr
        String imei = _uiTextImeiNr.getText().toString();
        // Exactly 15 characters; the characters themselves are not checked.
        valid &= (imei.length() == 15);
        // APN
        valid &= (gpstApnIdentifier != null && gpstApnIdentifier.length() > 0);

        _isValid = valid;
        // Triggers onPrepareOptionsMenu, which applies _isValid to the save item.
        ActivityCompat.invalidateOptionsMenu(this);
    }

    /**
     * @brief Handler for all Texts Changed
     */
    private TextWatcher textChanged = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            updateValidation();
        }
    };

    /**
     * Listener for loading the APNs.
     */
    private View.OnClickListener apnLoadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(AddActivity.this, ApnCountryListActivity.class);
            startActivityForResult(intent, 0);
        }
    };

    /**
     * Listener for loading the picture for the GPStracker.
     */
    private View.OnClickListener pictureLoadListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Gallery result arrives as RESULT_OK with the image URI in data.
            startActivityForResult(intent, 0);
        }
    };

    /**
     * This function fills the colorMap with standard colors and buttons.
     */
    private void fillColors() {
        // colors for the gpstrackers
        colorMap.put(R.id.imagebtn_1, "#7BD148");
        colorMap.put(R.id.imagebtn_2, "#5484ED");
        colorMap.put(R.id.imagebtn_3, "#A4BDFC");
        colorMap.put(R.id.imagebtn_4, "#46D6DB");
        colorMap.put(R.id.imagebtn_5, "#7AE7BF");
        colorMap.put(R.id.imagebtn_6, "#51B749");
        colorMap.put(R.id.imagebtn_7, "#FBD75B");
        colorMap.put(R.id.imagebtn_8, "#FFB878");
        colorMap.put(R.id.imagebtn_9, "#FF887C");
        colorMap.put(R.id.imagebtn_10, "#DC2127");
        colorMap.put(R.id.imagebtn_11, "#DBADFF");
        colorMap.put(R.id.imagebtn_12, "#E1E1E1");
        colorMap.put(R.id.imagebtn_13, "#FFFFFF");
        colorMap.put(R.id.imagebtn_14, "#000000");
    }

    /**
     * Listener for changing the colors.
     * If a color is clicked, then it is shown with the active icon and saved.
     */
    private View.OnTouchListener selectColorListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            int color;
            for (Map.Entry<Integer, String> entry : colorMap.entrySet()) {
                imgColor = (ImageView) findViewById(entry.getKey());
                // only one can be checked
                if (v.getId() == entry.getKey()) {
                    // Marks only the touched button and unmarks all others, so exactly one color
                    // looks selected.
                    imgColor.setImageResource(R.drawable.no_icon_checked);
                    color = Color.parseColor(entry.getValue());
                    // save correct color
                    gpstColor = 0x00FFFFFF & color;
                    updateValidation();
                } else {
                    // other colors are unchecked
                    imgColor.setImageResource(R.drawable.no_icon);
                }
            }
            // Returning false leaves the touch unconsumed, so the click listener still runs and
            // moves the focus.
            return false;
        }
    };

    /**
     * Loading the selected picture with the new activity from the gallery and converting it.
     * Set selected picture from the user in the imageView.
     * Otherwise the APN selected in the apn country list is taken over.
     *
     * @param requestCode Number of the request.
     * @param resultCode Number of the activity result (OK or cancel).
     * @param data Intent, which leads back to the apn country list result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is read as a gallery pick; any other result that carries data is read as an
        // APN choice from ApnCountryListActivity.
        if (resultCode == RESULT_OK) {
            // picture
            Uri selectedImage = data.getData();
            String convertedPath = getRealPathFromURI(selectedImage);
            Bitmap myBitmap = BitmapFactory.decodeFile(convertedPath);
            img_string = ImageTools.bitMapToString(myBitmap);
            // The picture is shown from the converted string, so the preview matches what will be
            // sent to the server.
            Bitmap newBitmap =  ImageTools.StringToBitMap(img_string);
            _uiImageProfil.setImageBitmap(newBitmap);
        }
        // apn settings
        else if (data != null) {
            gpstApnIdentifier = data.getExtras().getString("apnID");
            String apnCountry = data.getExtras().getString("apnCountry") + " - "
                    + data.getExtras().getString("apnDescription");
            _uiTextApn.setText(apnCountry);
        }
    }

    /**
     * This function is searching for the picture from the system.
     *
     * @param contentUri URI of the picture.
     * @return Path to the selected picture.
     */
    public String getRealPathFromURI(Uri contentUri) {
        // create array of the file
        String[] proj = { MediaStore.Images.Media.DATA };
        // create cursor to load the picture
        CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
        // execute the loading and save it as a cursor
        Cursor cursor = loader.loadInBackground();
        // get position
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // Only the first row is read; a content URI for a single image gives one row.
        cursor.moveToFirst();
        // send path of the picture
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }

    /**
     * This function is used for saving, if device create and settings are successful also the gpstracker is saved.
     */
    private void goSave() {
        // Captured here because the completions save these fields rather than reading the views
        // again.
        gpstName = _uiTextName.getText().toString().trim();
        gpstPhone = _uiTextPhone.getText().toString().trim();
        gpstImei = _uiTextImeiNr.getText().toString().trim();
        showWaitIndicator();
        // set user credentials for server
        ApplicationEx.getApplication().getMcGpstracker().setCredentials(_model.getUsername(),
                _model.getPassword());
        // create tracker
        if (_gpstracker == null) {
            // create device request
            ApplicationEx.getApplication().getMcGpstracker().deviceCreate(gpstName, gpstImei,
                    gpstPhone, "CCX.300", gpstApnIdentifier, _hdl, deviceCreateCompletion);
        }
        // edit tracker
        else {
            // update device request
            ApplicationEx.getApplication().getMcGpstracker().deviceUpdate(gpstID, gpstName,
                    gpstPhone, _hdl, deviceUpdateCompletion);
        }
    }

    /**
     * This is the handler for the server call deviceCreate.
     * If the task is fulfilled successfully, then the settings of the device are called.
     */
    private GpsTrackerDeviceCreateCompletion deviceCreateCompletion = new GpsTrackerDeviceCreateCompletion() {
        public void onDeviceCreateCompletion(String error, String Id) {
            // Handled while the screen is paused too; only a destroyed screen ignores the answer.
            if(!isDestroyed()) {
                hideWaitIndicator();
                if (error != null && error.length() > 0) {
                    ErrorHelper.reportError(AddActivity.this, R.string.GPSTAdd_Title, R.string.GPSTAdd_Error, error);
                } else {
                    // set new GPSTracker
                    _gpstracker = new GPSTracker();
                    // The id comes from the server response; the other fields are the values
                    // entered in this screen.
                    _gpstracker.setId(Id);
                    _gpstracker.setName(gpstName);
                    _gpstracker.setPhone(gpstPhone);
                    _gpstracker.setApnId(gpstApnIdentifier);
                    _gpstracker.setImeiNr(gpstImei);
                    _gpstracker.setColor(gpstColor);
                    _gpstracker.setPicture(img_string);
                    // Status.encode needs a time: no contact yet, as the list's sync sets for a new device.
                    _gpstracker.getStatus().setDatetime(new Date(0));

                    // start getSettings to get callmode and operationmode
                    ApplicationEx.getApplication().getMcGpstracker().settingsGet(Id, _hdl, new GpsTrackerSettingsGetCompletion() {
                        @Override
                        public void onSettingsGetCompletion(String error, int callmode, int operationmode, int color, String picture) {
                            // save gpstracker
                            if (error == null || error.length() == 0) {
                                _gpstracker.setCallMode(callmode);
                                _gpstracker.setOperationMode(operationmode);
                                ApplicationEx.getApplication().setModel();
                            }
                        }
                    });
                    // start settingsSet with the selected color and picture
                    ApplicationEx.getApplication().getMcGpstracker().settingsSet(Id, 0, 0, gpstColor, img_string, _hdl, new GpsTrackerSettingsSetCompletion() {
                        public void onSettingsSetCompletion(String error) {
                            if(isVisible()) {
                                hideWaitIndicator();
                                if (error != null && error.length() > 0) {
                                    ErrorHelper.reportError(AddActivity.this, R.string.GPSTAdd_Title, R.string.GPSTAdd_Error, error);
                                }
                            }
                        }
                    });
                    // add new GPSTracker
                    _model.getGpstrackers().add(_gpstracker);
                    // update model
                    ApplicationEx.getApplication().setModel();
                    finish();
                }
            }
        }
    };

    /**
     * This is the handler for the server call deviceUpdate.
     * If the task is fulfilled successfully, then the settings are saved and the update view is left.
     */
    private GpsTrackerDeviceUpdateCompletion deviceUpdateCompletion = new GpsTrackerDeviceUpdateCompletion() {
        public void onDeviceUpdateCompletion(String error) {
            if(!isDestroyed()) {
                hideWaitIndicator();
                if (error != null && error.length() > 0) {
                    ErrorHelper.reportError(AddActivity.this, R.string.GPSTAdd_Title, R.string.GPSTAdd_Error, error);
                }
                else{
                    // The local tracker is only changed after the server has accepted the update.
                    _gpstracker.setName(gpstName);
                    _gpstracker.setPhone(gpstPhone);
                    _gpstracker.setColor(gpstColor);
                    _gpstracker.setPicture(img_string);

                    // Color and picture are sent on every save, even if they were not changed.
                    ApplicationEx.getApplication().getMcGpstracker().settingsSet(gpstID, 0, 0, gpstColor, img_string, _hdl, new GpsTrackerSettingsSetCompletion() {
                        public void onSettingsSetCompletion(String error) {
                            if (isVisible()) {
                                hideWaitIndicator();
                                if (error != null && error.length() > 0) {
                                    ErrorHelper.reportError(AddActivity.this, R.string.GPSTAdd_Title, R.string.GPSTAdd_Error, error);
                                }
                            }
                        }
                    });
                    // update model
                    ApplicationEx.getApplication().setModel();
                    finish();
                }
            }
        }
    };

    /**
     * In this function the stored APNs/ access points are loaded from the server that is giving back the response.
     * If access points are changing, then the model needs to be changed as well, because
     * it is used in other views.
     * At the end the APNs are sorted.
     */
    private void loadAPNs() {
        showWaitIndicator();
        // set user credentials for server
        ApplicationEx.getApplication().getMcGpstracker().setCredentials(_model.getUsername(),
                                                                        _model.getPassword());

        // The list is rebuilt from the server response each time this screen opens.
        ApplicationEx.getApplication().getMcGpstracker().auxApnGet(_hdl, new GpsTrackerAuxApnGetCompletion() {
            public void onAuxApnGetCompletion(String error, ArrayList<GpsTrackerAuxApnItem> apns) {
                if(!isDestroyed()) {
                    hideWaitIndicator();
                    if (error != null && error.length() > 0) {
                        ErrorHelper.reportErrorAndClose(AddActivity.this, R.string.GPSTAdd_Apn, R.string.GPSTAdd_Error, error);
                    } else {
                        // clear apn-data
                        _model.getApn().clear();
                        for (int k = 0; k <= apns.size() - 1; k++) {
                            // gpstracker is selected
                            if (gpstID != null) {
                                // In edit mode the tracker's APN id is compared case-insensitively
                                // with every entry; the matching entry's text is shown in the APN
                                // field.
                                gpstApnIdentifier = _model.getCurrentGPSTracker(gpstID).getApnId();
                                // if the apn id of the gpstracker and of the apns are matching
                                if (gpstApnIdentifier.equalsIgnoreCase(apns.get(k).getIdentifier())) {
                                    // save selected country
                                    _uiTextApn.setText(apns.get(k).getCountry() + " - " + apns.get(k).getDescription());
                                }
                            }
                            Apn apn = new Apn();
                            apn.setIdentifier(apns.get(k).getIdentifier());
                            apn.setDescription(apns.get(k).getDescription());
                            apn.setCountry(apns.get(k).getCountry());
                            apn.setHostname(apns.get(k).getHostname());
                            apn.setUsername(apns.get(k).getUsername());
                            apn.setPassword(apns.get(k).getPassword());

                            _model.getApn().add(apn);
                        }
                        // Sorted case-insensitively by country followed by description, so entries
                        // of the same country stay together.
                        Collections.sort(_model.getApn(), new Comparator<Apn>() {
                            public int compare(Apn lhs, Apn rhs) {
                                return (lhs.getCountry() + lhs.getDescription())
                                        .compareToIgnoreCase(rhs.getCountry() + rhs.getDescription());
                            }
                        });
                        // update model
                        ApplicationEx.getApplication().setModel();
                    }
                }
            }
        });
    }
}
