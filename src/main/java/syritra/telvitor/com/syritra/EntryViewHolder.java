/*
 * Binds one expense entry to a list row. The amount field shows the total, formatted for the
 * entry's currency, and a marker is visible only for new entries. Payments get payer and receiver
 * lines with the names in medium type. Expenses get the title and the primary payer's name,
 * followed by a count of extra payers.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

public class EntryViewHolder extends RecyclerView.ViewHolder {

    /**
     * One span instance is shared by every setSpan call this holder makes.
     */
    private final TypefaceSpan mediumSpan = new TypefaceSpan("sans-serif-medium");

    private final Context context;

    private final CurrencyEditText amountField;

    private final TextView line1;

    private final TextView line2;

    private final View newIndicator;

    EntryViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.amountField = (CurrencyEditText) itemView.findViewById(R.id.row_entry_amount);
        this.line1 = (TextView) itemView.findViewById(R.id.row_entry_line1);
        this.line2 = (TextView) itemView.findViewById(R.id.row_entry_line2);
        this.newIndicator = itemView.findViewById(R.id.row_entry_new);
    }

    void bind(ExpenseEntry entry, List<Person> persons, boolean isTransactionNew) {
        boolean isPayment = entry.isPayment();
        String firstPayerName = ModelUtilities.getPersonName(entry.getPrimaryPayer(), persons);
        double amount = entry.getTotal();
        // The amount and the currency formatting are set separately on the field, each time the
        // row is bound.
        this.amountField.setAmount(amount);
        String currencyCode = entry.getCurrencyCode();
        CurrencyInfo currency = CurrencyCenter.getInstance().getCurrency(currencyCode);
        this.amountField.setCurrencyFormattingInfo(currency);
        this.newIndicator.setVisibility(isTransactionNew ? View.VISIBLE : View.GONE);
        if (isPayment) {
            String receiverId = ModelUtilities.getReceiverId(entry);
            String receiverName = ModelUtilities.getPersonName(receiverId, persons);
            CharSequence payerLine =
                    formatLabel(this.context.getString(R.string.payment_from_list), firstPayerName);
            line1.setText(payerLine);

            CharSequence receiverLine =
                    formatLabel(this.context.getString(R.string.payment_to_list), receiverName);
            line2.setText(receiverLine);
        } else {
            // for expenses, find the title
            String title = entry.getTitle();
            // A null or empty title falls back to the generic expense string.
            if (title == null || title.length() == 0) {
                title = this.context.getString(R.string.expense);
            }
            line1.setText(title);
            Map secondaryPayers = entry.getSecondaryPayers();
            if (secondaryPayers != null && secondaryPayers.size() > 0) {
                // For example, a primary payer P with two secondary payers reads "P + 2", and the
                // whole string, count included, is set in medium type.
                firstPayerName += " + " + Integer.toString(secondaryPayers.size());
            }
            SpannableStringBuilder builder = new SpannableStringBuilder(firstPayerName);
            builder.setSpan(mediumSpan, 0, firstPayerName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            line2.setText(builder);
        }
    }

    /**
     * Builds the label, a space and the name, with only the name in medium type. A label equal to
     * the literal EMPTY is dropped together with its space. With a 4-character label and a
     * 3-character name, the prefix is 5 characters and the span covers 5 to 8.
     */
    private CharSequence formatLabel(String label, String name) {
        String prefix = "";
        if (!label.equals("EMPTY")) {
            prefix = label + " ";
        }
        String unformattedText = prefix + name;
        SpannableStringBuilder builder = new SpannableStringBuilder(unformattedText);
        builder.setSpan(mediumSpan, prefix.length(), unformattedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
