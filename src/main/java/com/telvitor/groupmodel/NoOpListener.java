/*
 * ModelListener whose save and delete callbacks do nothing. It lets a caller hold a non-null
 * listener without reacting to events.
 */
package com.telvitor.groupmodel;

import java.util.List;

final class NoOpListener implements ModelListener {

    @Override
    public void onObjectsSaved(Group group, Class<? extends ModelObject> clazz,
                               List<? extends ModelObject> uploaded) {}

    @Override
    public void onObjectsDeleted(Group group, Class<? extends ModelObject> clazz,
                                 List<? extends ModelObject> deleted) {}

}
