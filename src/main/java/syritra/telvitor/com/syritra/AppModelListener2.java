package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.GroupsListener;

class AppModelListener2 implements GroupsListener {

    final App app;

    AppModelListener2(App app) {
        this.app = app;
    }

    @Override
    public void onGroupSelected(Group group, boolean selected) { }

    @Override
    public void onGroupUpdated(Group group, boolean removed) {
        // A removed group is passed on as null, not as the removed group.
        app.updateInstallation(removed ? null : group);
    }

    @Override
    public void onGroupsChanged() {
        app.updateInstallation();
    }
}
