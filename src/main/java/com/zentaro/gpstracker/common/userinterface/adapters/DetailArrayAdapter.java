/*
 * Shows each Detail as a row with an icon, a name and a description in the shared item layout,
 * reusing a recycled row when the list offers one. All three views are overwritten on each call,
 * so nothing from an earlier item survives the reuse.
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
import com.zentaro.gpstracker.common.model.Detail;

import java.util.List;

public class DetailArrayAdapter extends ArrayAdapter<Detail> {
    public DetailArrayAdapter(Context context, List<Detail> details){
        super(context, R.layout.activity_item, details);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Detail detail = getItem(position);
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_item, parent, false);
        }

        ImageView Icon = convertView.findViewById(R.id.imageItemIcon);
        // The value from getIconID goes straight to setImageResource, so it must be a drawable
        // resource id.
        Icon.setImageResource(detail.getIconID());

        TextView Name = convertView.findViewById(R.id.textItemName);
        Name.setText(detail.getName());

        TextView Description = convertView.findViewById(R.id.textItemDescr);
        Description.setText(detail.getDescription());

        return convertView;
    }
}
