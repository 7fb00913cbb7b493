/*
 * Receives the zero-based index of the option picked in OptionsDialogFragment.
 */
package syritra.telvitor.com.syritra;

interface OptionSelectedListener {
    void onSelect(int option);
}
