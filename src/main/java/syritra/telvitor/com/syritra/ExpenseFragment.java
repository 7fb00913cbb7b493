/*
 * Builds the expense editor from the editing context. buildSections creates the amount, payer,
 * portions and date rows, taking values from a saved InstanceState when one exists and otherwise
 * from the expense. rebuild switches the rows between editing and read-only and shows the delete
 * row only for a stored expense. Payers come back from PayersFragment through EventForwarder,
 * while the currency picker and the portions editor answer in onActivityResult under request codes
 * 1 and 2. When saving, applyChanges writes the rows into the expense as one item with the whole
 * amount.
 */
package syritra.telvitor.com.syritra;

import android.content.Intent;
import android.os.Bundle;

import app.groupedlist.ButtonItem;
import app.groupedlist.SectionFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Edits an expense held by the editing context: amount, currency, who paid, who shares it and the
 * date. Field values live in the editing context's data while editing, so they outlast this
 * fragment.
 */
public class ExpenseFragment extends AbstractEntryFragment {
    /**
     * Key of the saved InstanceState in the editing context's data map; buildSections reads it and
     * onSaveInstanceState writes it.
     */
    static final String STATE_KEY = "ExpenseFragment.instance_state";

    /**
     * The persons of the group.
     */
    List<Person> persons;

    /**
     * Nothing here assigns the row fields; updateEditState, applyChanges and onSaveInstanceState
     * use them without null checks, so they must be set before those run.
     */
    CurrencyAmountRow amountRow;
    /**
     * The currency row.
     */
    CurrencySelectionBase currencyRow;
    PayerRowItem payersRow;
    PortionsRowItem portionsRow;
    DatePickerField dateRow;
    /**
     * The created-at row of an existing expense.
     */
    DatePickerField createdAtRow = null;
    /**
     * Created in getExtraRows and later added or removed by updateEditState.
     */
    private ButtonItem deleteRow;

    // The fields that rebuild the form without reading the expense.
    static class InstanceState {
        /**
         * The field defaults matter only if a value is never written; onSaveInstanceState fills
         * all six.
         */
        double amount = 0.0;
        String currencyCode = null;
        String payer = null;
        Map<String, Number> payerAmounts = null;
        ExpenseEntry.PayerPortions portions = null;
        Date date = null;
    }

    /**
     * Only the context id goes into the arguments; the fragment finds the editing context and its
     * expense through it.
     */
    public static ExpenseFragment newInstance(String contextId) {
        Bundle args = new Bundle();
        AbstractEntryFragment.putEditingContext(args, contextId);

        ExpenseFragment fragment = new ExpenseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded once per creation and used to turn person ids into names in the payer and
        // portions texts.
        persons = ModelUtilities.getPersons(getEditingContext().getGroup());
    }

    @Override
    protected void buildSections(SectionFactory factory) {
        super.buildSections(factory);

        // Null when nothing was saved. The builders then take their values from the expense.
        InstanceState state = (InstanceState) getEditingContext().data.get(STATE_KEY);
        // A saved currency code wins over the expense's, so a currency picked before the state was
        // saved is kept.
        CurrencyInfo currency = CurrencyCenter.getInstance().getCurrency(
                state != null ? state.currencyCode : getEditingModel().getCurrencyCode());
        factory.build(new PaymentAmountSetup(this, state, currency));
        factory.build(new PayerPortionsRowBuilder(this, state));
        addItem(factory.build(new ExpenseRowsBuilder(this, state, getString(R.string.date))));
    }

    @Override
    protected List<? extends ButtonItem> getExtraRows() {
        // Starts disabled; updateEditState shows it while an existing expense is edited.
        deleteRow = new DeleteAction(this, true);
        deleteRow.setEnabled(false);
        return Collections.singletonList(deleteRow);
    }

    @Override
    protected void rebuild(boolean editing) {
        updateEditState(editing);
    }

    /**
     * Makes the rows editable or read-only and refreshes the payers and portions texts.
     */
    void updateEditState(boolean editing) {
        amountRow.setEditable(editing);
        currencyRow.setClickable(editing);
        dateRow.setClickable(editing);
        payersRow.refresh();
        portionsRow.refresh();

        // A new expense has nothing stored to delete, so its delete row never shows.
        boolean showDelete = editing && !getEditingModel().isNew();
        if (deleteRow.getEnabled() != showDelete) {
            if (showDelete) {
                addItems(Collections.singletonList(deleteRow));
            } else {
                removeItems(Collections.singletonList(deleteRow));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // State is kept only while editing, in the editing context, which outlives this fragment.
        if (getEditingContext().isDirty()) {
            InstanceState state = new InstanceState();
            // The values are read from the rows, not from the expense, because applyChanges has
            // not yet written them into it.
            state.amount = amountRow.getEnteredAmount();
            state.currencyCode = currencyRow.getCurrencyCode();
            state.payer = payersRow.payer;
            // The map and the portions are kept by reference, not copied.
            state.payerAmounts = payersRow.payerAmounts;
            state.portions = portionsRow.portions;
            state.date = dateRow.getDate();
            getEditingContext().data.put(STATE_KEY, state);
        }
    }

    @Override
    public void applyChanges() {
        // Writes the field values into the expense. commit calls this before the expense is saved.
        ExpenseEntry expense = getEditingModel();
        // The type is set on every apply, so the entry is always saved as an expense.
        expense.setType(ExpenseEntry.EntryType.Expense);
        expense.setPrimaryPayer(payersRow.payer);
        expense.setSecondaryPayers(payersRow.payerAmounts);
        // The expense is stored as one item with the whole amount; with no one chosen the empty
        // portions are left to the validator.
        ExpenseEntry.PayerPortions portions = portionsRow.portions != null
                ? portionsRow.portions : ExpenseEntry.PayerPortions.createFractions();
        // Example: 30 shared by three persons is stored as one ExpenseItem of 30 that carries all
        // three portions.
        expense.setItems(Collections.singletonList(
                new ExpenseEntry.ExpenseItem(null, amountRow.getEnteredAmount(), portions)));
        expense.setCurrencyCode(currencyRow.getCurrencyCode());
        expense.setDate(dateRow.getDate());
    }

    @Override
    public void showSaveResult(AppException exception) {
        // EntryActivity shows the errors of the editing context.
    }

    @Override
    public void showDeleteResult(AppException exception) {
        // EntryActivity shows the delete results of the editing context.
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != android.app.Activity.RESULT_OK) {
            return;
        }
        // Other request codes, and any result other than RESULT_OK above, leave the rows
        // unchanged.
        if (requestCode == 1) {
            // Result of the currency picker
            String currencyCode = CurrencyActivity.getSelectedCurrency(data);
            // The amount row is reformatted for the picked currency too, so its display matches
            // the new code.
            amountRow.setFormattingInfo(CurrencyCenter.getInstance().getCurrency(currencyCode));
            currencyRow.setCurrencyCode(currencyCode);
        } else if (requestCode == 2) {
            // Result of the portions editor
            portionsRow.setPortions(PortionsActivity.portionsFromIntent(data));
        }
    }

    /**
     * Who paid: one primary payer, who pays the rest, and optional secondary payers with fixed
     * amounts. A click opens the payers dialog, which reports back through EventForwarder.
     */
    class PayerRowItem extends TextRowItem {
        final ExpenseFragment outer = ExpenseFragment.this;
        /**
         * Person id of the primary payer; getPersonName turns it into the displayed name.
         */
        String payer = null;
        /**
         * Maps secondary payer ids to their fixed amounts; null or empty means the primary payer
         * pays alone.
         */
        Map<String, Number> payerAmounts = null;

        PayerRowItem() {
            // Opens the payers dialog, read-only while not editing.
            setClickable(true);
        }

        /**
         * Each setter refreshes the row, so its text follows the new value.
         */
        void setPayer(String payer) {
            this.payer = payer;
            refresh();
        }

        void setPayerAmounts(Map<String, ? extends Number> payerAmounts) {
            // Copies into a new HashMap, so later changes to the caller's map do not reach the
            // row; null stays null.
            this.payerAmounts = payerAmounts != null ? new java.util.HashMap<String, Number>(payerAmounts) : null;
            refresh();
        }

        @Override
        public CharSequence getTitle() {
            return getString(R.string.paid_by);
        }

        @Override
        public CharSequence getText() {
            // A payer with two secondary payers is shown as "Payer + 2".
            String name = ModelUtilities.getPersonName(payer, persons);
            if (payerAmounts != null && payerAmounts.size() > 0) {
                name += " + " + payerAmounts.size();
            }
            return name;
        }

        @Override
        public void onContentClicked() {
            // The dialog gets the current currency and payers, and its answers come back through
            // an EventForwarder that receives this row.
            PayersFragment dialog = PayersFragment.newInstance(getEditingContext(),
                    currencyRow.getCurrencyCode(), payer, payerAmounts);
            dialog.setListener(new EventForwarder(this));
            dialog.show(getChildFragmentManager(), "payers");
        }
    }

    /**
     * Who shares the expense and by which portions. A click opens the portions editor, which is
     * read-only while not editing.
     */
    class PortionsRowItem extends TextRowItem {
        /**
         * Null until set; getText then shows no names and applyChanges falls back to empty
         * fractions.
         */
        ExpenseEntry.PayerPortions portions = null;

        PortionsRowItem() {
            setClickable(true);
        }

        void setPortions(ExpenseEntry.PayerPortions portions) {
            this.portions = portions;
            refresh();
        }

        @Override
        public CharSequence getTitle() {
            return getString(R.string.shared_by);
        }

        @Override
        public CharSequence getText() {
            // Names are sorted and joined by commas, so ids for persons named B and A give "A, B";
            // null portions give an empty text.
            List<String> names = new ArrayList<>();
            if (portions != null) {
                for (String id : portions.getPortions().keySet()) {
                    names.add(ModelUtilities.getPersonName(id, persons));
                }
            }
            Collections.sort(names);
            return android.text.TextUtils.join(", ", names);
        }

        @Override
        public void onContentClicked() {
            // isDirty tells the editor whether to allow changes; its result comes back under
            // request code 2 to onActivityResult.
            Intent intent = PortionsActivity.createIntent(getActivity(), getEditingContext().isDirty(),
                    getEditingContext().getGroup(), portions, amountRow.getEnteredAmount(),
                    currencyRow.getCurrencyCode());
            startActivityForResult(intent, 2);
        }
    }
}
