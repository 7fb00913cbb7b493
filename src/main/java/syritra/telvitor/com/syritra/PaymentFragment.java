/*
 * Shows and edits a payment held by an editing context. It builds amount, currency, payer,
 * recipient and date rows, and switches them between read-only and editable in rebuild as the
 * context's dirty flag changes. While it is started, the fragment listens to the context.
 * applyChanges writes the field values back into the payment when the context commits. Unsaved
 * entries are parked in the context's data map rather than in the Bundle, and buildSections hands
 * them to the row builders. The payer and recipient pickers are partners: each one hides or
 * auto-fills the other's choice.
 */
package syritra.telvitor.com.syritra;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.groupedlist.ButtonItem;
import app.groupedlist.ContentItem;
import app.groupedlist.SectionFactory;

import java.util.ArrayList;
import java.util.List;

public class PaymentFragment extends AbstractEntryFragment {
    /**
     * Persons of the edited group, loaded in onCreate and used for both pickers' options and
     * labels.
     */
    private java.util.List<Person> people;

    CurrencySelectionBase currencyField;
    CurrencyAmountRow amountField;
    PersonNameField paidByField;
    PersonNameField paidToField;
    DatePickerField dateField;

    /**
     * Delete row created in getExtraRows. For payments, rebuild adds it while editing and removes
     * it otherwise.
     */
    private ButtonItem toggleRow;
    /**
     * When set, this row is shown only while not editing. While it is null, rebuild leaves it
     * alone.
     */
    ContentItem extraItem = null;

    /**
     * The cast assumes the editing context was started with an ExpenseEntry.
     */
    final ExpenseEntry getPayment() {
        return (ExpenseEntry) getEditingContext().getObject();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The fragment is registered before rebuild, so it gets setEditing calls from then on.
        getEditingContext().addListener(this);
        // The rebuild call matches the rows to whatever dirty state the context has when the
        // fragment starts.
        rebuild(getEditingContext().isDirty());
    }

    @Override
    public void onStop() {
        // The fragment unregisters before super.onStop(), so a stopped fragment gets no further
        // callbacks.
        getEditingContext().removeListener(this);
        super.onStop();
    }

    @Override
    public void showSaveResult(AppException exception) {
    }

    @Override
    public void showDeleteResult(AppException exception) {
    }

    @Override
    protected void rebuild(boolean showEditing) {
        amountField.setEditable(showEditing);
        currencyField.setClickable(showEditing);
        paidByField.setClickable(showEditing);
        paidToField.setClickable(showEditing);
        dateField.setClickable(showEditing);

        if (getPayment().isPayment() && toggleRow.getEnabled() != showEditing) {
            if (showEditing) {
                addItems(java.util.Collections.singletonList(toggleRow));
            } else {
                removeItems(java.util.Collections.singletonList(toggleRow));
            }
        }

        if (extraItem != null) {
            // The extra row's wanted state is the opposite of editing. For example, showEditing
            // false gives pastState true, so the row is added.
            boolean pastState = !showEditing;
            // With the disclosure shown, the list calls run only when the row's enabled flag
            // differs from the wanted state.
            if (isDisclosureShown() && pastState != extraItem.getEnabled()) {
                if (pastState) {
                    addItems(java.util.Collections.singletonList(extraItem));
                } else {
                    removeItems(java.util.Collections.singletonList(extraItem));
                }
            }
            // Without the disclosure, the single-item add or remove runs on every call, without
            // checking the enabled flag.
            if (!isDisclosureShown()) {
                if (pastState) {
                    addItem(extraItem);
                } else {
                    removeItem(extraItem);
                }
            }
        }
    }

    @Override
    protected List<? extends ButtonItem> getExtraRows() {
        toggleRow = new DeleteButtonItem(this, true);
        toggleRow.setEnabled(false);
        return java.util.Collections.singletonList(toggleRow);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        people = ModelUtilities.getPersons(getEditingContext().getGroup());
    }

    // All fields that will be used to reconstruct the state of the fragment without loading it from the payment object
    static class SavedState {
        private SavedState() { }
        double amount = 0.0;
        String currency = null;
        String payer = null;
        String recipient = null;
        java.util.Date date = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only unsaved edits are kept. A clean context rebuilds from the payment itself.
        if (getEditingContext().isDirty()) {
            SavedState state = new SavedState();
            state.amount = amountField.getEnteredAmount();
            state.payer = paidByField.getSelected();
            state.recipient = paidToField.getSelected();
            state.currency = currencyField.getCurrencyCode();
            state.date = dateField.getDate();

            // The literal matches STATE_KEY, which buildSections reads back. Because the map lives
            // in the editing context, the values last as long as that context.
            getEditingContext().data.put("PaymentFragment.instance_state", state);
        }
    }

    static final String STATE_KEY = "PaymentFragment.instance_state";

    @Override
    public void applyChanges() {
        ExpenseEntry payment = getPayment();

        payment.setType(ExpenseEntry.EntryType.Payment);
        payment.setPrimaryPayer(paidByField.getSelected());

        double amount = amountField.getEnteredAmount();
        ExpenseEntry.PayerPortions portions;
        String recipient = paidToField.getSelected();
        if (recipient != null) {
            portions = new ExpenseEntry.PayerPortions(recipient);
        } else {
            // With no recipient chosen, the item falls back to fraction portions.
            portions = ExpenseEntry.PayerPortions.createFractions();
        }
        payment.setItems(java.util.Collections.singletonList(
                new ExpenseEntry.ExpenseItem(null, amount, portions)));

        payment.setCurrencyCode(currencyField.getCurrencyCode());
        payment.setDate(dateField.getDate());
    }

    public static PaymentFragment newInstance(String contextId) {
        Bundle args = new Bundle();
        AbstractEntryFragment.putEditingContext(args, contextId);

        PaymentFragment fragment = new PaymentFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void buildSections(SectionFactory factory) {
        super.buildSections(factory);

        // The value is null when no state was saved, and the builders receive it as is.
        SavedState savedState = (SavedState) getEditingContext().data.get(STATE_KEY);

        List<ExpenseEntry.ExpenseItem> items = getPayment().getItems();
        CurrencyInfo currency = CurrencyCenter.getInstance().getCurrency(getPayment().getCurrencyCode());
        factory.build(new PaymentFieldsSetup(this, savedState, items, currency));
        factory.build(new PaymentDetailsBuilder(this, savedState, items));

        // The label for the date field depends on the type of object
        String dateLabel = getString(getPayment().isPayment() ? R.string.paid_at : R.string.date);
        // Only the third builder's product is added here as an item.
        addItem(factory.build(new PaymentRowsBuilder(this,savedState, dateLabel)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            // The pre-draw hook is attached only when the superclass produced a view.
            view.getViewTreeObserver().addOnPreDrawListener(new LayoutReadyListener(this, view));
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the currency picker
        if (requestCode == 1 && resultCode == android.app.Activity.RESULT_OK) {
            String currencyCode = CurrencyActivity.getSelectedCurrency(data);
            CurrencyInfo currency = CurrencyCenter.getInstance().getCurrency(currencyCode);
            // Formatting is switched to the new currency before the currency row shows its code.
            amountField.setFormattingInfo(currency);
            currencyField.setCurrencyCode(currencyCode);
        }
    }

    /**
     * Selects a person by id.
     */
    abstract class PersonNameField extends PopupSelector<String> {
        PersonNameField() {
            // The list of choices holds person ids. toLabel turns each id into a display name.
            super(PaymentFragment.this.getActivity());
        }

        @Override
        public List<String> getOptions() {
            List<String> result = new ArrayList<>();
            for (Person person: people) {
                result.add(person.getGlobalId());
            }

            // The selected value might not be in the people list.
            if (getSelected() != null && !result.contains(getSelected())) result.add(getSelected());

            if (getSelected() != null) return result;

            if (getPartner() != null && getPartner().getSelected() != null) {
                result.remove(getPartner().getSelected());
            }

            return result;
        }

        @Override
        public String toLabel(String value)
        {
            return ModelUtilities.getPersonName(value, people);
        }

        @Override
        public void onPick(String selected)
        {
            // Auto-fills the partner when exactly one other person is left. For example, with
            // persons a and b, picking a as payer selects b as recipient. With three persons
            // nothing changes.
            if (selected == null) return;
            if (getPartner() == null) return;

            List<String> partnerValues = new ArrayList<>(getPartner().getOptions());
            partnerValues.remove(selected);

            // Only auto-complete if there is a single option
            if (partnerValues.size() != 1) return;

            String newSelected = partnerValues.get(0);
            if (newSelected != getPartner().getSelected()) {
                getPartner().setSelected(newSelected);
            }
        }

        abstract PersonNameField getPartner();
    }
}
