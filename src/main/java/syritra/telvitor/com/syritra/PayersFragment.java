/*
 * Shows who paid an expense as a dialog of payer rows. When the editing context is dirty, it also
 * lets the user change the primary payer and split amounts. newInstance packs the context id,
 * currency and current payers into arguments. onCreate rebuilds the payer list from the group's
 * persons plus any unknown payer ids and loads a PayersStore, and createView then builds one
 * PayerRow per name. Rows, their listeners and PayersStore all share indexes into payerIds, and
 * changes reach the caller through PayersListener only while editing.
 */
package syritra.telvitor.com.syritra;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayersFragment extends androidx.fragment.app.DialogFragment {
  private static final String TAG = "PayersFragment";
  private static final String ARG_PRIMARY_PAYER = "PayersFragment.primary_payer";
  private static final String ARG_SECONDARY_PAYER_IDS = "PayersFragment.secondary_payer_ids";
  private static final String ARG_CONTEXT = "PayersFragment.editing_context";
  private static final String ARG_CURRENCY = "PayersFragment.currency_code";
  /**
   * Stored with putDoubleArray, in the same index order as ARG_SECONDARY_PAYER_IDS.
   */
  private static final String EXTRA_AMOUNTS = "PayersFragment.secondary_payer_amounts";
  /**
   * payerNames and payerIds are parallel lists. Index i in both is the same payer, and i is also
   * the row index passed to PayersStore.
   */
  private List<String> payerNames = new ArrayList<>();
  List<String> payerIds = new ArrayList<>();

  private SideItem currencyInfo;
  PayersStore payersModel;
  /**
   * Taken from the editing context's dirty flag. While false, inputs are disabled and non-payer
   * rows are hidden.
   */
  boolean editing = false;
  private List<PayerRow> payerRows;
  private PayersListener listener = null;
  private PayerRow multiplePayersRow = null;
  private View buttonContainer;
  /**
   * True when at least one secondary payer id came in. The checkboxes are then shown as soon as
   * the view is built.
   */
  boolean hasSecondaryPayers = false;
  ViewGroup payersList;

  public interface PayersListener {
    void onPayersChanged(String primaryPayer, Map<String, ? extends Number> secondaryAmounts);
  }

  /**
   * Does nothing unless editing and a listener is set, so a read-only dialog never reports
   * changes.
   */
  final void notifyListener() {
    if (editing && listener != null) {
      String primaryPayer = payersModel.getPrimaryPayer();
      Map<String, Double> secondaryAmounts = payersModel.getAmounts();
      listener.onPayersChanged(primaryPayer, secondaryAmounts);
    }
  }

  final void updateRowVisibility() {
    for (int i = 0; i < payerRows.size(); i++) {
      PayerRow payerRow = payerRows.get(i);
      CurrencyEditText amountEdit = payerRow.getAmountEdit();
      double amount = payersModel.getAmount(i);
      // -1.0 hides the amount, -2.0 shows the remainder instead of an amount
      if (amount == -1.0) {
        payerRow.getAmountContainer().setVisibility(View.GONE);
      } else if (amount == -2.0) {
        boolean isSinglePayer = payersModel.payerCount() == 1;
        payerRow.getAmountContainer().setVisibility(isSinglePayer ? View.GONE : View.VISIBLE);
        // The amount edit keeps its place in the row but its text turns transparent while the
        // remainder view is shown.
        amountEdit.setTextColor(Color.TRANSPARENT);
        payerRow.getRemainderView().setVisibility(View.VISIBLE);
      } else {
        payerRow.getAmountContainer().setVisibility(View.VISIBLE);
        amountEdit.setTextColor(Color.BLACK);
        payerRow.getRemainderView().setVisibility(View.GONE);
        // A focused edit is left alone, so the model does not overwrite a value being typed.
        if (!amountEdit.isFocused()) {
          amountEdit.setAmount(amount);
        }
      }
    }
  }

  /**
   * Switches to multi-payer mode: every row's checkbox and the button container appear. The
   * "multiple payers" row is hidden if it was built.
   */
  final void showCheckboxes() {
    for (PayerRow payerRow : payerRows) {
      CheckBox checkBox = payerRow.getCheckBox();
      checkBox.setVisibility(View.VISIBLE);
    }
    buttonContainer.setVisibility(View.VISIBLE);
    if (multiplePayersRow != null) {
      multiplePayersRow.getRowView().setVisibility(View.GONE);
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Use the Builder class for convenient dialog construction
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      // Below M the view goes into an AlertDialog. The M check in onCreateView must match this
      // one, or the view is built twice or not at all.
      AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity(), this.getTheme());
      builder.setView(this.createView(LayoutInflater.from(this.getActivity()), null, null));
      return builder.create();
    } else {
      // From M on, no view is set here. onCreateView builds it for this dialog.
      Dialog dialog = new DismissableDialog(this, this.getActivity(), this.getTheme());
      return dialog;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String primaryPayerId;
    Map<String, Double> secondaryPayerAmounts;

    // Without arguments or a context id, every model input stays null and the store loads with no
    // payers.
    if (this.getArguments() != null && this.getArguments().getString(ARG_CONTEXT) != null) {
      EditingContext context = EditingContext.get(getArguments().getString(ARG_CONTEXT));

      editing = context.isDirty();
      // Every person of the group is added first, in the order ModelUtilities returns them.
      List<Person> persons = ModelUtilities.getPersons(context.getGroup());
      for (Person person : persons) {
        addPayer(person);
      }

      String currencyCode = getArguments().getString(ARG_CURRENCY);
      currencyInfo = CurrencyCenter.getInstance().getCurrency(currencyCode);

      primaryPayerId = getArguments().getString(ARG_PRIMARY_PAYER);

      // A primary payer who is not in the group still gets a row. addPayerById skips ids already
      // listed.
      if (primaryPayerId != null) {
        addPayerById(primaryPayerId, persons);
      }

      List<String> secondaryPayerIds = getArguments().getStringArrayList(ARG_SECONDARY_PAYER_IDS);
      double[] secondaryPayerAmountsBoxed = getArguments().getDoubleArray(EXTRA_AMOUNTS);

      // Amounts are kept only when both ids and amounts are present. hasSecondaryPayers below
      // looks at the ids alone.
      if (secondaryPayerIds == null || secondaryPayerAmountsBoxed == null) {
        secondaryPayerAmounts = null;
      } else {
        secondaryPayerAmounts = new HashMap<>();
        for (int i = 0; i < secondaryPayerIds.size(); i++) {
          String payerId = secondaryPayerIds.get(i);
          addPayerById(payerId, persons);
          secondaryPayerAmounts.put(payerId, secondaryPayerAmountsBoxed[i]);
        }
      }

      hasSecondaryPayers = secondaryPayerIds != null && secondaryPayerIds.size() > 0;
    } else {
      Log.e(TAG, "Did not received an editing context");
      primaryPayerId = null;
      secondaryPayerAmounts = null;
      currencyInfo = null;
    }
    // The store gets the final payerIds list, so its indexes line up with the rows built later in
    // createView.
    payersModel = new PayersStore(payerIds);
    payersModel.load(primaryPayerId, secondaryPayerAmounts);
  }

  public static PayersFragment newInstance(
      EditingContext context,
      String currencyCode,
      String primaryPayer,
      Map<String, ? extends Number> secondaryAmounts) {
    Bundle args = new Bundle();
    // Only the context id is stored. onCreate looks the context up again with EditingContext.get.
    args.putString(ARG_CONTEXT, context.getId());

    if (currencyCode != null) {
      args.putString(ARG_CURRENCY, currencyCode);
    }

    if (primaryPayer != null) {
      args.putString(ARG_PRIMARY_PAYER, primaryPayer);
    }

    // The map is split into two parallel lists in its iteration order. For example, iterating a=10
    // then b=5 gives ids [a, b] and amounts [10.0, 5.0].
    if (secondaryAmounts != null) {
      List<String> keys = new ArrayList<>();
      List<Double> values = new ArrayList<>();

      for (Map.Entry<String, ? extends Number> entry : secondaryAmounts.entrySet()) {
        keys.add(entry.getKey());
        values.add(entry.getValue().doubleValue());
      }

      double[] valueArray = new double[values.size()];
      for (int i = 0; i < values.size(); i++) {
        valueArray[i] = values.get(i);
      }

      // The cast holds because keys was created as an ArrayList above.
      args.putStringArrayList(ARG_SECONDARY_PAYER_IDS, (ArrayList<String>) keys);
      args.putDoubleArray(EXTRA_AMOUNTS, valueArray);
    }
    PayersFragment fragment = new PayersFragment();
    fragment.setArguments(args);

    return fragment;
  }

  private void addPayerById(String payerId, List<Person> persons) {
    // Duplicates are ignored, so a payer who is also a group person gets one row only.
    if (payerIds.contains(payerId)) {
      return;
    }

    Person person = ModelUtilities.findPerson(payerId, persons);
    if (person != null) {
      addPayer(person);
    } else {
      Log.w(TAG, "Unknown person found");
      // An id that matches no person still gets a row, labelled as an unknown person.
      addPayerName(payerId, getString(R.string.unknown_person));
    }
  }

  private void addPayer(Person person) {
    addPayerName(person.getGlobalId(), person.getName());
  }

  private void addPayerName(String payerId, String name) {
    payerIds.add(payerId);
    // A null name falls back to the unnamed label, so every row has text.
    payerNames.add(name == null ? getString(R.string.unnamed) : name);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Below M the dialog built in onCreateDialog already holds the view, so the fragment does not
    // inflate its own.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return super.onCreateView(inflater, container, savedInstanceState);
    } else {
      return createView(inflater, container, savedInstanceState);
    }
  }

  /**
   * Needs onCreate to have run first, because it reads payerNames, payersModel, editing and
   * currencyInfo.
   */
  public View createView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View localView = inflater.inflate(R.layout.fragment_payers, container, false);
    payersList = localView.findViewById(R.id.payers_list);
    buttonContainer = localView.findViewById(R.id.payers_button_container);
    // While editing, the button container starts hidden until showCheckboxes reveals it.
    if (editing) {
      buttonContainer.setVisibility(View.GONE);
    }

    View actionButton = buttonContainer.findViewById(R.id.payers_dismiss_button);
    actionButton.setOnClickListener(new PayersDismissClickListener(this));

    payerRows = new ArrayList<>();
    for (int i = 0; i < payerNames.size(); i++) {
      PayerRow payerRow = new PayerRow(getActivity(), payersList);
      // rowIndex equals i. It is captured as final so each row's listeners address that row's slot
      // in PayersStore.
      final int rowIndex = payerRows.size();
      payerRows.add(payerRow);

      final String name = payerNames.get(i);

      payerRow.getNameView().setText(name);

      // Listen for click
      payerRow.getRowView().setClickable(true);
      payerRow.getRowView().setOnClickListener(new PayerRowClickListener(this, payerRow, rowIndex));

      // Checkboxes start hidden and are only enabled while editing. showCheckboxes makes them
      // visible.
      payerRow.getCheckBox().setVisibility(View.GONE);
      payerRow.getCheckBox().setEnabled(editing);
      payerRow.getCheckBox().setChecked(payersModel.isPayer(rowIndex));
      payerRow.getCheckBox().setOnCheckedChangeListener(
          new RowCheckListener(this, payerRow, rowIndex));

      payerRow.getAmountEdit().setEnabled(editing);
      payerRow.getAmountEdit().setCurrencyFormattingInfo(currencyInfo);
      payerRow.getSpacerEdit().setCurrencyFormattingInfo(currencyInfo);

      payerRow.getAmountEdit().setClearsOnFocus(true);
      payerRow.getAmountEdit().setOnFocusChangeListener(
          new PayerAmountFocusListener(this, payerRow, rowIndex));
      payerRow.getAmountEdit().addTextChangedListener(
          new AmountTextWatcher(this, payerRow));

      // Read-only dialogs show only the rows of actual payers.
      if (!editing && !payersModel.isPayer(i)) {
        payerRow.getRowView().setVisibility(View.GONE);
      }

      payersList.addView(payerRow.getRowView());
    }

    // Runs after every row exists, because it walks payerRows by index against the store.
    updateRowVisibility();
    // The extra "multiple payers" row is added last and only while editing. Clicks on it go to
    // ExpandClickListener.
    if (editing) {
      multiplePayersRow = new PayerRow(getActivity(), payersList);
      payersList.addView(multiplePayersRow.getRowView());

      multiplePayersRow.getNameView().setText(getString(R.string.multiple_payers_button));
      multiplePayersRow.getCheckBox().setVisibility(View.GONE);
      multiplePayersRow.getAmountContainer().setVisibility(View.GONE);
      multiplePayersRow.getRowView().setOnClickListener(
          new ExpandClickListener(this));
    }

    // Comes after the multiple payers row is built, so showCheckboxes can hide that row.
    if (hasSecondaryPayers) {
      showCheckboxes();
    }

    return localView;
  }

  /**
   * Set this before edits happen. notifyListener skips reporting while it is null.
   */
  public void setListener(PayersListener listener) {
    this.listener = listener;
  }

}
