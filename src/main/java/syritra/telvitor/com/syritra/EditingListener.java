/*
 * Implemented by editors such as ExpenseFragment, whose applyChanges writes the form into the
 * entry and whose result methods may stay empty.
 */
package syritra.telvitor.com.syritra;

/**
 * Listener of an EditingContext: told when editing starts or ends, asked to write its fields into
 * the edited object before a save, and given the outcome of a save or a delete (null on success).
 */
interface EditingListener {
    void setEditing(boolean editing);
    void applyChanges();

    void showDeleteResult(AppException e);
    void showSaveResult(AppException e);
}
