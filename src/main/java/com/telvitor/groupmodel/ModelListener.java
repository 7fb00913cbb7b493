/*
 * Hook that the save and delete operations call with the model, class and objects before
 * validating them.
 */
package com.telvitor.groupmodel;

import java.util.List;

public interface ModelListener {
    void onObjectsSaved(Group model, Class<? extends ModelObject> objectClass, List<? extends ModelObject> objects);

    void onObjectsDeleted(Group model, Class<? extends ModelObject> objectClass, List<? extends ModelObject> objects);
}
