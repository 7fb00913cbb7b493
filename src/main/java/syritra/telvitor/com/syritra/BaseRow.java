package syritra.telvitor.com.syritra;

import android.content.Intent;

/**
 * Selectable row whose text is a count of matching transactions. The int from filterFlags() drives
 * both the count and the detail screen, so both use the same criterion.
 */
abstract class BaseRow extends TextRowItem {
    final PersonFragment owner;
    final String personId;

    abstract int filterFlags();

    BaseRow(PersonFragment owner, String personId) {
        this.owner = owner;
        this.personId = personId;
        setClickable(true);
    }

    @Override
    public void onContentClicked() {
        final Intent intent = FilteredEntriesActivity.newIntent(
                owner.getActivity(), filterFlags(), owner.getPerson());
        owner.startActivity(intent);
    }

    @Override
    public CharSequence getText() {
        TransactionFilter filter =
                new TransactionFilter(filterFlags(), personId);
        int numMatches = filter.countMatches(owner.entries);
        return Integer.toString(numMatches);
    }
}
