/*
 * A contract for a positioned, labelled, counted item on the left or right side.
 */
package syritra.telvitor.com.syritra;

public interface SideItem {
    int getPosition();
    String getLabel();
    int getCount();
    Side getSide();

    enum Side { Left, Right }
}
