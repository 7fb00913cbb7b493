/*
 * Abstract text row that holds an optional date and shows it in the locale's medium date format. A
 * click opens a DatePickerDialog set to the stored date, or to today when none is set, and a
 * DatePickerListener built from this field and that calendar receives the user's choice.
 */
package syritra.telvitor.com.syritra;

import android.app.DatePickerDialog;
import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class DatePickerField extends TextRowItem {

    private static final DateFormat dateFormat =
            SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);

    private Date date = null;
    private Context context;

    public DatePickerField(Context context, Date date) {
        this.context = context;
        this.date = date;
    }

    /**
     * refresh() makes the row show the text that getText now returns.
     */
    public void setDate(Date date) {
        this.date = date;
        refresh();
    }

    @Override
    public void onContentClicked() {
        Date date = DatePickerField.this.date;
        // Today is used only as the dialog's starting value; the stored date stays null until a
        // date is picked.
        if (date == null)
            date = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        DatePickerListener listener = new DatePickerListener(this, c);
        new DatePickerDialog(context, listener,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE)).show();
    }

    @Override
    public CharSequence getText() {
        if (date != null) {
            return dateFormat.format(date);
        }
        // With no date set the row has no text.
        return null;
    }

    public Date getDate() {
        return date;
    }
}
