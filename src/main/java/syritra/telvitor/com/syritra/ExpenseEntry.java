/*
 * Stores an expense or payment entry as key-value data in a ModelObject through get and set under
 * the declared keys. Line items are kept as raw maps (title "T", amount "AM", portions "P").
 * getItems and getPortions wrap those maps in fresh ExpenseItem and PayerPortions objects on every
 * call, so changing items means building a new list and passing it to setItems. PayerPortions
 * stores portions normalised to fractions, a type flag and, for shares, the share total. Category
 * is stored as a map of its type key and name, and compares equal by key.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.util.Log;

import com.telvitor.groupmodel.ModelObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpenseEntry extends ModelObject {
    // Keys
    private static final String kDate = "date";
    private static final String kTitle = "title";
    private static final String kItems = "items";
    private static final String kCurrencyCode = "currencyCode";
    private static final String kPrimaryPayer = "primaryPayer";
    private static final String kSecondaryPayers = "secondaryPayers";
    private static final String kIsPayment = "isPayment";
    private static final String kCategory = "category";

    @Override
    public String getTypeName() { return "Entry"; }

    @Override
    public List<String> getDeclaredKeys() {
        // Keys this model declares. Every getter and setter below reads or writes one of them.
        return Arrays.asList(kIsPayment, kTitle, kDate, kItems, kCurrencyCode,
                kPrimaryPayer, kSecondaryPayers, kCategory);
    }

    /**
     * True if the entry is a payment.
     */
    public boolean isPayment() {
        return getType() == EntryType.Payment;
    }

    public void setType(EntryType type) {
        set(kIsPayment, type == EntryType.Payment);
    }

    /**
     * Only a stored true gives Payment. A missing value or false both give Expense.
     */
    public EntryType getType() {
        Object data = get(kIsPayment);
        return data != null && ((Boolean) data) ? EntryType.Payment : EntryType.Expense;
    }

    // Title
    public String getTitle() { return (String)get(kTitle); }
    public void setTitle(String title) { set(kTitle, title); }

    // Date
    public Date getDate() { return (Date)get(kDate); }
    public void setDate(Date date) { set(kDate, date); }

    // Line items
    public List<ExpenseItem> getItems() {
        // With no stored items the result is an empty list, never null.
        List<ExpenseItem> result = new ArrayList<>();
        List<Map<String, Object>> data = (List<Map<String, Object>>)get(kItems);
        if (data == null) { return result; }
        for (Map<String, Object> d : data) {
            result.add(new ExpenseItem(d));
        }
        return result;
    }

    /**
     * A null list stores an empty list, not null. Each item is stored as its raw map.
     */
    public void setItems(List<ExpenseItem> items) {
        ArrayList<Object> data = new ArrayList<>();

        if (items != null) {
            for (ExpenseItem item : items) {
                data.add(item.getRawData());
            }
        }

        set(kItems, data);
    }

    // Total
    public double getTotal() {
        // Sums the line item amounts. An item whose amount is not a number adds 0, e.g. 12.5 + bad
        // + 7.5 = 20.0.
        double sum = 0;
        for (ExpenseItem item : getItems()) {
            sum += item.getAmount();
        }
        return sum;
    }

    // Payer and categories
    public String getPrimaryPayer() { return (String)get(kPrimaryPayer); }
    /**
     * Returns a copy, so changes to it do not reach the entry; returns null when nothing is
     * stored.
     */
    public Map<String, Number> getSecondaryPayers() {
        Map<String, Number> result = (Map<String, Number>)get(kSecondaryPayers);
        return result != null ? new HashMap<>(result) : null;
    }
    public void setPrimaryPayer(String primaryPayer) { set(kPrimaryPayer, primaryPayer); }
    public void setSecondaryPayers(Map<String, ? extends Number> secondaryPayers) {
        set(kSecondaryPayers, secondaryPayers != null ? new HashMap<>(secondaryPayers) : null);
    }

    // Currency
    public String getCurrencyCode() { return (String)get(kCurrencyCode); }
    public void setCurrencyCode(String currencyCode) { set(kCurrencyCode, currencyCode); }

    /**
     * Returns null when no category is stored. Otherwise it rebuilds the category from the stored
     * map.
     */
    public Category getCategory() {
        Map<String, String> data = (Map<String, String>)get(kCategory);
        return data != null ? new Category(data) : null;
    }

    /**
     * Stores the category's map form, or null to clear it.
     */
    public void setCategory(Category category) {
        set(kCategory, category != null ? category.toMap() : null);
    }

    public enum EntryType {
        Expense, Payment
    }

    /**
     * Splits one item among payers. Values in "P" are always normalised fractions. "PT" is 1 for
     * shares and 0 for fractions, and "SS" holds the share total so the original shares can be
     * recovered.
     */
    public static class PayerPortions {
        /**
         * An empty fractions set; getAmountsByPayer on it gives an empty map.
         */
        public static PayerPortions createFractions() {
            return new PayerPortions(PortionType.Fractions, new HashMap<String, Number>());
        }
        /**
         * Wraps an existing raw map without copying. ExpenseItem.getPortions uses it to read
         * stored data.
         */
        private PayerPortions(HashMap<String, Object> data) {
            this.data = data;
        }

        private Map<String, Object> data;

        // Init with one portion
        public PayerPortions(String payerId) {
            // One payer with the whole fraction 1.0.
            this(PortionType.Fractions, Collections.<String, Number>singletonMap(payerId, 1.0));
        }

        /**
         * Shares are divided by their sum, while fractions are kept as given. Example: shares
         * {a:2, b:1, c:1} give total 4, stored portions a 0.5, b 0.25, c 0.25, SS 4 and PT 1.
         */
        public PayerPortions(PortionType portionType,
                             Map<String, ? extends Number> portionValues) {
            double total = 0;

            if (portionType == PortionType.Shares) {
                for (Number portion : portionValues.values()) {
                    total += portion.doubleValue();
                }
                // Shares that add up to exactly 1 across more than one payer, e.g. {a:0.5, b:0.5},
                // look like fractions, so a warning is logged. The values are still divided by 1.
                if (total == 1 && portionValues.size() > 1) {
                    Log.w("Entry", "May have received fractions instead of shares");
                }
            } else {
                total = 1;
            }

            Map<String, Object> portions = new HashMap<>();

            for (Map.Entry<String, ? extends Number> entry : portionValues.entrySet()) {
                portions.put(entry.getKey(), entry.getValue().doubleValue() / total);
            }

            data = new HashMap<>();
            data.put("P", portions);

            if (portionType == PortionType.Shares) {
                data.put("SS", total); // Total shares
                data.put("PT", 1); // Type shares
            } else {
                data.put("PT", 0); // Type fractions
            }
        }

        // Number of members charged for the item
        public int size() {
            // Number of payers that have a portion.
            return getPortions().size();
        }

        // Total number of shares, or 1 when the portions are fractions
        private double getTotalShares() {
            // SS is read only for shares. If it is missing it falls back to 1, the same as for
            // fractions.
            if (getPortionType() == PortionType.Shares) {
                Number totalShares = (Number)data.get("SS");
                if (totalShares != null) {
                    return totalShares.doubleValue();
                }
            }
            return 1;
        }

        // Returns a map of person's id and charge for that person
        public Map<String, Number> getPortions() {
            // Returns a copy. A missing "P" logs a warning and gives an empty map.
            Map<String, Number> portions = (Map<String, Number>)data.get("P");
            if (portions == null) { Log.w("Entry", "Found null for portion values"); return new HashMap<>(); }
            return new HashMap<>(portions);
        }

        /**
         * Returns the internal map itself, not a copy. ExpenseItem stores this reference under its
         * own "P".
         */
        Object getRawData() {
            return data;
        }

        public PortionType getPortionType() {
            // 1 gives Shares. Any other value, or a missing one, gives Fractions.
            Number portionType = (Number) data.get("PT");
            if (portionType == null) Log.w("Entry", "Found null for portions");
            if (portionType != null && portionType.intValue() == 1) return PortionType.Shares;
            return PortionType.Fractions;
        }

        // Returns map of payer id and amount
        public Map<String, Number> getAmounts() {
            // For shares, multiplies each normalised portion by the share total to recover the
            // share counts: 0.25 × 4 = 1. For fractions the fractions are returned unchanged.
            Map<String, Number> portions = getPortions();

            if (getPortionType() == PortionType.Fractions) {
                return portions;
            } else {
                Map<String, Number> result = new HashMap<>();

                double totalShares = getTotalShares();
                for (String key : portions.keySet()) {
                    result.put(key, totalShares * portions.get(key).doubleValue());
                }

                return result;
            }
        }

        public enum PortionType {
            Fractions,
            Shares
        }
    }

    /**
     * One line item backed by a map holding the title, the amount and the portions' raw map.
     */
    public static class ExpenseItem {
        private Map<String, Object> data;
        /**
         * Wraps a stored map as it is. getItems uses it.
         */
        private ExpenseItem(Map<String, Object> map) {
            data = map;
        }

        /**
         * A null title leaves out "T". The portions map is stored by reference, not copied.
         */
        public ExpenseItem(String title, double amount, PayerPortions portions) {
            data = new HashMap<>();
            if (title != null) {
                data.put("T", title);
            }
            data.put("P", portions.getRawData());
            data.put("AM", amount);
        }

        public double getAmount() {
            // A missing or non-number amount logs an error and counts as 0.
            Object amount = data.get("AM");
            if (amount instanceof Number) {
                return ((Number)amount).doubleValue();
            }
            Log.e("Entry", "Data does not contain a valid number");
            return 0;
        }

        Object getRawData() {
            return data;
        }

        // Returns a map of person's id and the amount to pay
        public Map<String, Double> getAmountsByPayer() {
            // Amount times each normalised portion. Example: 40 with a 0.5, b 0.25, c 0.25 gives a
            // 20, b 10, c 10. The same holds for shares, since their stored portions are
            // normalised too.
            double amount = getAmount();
            Map<String, Number> portions = getPortions().getPortions();
            Map<String, Double> result = new HashMap<>(portions.size());

            for (Map.Entry<String, Number> entry : portions.entrySet()) {
                double entryAmount = amount * entry.getValue().doubleValue();
                result.put(entry.getKey(), entryAmount);
            }

            return result;
        }

        public PayerPortions getPortions() {
            // Missing portions give an empty fractions set, so the item charges nobody.
            HashMap<String, Object> rawData = (HashMap<String, Object>)data.get("P");
            return rawData != null ? new PayerPortions(rawData) : PayerPortions.createFractions();
        }
    }

    /**
     * A spending category: one of the built-in types with a localised name, or a custom type with
     * its own name.
     */
    public static class Category implements Comparable<Category> {
        /**
         * Built-in categories in enum order. Custom and Unknown are left out because the type
         * constructor rejects them.
         */
        public static List<Category> all;

        static {
            all = new ArrayList<>();
            for (CategoryType type : CategoryType.values()) {
                if (type != CategoryType.Custom && type != CategoryType.Unknown) {
                    all.add(new Category(type));
                }
            }
        }

        public Category(String name) {
            type = CategoryType.Custom;
            this.name = name;
        }

        /**
         * Rejects Custom and Unknown. type is assigned before getName, which switches on it, so
         * the name stored is the localised one.
         */
        public Category(CategoryType type) {
            if (type == CategoryType.Custom || type == CategoryType.Unknown) {
                throw new IllegalArgumentException("Invalid category type supplied: " + type);
            }
            this.type = type;
            this.name = getName();
        }

        /**
         * Reads a stored map. A missing originalName uses the localised "unnamed" text, and a
         * missing or unrecognised type becomes Unknown.
         */
        public Category(Map<String, String> map) {
            String originalName = map.get("originalName");
            this.name = originalName != null ? originalName : App.getAppContext()
                    .getString(R.string.unnamed);

            CategoryType type = CategoryType.fromKey(map.get("type"));
            this.type = type != null ? type : CategoryType.Unknown;
        }


        /**
         * Built-in types return their localised string and ignore the stored name. Custom and
         * Unknown return the stored name. Without an app context the result is the empty string.
         */
        public String getName() {
            Context context = App.getAppContext();

            if (context == null) {
                return "";
            }

            CategoryType t = getType();
            switch (t) {
                case Groceries:
                    return context.getString(R.string.category_groceries);
                case Accommodation:
                    return context.getString(R.string.category_accommodation);
                case Transport:
                    return context.getString(R.string.category_transport);
                case Entertainment:
                    return context.getString(R.string.category_entertainment);
                case Restaurants:
                    return context.getString(R.string.category_restaurants);
                default:
                    return name;
            }
        }

        public CategoryType getType() {
            return type;
        }

        /**
         * The inverse of the map constructor: type key plus name under "originalName".
         */
        HashMap<String, String> toMap() {
            HashMap<String, String> result = new HashMap<>();
            result.put("type", type.getKey());
            result.put("originalName", name);
            return result;
        }

        private CategoryType type;
        private String name;

        /**
         * Two categories are equal when their keys match; see getKey.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof Category) {
                Category category = (Category)o;
                return category.getKey().equals(this.getKey());
            } else {
                return super.equals(o);
            }
        }

        @Override
        public int hashCode() {
            return getKey().hashCode();
        }

        /**
         * Built-in types compare by type key alone. Custom adds the name, e.g. "custom" + "Taxi"
         * gives "customTaxi". Every Unknown category has the key "unknown" whatever its name.
         */
        private String getKey() {
            String key = getType().getKey();
            if (getType() == CategoryType.Custom) {
                key += getOriginalName();
            }
            return  key;
        }

        private String getOriginalName() {
            return name;
        }

        public enum CategoryType {
            Groceries("groceries"),
            Accommodation("accommodation"),
            Transport("transport"),
            Entertainment("entertainment"),
            Restaurants("restaurants"),
            Custom("custom"),
            Unknown("unknown");

            private String key;
            private CategoryType(String key) {
                this.key = key;
            }

            String getKey() {
                return key;
            }

            /**
             * Filled in the static block below, from every constant's key.
             */
            private static final Map<String, CategoryType> byKey = new HashMap<>();
            static {
                for (CategoryType t : values()) {
                    byKey.put(t.getKey(), t);
                }
            }

            /**
             * Returns null both for a null key and for a key that matches no constant.
             */
            public static CategoryType fromKey(String key) {
                if (key == null) {
                    return null;
                }
                return byKey.get(key);
            }
        }

        /**
         * Orders by displayed name, so built-in categories sort by their localised text.
         */
        @Override
        public int compareTo(Category category) {
            return getName().compareTo(category.getName());
        }
    }
}
