/*
 * Shows one tracker's header (picture, name, last contact time, and battery, GSM and GPS level
 * icons) above a fixed list of six entries, each of which opens another screen for that tracker.
 * onCreate builds the list and its adapter once. Each onResume re-reads the tracker from the
 * application model, using the index passed in EXTRA_GPSTINDEX, then attaches the adapter and
 * installs the click handler. The click handler forwards the id of the tracker loaded by the most
 * recent onResume, which is kept in _gpstracker.
 */
package com.zentaro.gpstracker.common.userinterface;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentaro.gpstracker.common.ApplicationEx;
import com.zentaro.gpstracker.common.Branding;
import com.zentaro.gpstracker.common.ImageTools;
import com.zentaro.gpstracker.common.R;
import com.zentaro.gpstracker.common.model.Detail;
import com.zentaro.gpstracker.common.model.GPSTracker;
import com.zentaro.gpstracker.common.model.Model;
import com.zentaro.gpstracker.common.skmaps.SplashActivity;
import com.zentaro.gpstracker.common.userinterface.adapters.DetailArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class DetailActivity extends BaseActivity {
    private ListView _uiListDetails;

    /**
     * Intent extra key for the tracker's position in the model's tracker list, not for its id.
     */
    public static final String EXTRA_GPSTINDEX = "gpstIDX";
    private GPSTracker _gpstracker;
    private List<Detail> myDetails;
    private DetailArrayAdapter _adp;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FrameLayout contentFrameLayout = (FrameLayout) findViewById(R.id.content_frame);

        // Inflates into the content_frame container from BaseActivity's layout, so super.onCreate
        // must run first.
        getLayoutInflater().inflate(R.layout.activity_details, contentFrameLayout);

        _uiListDetails = (ListView) findViewById(R.id.gpstDetailsList);

        myDetails = new ArrayList<>();
        populateDetailList();
        // The adapter is built once here but attached to the list in onResume.
        _adp = new DetailArrayAdapter(this, myDetails);
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // The header is rebuilt on every resume, so values changed on a child screen appear when
        // the user comes back.
        getHeaderInfos();
        _uiListDetails.setAdapter(_adp);
        chooseDetail();
    }


    @Override
    protected void onPause()
    {
        super.onPause();
    }




    private void getHeaderInfos()
    {
        final ImageView uiGPSTImage = (ImageView) findViewById(R.id.imageGPSTDetails);
        final TextView uiGPSTDateTime = (TextView) findViewById(R.id.textGPSTDetailsLastUpdate);
        final ImageView uiGPSTBatteryLevelImage = (ImageView) findViewById(R.id.imageGPSTDetailsBattery);
        final ImageView uiGPSTGSMLevelImage = (ImageView) findViewById(R.id.imageGPSTDetailsGsm);
        final ImageView uiGPSTGPSLevelImage = (ImageView) findViewById(R.id.imageGPSTDetailsGps);


        Model model = ApplicationEx.getApplication().getModel();

        // The index from the intent selects the entry in the model's tracker list, and the model
        // is fetched afresh on each call.
        _gpstracker = model.getGpstrackers().get(getIntent().getIntExtra(EXTRA_GPSTINDEX, -1));

        if (_gpstracker.getPicture() != null) {
            Bitmap bitmap = ImageTools.StringToBitMap(_gpstracker.getPicture());
            // Only a tracker with a picture gets the fixed 150 x 150 pixel size; otherwise the
            // layout's own size stays.
            uiGPSTImage.getLayoutParams().width = 150;
            uiGPSTImage.getLayoutParams().height = 150;
            uiGPSTImage.setImageBitmap(bitmap);
        }
        setTitle(_gpstracker.getName());

        if (_gpstracker.getStatus().getDatetime() != null) {
            uiGPSTDateTime.setText(Branding.getString(R.string.GPSTdetails_DateTime) + " " + _gpstracker.getStatus().getCountryFormatedDatetime());
        }
        else {
            uiGPSTDateTime.setText(Branding.getString(R.string.GPSTdetails_NoLastContact));
        }

        Resources r = getResources();
        // Icon names are built from the level: a battery level of 3 looks up the drawable
        // symbol_battery_3. getIdentifier resolves the name at run time, so each possible level
        // needs a matching drawable in each of the three families.
        String iconLevel = "symbol_battery_" + _gpstracker.getStatus().getBatteryLevel();
        int resID = r.getIdentifier(iconLevel , "drawable", getPackageName());
        uiGPSTBatteryLevelImage.setImageResource(resID);
        iconLevel = "symbol_gsm_" + _gpstracker.getStatus().getGsmLevel();
        resID = r.getIdentifier(iconLevel , "drawable", getPackageName());
        uiGPSTGSMLevelImage.setImageResource(resID);
        iconLevel = "symbol_gps_" + _gpstracker.getStatus().getGpsLevel();
        resID = r.getIdentifier(iconLevel , "drawable", getPackageName());
        uiGPSTGPSLevelImage.setImageResource(resID);
    }
    /**
     * Each entry pairs a label, an info text and an icon with the screen to open and the extra key
     * under which that screen expects the tracker id. The order of the adds is the display order.
     */
    private void populateDetailList() {
        myDetails.add(new Detail(Branding.getString(R.string.GPSTdetails_Track), Branding.getString(R.string.GPSTdetails_Track_Info), R.drawable.ic_track, SplashActivity.class, "gpsTrackerId"));
        myDetails.add(new Detail(Branding.getString(R.string.GPSTdetails_Route), Branding.getString(R.string.GPSTdetails_Route_Info), R.drawable.ic_route, SplashActivity.class, "gpsTrackerId"));
        myDetails.add(new Detail(Branding.getString(R.string.GPSTdetails_Contacts), Branding.getString(R.string.GPSTdetails_Contacts_Info), R.drawable.ic_contacts, ContactListActivity.class, "gpstID"));
        myDetails.add(new Detail(Branding.getString(R.string.GPSTdetails_Geofences), Branding.getString(R.string.GPSTdetails_Geofences_Info), R.drawable.ic_geofence, GeofenceListActivity.class, "gpstID"));
        myDetails.add(new Detail(Branding.getString(R.string.GPSTdetails_Profil), Branding.getString(R.string.GPSTdetails_Profil_Info), R.drawable.ic_profil, AddActivity.class, "gpstID"));
        myDetails.add(new Detail(Branding.getString(R.string.GPSTdetails_Advanced), Branding.getString(R.string.GPSTdetails_Advanced_Info), R.drawable.ic_advanced, AdvancedActivity.class, "gpstID"));

    }
    private void chooseDetail()
    {
        _uiListDetails.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Detail clickedItem = (Detail) parent.getItemAtPosition(position);

                Intent intent = new Intent(DetailActivity.this, clickedItem.getActivity());
                // The extra key comes from the Detail, so the two map entries send the id as
                // gpsTrackerId and the others send it as gpstID.
                intent.putExtra(clickedItem.getParameter(), _gpstracker.getId());
                if (clickedItem.getActivity() == SplashActivity.class) {
                    // SplashActivity serves both the track and the route entries, and the entry's
                    // name in target tells it which one was chosen.
                    intent.putExtra("target", clickedItem.getName());
                }
                startActivity(intent);
            }
        });

    }
}
