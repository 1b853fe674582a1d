/*
 * Shows each GeoFence as a row with its name and a type label, reusing a recycled row when the
 * list offers one. getTypeValue turns the numeric type into text from the geofence_types string
 * array.
 */
package com.zentaro.gpstracker.common.userinterface.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zentaro.gpstracker.common.R;
import com.zentaro.gpstracker.common.model.GeoFence;

import java.util.List;

public class GeofenceArrayAdapter extends ArrayAdapter<GeoFence> {

    public GeofenceArrayAdapter(Context context, List<GeoFence> geofences){
        super(context, R.layout.activity_geofenceitem, geofences);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GeoFence geofence = getItem(position);
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_geofenceitem, parent, false);
        }

        TextView Name = convertView.findViewById(R.id.textItemName);
        Name.setText(geofence.getName());

        TextView Type = convertView.findViewById(R.id.textItemType);
        Type.setText(getTypeValue(geofence.getType()));

        return convertView;

    }

    /**
     * Type codes start at 1: code 2 returns geotypes[1], the second entry, while 0 or a code past
     * the array's length throws ArrayIndexOutOfBoundsException.
     */
    public String getTypeValue(int typeCode){
        String[] geotypes = getContext().getResources().getStringArray(R.array.geofence_types);
        return geotypes[typeCode - 1];
    }
}
