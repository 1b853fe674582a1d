/*
 * Shows each Apn as a list row whose title is its description, or a localized label when its
 * identifier is "ALL.DEF" in any case. The subtitle is set to an empty string on every call, so a
 * recycled row loses its earlier text.
 */
package com.zentaro.gpstracker.common.userinterface.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zentaro.gpstracker.common.R;
import com.zentaro.gpstracker.common.model.Apn;

import java.util.ArrayList;

public class ApnOperatorArrayAdapter extends ArrayAdapter<Apn> {
    public ApnOperatorArrayAdapter(Context context, ArrayList<Apn> apns){
        super(context, R.layout.activity_apnoperatoritem, apns);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Apn apn = getItem(position);

        String title = apn.getDescription();
        String subtitle = "";

        // The match ignores case, so "all.def" also counts as the default entry.
        if (apn.getIdentifier().equalsIgnoreCase("ALL.DEF")){
            title = getContext().getString(R.string.ApnOperator_Auto);
        }

        // Reuses the row the list passes in and inflates the operator layout only when none is
        // offered.
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_apnoperatoritem, parent, false);
        }

        TextView apnDescription = convertView.findViewById(R.id.textApnTitle);
        apnDescription.setText(title);
        TextView apnCountry = convertView.findViewById(R.id.textApnSubTitle);
        apnCountry.setText(subtitle);

        return convertView;
    }

}
