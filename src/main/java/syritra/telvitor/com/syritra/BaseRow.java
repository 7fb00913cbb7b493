package syritra.telvitor.com.syritra;

import android.content.Intent;

/**
 * Selectable row whose text is a count of matching transactions. The int from refreshText() drives
 * both the count and the detail screen, so both use the same criterion.
 */
abstract class BaseRow extends TextRowItem {
    final PersonFragment owner;
    final String groupId;

    abstract int refreshText();

    BaseRow(PersonFragment owner, String groupId) {
        this.owner = owner;
        this.groupId = groupId;
        setClickable(true);
    }

    @Override
    public void onContentClicked() {
        final Intent intent = FilteredEntriesActivity.newIntent(
                owner.getActivity(), refreshText(), owner.getPerson());
        owner.startActivity(intent);
    }

    @Override
    public CharSequence getText() {
        TransactionFilter filter =
                new TransactionFilter(refreshText(), groupId);
        int numMatches = filter.countMatches(owner.persons);
        return Integer.toString(numMatches);
    }
}
