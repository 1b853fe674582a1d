/*
 * Shows each Contact as a row with its name, phone and type label, reusing a recycled row when one
 * is offered. The type label comes from getTypeValue, which maps the contact's numeric type into
 * the contact_types string array.
 */
package com.zentaro.gpstracker.common.userinterface.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zentaro.gpstracker.common.R;
import com.zentaro.gpstracker.common.model.Contact;

import java.util.List;

public class ContactArrayAdapter extends ArrayAdapter<Contact> {
    public ContactArrayAdapter(Context context, List<Contact> contacts){
        super(context, R.layout.activity_contactitem, contacts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Contact contact = getItem(position);
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_contactitem, parent, false);
        }

        TextView Name = convertView.findViewById(R.id.literalContactItemName);
        Name.setText(contact.getName());

        TextView Tel = convertView.findViewById(R.id.literalContactItemPhone);
        Tel.setText(contact.getPhone());

        TextView Type = convertView.findViewById(R.id.literalContactItemType);
        Type.setText(getTypeValue(contact.getType()));

        return convertView;
    }

    /**
     * Type codes start at 1: code 1 returns the first array entry and code 3 the third, while 0 or
     * a code above the array length throws ArrayIndexOutOfBoundsException.
     */
    public String getTypeValue(int typeCode){
        // The array is read from resources on every call, so once for each row shown.
        String[] contacttypes = getContext().getResources().getStringArray(R.array.contact_types);
        return contacttypes[typeCode - 1];
    }
}
