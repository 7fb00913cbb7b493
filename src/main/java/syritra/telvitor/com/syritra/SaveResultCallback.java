/*
 * Receives the result of saving the person: a null exception means success and finishes the
 * activity; otherwise the mapped error goes to the fragment's showError.
 */
package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.ErrorCallback;
import com.telvitor.groupmodel.ModelException;

class SaveResultCallback implements ErrorCallback {

    final SaveEditFragment fragment;

    SaveResultCallback(SaveEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(ModelException e) {
        // Cleared in both cases, so the save action can run again after a failure.
        fragment.saving = false;
        if (e != null) {
            fragment.showError(ExceptionMapper.toAppException(e));
        } else {
            fragment.getActivity().finish();
        }
    }
}
