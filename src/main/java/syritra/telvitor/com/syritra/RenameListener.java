package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.Group;

/**
 * Callback that renames a GroupInfo to the entered input and saves it
 * when the name has changed
 */

final class RenameListener implements Dialogs.InputCallback {
    final GroupInfo group;
    final Group store;

    RenameListener(GroupInfo group, Group store) {
        this.group = group;
        this.store = store;
    }

    @Override public void onInput(String input) {
        // Saves only when the input differs; a null current name always counts as changed.
        if(group.getName() == null || !group.getName().equals(input)) {
            group.setName(input);
            store.saveObject(group, null);
        }
    }
}
