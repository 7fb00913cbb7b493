/*
 * Screen for choosing the people of a new group. A name field drives a suggestion list built from
 * phone contacts and from persons already in existing groups, and chosen names collect in a list
 * that shows while the field is empty. Each text change refilters the suggestions, updates which
 * list or hint is visible and swaps the add-person and create-group menu items. Adding a person
 * prepends a PersonEntry and clears the field. Create-group converts the entries to Person models
 * and hands them to the activity if it implements OnPersonsChosenListener.
 */
package syritra.telvitor.com.syritra;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.GroupsCenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddPersonsFragment extends Fragment {

    /**
     * Runtime permission requests exist from API 23 (M) on; below that the suggestion header is
     * hidden and clicks on it are ignored.
     */
    private static final boolean runtimePermissionsSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

    private EditText nameInput;
    private RecyclerView personsList;
    private PersonListAdapter personsAdapter;
    private RecyclerView suggestionsList;
    private ContactSuggestionAdapter suggestionsAdapter;
    private View rootView;
    private View hintView;
    private MenuItem addPersonItem;
    private MenuItem createGroupItem;
    /**
     * Set in onCreate from the current grant and set to true again in onRequestPermissionsResult.
     * While it is false, no contacts are loaded and the suggestion header offers to search
     * contacts.
     */
    private boolean contactsPermitted;
    /**
     * Tracks onResume and onPause so that showError only displays errors while the fragment is in
     * the foreground.
     */
    private boolean resumed = false;

    /**
     * Request code matched in onRequestPermissionsResult; results with any other code go to the
     * superclass.
     */
    private static final int CONTACTS_PERMISSION_REQUEST = 10101;

    /**
     * The host activity implements this to receive the chosen persons when the create-group item
     * is picked; if the activity does not implement it, picking the item does nothing.
     */
    public interface OnPersonsChosenListener {
        void onPersonsChosen(List<Person> persons);
    }

    /**
     * A chosen person: the name and initials that toPersonModel gives the Person.
     */
    static class PersonEntry {

        String name;
        String initials;

        PersonEntry(String name, String initials) {
            this.name = name;
            this.initials = initials;
        }
    }

    /**
     * Newest entry first, since addPerson inserts at index 0. Names are unique within the list. It
     * is package-visible so RenamePersonCallback can replace an entry in place.
     */
    final List<PersonEntry> persons = new ArrayList<>();

    /**
     * Only afterTextChanged acts. On every edit it refilters the suggestions, redraws the lists
     * and their visibility, and toggles the menu items.
     */
    private class NameWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            suggestionsAdapter.filterSuggestions();
            refreshLists();
            updateMenuItems();
        }
    }

    /**
     * Draws a filled bar across each row's bottom edge in the chosen-persons list. The bar fades
     * with the row's alpha and follows its translation, so it moves along with rows that are
     * animating.
     */
    private static class SeparatorDecoration extends RecyclerView.ItemDecoration {

        private int separatorColor;
        private int separatorHeight;
        private Paint paint;

        SeparatorDecoration(Context context) {
            // At least one pixel, so a zero dimension still draws a visible line.
            this.separatorHeight = Math.max(
                    context.getResources().getDimensionPixelOffset(R.dimen.create_group_separator_height),
                    1);

            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            separatorColor = ResourcesCompat.getColor(context.getResources(), R.color.createGroupFloatingSeparator, null);
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(canvas, parent, state);
            int n = parent.getChildCount();
            for (int i = 0; i < n; ++i) {
                View item = parent.getChildAt(i);

                int left = item.getLeft();
                int right = item.getRight();

                // Example: with n = 3 visible children, rows 0 and 1 get a separator and row 2
                // does not; with n = 1, the single row gets one.
                if (n != 1 && i >= n - 1) {
                    // Draw a separator below the last item only when there are less than two persons
                    continue;
                }

                // The row's alpha scales the colour's own alpha: a row at alpha 0.5 with a colour
                // alpha of 200 draws at 100.
                int alpha = Math.round(item.getAlpha() * Color.alpha(separatorColor));
                int r = Color.red(separatorColor);
                int g = Color.green(separatorColor);
                int b = Color.blue(separatorColor);
                paint.setColor(Color.argb(alpha, r, g, b));

                // The bar straddles the row's bottom edge. For a height of 4, top = bottom + 2 − 4
                // = bottom − 2, so the bar spans from bottom − 2 to bottom + 2.
                float separatorTop = item.getBottom() + Math.round(separatorHeight / 2.0f) - separatorHeight;
                separatorTop += item.getTranslationY();

                // Saving and restoring the canvas keeps this translation from carrying over to
                // later rows and other drawing.
                canvas.save();
                canvas.translate(left, separatorTop);
                canvas.drawRect(0, 0, right - left, separatorHeight, paint);
                canvas.restore();
            }
        }
    }

    /**
     * Adapter for person rows (view type 1) followed by button rows (view type 2). Positions below
     * getPersonCount() are persons; the positions after them are headers, which subclasses index
     * from 0 through toHeaderRelative.
     */
    abstract static class BaseRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private final boolean showGroupTag;

        BaseRowAdapter(Context context, boolean showGroupTag) {
            this.context = context;
            this.showGroupTag = showGroupTag;
        }

        abstract int getPersonCount();
        abstract CharSequence getPersonName(int position);
        abstract CharSequence getPersonSubtitle(int position);
        abstract void onPersonClick(int position, PersonViewHolder holder);

        abstract int getHeaderCount();
        String getHeaderText(int position) { return null; }
        void onHeaderClick(int position, ButtonViewHolder holder) { }

        /**
         * Example: with 3 persons, adapter position 3 is header 0.
         */
        final int toHeaderRelative(int index) {
            return index - getPersonCount();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // View type 2 comes from getItemViewType for positions past the person rows.
            final boolean isButton = viewType == 2;
            final RecyclerView.ViewHolder viewHolder = isButton
                    ? new ButtonViewHolder(context, parent)
                    : new PersonViewHolder(context, parent, showGroupTag);

            viewHolder.itemView.setOnClickListener(new RecyclerItemClickListener(this, viewHolder, isButton));
            return viewHolder;
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == 2) {
                CharSequence headerText = getHeaderText(toHeaderRelative(position));
                ((ButtonViewHolder)holder).setLabel(headerText);
            } else {
                CharSequence personName = getPersonName(position);
                CharSequence personSubtitle = getPersonSubtitle(position);
                ((PersonViewHolder)holder).bind(personName, personSubtitle);
            }
        }

        @Override
        public final int getItemViewType(int position) {
            return position < getPersonCount() ? 1 : 2;
        }

        @Override
        public final int getItemCount() {
            return getPersonCount() + getHeaderCount();
        }
    }

    static class ButtonViewHolder extends RecyclerView.ViewHolder {

        /**
         * Field initializers run after the super(...) call, so itemView is already inflated when
         * findViewById runs here.
         */
        private TextView label = (TextView) itemView.findViewById(R.id.add_persons_button);

        ButtonViewHolder(Context context, ViewGroup parent) {
            super(LayoutInflater.from(context)
                    .inflate(R.layout.row_add_persons_button, parent, false));
        }

        void setLabel(CharSequence text) {
            label.setText(text);
        }
    }

    static class PersonViewHolder extends RecyclerView.ViewHolder {

        /**
         * Like the button holder, this initializer runs after super(...) has inflated itemView.
         */
        private TextView nameView = (TextView) itemView.findViewById(R.id.person_name);
        private TextView groupTagView;

        /**
         * With showGroupTag the suggestion layout is used, which also carries a group tag view.
         * Otherwise the tag view stays null and bind ignores the subtitle.
         */
        PersonViewHolder(Context context, ViewGroup parent, boolean showGroupTag) {
            super(LayoutInflater.from(context)
                    .inflate(showGroupTag ? R.layout.row_add_persons_suggestion
                    : R.layout.row_add_persons_person, parent, false));
            groupTagView = showGroupTag ? (TextView) itemView.findViewById(R.id.group_tag) : null;
        }

        void bind(CharSequence name, CharSequence subtitle) {
            nameView.setText(name);
            if (groupTagView != null) {
                groupTagView.setText(subtitle);
            }
        }
    }

    /**
     * Adapter for the chosen persons. Its rows match the persons list one to one, with no header
     * rows and no subtitles, and tapping a row opens the edit-person popup menu.
     */
    class PersonListAdapter extends BaseRowAdapter {

        // Gives helper classes access to the owning fragment
        final AddPersonsFragment fragment = AddPersonsFragment.this;

        PersonListAdapter(Context context) {
            super(context, false);
        }

        @Override
        int getPersonCount() {
            return persons.size();
        }

        @Override
        int getHeaderCount() {
            return 0;
        }

        @Override
        CharSequence getPersonName(int position) {
            return persons.get(position).name;
        }

        @Override
        CharSequence getPersonSubtitle(int position) {
            return null;
        }

        @Override
        void onPersonClick(int position, PersonViewHolder viewHolder) {
            final PersonEntry person = persons.get(position);
            final PopupMenu popup = new PopupMenu(AddPersonsFragment.this.getActivity(), viewHolder.itemView);
            AddPersonsFragment.this.getActivity().getMenuInflater().inflate(R.menu.menu_edit_person, popup.getMenu());
            // The position is captured now. RenamePersonCallback later replaces the entry at this
            // index.
            popup.setOnMenuItemClickListener(new PersonMenuItemClickListener(this, person, position));
            popup.show();
        }
    }

    /**
     * Adapter for the suggestions under the name field, in the order filterSuggestions builds
     * them. At most one header row follows them; it either asks for the contacts permission or
     * toggles last names.
     */
    class ContactSuggestionAdapter extends BaseRowAdapter {

        /**
         * text is the name shown and used when the row is picked. existingPerson is set only for
         * matches taken from existing groups, which supply the group tag and the stored initials.
         */
        class SuggestionItem {

            final String text;
            final Person existingPerson;

            SuggestionItem(String text, Person existingPerson) {
                this.text = text;
                this.existingPerson = existingPerson;
            }
        }

        /**
         * Rebuilt by reloadContacts; it stays empty while contacts are not permitted.
         */
        ContactIndex contactIndex;
        List<SuggestionItem> suggestions;
        private List<Person> existingPersons;

        /**
         * When true, contacts are indexed by display name instead of given name. The header row
         * toggles it.
         */
        private boolean showLastNames = false;
        /**
         * Trimmed text from the last filter call; getPersonName styles this many leading
         * characters.
         */
        private String lastQuery = null;

        private final TypefaceSpan boldSpan = new TypefaceSpan("sans-serif-medium");
        private final ForegroundColorSpan grayedSpan = new ForegroundColorSpan(Color.rgb(150, 150, 150));

        ContactSuggestionAdapter(Context context) {
            super(context, true);
            // The constructor loads contacts, so contactsPermitted must already be set. onCreate
            // sets it before onCreateView builds this adapter.
            reloadContacts();
        }

        /**
         * Rebuilds both sources from scratch: the contact index, filled only with permission, and
         * a snapshot of the persons in every group held by GroupsCenter. It runs again after a
         * permission grant and after a last-name toggle, because the index depends on both.
         */
        void reloadContacts() {
            contactIndex = new ContactIndex();
            if (contactsPermitted) {
                final List<String> names = loadContactNames();
                if (names != null) {
                    for (final String it : names) {
                        contactIndex.add(it);
                    }
                }
            }
            existingPersons = new ArrayList<>();
            for (final Group it : GroupsCenter.getInstance().getGroups()) {
                for (final Person person : it.getObjects(Person.class)) {
                    existingPersons.add(person);
                }
            }
        }

        /**
         * Rebuilds the suggestion list for the current trimmed name on each call. Example with the
         * query "An": contact matches from contactIndex.find are sorted by SuggestionComparator.
         * Then each existing person whose name starts with "An" is inserted at the top. If no
         * entry equals "An" exactly, "An" itself goes first as a new person.
         */
        void filterSuggestions() {
            lastQuery = getTrimmedName();
            // An empty query yields no suggestions, so hasMultipleSuggestions is false and the
            // last-name toggle disappears.
            if (lastQuery.length() == 0) {
                suggestions = new ArrayList<>();
                return;
            }

            suggestions = new ArrayList<>();
            for (final String name : contactIndex.find(lastQuery)) {
                suggestions.add(new SuggestionItem(name, null));
            }
            Collections.sort(suggestions, new SuggestionComparator(this));

            // Add matches found among persons on existing groups at the top
            for (Person person : existingPersons) {
                String name = person.getName();
                // This is a case-sensitive prefix test. Each match is inserted at index 0, so
                // existing persons end up above the contacts, in reverse iteration order.
                if (name != null && name.startsWith(lastQuery)) {
                    suggestions.add(0, new SuggestionItem(name, person));
                }
            }

            // If no suggestion matches exactly, offer the entered name as a new person.
            boolean exactPresent = false;
            // The exact-match check covers both contact suggestions and existing-person
            // suggestions.
            for (final SuggestionItem it : suggestions) {
                if (it.text.equals(lastQuery)) {
                    exactPresent = true;
                    break;
                }
            }
            if (!exactPresent) {
                suggestions.add(0, new SuggestionItem(lastQuery, null));
            }
        }

        /**
         * Returns null when the permission, resolver or cursor is missing, or when the cursor has
         * no rows. In each of these cases reloadContacts leaves the index empty.
         */
        private List<String> loadContactNames() {
            if (!contactsPermitted) {
                Log.e("AddPersonsFragment", "No access to contacts");
                return null;
            }
            ContentResolver cr = getActivity().getApplicationContext().getContentResolver();
            if (cr == null) {
                Log.e("AddPersonsFragment", "Did not get a resolver");
                return null;
            }
            final String[] projection = new String[] {
                    ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                    ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME };
            // Only structured-name rows: the data columns of other kinds hold numbers, addresses
            // and the like.
            Cursor res = cr.query(ContactsContract.Data.CONTENT_URI, projection,
                    ContactsContract.Data.MIMETYPE + " = ?",
                    new String[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE }, null);
            if (res == null) {
                Log.e("AddPersonsFragment", "Did not get a cursor");
                return null;
            }

            final List<String> ret = new ArrayList<>();
            if (res.moveToFirst()) {
                do {
                    final String givenName = res.getString(
                            res.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                    final String familyName = res.getString(
                            res.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                    // Rows with neither a given name nor a family name are skipped, even when a
                    // display name exists.
                    if ((givenName == null || givenName.length() == 0)
                            && (familyName == null || familyName.length() == 0)) {
                        continue;
                    }
                    // The column is chosen per row from showLastNames: the display name when
                    // showing last names, the given name otherwise. An empty value in that column
                    // drops the row.
                    final String col = showLastNames
                            ? ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME
                            : ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME;
                    final String name = res.getString(res.getColumnIndex(col));
                    if (name != null && name.length() > 0) {
                        ret.add(name);
                    }
                } while (res.moveToNext());
            } else {
                // A cursor with no rows is closed here and reported as null rather than as an
                // empty list.
                Log.e("AddPersonsFragment", "Cursor is empty");
                res.close();
                return null;
            }
            res.close();
            return ret;
        }

        @Override
        int getPersonCount() {
            return suggestions.size();
        }

        /**
         * Bolds the typed prefix and greys the rest. For the query "An" and the text "Anna", "An"
         * is bold and "na" is grey. The spans are placed by length only, without comparing
         * characters with the query. Texts shorter than the query are returned plain.
         */
        @Override
        CharSequence getPersonName(int position) {
            CharSequence text = suggestions.get(position).text;
            if (lastQuery == null || text.length() < lastQuery.length()) {
                return text;
            }
            SpannableStringBuilder sb = new SpannableStringBuilder(text);
            sb.setSpan(boldSpan, 0, lastQuery.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.setSpan(grayedSpan, lastQuery.length(), sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return sb;
        }

        @Override
        CharSequence getPersonSubtitle(int position) {
            // Only suggestions from existing groups get a subtitle: the name of that person's
            // group, or nothing if no group info is found.
            Person person = suggestions.get(position).existingPerson;
            if (person != null) {
                GroupInfo group = ModelUtilities.getGroupInfo(person.getGroup());
                if (group != null) {
                    return group.getName();
                }
            }
            return null;
        }

        boolean hasMultipleSuggestions() {
            return suggestions.size() > 1;
        }

        @Override
        void onPersonClick(int position, PersonViewHolder viewHolder) {
            SuggestionItem item = suggestions.get(position);
            // Existing persons keep their stored initials. Typed names and contact names get
            // initials computed by ModelUtilities.getInitials.
            if (item.existingPerson != null) {
                addPerson(item.existingPerson.getName(), item.existingPerson.getInitials());
            } else {
                addTypedPerson(item.text);
            }
        }

        @Override
        int getHeaderCount() {
            if (!runtimePermissionsSupported) {
                // Runtime permissions not supported, no point adding header
                return 0;
            }
            // The header shows while the permission is missing, to ask for it, or when there are
            // at least two suggestions, to toggle last names.
            return (needsContactsPermission() || hasMultipleSuggestions()) ? 1 : 0;
        }

        @Override
        String getHeaderText(int position) {
            // The permission takes priority: while contacts are not permitted, the header asks for
            // them whatever the suggestion count.
            if (needsContactsPermission()) {
                return getString(R.string.search_contacts);
            }
            return showLastNames
                    ? getString(R.string.hide_last_names)
                    : getString(R.string.show_last_names);
        }

        @Override
        void onHeaderClick(int position, ButtonViewHolder viewHolder) {
            if (!runtimePermissionsSupported) {
                return;
            }
            if (needsContactsPermission()) {
                // The answer arrives in onRequestPermissionsResult with
                // CONTACTS_PERMISSION_REQUEST.
                requestPermissions(new String[]{ Manifest.permission.READ_CONTACTS }, CONTACTS_PERMISSION_REQUEST);
                return;
            }
            // Toggling reloads the contacts because the indexed column depends on showLastNames.
            showLastNames = !showLastNames;
            reloadContacts();
            refreshLists();
        }

        boolean needsContactsPermission() {
            return !contactsPermitted;
        }
    }

    private String getTrimmedName() {
        return nameInput.getText().toString().trim();
    }

    /**
     * The menu items exist only after onCreateOptionsMenu; until then this does nothing, and that
     * method calls it again. A non-empty trimmed name shows add-person; otherwise create-group
     * shows.
     */
    void updateMenuItems() {
        if (addPersonItem == null || createGroupItem == null) {
            return;
        }
        boolean hasName = getTrimmedName().length() > 0;
        addPersonItem.setVisible(hasName);
        createGroupItem.setVisible(!hasName);
    }

    /**
     * Exactly one of the hint, the persons list and the suggestion list is visible. An empty field
     * with no persons shows the hint, an empty field with persons shows the persons list, and any
     * text shows the suggestions.
     */
    private void updateVisibility() {
        final boolean nameEmpty = getTrimmedName().length() == 0;
        final boolean showPersons = nameEmpty && persons.size() > 0;
        final boolean showHint = nameEmpty && !showPersons;
        final boolean showSuggestions = !showHint && !showPersons;

        hintView.setVisibility(!showHint ? View.GONE : View.VISIBLE);

        suggestionsAdapter.filterSuggestions();
        suggestionsList.setVisibility(!showSuggestions ? View.GONE : View.VISIBLE);
        personsList.setVisibility(!showPersons ? View.GONE : View.VISIBLE);
    }

    /**
     * Refilters before notifying, so the adapter reports the new suggestions, then updates which
     * view is visible.
     */
    void refreshLists() {
        suggestionsAdapter.filterSuggestions();
        suggestionsAdapter.notifyDataSetChanged();
        updateVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item == addPersonItem) {
            // The raw text is passed on; addPerson trims it and ignores a name that is only
            // whitespace.
            String name = nameInput.getText().toString();
            if (name.length() > 0) {
                addTypedPerson(name);
            }
        } else if (item == createGroupItem) {
            if (getActivity() instanceof OnPersonsChosenListener) {
                List<Person> personList = new ArrayList<>();
                // Entries are converted in list order, which puts the newest first.
                for (PersonEntry p : persons) {
                    personList.add(toPersonModel(p));
                }
                ((OnPersonsChosenListener) getActivity()).onPersonsChosen(personList);
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once here, before onCreateView builds the suggestion adapter, which loads contacts
        // based on this flag.
        contactsPermitted = ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Errors raised while the fragment is paused are dropped, not queued.
     */
    void showError(AppException ae) {
        if (resumed) {
            ae.show(getActivity(), rootView);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_create_group_persons, container, false);
        rootView = root.findViewById(R.id.add_persons_root);

        nameInput = root.findViewById(R.id.add_persons_name);
        hintView = root.findViewById(R.id.add_persons_hint);

        personsList = root.findViewById(R.id.add_persons_list);
        suggestionsList = root.findViewById(R.id.add_persons_suggestions);

        personsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        personsAdapter = new PersonListAdapter(getActivity());
        personsList.setAdapter(personsAdapter);
        // Only the chosen-persons list gets separators.
        personsList.addItemDecoration(new SeparatorDecoration(getActivity()));

        suggestionsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        suggestionsAdapter = new ContactSuggestionAdapter(getActivity());
        suggestionsList.setAdapter(suggestionsAdapter);

        nameInput.addTextChangedListener(new NameWatcher());

        // This must follow adapter creation: the suggestion list starts as null, getItemCount
        // reads it, and updateVisibility fills it through filterSuggestions.
        updateVisibility();
        updateMenuItems();

        return root;
    }

    /**
     * A new Person that carries only the entry's name and initials.
     */
    Person toPersonModel(PersonEntry entry) {
        Person p = new Person();
        p.setName(entry.name);
        p.setInitials(entry.initials);
        return p;
    }

    private void addTypedPerson(String name) {
        addPerson(name, ModelUtilities.getInitials(name));
    }

    /**
     * Names are trimmed and compared exactly. An empty name is ignored, and a duplicate of an
     * existing entry shows an error instead of being added. Example: adding " Ann " while "Ann" is
     * listed shows the duplicate error.
     */
    private void addPerson(String name, String initials) {
        if (name != null) {
            name = name.trim();
        }
        if (name == null || name.length() == 0) {
            return;
        }
        for (PersonEntry person : persons) {
            if (name.equals(person.name)) {
                showError(
                        AppException.withTitleAndMessage(
                                getString(R.string.ve_duplicate_person_title),
                                getString(R.string.ve_duplicate_person_text)));
                return;
            }
        }
        // Newest entries go to index 0. The view is told of the insert at 0 and scrolled there so
        // that the new row is on screen.
        persons.add(0, new PersonEntry(name, initials));
        updateVisibility();
        personsAdapter.notifyItemInserted(0);
        personsList.getLayoutManager().scrollToPosition(0);
        // Clearing the field fires NameWatcher, which refilters and switches back to the persons
        // list.
        nameInput.setText(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add_persons, menu);
        // The items are kept so that onOptionsItemSelected can compare them by identity and
        // updateMenuItems can toggle them.
        createGroupItem = menu.findItem(R.id.action_create_group);
        addPersonItem = menu.findItem(R.id.action_add_person);
        updateMenuItems();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == CONTACTS_PERMISSION_REQUEST) {
            // An empty result array counts as a denial.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            Analytics.logContactsPermission(granted);
            if (granted) {
                Log.i("AddPersonsFragment", "Access to contacts granted");
                contactsPermitted = true;
                // Contacts are reloaded before the refresh so that the next filter sees them.
                suggestionsAdapter.reloadContacts();
                refreshLists();
            } else {
                Log.i("AddPersonsFragment", "Access to contacts denied");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
