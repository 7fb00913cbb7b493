package syritra.telvitor.com.syritra;

class PaymentsSection extends BaseRow {
    final GroupEntryListener parent;
    final String name;

    PaymentsSection(GroupEntryListener parent, String name) {
        super(parent.owner, name);
        this.parent = parent;
        this.name = name;
    }

    @Override
    public CharSequence getTitle() {
        return parent.owner.a(R.string.payments);
    }

    @Override
    int getViewType() {
        // Must differ from the other row view types; ExpensesSection uses 9.
        return 17;
    }
}
