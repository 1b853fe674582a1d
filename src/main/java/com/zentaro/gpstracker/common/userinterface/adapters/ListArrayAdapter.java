/*
 * Shows each GPSTracker as a row with its picture, name and phone, using the same item layout as
 * the detail list. The picture is held as a string, and ImageTools converts it to a Bitmap on
 * every getView call where it is present, so scrolling repeats the conversion.
 */
package com.zentaro.gpstracker.common.userinterface.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaro.gpstracker.common.ImageTools;
import com.zentaro.gpstracker.common.R;
import com.zentaro.gpstracker.common.model.GPSTracker;

import java.util.List;

public class ListArrayAdapter extends ArrayAdapter<GPSTracker> {
    public ListArrayAdapter(Context context, List<GPSTracker> gpstrackers){
        super(context, R.layout.activity_item, gpstrackers);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GPSTracker gpstracker = getItem(position);
        if (convertView == null){
            // The layout is shared with DetailArrayAdapter, so both lists use imageItemIcon,
            // textItemName and textItemDescr.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_item, parent, false);
        }

        ImageView Picture = convertView.findViewById(R.id.imageItemIcon);
        if (gpstracker.getPicture()!= null) {
            Bitmap bitmap = ImageTools.StringToBitMap(gpstracker.getPicture());
            Picture.setImageBitmap(bitmap);
            Picture.refreshDrawableState();
        } else {
            // A recycled row must not keep another tracker's picture.
            Picture.setImageDrawable(null);
        }

        TextView Name = convertView.findViewById(R.id.textItemName);
        Name.setText(gpstracker.getName());

        // The view id says description, but in this list that slot holds the tracker's phone
        // number.
        TextView Tel = convertView.findViewById(R.id.textItemDescr);
        Tel.setText(gpstracker.getPhone());

        return convertView;
    }
}
