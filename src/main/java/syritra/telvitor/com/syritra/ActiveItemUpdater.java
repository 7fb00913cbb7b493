/*
 * Runnable that makes the given group the current one in the GroupsCenter singleton and then calls
 * convertAll(null) on it.
 */
package syritra.telvitor.com.syritra;

class ActiveItemUpdater implements java.lang.Runnable {
    final DrawerAdapterListener owner;
    final com.telvitor.groupmodel.Group item;

    ActiveItemUpdater(DrawerAdapterListener owner, com.telvitor.groupmodel.Group item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        if (this.item == null) {
            return;
        }
        // The identity check skips both the switch and the conversion when the group is already
        // current, so running this again costs nothing.
        if (this.item != com.telvitor.groupmodel.GroupsCenter.getInstance().getCurrentGroup()) {
            com.telvitor.groupmodel.GroupsCenter.getInstance().setCurrentGroup(this.item);
            this.item.convertAll(null);
        }
    }
}
