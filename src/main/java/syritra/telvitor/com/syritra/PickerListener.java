/*
 * Callbacks for a picker: an item chosen, a cancel, or a dismissal.
 */
package syritra.telvitor.com.syritra;

interface PickerListener {

    void onItemSelected(String item);

    void onCancel();

    void onDismiss();
}
