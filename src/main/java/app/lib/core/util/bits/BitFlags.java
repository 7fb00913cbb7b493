/*
 * Static helpers that test or flip one flag in an int mask.
 */
package app.lib.core.util.bits;

/**
 * Bit flags held in an int. Callers pass the bit's value (1, 2, 4, ...), not its index.
 */
public final class BitFlags {

    private BitFlags() {
    }

    public static boolean isSet(int flags, int bit) {
        return (flags & bit) != 0;
    }

    public static int toggle(int flags, int bit) {
        // XOR flips the bit: toggle(5, 4) gives 1, and toggle(1, 4) gives 5.
        return flags ^ bit;
    }
}
