/*
 * Second step of choosing an APN: shows the APN entries of the country named in the launching
 * intent, with that country as the screen title. A tap packs the entry's identifier, country and
 * description into the result intent and closes the screen. ApnCountryListActivity then passes
 * these on to its own caller.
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
import com.zentaro.gpstracker.common.model.Apn;
import com.zentaro.gpstracker.common.model.Model;
import com.zentaro.gpstracker.common.userinterface.adapters.ApnOperatorArrayAdapter;

import java.util.ArrayList;

public class ApnOperatorListActivity extends BaseActivity {

    /**
     * Result keys shared with ApnCountryListActivity, which reads them and forwards them under the
     * same names.
     */
    public static final String EXTRA_APNID = "apnID";
    public static final String EXTRA_APNCOUNTRY = "apnCountry";
    public static final String EXTRA_APNDESCRIPTION = "apnDescription";
    private ListView _uiListOperators;
    private ApnOperatorArrayAdapter _adp;
    private Model _model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout contentFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_apnlist, contentFrameLayout);

        _uiListOperators = (ListView) findViewById(R.id.ListViewApns);

        //get country from ApnCountrylistActivity onItemClickListener
        String selectedCountry = getIntent().getExtras().getString(EXTRA_APNCOUNTRY);

        //set title with selected country
        setTitle(selectedCountry);

        _model = ApplicationEx.getApplication().getModel();
        ArrayList<Apn> myApns = new ArrayList<Apn>();

        //fill arraylist with providers of selected country
        for (int i = 0; i <= _model.getApn().size() - 1; i++) {
            // Countries are matched ignoring case here, while the country list compares names with
            // case. Two spellings that differ only in case therefore appear as two countries with
            // the same operators.
            if (_model.getApn().get(i).getCountry().equalsIgnoreCase(selectedCountry)) {
                myApns.add(_model.getApn().get(i));
            }
        }

        //link arraylist to adapter
        _adp = new ApnOperatorArrayAdapter(ApnOperatorListActivity.this, myApns);

        //set adapter
        _uiListOperators.setAdapter(_adp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The click listener is set again on every resume, and each call replaces the previous
        // one.
        chooseApn();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    //set onItemClickListener and get apn data of clicked item (ID, Country, Description)
    private void chooseApn() {
        _uiListOperators.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are cast to Apn, so the adapter must hold the Apn objects collected in
                // onCreate.
                Apn apn = (Apn) parent.getItemAtPosition(position);
                sendApnData(apn);
            }
        });
    }

    //return clickeditem (apn) as result via intent
    public void sendApnData(Apn apn) {
        Intent intent = new Intent(ApnOperatorListActivity.this, AddActivity.class);
        intent.putExtra(EXTRA_APNID, apn.getIdentifier());
        intent.putExtra(EXTRA_APNCOUNTRY, apn.getCountry());
        intent.putExtra(EXTRA_APNDESCRIPTION, apn.getDescription());
        // RESULT_CANCELED: a non-null data intent is what signals a pick.
        setResult(RESULT_CANCELED, intent);
        finish();
    }
}
