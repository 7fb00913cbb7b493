package syritra.telvitor.com.syritra;

class ExpensesSection extends BaseRow {
    final GroupEntryListener parent;
    final String name;

    ExpensesSection(GroupEntryListener parent, String name) {
        super(parent.owner, name);
        this.parent = parent;
        this.name = name;
    }

    @Override
    public CharSequence getTitle() {
        return parent.owner.a(R.string.expenses);
    }

    @Override
    int getViewType() {
        // Must differ from the other row view types; PaymentsSection uses 17.
        return 9;
    }
}
