/*
 * Holds a group and the model error raised for it, together with the loader that recorded them.
 */
package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.ModelException;

class PendingError {

    final AsyncModelLoader owner;
    final Group group;
    final ModelException error;

    PendingError(AsyncModelLoader loader, Group group, ModelException error) {
        owner = loader;
        this.group = group;
        this.error = error;
    }
}
