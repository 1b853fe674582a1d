/*
 * Shows a dialog with a date picker and a 24-hour time picker for choosing the start or end of a
 * history range, and returns the choice to the caller. onCreate reads the picker type, default
 * time and allowed range from the extras, builds the dialog, and calls init to set the bounds and
 * initial values. Pressing OK runs sendData, which turns the picker fields into milliseconds and
 * sets them as the result before closing. Any dismissal finishes the activity, so closing the
 * dialog without OK ends it with no result intent.
 */
package com.zentaro.gpstracker.common.userinterface;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.zentaro.gpstracker.common.R;

import java.util.Calendar;

public class DateTimePicker extends Activity {

    /**
     * Int extra: 0 titles the dialog as the from time and 1 as the to time. The value is returned
     * unchanged as "type".
     */
    public static final String EXTRA_PICKERTYPE = "dateFrom_dateTo";
    public static final String EXTRA_DEFAULTDATETIME = "default";
    public static final String EXTRA_RANGEFROM = "rangeFrom";
    public static final String EXTRA_RANGETO = "rangeTo";

    private Dialog dialog;
    private DatePicker _pickerDate;
    private TimePicker _pickerTime;
    private Button _uiBtnSetDateTime;

    private int _pickerType;
    /**
     * Milliseconds; zero or less means the current time is used.
     */
    private long _defaultDateTime;
    private long _dateRangeFrom;
    /**
     * Seconds, not milliseconds; init multiplies both range values by 1000.
     */
    private long _dateRangeTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get parameter from caller
        Bundle extras = getIntent().getExtras();
        _pickerType = extras.getInt(EXTRA_PICKERTYPE);
        _defaultDateTime = extras.getLong(EXTRA_DEFAULTDATETIME);
        _dateRangeFrom = extras.getLong(EXTRA_RANGEFROM);
        _dateRangeTo  = extras.getLong(EXTRA_RANGETO);

        dialog = new Dialog(this);
        dialog.setContentView(R.layout.date_time_picker);

        // Every way the dialog closes, including back or OK, ends the activity, which sets no
        // content view of its own.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });

        // Manage layout elements from date_time_picker. xml resource
        _pickerDate = (DatePicker) dialog.findViewById(R.id.datePicker);
        _pickerTime = (TimePicker) dialog.findViewById(R.id.timePicker);
        _uiBtnSetDateTime = (Button) dialog.findViewById(R.id.btnSetDateTime);

        String labelData = getString(R.string.GPSThistory_Title)+" ";
        // Any other type leaves only the title followed by a space.
        if(_pickerType==0)
            labelData += getString(R.string.GPSThistory_From);
        else if(_pickerType==1)
            labelData += getString(R.string.GPSThistory_To);

        dialog.setTitle(labelData);
        _uiBtnSetDateTime.setText(R.string.Common_Ok);

        // Initializing the pickers with the default (or current) date and time
        init();

        _uiBtnSetDateTime.setOnClickListener(setDateAndTime);
        dialog.show();
    }

    private void init() {
        // The range extras are seconds: 1500000000 becomes 1500000000000 ms for setMinDate.
        _pickerDate.setMinDate(_dateRangeFrom*1000);
        _pickerDate.setMaxDate(_dateRangeTo*1000);
        _pickerTime.setIs24HourView(true);

        // Initialize the date and time value
        Calendar dfCalendar = Calendar.getInstance();
        // A missing extra reads as 0, so the pickers then start at the current date and time.
        if(_defaultDateTime>0)
            dfCalendar.setTimeInMillis(_defaultDateTime);

        int dfYear = dfCalendar.get(Calendar.YEAR);
        int dfMonth = dfCalendar.get(Calendar.MONTH);
        int dfDay = dfCalendar.get(Calendar.DAY_OF_MONTH);

        int dfHour = dfCalendar.get(Calendar.HOUR_OF_DAY);
        int dfMinute = dfCalendar.get(Calendar.MINUTE);

        // The month from Calendar is zero-based, which matches what DatePicker.init expects.
        // Passing null means no date change listener.
        _pickerDate.init(dfYear, dfMonth, dfDay, null);

        // setHour and setMinute exist from API 23 on; older releases use the deprecated
        // setCurrentHour and setCurrentMinute.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            _pickerTime.setHour(dfHour);
            _pickerTime.setMinute(dfMinute);
        } else {
            _pickerTime.setCurrentHour(dfHour);
            _pickerTime.setCurrentMinute(dfMinute);
        }
    }

    /**
     * Reads the pickers and builds a timestamp in the default time zone.
     */
    private long getSelectedDateTimeInMillis() {
        Calendar dateTimeCalendar = Calendar.getInstance();
        int year = _pickerDate.getYear();
        int month = _pickerDate.getMonth();
        int day = _pickerDate.getDayOfMonth();

        int hour;
        int minute;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            hour = _pickerTime.getHour();
            minute = _pickerTime.getMinute();
        } else {
            hour = _pickerTime.getCurrentHour();
            minute = _pickerTime.getCurrentMinute();
        }

        // set() leaves SECOND and MILLISECOND unchanged: clear them, so the chosen minute starts at :00.
        dateTimeCalendar.clear();
        // For example, 14:05 gives the millisecond value of 14:05:00.000 local time on the picked
        // day.
        dateTimeCalendar.set(year,month,day,hour,minute);

        return dateTimeCalendar.getTimeInMillis();
    }

    // Create an anonymous implementation of OnClickListener
    View.OnClickListener setDateAndTime = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendData();
        }
    };

    private void sendData() {
        Intent intent = new Intent(this, HistoryActivity.class);
        intent.putExtra("type",_pickerType);
        // "dt" is in milliseconds, while the range extras were in seconds.
        intent.putExtra("dt", getSelectedDateTimeInMillis());
        // RESULT_CANCELED, so the caller must read the extras without checking for RESULT_OK.
        setResult(RESULT_CANCELED, intent);
        // Dismissing also triggers the dismiss listener's finish(), after setResult has already
        // stored the intent.
        dialog.dismiss();
        finish();
    }
}
