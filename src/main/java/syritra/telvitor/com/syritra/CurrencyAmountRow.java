/*
 * Grouped-list row that shows a labelled currency amount and switches between read-only and
 * editable. The label, amount, formatting info and editable flag live in fields until fillContent
 * inflates the layout and finds the CurrencyEditText. The setters store their value and push it to
 * the field only once the field exists. The editable flag drives focusability, enablement, field
 * width and ripple, and the row is expanded exactly when it is not editable.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.groupedlist.TitleDetailRow;

public class CurrencyAmountRow extends TitleDetailRow {

    /**
     * Null until fillContent runs. Every method that uses it checks for null, except
     * updateBackground, getEnteredAmount, and onContentClicked when the row is editable.
     */
    private CurrencyEditText amountEdit = null;
    private double amount = 0;
    private String label = null;
    private SideItem formattingInfo = null;
    private boolean editable = false;

    public CurrencyAmountRow(String label, double amount, SideItem formattingInfo) {
        this(label, amount, formattingInfo, false);
    }

    /**
     * When editable, focus is allowed only in touch mode; otherwise focus is switched off fully,
     * so a read-only field cannot take the keyboard. The row's expanded state is updated even
     * before the field exists.
     */
    private void updateEnabledState() {
        if (amountEdit != null) {
            if (editable) {
                amountEdit.setFocusableInTouchMode(true);
            } else {
                amountEdit.setFocusable(false);
            }

            amountEdit.setEnabled(editable);
            amountEdit.setClickable(editable);
        }

        // setExpanded is overridden below, so this also resizes the field: full width when
        // editable, wrap content when not.
        setExpanded(!editable);
    }

    private void applyFormatting() {
        if (amountEdit != null) {
            amountEdit.setCurrencyFormattingInfo(formattingInfo);
        }
    }

    public void setAmount(double amount) {
        this.amount = amount;

        if (amountEdit != null) {
            amountEdit.setAmount(amount);
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);

        // Ripple follows the editable flag rather than the clickable argument. An editable row
        // shows no ripple, because a tap on it moves focus into the field (see onContentClicked).
        setRippleEnabled(!editable);
    }

    @Override
    public void fillContent(Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // With attachToRoot set to true, inflate returns parent itself, so the field is looked up
        // inside the parent.
        View layout = inflater.inflate(R.layout.row_content_amount, parent, true);

        amountEdit = (CurrencyEditText)layout.findViewById(R.id.amount_row_edit_text);

        // Setters called before inflation had no field to update, so state and formatting are
        // applied here. The stored amount is not written here; updateBackground does that.
        updateEnabledState();
        applyFormatting();
    }

    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);

        if (amountEdit != null) {
            ViewGroup.LayoutParams params = amountEdit.getLayoutParams();

            // The width depends on the editable flag, not on the expanded argument.
            params.width = editable ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;

            amountEdit.setLayoutParams(params);
        }
    }

    public void setEditable(boolean editable) {
        this.editable = editable;

        updateEnabledState();
    }

    /**
     * The amount field must exist here, so this and getEnteredAmount may be called only after
     * fillContent.
     */
    @Override
    public void updateBackground() {
        amountEdit.setAmount(amount);
    }

    public double getEnteredAmount() {
        return amountEdit.getAmount();
    }

    public void requestAmountFocus() {
        if (amountEdit != null) {
            amountEdit.requestFocus();
        }
    }

    /**
     * Only stores the values; nothing reaches a view until fillContent runs.
     */
    public CurrencyAmountRow(String label, double amount, SideItem formattingInfo, boolean editable) {
        this.label = label;
        this.amount = amount;
        this.formattingInfo = formattingInfo;
        this.editable = editable;
    }

    @Override
    public String getTitle() {
        return label;
    }

    @Override
    public void onContentClicked() {
        if (editable) {
            amountEdit.requestFocusFromTouch();
        }
    }

    public void setFormattingInfo(SideItem info) {
        this.formattingInfo = info;

        applyFormatting();
    }
}
