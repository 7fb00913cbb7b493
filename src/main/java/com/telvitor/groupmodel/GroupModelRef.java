package com.telvitor.groupmodel;

// Using a mutable reference holder like this allows to call shutdown on a partially created group model
class GroupModelRef {
    /**
     * Stays null until the model exists. Check it before calling shutdown.
     */
    Group model = null;
}
