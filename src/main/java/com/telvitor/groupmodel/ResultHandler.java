package com.telvitor.groupmodel;

/**
 * Receives either a ready signal or an error message. onError may throw a ModelException.
 */
public interface ResultHandler {

    void onReady();

    void onError(String error) throws ModelException;
}
