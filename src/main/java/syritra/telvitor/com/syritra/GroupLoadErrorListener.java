/*
 * Logs group-loading failures to Analytics under the "App" tag. Errors of kind Internal are
 * skipped, and so is everything while Analytics is disabled.
 */
package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.GroupsCenter;
import com.telvitor.groupmodel.ModelException;

class GroupLoadErrorListener implements GroupsCenter.ErrorListener {
    @Override
    public void onError(ModelException e) {
        if (!(e.getKind() == ModelException.ErrorKind.Internal)) {
            if (!Analytics.isEnabled()) return;
            Analytics.logError("App", "Error while loading group", e);
        }
    }

    GroupLoadErrorListener(App parent) {
        this.app = parent;
    }

    final App app;
}
