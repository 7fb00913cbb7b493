/*
 * Lets a caller reject a code by throwing, and separately reports invalid codes.
 */
package com.telvitor.groupmodel;

/**
 * Checks a code before a lookup and is told of an invalid code. validate may throw a ModelException.
 */
public interface CodeValidator {

    void onInvalidCode();

    void validate(String code) throws ModelException;
}
