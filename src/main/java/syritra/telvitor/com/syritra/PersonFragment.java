package syritra.telvitor.com.syritra;

import android.os.Bundle;

import app.groupedlist.ButtonItem;
import app.groupedlist.GroupedListFragment;
import app.groupedlist.GroupedListSection;
import app.groupedlist.SectionFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PersonFragment extends GroupedListFragment implements EditingListener, com.telvitor.groupmodel.ResultListener {

    EditingContext personContext;

    /**
     * Holds every ExpenseEntry of the group and is refilled by loadEntries on each entry change.
     */
    List<ExpenseEntry> entries;

    private List<GroupedListSection> sectionList;

    List<TextRowItem> personItems;

    private ButtonItem headerSection;

    private boolean visible = false;

    final Person getPerson() {
        return (Person) personContext.getObject();
    }

    private void loadEntries() {
        entries = personContext.getGroup().getObjects(ExpenseEntry.class);
    }

    @Override
    public void onDestroy() {
        // Removes the sync listener added in onCreate. The two calls must stay paired.
        personContext.getGroup().getNotificationHub(ExpenseEntry.class).unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        this.visible = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.visible = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Added here and removed in onStop(), so the context listener exists only between those calls.
        personContext.addListener(this);
        // A dirty context starts with the sections hidden and the header action shown, without
        // animation.
        setSectionsHidden(personContext.isDirty(), false);
    }

    @Override
    public void onStop() {
        personContext.removeListener(this);
        super.onStop();
    }

    @Override
    protected List<? extends ButtonItem> getExtraRows() {
        // setSectionsHidden uses this field, so it is null until this method has run.
        this.headerSection = new DeletePersonAction(this, true);
        return Collections.singletonList(this.headerSection);
    }

    public static PersonFragment newInstance(EditingContext context) {
        Bundle args = new Bundle();
        // Only the context ID goes into the arguments. onCreate looks the context up again by that ID.
        args.putString("PersonFragment.editing_context", context.getId());
        PersonFragment fragment = new PersonFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        personContext = EditingContext.get(args.getString("PersonFragment.editing_context"));
        personContext.getGroup().getNotificationHub(ExpenseEntry.class).register(this);
        loadEntries();
    }

    @Override
    protected void buildSections(SectionFactory factory) {
        String personId = getPerson().getGlobalId();
        sectionList = new ArrayList<>();
        sectionList.add(factory.build(new BalanceSource(this)));

        // Starts empty, and onResult skips the row refresh while this is still null.
        personItems = new ArrayList<>();
        sectionList.add(factory.build(new TransactionRowsBuilder(this, personId)));

        sectionList.add(factory.build(new BenefitsRowBuilder(this, personId)));
    }

    @Override
    public void onResult(com.telvitor.groupmodel.ChangeNotification notification) {
        // Empty notifications are ignored, so nothing is reloaded for them.
        if (notification.getModelType() == ExpenseEntry.class && !notification.isEmpty()) {
            loadEntries();
            if (personItems != null) {
                for (TextRowItem row : personItems) {
                    row.refresh();
                }
            }
        }
    }

    /**
     * true removes the sections and adds only the header row. false restores the sections and
     * removes the header.
     */
    private void setSectionsHidden(boolean hidden, boolean animate) {
        if (hidden) {
            removeItems(sectionList, animate);
        } else {
            addItems(sectionList, animate);
        }
        if (hidden) {
            addItems(Collections.singletonList(this.headerSection));
        } else {
            removeItems(Collections.singletonList(this.headerSection));
        }
    }

    @Override
    public void setEditing(boolean editing) {
        // Sections are hidden while editing. The change is animated only between onResume() and
        // onPause().
        setSectionsHidden(editing, this.visible);
    }

    @Override
    public void applyChanges() {
    }

    @Override
    public void showSaveResult(AppException error) {
    }

    @Override
    public void showDeleteResult(AppException error) {
    }
}
