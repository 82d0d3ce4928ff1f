package ca.telmefen.android.shoppers.sdm.views;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * The app's date picker dialog.
 */
public class SDMDatePickerDialog extends DatePickerDialog {

    /**
     * @param calendarViewShown whether the picker shows a calendar beside the spinners
     * @param pastOnly          whether only dates up to today can be picked
     */
    public SDMDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int day,
                               boolean calendarViewShown, boolean pastOnly) {
        super(context, listener, year, month, day);
        getDatePicker().setCalendarViewShown(calendarViewShown);
        if (pastOnly) {
            getDatePicker().setMaxDate(System.currentTimeMillis());
        }
    }
}
