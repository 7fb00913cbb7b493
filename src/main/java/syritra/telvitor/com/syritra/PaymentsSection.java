package syritra.telvitor.com.syritra;

class PaymentsSection extends BaseRow {
    final TransactionRowsBuilder parent;
    final String name;

    PaymentsSection(TransactionRowsBuilder parent, String name) {
        super(parent.parent, name);
        this.parent = parent;
        this.name = name;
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
