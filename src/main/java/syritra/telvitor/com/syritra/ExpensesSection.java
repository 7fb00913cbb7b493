/*
 * A row for a person's expenses section, titled with the expenses string from the parent builder's
 * host and filtered by flags 9, the counterpart of PaymentsSection.
 */
package syritra.telvitor.com.syritra;

class ExpensesSection extends BaseRow {
    final TransactionRowsBuilder parent;
    final String personId;

    ExpensesSection(TransactionRowsBuilder parent, String personId) {
        super(parent.parent, personId);
        this.parent = parent;
        this.personId = personId;
    }

    @Override
    public CharSequence getTitle() {
        return parent.parent.getString(R.string.expenses);
    }

    @Override
    int filterFlags() {
        // The TransactionFilter flags of this row; PaymentsSection uses 17.
        return 9;
    }
}
