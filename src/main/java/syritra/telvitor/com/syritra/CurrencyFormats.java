/*
 * Builds DecimalFormat patterns for amounts from a SideItem. A pattern has an optional quoted
 * label before or after the number, digit grouping, and as many fixed fraction digits as
 * getPosition() gives, using the default locale's symbols.
 */
package syritra.telvitor.com.syritra;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class CurrencyFormats {

    private static final DecimalFormatSymbols symbols =
            DecimalFormatSymbols.getInstance();

    public static DecimalFormat createFormat(SideItem item) {
        return createFormat(item, true, true);
    }

    public static DecimalFormat createFormat(SideItem item, boolean labels) {
        return createFormat(item, labels, labels);
    }

    /**
     * showLeft only controls the left label and labels only the right one. Example: label EUR on
     * the Right side, position 2 and labels true give "#,##0.00 'EUR'".
     */
    public static DecimalFormat createFormat(SideItem item, boolean showLeft,
                                             boolean labels) {
        // The label is single-quoted so that DecimalFormat takes its characters literally and not
        // as pattern symbols.
        String pattern = showLeft && item.getSide() == SideItem.Side.Left ?
                "'" + item.getLabel() + "'" :
                "";
        pattern += "#,##0";

        // A position of zero or less gives a whole-number pattern with no decimal point.
        if (item.getPosition() > 0) {
            pattern += ".";
            for (int i = 0; i < item.getPosition(); i++) {
                // Append one character for each digit after the fraction sign
                pattern += "0";
            }
        }

        pattern = labels && item.getSide() == SideItem.Side.Right ?
                pattern + " '" + item.getLabel() + "'" :
                pattern;

        return new DecimalFormat(pattern, symbols);
    }
}
