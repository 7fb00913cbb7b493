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

    private Group group = null;

    public static AddObjectMenuFragment newInstance(Group group) {
        Bundle arguments = new Bundle();
        // This key must match the one read in c().
        arguments.putString("AddObjectMenuFragment.group_id", group.getGroupId());

        AddObjectMenuFragment fragment = new AddObjectMenuFragment();
        fragment.m(arguments);
        return fragment;
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);

        // Load group
        if (n() != null) {
            String groupId = n().getString("AddObjectMenuFragment.group_id");
            group = ModelUtilities.findGroupById(groupId);
        }
    }

    @Override
    public void onItemChosen(int index) {
        Intent intent;
        // Indices follow the item order in setItemListener: 0 is an expense, 1 a payment, and any
        // other index a person.
        if (index == 0) {
            // Add expense
            Analytics.logNewEntry(false);
            intent = EntryActivity.createNewIntent(i(), ExpenseEntry.EntryType.Expense);
        }else if (index == 1) {
            // Add payment
            Analytics.logNewEntry(true);
            intent = EntryActivity.createNewIntent(i(), ExpenseEntry.EntryType.Payment);
        } else {
            // Add person
            intent = new Intent(i(), NewPersonActivity.class);
        }
        a(intent);
    }

    @Override
    public Set<Integer> getExcludedIndices() {
        // A group without people may only add a person. Otherwise, including when the group was
        // not found, null is returned.
        if (group != null && group.countObjects(Person.class) == 0) {
            // Allow only adding persons
            return new HashSet<>(Arrays.asList(0, 1));
        }
        return null;
    }

    @Override
    public void setItemListener(ItemClickListener listener) {
        listener.onItemClick(
                a(R.string.new_expense),
                a(R.string.new_expense_explanation),
                R.drawable.ic_expense);
        listener.onItemClick(
                a(R.string.new_payment),
                a(R.string.new_payment_explanation),
                R.drawable.ic_payment);
        listener.onItemClick(
                a(R.string.new_person),
                a(R.string.new_person_explanation),
                R.drawable.ic_person);
    }
}
