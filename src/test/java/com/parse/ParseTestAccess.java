/*
 * Resets Parse's static state between tests: the local datastore is turned off if it is on, then
 * destroy() runs, and if that throws, the eventually queue and both plugin registries are cleared
 * directly.
 */
package com.parse;

/**
 * Lets tests reach Parse's package-private reset, so that each test's application can call
 * Parse.initialize again in the sandbox that Robolectric keeps between tests.
 */
public final class ParseTestAccess {

    private ParseTestAccess() {
    }

    public static void reset() {
        if (Parse.isLocalDatastoreEnabled())
            Parse.disableLocalDatastore();
        try {
            Parse.destroy();
        } catch (RuntimeException e) {
            // destroy() fails half-way when the command cache was never set up: finish it by hand
            Parse.eventuallyQueue = null;
            ParseCorePlugins.getInstance().reset();
            ParsePlugins.reset();
        }
    }
}
