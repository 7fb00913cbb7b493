/*
 * Copies the date picked in a DatePickerDialog into a shared Calendar, keeping its other fields,
 * and hands the resulting Date to the owning DatePickerField.
 */
package syritra.telvitor.com.syritra;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class DatePickerListener implements DatePickerDialog.OnDateSetListener {

    final DatePickerField owner;
    final Calendar calendar;

    DatePickerListener(DatePickerField owner, Calendar calendar) {
        this.owner = owner;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        calendar.set(Calendar.YEAR, year);
        // The dialog's month is zero-based, as Calendar.MONTH is, so it is stored unchanged.
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        owner.setDate(calendar.getTime());
    }

}
