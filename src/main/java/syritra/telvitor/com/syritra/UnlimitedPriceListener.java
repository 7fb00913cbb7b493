package syritra.telvitor.com.syritra;

import com.android.billingclient.api.C;
import com.android.billingclient.api.H;
import com.android.billingclient.api.K;
import com.telvitor.groupmodel.Chain;
import com.telvitor.groupmodel.ModelException;

import java.util.List;

class UnlimitedPriceListener implements K {

    final UnlimitedProductQuery owner;
    final Chain.BlockingStep.Callback callback;

    UnlimitedPriceListener(UnlimitedProductQuery owner,
                                  Chain.BlockingStep.Callback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void a(C result, List<H> details) {
        // Only a result code of 0 counts as success.
        boolean success = result.b() == 0;
        if (success) {
            for (H detail : details) {
                // Only the "unlimited" product is stored, under "price.unlimited"; other products
                // are ignored.
                if (detail.b().equals("unlimited")) {
                    owner.owner.prefs.edit()
                            .putString("price.unlimited", detail.a()).apply();
                }
            }
        }
        // The callback is always called once. It succeeds even if no "unlimited" product was
        // listed; any failure code reports a network failure.
        callback.onComplete(null, success ? null : ModelException.networkFailure());
    }
}
