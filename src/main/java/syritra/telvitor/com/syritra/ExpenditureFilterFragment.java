/*
 * A grouped list for filtering expenditures by date range and by person. newInstance packs the
 * group id, optional dates and optional person ids into the arguments. onCreate resolves the group
 * and its members, and buildSections adds the person section through ItemsLoader, followed by the
 * from and to date rows. Callers read the result through getFromDate, getToDate and
 * getSelectedPersonIds, which return null for an unset date and null person ids when every member
 * is checked.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.groupedlist.ButtonItem;
import app.groupedlist.GroupedListFragment;
import app.groupedlist.SectionFactory;
import app.groupedlist.TitleDetailRow;

public class ExpenditureFilterFragment extends GroupedListFragment {
    /**
     * Set by DateFilterSetup during buildSections; until then it is null, which makes the date
     * getters return null.
     */
    DatePickerField fromItem;
    DatePickerField toItem;
    /**
     * Recreated empty at the start of each buildSections call.
     */
    List<PersonRow> personRows;
    private com.telvitor.groupmodel.Group group;
    List<Person> members;
    /**
     * Ids of the checked members, or null when no person filter applies; it is seeded from the
     * arguments and rebuilt on every row click.
     */
    List<String> filteredPersonIds;

    private void updateFilteredPersonIds() {
        List<String> filteredPersonIds = new ArrayList<>();
        for (PersonRow personItem : personRows) {
            if (personItem.isChecked()) {
                filteredPersonIds.add(personItem.getPerson().getGlobalId());
            }
        }
        // With 3 members and all 3 rows checked, the sizes match and the field becomes null,
        // meaning no person filter; with 2 checked, it holds those 2 ids. With no members and
        // nothing checked, the sizes are 0 and 0, which also gives null.
        this.filteredPersonIds =
                (members.size() == filteredPersonIds.size()) ? null : filteredPersonIds;
    }

    @Override
    protected List<? extends ButtonItem> getExtraRows() {
        List<ButtonItem> extraRows = new ArrayList<>();
        extraRows.add(new Last30DaysOption(this));
        return extraRows;
    }

    public List<String> getSelectedPersonIds() {
        // Returns a copy, so callers cannot change the fragment's list.
        return (filteredPersonIds != null) ? new ArrayList<>(filteredPersonIds) : null;
    }

    public Date getFromDate() {
        if (fromItem != null) {
            Date date = fromItem.getDate();

            return toStartOfDay(date);
        }

        return null;
    }

    public Date getToDate() {
        if (toItem != null) {
            Date date = toItem.getDate();

            return toEndOfDay(date);
        }

        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the group stays null and members becomes an empty list, so members is
        // never null after onCreate.
        if (getArguments() != null) {
            group = ModelUtilities.findGroupById(
                    getArguments().getString("ExpenditureFilterFragment.group_id"));
            filteredPersonIds = getArguments().getStringArrayList("ExpenditureFilterFragment.filtered_person_ids");
        }
        if (group != null) {
            members = ModelUtilities.getPersons(group);
        } else {
            members = new ArrayList<>();
        }
    }

    private Date toStartOfDay(Date date) {
        if (date == null) {
            return null;
        }
        Calendar from_date = Calendar.getInstance();
        from_date.setTime(date);
        // Setting AM_PM to AM with HOUR 0 gives midnight: 15:45:30 becomes 00:00:00.000 on the
        // same day, in the default time zone.
        from_date.set(Calendar.AM_PM, Calendar.AM);
        from_date.set(Calendar.HOUR, 0);
        from_date.set(Calendar.MINUTE, 0);
        from_date.set(Calendar.SECOND, 0);
        from_date.set(Calendar.MILLISECOND, 0);
        return from_date.getTime();
    }

    public static ExpenditureFilterFragment newInstance(com.telvitor.groupmodel.Group group,
                                                        Date fromDate, Date toDate, List<String> filteredPersonIds) {
        ExpenditureFilterFragment f = new ExpenditureFilterFragment();
        Bundle args = new Bundle();
        args.putString("ExpenditureFilterFragment.group_id", group.getGroupId());
        if (fromDate != null) {
            args.putSerializable("ExpenditureFilterFragment.from_date", fromDate);
        }
        if (toDate != null) {
            args.putSerializable("ExpenditureFilterFragment.to_date", toDate);
        }
        if (filteredPersonIds != null) {
            args.putStringArrayList("ExpenditureFilterFragment.filtered_person_ids",
                    new ArrayList<>(filteredPersonIds));
        }
        f.setArguments(args);
        return f;
    }

    @Override
    protected void buildSections(SectionFactory sectionFactory) {
        personRows = new ArrayList<>();
        // The person section is built first, so it comes before the date section.
        sectionFactory.build(new ItemsLoader(this));

        Bundle arguments = getArguments();
        Date fromDate = null;
        Date toDate = null;
        if (arguments != null) {
            fromDate = (Date) getArguments().getSerializable("ExpenditureFilterFragment.from_date");
            toDate = (Date) getArguments().getSerializable("ExpenditureFilterFragment.to_date");
        }
        sectionFactory.build(new DateFilterSetup(this, fromDate, toDate));
    }

    void applyDateRange(long numberOfDays) {
        Date now = new Date();
        // For 30 days the from date is 2,592,000,000 ms before now; getFromDate later moves it to
        // the start of that day.
        Date from = new Date(now.getTime() - TimeUnit.DAYS.toMillis(numberOfDays));
        fromItem.setDate(from);
        toItem.setDate(now);
    }

    private Date toEndOfDay(Date date) {
        if (date == null) {
            return null;
        }
        Calendar to_date = Calendar.getInstance();
        to_date.setTime(date);
        // PM with HOUR 11 is hour 23, so 09:10 becomes 23:59:59.999 on the same day.
        to_date.set(Calendar.AM_PM, Calendar.PM);
        to_date.set(Calendar.HOUR, 11);
        to_date.set(Calendar.MINUTE, 59);
        to_date.set(Calendar.SECOND, 59);
        to_date.set(Calendar.MILLISECOND, 999);
        return to_date.getTime();
    }

    class PersonRow extends TitleDetailRow {
        private boolean checked;
        private View rowView;
        private final Person person;
        /**
         * Stays false until fillContent inflates the view, so a setChecked call before then only
         * stores the state.
         */
        private boolean viewBound = false;

        PersonRow(Person person) {
            this.person = person;
            setClickable(true);
        }

        @Override
        public void fillContent(Context context, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.row_checkmark, parent, true);
            rowView = view.findViewById(R.id.row_checkmark);
            viewBound = true;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
            if (viewBound) {
                bind();
            }
        }

        @Override
        public void updateBackground() {
            int visibility = isChecked() ? View.VISIBLE : View.GONE;
            rowView.setVisibility(visibility);
        }

        @Override
        public CharSequence getTitle() {
            return person.getName();
        }

        Person getPerson() {
            return person;
        }

        public boolean isChecked() {
            return checked;
        }

        @Override
        public void onContentClicked() {
            // Toggles this row, then rebuilds filteredPersonIds from every row, not just this one.
            setChecked(!isChecked());
            updateFilteredPersonIds();
        }
    }
}
