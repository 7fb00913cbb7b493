/*
 * Base for one numbered conversion stage run as a chain step: the stage is skipped when the saved
 * conversion stage is at least its number, otherwise performStage runs and the new stage number is
 * saved.
 */
package com.telvitor.groupmodel;

import android.util.Log;

import java.io.IOException;

abstract class ConversionStep implements Chain.Step<Void, Void> {

    final Group model;
    private final int stageNumber;

    ConversionStep(Group model, int stageNumber) {
        this.model = model;
        this.stageNumber = stageNumber;
    }

    @Override
    public Void apply(Void input) throws ModelException {
        if(model.settings.getConversionStage() >= stageNumber) {
            Log.d("GroupModel", "Conversion stage " + stageNumber + " has already been completed. Skipping this stage");
            return null;
        }
        performStage();
        Log.d("GroupModel", "Successfully completed conversion stage " + stageNumber);
        // Recorded only after performStage returns, so a stage that throws is not skipped on a
        // later run.
        model.settings.setConversionStage(stageNumber);
        try {
            model.settings.save();
        } catch (IOException e) {
            throw ModelException.internal("Could not write local group info", e);
        }
        return null;
    }

    abstract void performStage() throws ModelException;

}
