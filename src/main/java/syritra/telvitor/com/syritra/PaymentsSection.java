/*
 * A row for a person's payments section, titled with the payments string from the parent builder's
 * host and filtered by flags 17, the counterpart of ExpensesSection.
 */
package syritra.telvitor.com.syritra;

class PaymentsSection extends BaseRow {
    final TransactionRowsBuilder parent;
    final String personId;

    PaymentsSection(TransactionRowsBuilder parent, String personId) {
        super(parent.parent, personId);
        this.parent = parent;
        this.personId = personId;
    }

    @Override
    public CharSequence getTitle() {
        return parent.parent.getString(R.string.payments);
    }

    @Override
    int filterFlags() {
        // The TransactionFilter flags of this row; ExpensesSection uses 9.
        return 17;
    }
}
