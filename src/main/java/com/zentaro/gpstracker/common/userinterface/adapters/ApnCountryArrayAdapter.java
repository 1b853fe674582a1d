/*
 * Shows each country string of an APN country list as a row with a title, a subtitle and a flag
 * image that is looked up by name each time the row is drawn. The entry "Auto" gets a localized
 * title and subtitle, and any other entry shows itself with an empty subtitle. Rows are reused
 * through convertView, so every view is set again on each call.
 */
package com.zentaro.gpstracker.common.userinterface.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaro.gpstracker.common.R;

import java.util.ArrayList;

public class ApnCountryArrayAdapter extends ArrayAdapter<String> {
    public ApnCountryArrayAdapter(Context context, ArrayList<String> apnCountries){
        super(context, R.layout.activity_apncountryitem, apnCountries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String title = getItem(position);
        String subtitle = "";

        // The match ignores case, so "AUTO" also gets the localized texts; the flag lookup below
        // still uses the raw item.
        if (title.equalsIgnoreCase("Auto")){
            title = getContext().getString(R.string.ApnCountry_Auto);
            subtitle = getContext().getString(R.string.ApnCountry_AutoSub);
        }

        // A reused row keeps its old text until it is overwritten, which is why the subtitle is
        // set even when it is empty.
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_apncountryitem, parent, false);
        }

        TextView apnCountry = convertView.findViewById(R.id.textApnTitle);
        apnCountry.setText(title);
        TextView apnSubTitle = convertView.findViewById(R.id.textApnSubTitle);
        apnSubTitle.setText(subtitle);

        // Drawable name is "flag_" followed by the lowercase letters of the country name
        String country = getItem(position).toLowerCase();
        String letters ="";
        // For example, "United States" gives "unitedstates", so the lookup name is
        // "flag_unitedstates"; spaces, digits and accented letters are dropped.
        for(int i = 0; i < country.length(); i++){
            if((country.charAt(i) >= 'a') && (country.charAt(i) <= 'z')){
                letters += country.charAt(i);
            }
        }
        String flagName = "flag_" + letters;

        ImageView imageApnCountry = convertView.findViewById(R.id.imageApnCountry);
        // Returns 0 when no drawable has that name; a recycled row then shows no flag.
        int resID = getContext().getResources().getIdentifier(flagName , "drawable", getContext().getPackageName());
        if (resID !=0){
            imageApnCountry.setImageResource(resID);
        } else {
            imageApnCountry.setImageDrawable(null);
        }
        return convertView;
    }

}
