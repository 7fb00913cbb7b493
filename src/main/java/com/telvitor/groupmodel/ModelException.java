/*
 * Checked exception for group model operations, tagged with an ErrorKind and an optional payload
 * and created only through static factories. A static set of ErrorListener instances is told of
 * every Internal exception when it is built. The same listeners receive every entry passed to
 * logError, which also writes to the Android log.
 */
package com.telvitor.groupmodel;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Exception of an operation
 */
public class ModelException extends Exception {

    /**
     * Shared by all instances; nothing in this class removes a listener, and the HashSet keeps a
     * listener added twice only once.
     */
    private static final Set<ErrorListener> listeners = new HashSet<>();

    public enum ErrorKind {
        Generic,
        NetworkFailed,
        ValidationFailed,
        InvalidCode,
        FileNotFound,
        Internal,
    }

    private ErrorKind kind;
    private Object payload;

    private ModelException(ErrorKind kind, String message, Throwable throwable, Object payload) {
        super(message, throwable);
        this.kind = kind;
        this.payload = payload;
        // Listeners hear of Internal errors when the exception is built, even if it is never
        // thrown; other kinds are not reported here.
        if(kind == ErrorKind.Internal) {
            for(ErrorListener listener : listeners) {
                listener.onError(this);
            }
        }
    }

    private ModelException(ErrorKind kind, String message, Throwable throwable) {
        this(kind, message, throwable, null);
    }

    private ModelException(ErrorKind kind, String message) {
        this(kind, message, null, null);
    }

    public static void addListener(ErrorListener listener) {
        listeners.add(listener);
    }

    public ErrorKind getKind() {
        return kind;
    }

    public Object getPayload() {
        return payload;
    }

    public static ModelException generic(String message) {
        return generic(message, null);
    }

    public static ModelException generic(String message, Throwable throwable) {
        return new ModelException(ErrorKind.Generic, message, throwable);
    }

    public static ModelException networkFailure() {
        return networkFailure(null);
    }

    public static ModelException networkFailure(Throwable throwable) {
        return new ModelException(ErrorKind.NetworkFailed, "No network connection", throwable);
    }

    /**
     * Only this factory sets a payload; every other kind returns null from getPayload.
     */
    public static ModelException validationFailure(Object payload) {
        return new ModelException(ErrorKind.ValidationFailed, "Validation failed", null, payload);
    }

    public static ModelException invalidCode() {
        return new ModelException(ErrorKind.InvalidCode, "Invalid code");
    }

    public static ModelException fileNotFound() {
        return new ModelException(ErrorKind.FileNotFound, "File not found");
    }

    public static ModelException internal(String message) {
        return internal(message, null);
    }

    public static ModelException internal(String message, Throwable throwable) {
        return new ModelException(ErrorKind.Internal, message, throwable);
    }

    static void logError(String tag, String message) {
        logError(tag, message, null);
    }

    /**
     * Logs at error level, then forwards the tag-prefixed message to every listener, e.g. tag
     * "GroupModel" and message "x" give "GroupModel: x"; e may be null.
     */
    static void logError(String tag, String message, Exception e) {
        Log.e(tag, message, e);
        for(ErrorListener listener : listeners) {
            listener.onLogEntry(tag + ": " + message, e);
        }
    }

    public interface ErrorListener {
        void onError(ModelException e);
        void onLogEntry(String message, Exception e);
    }

}
