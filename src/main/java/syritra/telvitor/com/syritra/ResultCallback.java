package syritra.telvitor.com.syritra;

/**
 * How a running operation reports loading, completion, warnings and errors.
 */
interface ResultCallback {
    void setLoading(boolean isLoading);
    void finish2();

    void showWarning(AppException e);
    void showError(AppException e);
}
