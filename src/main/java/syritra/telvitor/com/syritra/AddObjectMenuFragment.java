/*
 * Builds a three-item floating menu for adding an expense, a payment or a person to a group.
 * newInstance stores the group id in the fragment arguments, and onCreate resolves that id back to
 * a Group. getExcludedIndices uses the group to hide the first two items while it holds no Person
 * objects. setItemListener reports the items in the order expense, payment, person, and
 * onItemChosen maps a chosen index in that same order to the screen it starts.
 */
package syritra.telvitor.com.syritra;

import android.content.Intent;
import android.os.Bundle;

import com.telvitor.groupmodel.Group;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Shows a floating menu to allow adding expenses, payments etc.
 */
public class AddObjectMenuFragment extends FloatingMenuFragment {

    /**
     * Stays null when the fragment has no arguments, and getExcludedIndices then excludes nothing.
     */
    private Group group = null;

    public static AddObjectMenuFragment newInstance(Group group) {
        Bundle arguments = new Bundle();
        // This key must match the one read in onCreate().
        arguments.putString("AddObjectMenuFragment.group_id", group.getGroupId());

        AddObjectMenuFragment fragment = new AddObjectMenuFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load group
        if (getArguments() != null) {
            String groupId = getArguments().getString("AddObjectMenuFragment.group_id");
            group = ModelUtilities.findGroupById(groupId);
        }
    }

    @Override
    public void onItemChosen(int index) {
        Intent intent;
        // Indices follow the order of the onItemClick calls in setItemListener, so reordering
        // those calls means reordering these branches; any index other than 0 or 1 opens the
        // new-person screen.
        if (index == 0) {
            // Add expense
            Analytics.logNewEntry(false);
            intent = EntryActivity.createNewIntent(getActivity(), ExpenseEntry.EntryType.Expense);
        }else if (index == 1) {
            // Add payment
            Analytics.logNewEntry(true);
            intent = EntryActivity.createNewIntent(getActivity(), ExpenseEntry.EntryType.Payment);
        } else {
            // Add person
            intent = new Intent(getActivity(), NewPersonActivity.class);
        }
        startActivity(intent);
    }

    @Override
    public Set<Integer> getExcludedIndices() {
        if (group != null && group.countObjects(Person.class) == 0) {
            // Allow only adding persons
            return new HashSet<>(Arrays.asList(0, 1));
        }
        // Null means no exclusion, so all three items show when the group has a person or could
        // not be loaded.
        return null;
    }

    @Override
    public void setItemListener(ItemClickListener listener) {
        listener.onItemClick(
                getString(R.string.new_expense),
                getString(R.string.new_expense_explanation),
                R.drawable.ic_expense);
        listener.onItemClick(
                getString(R.string.new_payment),
                getString(R.string.new_payment_explanation),
                R.drawable.ic_payment);
        listener.onItemClick(
                getString(R.string.new_person),
                getString(R.string.new_person_explanation),
                R.drawable.ic_person);
    }
}
