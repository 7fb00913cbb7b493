package syritra.telvitor.com.syritra;

class ExpensesSection extends BaseRow {
    final GroupEntryListener parent;
    final String name;

    ExpensesSection(GroupEntryListener parent, String name) {
        super(parent.parent, name);
        this.parent = parent;
        this.name = name;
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
