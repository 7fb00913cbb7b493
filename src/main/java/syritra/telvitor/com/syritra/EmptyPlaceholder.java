/*
 * An empty package-private class with no members or behavior.
 */
package syritra.telvitor.com.syritra;

class EmptyPlaceholder {
}
