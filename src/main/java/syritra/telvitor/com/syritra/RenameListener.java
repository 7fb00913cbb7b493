package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.Group;

/**
 * Callback that renames a GroupInfo to the entered input and saves it
 * when the name has changed
 */

final class RenameListener implements Dialogs.InputCallback {
    final GroupInfo info;
    final Group store;

    RenameListener(GroupInfo info, Group store) {
        this.info = info;
        this.store = store;
    }

    @Override public void onInput(String input) {
        // Saves only when the input differs; a null current name always counts as changed.
        if(info.getName() == null || !info.getName().equals(input)) {
            info.setName(input);
            store.saveObject(info, null);
        }
    }
}
