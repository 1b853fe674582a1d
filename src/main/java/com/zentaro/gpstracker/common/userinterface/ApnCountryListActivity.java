/*
 * First step of choosing an APN: lists each country found in the model's APN entries once and, on
 * a tap, opens ApnOperatorListActivity for that country. When the operator screen returns a pick,
 * its id, country and description are copied into this screen's result and this screen closes. The
 * caller therefore receives the operator's data through a two-level chain.
 */
package com.zentaro.gpstracker.common.userinterface;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.zentaro.gpstracker.common.ApplicationEx;
import com.zentaro.gpstracker.common.R;
import com.zentaro.gpstracker.common.model.Model;
import com.zentaro.gpstracker.common.userinterface.adapters.ApnCountryArrayAdapter;

import java.util.ArrayList;

public class ApnCountryListActivity extends BaseActivity {
    private ListView _uiListCountries;
    /**
     * List given to the adapter; onResume fills it with distinct country names in order of first
     * appearance.
     */
    private ArrayList<String> apnCountries;
    private ApnCountryArrayAdapter _adp;
    private Model _model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout contentFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_apnlist, contentFrameLayout);

        _uiListCountries = (ListView) findViewById(R.id.ListViewApns);

        apnCountries = new ArrayList<String>();

        _model = ApplicationEx.getApplication().getModel();
        _adp = new ApnCountryArrayAdapter(ApnCountryListActivity.this, apnCountries);
    }

    @Override
    protected void onResume() {
        super.onResume();

        _adp.clear();
        /*1st activity window where all countries are listed*/

        // fill adapter with countrynames
        for (int i = 0; i <= _model.getApn().size() - 1; i++) {
            // contains keeps each country once, in the order first seen. For example, APN
            // countries A, B, A give the list A, B.
            if (apnCountries.contains(_model.getApn().get(i).getCountry()) == false) {
                apnCountries.add(_model.getApn().get(i).getCountry());
            }
        }
        //set adapter
        _uiListCountries.setAdapter(_adp);

        chooseCountry();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    //set onItemClickListener and get name of country clicked
    private void chooseCountry() {
        _uiListCountries.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String country = parent.getItemAtPosition(position).toString();
                sendApnCountry(country);
            }
        });
    }

    //starts intent ApnOperatorListActivity
    //ApnOperatorListActivity show the providers of the selected country in a stringlist
    public void sendApnCountry(String apnCountry) {
        Intent intent = new Intent(ApnCountryListActivity.this, ApnOperatorListActivity.class);
        intent.putExtra(ApnOperatorListActivity.EXTRA_APNCOUNTRY, apnCountry);
        // Request code 0 is not checked in onActivityResult.
        startActivityForResult(intent, 0);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the presence of data matters. The operator screen returns RESULT_CANCELED with its
        // data, while leaving it with Back delivers no data and keeps this list open.
        if (data != null) {
            sendApnData(data);
            finish();
        }
    }

    //returns the apn data as result for AddActivity
    public void sendApnData(Intent data) {
        // The three extras are copied one by one into a new intent under the operator screen's
        // keys, so the caller reads the same keys whichever screen answers.
        Intent intent = new Intent(ApnCountryListActivity.this, AddActivity.class);
        intent.putExtra(ApnOperatorListActivity.EXTRA_APNID, data.getExtras().getString(ApnOperatorListActivity.EXTRA_APNID));
        intent.putExtra(ApnOperatorListActivity.EXTRA_APNCOUNTRY, data.getExtras().getString(ApnOperatorListActivity.EXTRA_APNCOUNTRY));
        intent.putExtra(ApnOperatorListActivity.EXTRA_APNDESCRIPTION, data.getExtras().getString(ApnOperatorListActivity.EXTRA_APNDESCRIPTION));
        // RESULT_CANCELED, so the receiver must look at the data rather than the result code.
        setResult(RESULT_CANCELED, intent);
    }
}
