/*
 * Edits how an expense is split across named portions, one RecyclerView row per portion, either as
 * fractions stored in CappedWeights or as integer shares in IntegerValueList. portionNames and
 * portionModel are kept parallel by position: the host fills them through setPortions, addPortion
 * and removePortion, and sets totals, currency format and editability. Each row shows a name, a
 * derived currency amount and a percentage or share field. Focus-loss listeners write edits back
 * into the model, then all rows are rebound so every amount is recomputed. When the model is
 * empty, a single equal-portions amount is shown instead. The Done button moves focus away so
 * pending edits are stored before doneClickListener runs.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class PortionValuesFragment extends Fragment {

    /**
     * Shown only while the model is empty; null until onCreateView.
     */
    private LinearLayout equalPortionsView;
    private CurrencyEditText equalPortionsAmount;
    RecyclerView portionsList;
    /**
     * Gates the fraction and share fields; the amount field also requires Fractions mode.
     */
    private boolean editable = true;
    private ExpenseEntry.PayerPortions.PortionType portionsType;
    /**
     * Index-aligned with portionNames; replaced by a new instance whenever the type changes.
     */
    private NumberSequence portionModel;
    private List<String> portionNames;
    /**
     * Used by every row: multiplied by a fraction, or split by shares, to give the row's currency
     * amount.
     */
    private double totalAmount;
    /**
     * Shown in the equal-portions view when there are no portions.
     */
    private double amount;
    private SideItem currencyFormat;
    View.OnClickListener doneClickListener = null;

    public PortionValuesFragment() {
        // Defaults agree with each other: Fractions type with a CappedWeights model and no rows.
        this.portionModel = new CappedWeights();
        this.totalAmount = 0;
        this.currencyFormat = null;
        this.portionsType = ExpenseEntry.PayerPortions.PortionType.Fractions;
        this.portionNames = new ArrayList<>();
        this.amount = 0;
    }

    private void refreshList() {
        Runnable refreshRunnable = new RefreshAdapterRunnable(this);
        // RecyclerView rejects adapter changes while it computes layout, as when a focus change
        // fires during a bind, so the refresh is then posted to the main thread instead of run at
        // once.
        if (portionsList.isComputingLayout()) {
            Handler refreshHandler = new Handler(Looper.getMainLooper());
            refreshHandler.post(refreshRunnable);
        } else {
            refreshRunnable.run();
        }
    }

    private void updateEqualPortionsView() {
        if (equalPortionsView == null)
            return;

        // Empty model: shows the current amount in the current currency format; otherwise the view
        // is hidden but keeps its space.
        if (portionModel.size() == 0) {
            equalPortionsView.setVisibility(View.VISIBLE);
            equalPortionsAmount.setCurrencyFormattingInfo(currencyFormat);
            equalPortionsAmount.setAmount(amount);
        } else {
            equalPortionsView.setVisibility(View.INVISIBLE);
        }
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        if (portionsList != null) {
            refreshList();
        }
    }

    public ExpenseEntry.PayerPortions.PortionType getPortionsType() {
        return portionsType;
    }

    public List<? extends Number> getPortionValues() {
        return portionModel.toList();
    }

    public void removePortion(int position) {
        // Clearing focus first lets a focused row's listener store its edit at the old position
        // before the indices shift.
        if (portionsList != null)
            portionsList.clearFocus();
        // Removes from both lists at the same index to keep them aligned; an out-of-range position
        // throws from the list.
        portionNames.remove(position);
        portionModel.removeAt(position);
        if (portionsList != null) {
            portionsList.getAdapter().notifyDataSetChanged();
        }
        if (getView() != null)
            updateEqualPortionsView();
    }

    public void setPortionsType(ExpenseEntry.PayerPortions.PortionType type) {
        // Same type keeps the existing model and its values.
        if (type == portionsType) {
            return;
        }
        portionsType = type;
        if (portionsType == ExpenseEntry.PayerPortions.PortionType.Fractions) {
            // A fresh model is created, so values from the other type are not carried over.
            portionModel = new CappedWeights();
        } else {
            portionModel = new IntegerValueList();
        }
        // Reinitialised by clearAt with the current name count.
        portionModel.clearAt(portionNames.size());

        if (portionsList != null) {
            refreshList();
        }
    }

    public void setTotal(double total, double amount) {
        totalAmount = total;
        this.amount = amount;
        updateEqualPortionsView();
        if (portionsList != null)
            refreshList();
        updateEqualPortionsView();
    }

    public void setCurrencyFormat(SideItem currencyFormat) {
        this.currencyFormat = currencyFormat;
        if (portionsList != null) {
            portionsList.getAdapter().notifyDataSetChanged();
        }
        updateEqualPortionsView();
    }

    public void setPortions(List<String> names, List<? extends Number> fractions, ExpenseEntry.PayerPortions.PortionType portionsType) {
        if (portionsType == null) {
            // Thrown before any state changes, so a bad call leaves the fragment untouched.
            throw new IllegalArgumentException("Portions type cannot be null");
        }
        setPortionsType(portionsType);
        // Either list being null clears all names and values.
        if (names == null || fractions == null) {
            portionNames.clear();
            portionModel.clearAt(0);
        } else {
            if (names.size() != fractions.size()) {
                throw new IllegalArgumentException("Sizes of names and fractions do not match");
            }
            // The names are copied, so later changes to the caller's list do not affect the rows.
            portionNames = new ArrayList<>(names);
            portionModel.addAll(fractions);
        }
        if (portionsList != null) {
            // Clears focus so no focused field writes its stale value after the new data is bound.
            portionsList.clearFocus();
            portionsList.getAdapter().notifyDataSetChanged();
        }
        if (getView() != null) {
            updateEqualPortionsView();
        }
    }

    public void addPortion(int position, String name) {
        if (portionsList != null)
            portionsList.clearFocus();
        // Inserts into both lists at the same position; the new value comes from the model's
        // insertAt.
        portionNames.add(position, name);
        portionModel.insertAt(position);
        if (portionsList != null) {
            portionsList.getAdapter().notifyDataSetChanged();
        }
        if (getView() != null)
            updateEqualPortionsView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_portion_values, container, false);
        equalPortionsView = result.findViewById(R.id.equal_portions_view);
        TextView equalPortionsLabel = equalPortionsView.findViewById(R.id.equal_portions_label);
        equalPortionsAmount = equalPortionsView.findViewById(R.id.equal_portions_amount);
        // The localized string decides whether the label comes before the amount
        boolean swap = getString(R.string.for_each_first).equals("YES");
        View firstElement = swap ? equalPortionsLabel : equalPortionsAmount;
        View secondElement = swap ? equalPortionsAmount : equalPortionsLabel;
        // Both children are removed and added back in the chosen order, so they end up after any
        // other children of the container.
        equalPortionsView.removeView(equalPortionsAmount);
        equalPortionsView.removeView(equalPortionsLabel);
        equalPortionsView.addView(firstElement);
        equalPortionsView.addView(secondElement);

        portionsList = result.findViewById(R.id.portion_values_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        portionsList.setLayoutManager(layoutManager);
        RecyclerView.Adapter adapter = new PortionAdapter();
        portionsList.setAdapter(adapter);
        // With no item animator, each full refresh rebinds rows in place without change
        // animations.
        portionsList.setItemAnimator(null);
        Button doneButton = result.findViewById(R.id.portion_values_done_button);
        doneButton.setOnClickListener(new PortionButtonClickListener(doneButton));
        return result;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateEqualPortionsView();
    }

    private class PortionButtonClickListener implements Button.OnClickListener {

        final View rootView;
        PortionButtonClickListener(Button doneButton) {
            rootView = (View)doneButton.getParent();
        }

        @Override
        public void onClick(View view) {
            // Moving focus to the button's parent takes it from any focused field, so that field's
            // listener stores its value before doneClickListener runs.
            rootView.requestFocus();
            if (doneClickListener != null)
                doneClickListener.onClick(view);
        }
    }

    /**
     * Stores amount / totalAmount as the fraction for row position. For example, 25 of a total of
     * 100 gives 0.25. Only reached from the amount field, which is enabled only in Fractions mode.
     */
    void setPortionValueFromAmount(double amount, int position) {
        portionModel.setValue(position, amount / totalAmount);
        refreshList();
    }

    /**
     * Fractions mode takes a percentage, so 25 is stored as 0.25; Shares mode stores the value
     * unchanged.
     */
    void setPortionValue(Number value, int position) {
        if (portionsType == ExpenseEntry.PayerPortions.PortionType.Fractions) {
            portionModel.setValue(position, value.doubleValue() / 100);
        } else {
            portionModel.setValue(position, value);
        }
        refreshList();
    }

    private class AmountFocusListener implements View.OnFocusChangeListener {

        final PortionViewHolder holder;
        AmountFocusListener(PortionViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onFocusChange(View view, boolean gotFocus) {
            if (gotFocus) {
                // While this field is focused it reformats when focus is cleared; the constructor
                // and PortionFocusListener switch this off.
                holder.amountField.setReformatsOnClearFocus(true);
                return;
            }
            double amount = holder.amountField.getAmount();
            // NaN means the field has no usable amount.
            if (Double.isNaN(amount)) {
                // Rebinding restores the previous amount
                refreshList();
                return;
            }
            if (amount == 0) {    // If zero, choose to exclude from portions
                setPortionValue(0, holder.position);
            } else {
                // For example, 30 typed against a total of 120 stores 0.25.
                setPortionValueFromAmount(amount, holder.position);
            }
        }
    }

    private class PortionFocusListener implements View.OnFocusChangeListener {
        final PortionViewHolder holder;
        PortionFocusListener(PortionViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onFocusChange(View view, boolean gotFocus) {
            if (gotFocus) {
                // Editing a percentage or share turns off reformatting of the row's amount field.
                holder.amountField.setReformatsOnClearFocus(false);
                return;
            }
            Number newValue;
            // Reads whichever field the current type shows, and setPortionValue converts it; 40
            // percent becomes 0.4.
            if (portionsType == ExpenseEntry.PayerPortions.PortionType.Fractions) {
                newValue = holder.fractionField.getPercentage();
            } else {
                newValue = holder.shareField.getValue();
            }
            setPortionValue(newValue, holder.position);
        }
    }

    private class PortionAdapter extends RecyclerView.Adapter<PortionViewHolder> {

        @Override
        public void onBindViewHolder(PortionViewHolder holder, int position) {
            holder.bindPortion(position);
        }

        @Override
        public int getItemCount() {
            // The count comes from the model, so bindPortion must guard against positions the name
            // list lacks.
            return portionModel.size();
        }

        @Override
        public PortionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PortionViewHolder(getContext(), parent);
        }
    }

    class PortionViewHolder extends RecyclerView.ViewHolder {
        /**
         * -1 until the first bind; the focus listeners use it as the model index to write to.
         */
        int position;
        private TextView nameView;
        CurrencyEditText amountField;
        private CurrencyEditText spacerField;
        private PercentageEditText fractionField;
        private SharesEditText shareField;
        private SideItem currentFormat = null;

        PortionViewHolder(@NonNull Context context, ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.row_portion_values, parent, false));
            this.position = -1;
            nameView = itemView.findViewById(R.id.portion_name_view);
            amountField = itemView.findViewById(R.id.portion_amount_field);
            spacerField = itemView.findViewById(R.id.portion_amount_spacer);
            // Clears on focus so typing starts from empty; a NaN amount on focus loss restores the
            // old value by rebinding.
            amountField.setClearsOnFocus(true);
            amountField.setReformatsOnClearFocus(false);
            fractionField = itemView.findViewById(R.id.portion_fraction_field);
            shareField = itemView.findViewById(R.id.portion_share_field);
            amountField.setOnFocusChangeListener(new AmountFocusListener(this));
            PortionFocusListener portionFocusListener = new PortionFocusListener(this);
            shareField.setOnFocusChangeListener(portionFocusListener);
            fractionField.setOnFocusChangeListener(portionFocusListener);
        }

        void bindPortion(int position) {
            // Logs and returns, leaving the row's earlier content in place, when the model has
            // more entries than names.
            if (position >= portionNames.size()) {
                Analytics.log("PortionValuesFragment", "Cannot bind row beyond bounds. Position: " + position + " portions: " +
                        portionModel.size() + " names: " + portionNames.size() + ".");
                return;
            }
            this.position = position;
            nameView.setText(portionNames.get(position));

            // Compared by reference, so both fields are reformatted only when a different format
            // object is set.
            if (currentFormat != currencyFormat) {
                currentFormat = currencyFormat;
                amountField.setCurrencyFormattingInfo(currencyFormat);
                spacerField.setCurrencyFormattingInfo(currencyFormat);
            }

            if (portionsType == ExpenseEntry.PayerPortions.PortionType.Fractions) {
                fractionField.setVisibility(View.VISIBLE);
                shareField.setVisibility(View.GONE);
            } else {
                fractionField.setVisibility(View.GONE);
                shareField.setVisibility(View.VISIBLE);
            }

            double portionAmount;
            if (portionsType == ExpenseEntry.PayerPortions.PortionType.Fractions) {
                double fraction = portionModel.getValue(position).doubleValue();
                // For example, total 200 with fraction 0.25 gives 50, and the field shows 25.
                portionAmount = totalAmount * fraction;
                if (!fractionField.isFocused()) {
                    fractionField.setPercentage(fraction * 100);
                }
            } else {
                double sharesCount = 0;
                for(Number value : portionModel.toList()) {
                    sharesCount += value.doubleValue();
                }
                int shares = portionModel.getValue(position).intValue();
                // For shares 1, 1 and 2 with total 200, the row with 2 gets 2 / 4 * 200 = 100; if
                // every share is 0 the division gives NaN.
                portionAmount = shares / sharesCount * totalAmount;
                // A focused field is not overwritten, so the user's in-progress input survives
                // rebinds.
                if (!shareField.isFocused()) {
                    shareField.setShares(shares);
                }
            }
            // The spacer reserves at least the width of a two-digit amount
            spacerField.setAmount(portionAmount >= 100 ? portionAmount : 88.88);

            if (!amountField.isFocused()) {
                amountField.setAmount(portionAmount);
            }

            // Amounts are only editable in Fractions mode, where setPortionValueFromAmount can
            // turn an amount into a fraction.
            boolean portionsEditable = editable && portionsType == ExpenseEntry.PayerPortions.PortionType.Fractions;
            amountField.setEnabled(portionsEditable);
            fractionField.setEnabled(editable);
            shareField.setEnabled(editable);
        }
    }
}
