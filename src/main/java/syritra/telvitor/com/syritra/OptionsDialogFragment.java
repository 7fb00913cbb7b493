/*
 * Shows a list of string options in an AlertDialog and reports the picked index to an
 * OptionSelectedListener. The options travel in the fragment arguments as a string array and are
 * read back when the dialog is built.
 */
package syritra.telvitor.com.syritra;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

public class OptionsDialogFragment extends DialogFragment {
    /**
     * Set through setListener; while null, taps are ignored by OptionClickListener.
     */
    OptionSelectedListener listener = null;

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        String[] options;
        if (getArguments() != null) {
            options = getArguments().getStringArray("syritra.telvitor.com.syritra.options");
        } else {
            options = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Without options the dialog is built with no items at all.
        if (options != null) {
            builder.setItems(options, new OptionClickListener(this));
        }
        return builder.create();
    }

    public static OptionsDialogFragment newInstance(List<String> list) {
        Bundle bundle = new Bundle();
        if (list != null) {
            // A null list leaves the key out, which onCreateDialog reads back as null.
            bundle.putStringArray("syritra.telvitor.com.syritra.options", list.toArray(new String[list.size()]));
        }
        OptionsDialogFragment optionsDialogFragment = new OptionsDialogFragment();
        optionsDialogFragment.setArguments(bundle);
        return optionsDialogFragment;
    }

    public void setListener(OptionSelectedListener optionSelectedListener) {
        this.listener = optionSelectedListener;
    }
}
