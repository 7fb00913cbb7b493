package syritra.telvitor.com.syritra;

class ExpensesSection extends BaseRow {
    final TransactionRowsBuilder parent;
    final String name;

    ExpensesSection(TransactionRowsBuilder parent, String name) {
        super(parent.parent, name);
        this.parent = parent;
        this.name = name;
    }

    @Override
    public CharSequence getTitle() {
        return parent.parent.getString(R.string.expenses);
    }

    @Override
    int refreshText() {
        // The TransactionFilter flags of this row; PaymentsSection uses 17.
        return 9;
    }
}
