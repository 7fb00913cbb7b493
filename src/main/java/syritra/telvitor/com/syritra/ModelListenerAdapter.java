/*
 * Forwards model change notifications to the balance cache's listeners, ignoring empty ones so
 * listeners run only when something changed.
 */
package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.ChangeNotification;
import com.telvitor.groupmodel.ResultListener;

class ModelListenerAdapter implements ResultListener {

    final BalanceCache owner;

    ModelListenerAdapter(BalanceCache cache) {
        owner = cache;
    }

    @Override
    public void onResult(ChangeNotification result) {
        if (result.isEmpty()) {
            return;
        }
        owner.notifyListeners();
    }
}
