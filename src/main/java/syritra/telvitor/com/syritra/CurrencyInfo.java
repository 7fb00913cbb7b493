/*
 * Holds one currency's code, symbol, name, side and number settings; callers read them through the
 * SideItem methods or the named getters, and getDisplayName builds the label for lists.
 */
package syritra.telvitor.com.syritra;

/**
 * Currency as a SideItem: getPosition returns decimals, getCount returns precision and getLabel
 * returns the symbol shown beside amounts. The field
 * defaults are always overwritten by the only constructor.
 */
public class CurrencyInfo implements SideItem {
    private SideItem.Side side = Side.Left;
    private String name = "?";
    private String code = "?";
    private String symbol = "?";
    private int decimals = 2;
    private int precision = 10;

    /**
     * Arguments come as code, symbol, name, unlike the field order; swapping symbol and name still
     * compiles but shows the wrong texts.
     */
    public CurrencyInfo(Side side, String code, String symbol, String name, int decimals, int precision) {
        this.code = code;
        this.side = side;
        this.name = name;
        this.symbol = symbol;
        this.decimals = decimals;
        this.precision = precision;
    }

    @Override
    public int getPosition() {
        return this.decimals;
    }

    @Override
    public String getLabel() {
        return this.symbol;
    }

    @Override
    public int getCount() {
        return this.precision;
    }

    @Override
    public Side getSide() {
        return this.side;
    }

    /**
     * Requires a non-null name, since equals is called on it.
     */
    public String getDisplayName() {
        // Shows the name alone when it equals the code, such as "EUR". Otherwise the result is
        // "Euro (EUR)".
        if (this.name.equals(this.getCode())) {
            return this.name;
        }
        return this.name + " (" + this.getCode() + ")";
    }

    public String getCode() {
        return this.code;
    }

    public String getSymbol() {
        return this.symbol;
    }
}
