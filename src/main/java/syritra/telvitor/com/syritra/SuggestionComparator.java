/*
 * Uses String.compareTo, which is case-sensitive and compares by UTF-16 code unit, so "Zebra"
 * sorts before "apple"; two items with equal text compare as 0.
 */
package syritra.telvitor.com.syritra;

import java.util.Comparator;

/**
 * Orders contact suggestions by their text field only.
 */
class SuggestionComparator implements Comparator<AddPersonsFragment.ContactSuggestionAdapter.SuggestionItem> {

    final AddPersonsFragment.ContactSuggestionAdapter adapter;

    SuggestionComparator(AddPersonsFragment.ContactSuggestionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(AddPersonsFragment.ContactSuggestionAdapter.SuggestionItem first, AddPersonsFragment.ContactSuggestionAdapter.SuggestionItem second) {
        return first.text.compareTo(second.text);
    }
}
