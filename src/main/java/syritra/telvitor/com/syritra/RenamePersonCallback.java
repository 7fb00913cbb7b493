/*
 * Input-dialog callback for a person's popup menu in AddPersonsFragment. The typed name becomes a
 * new PersonEntry with computed initials and is validated as a person model. Only after validation
 * does it replace the entry at the menu's position and refresh the adapter.
 */
package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.ModelException;

/**
 * Renames the popup's entry. The name is first validated as a Person model. On failure the error
 * is shown and the list stays unchanged.
 */
class RenamePersonCallback implements Dialogs.InputCallback {

    final PersonMenuItemClickListener owner;

    RenamePersonCallback(PersonMenuItemClickListener listener) {
        this.owner = listener;
    }

    @Override
    public void onInput(String name) {
        try {
            AddPersonsFragment.PersonEntry person = new AddPersonsFragment.PersonEntry(name, ModelUtilities.getInitials(name));
            GroupModelValidator validator = new GroupModelValidator(owner.adapter.fragment.getActivity());
            validator.validatePerson(owner.adapter.fragment.toPersonModel(person));
            // set replaces the entry in place, so the list keeps its size and order.
            owner.adapter.fragment.persons.set(owner.position, person);
            owner.adapter.notifyDataSetChanged();
        } catch (RuntimeException re) {
            // Runtime exceptions are rethrown unchanged, so only checked exceptions reach the
            // error display below.
            throw re;
        } catch (Exception me) {
            // validatePerson throws its ModelException without declaring it.
            owner.adapter.fragment.showError(ExceptionMapper.toAppException((ModelException) me));
        }
    }
}
