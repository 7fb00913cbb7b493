/*
 * Forwards model errors and model log entries to Analytics as logged errors, and drops both while
 * Analytics reports itself disabled. Log entries are filed under the "App" tag.
 */
package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.ModelException;

class AppModelListener implements ModelException.ErrorListener {
    @Override
    public void onError(ModelException exception) {
        if (!Analytics.isEnabled()) return;
        Analytics.logError(exception);
    }

    @Override
    public void onLogEntry(String message, Exception exception)
    {
        if (!Analytics.isEnabled()) return;
        Analytics.logError("App", message, exception);
    }

    AppModelListener(App parent) {
        this.app = parent;
    }

    final App app;
}
