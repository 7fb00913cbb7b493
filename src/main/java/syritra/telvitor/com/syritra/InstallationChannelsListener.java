/*
 * Group-center listener that calls App.updateInstallation whenever a group is added or removed;
 * switching the current group has no effect.
 */
package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.GroupsListener;

class InstallationChannelsListener implements GroupsListener {

    final App app;

    InstallationChannelsListener(App app) {
        this.app = app;
    }

    @Override
    public void onCurrentGroupChanged(Group group, boolean groupAdded) { }

    @Override
    public void onGroupAdded(Group group, boolean created) {
        // A group made on this device is passed on as null, so all channels are set anew.
        app.updateInstallation(created ? null : group);
    }

    @Override
    public void onGroupRemoved() {
        app.updateInstallation();
    }
}
