/*
 * Model listener that checks saved and deleted objects and rejects them by throwing a
 * ModelException, built either from localized string resources or from a plain internal message.
 * onObjectsSaved branches on the class: persons, expense entries and group info each have their
 * own rules, and any other class passes. onObjectsDeleted refuses deletion of group info and of
 * any person still referenced by an expense. Every fail helper throws, so the first broken rule
 * ends validation and the checks after it do not run.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;

import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.ModelException;
import com.telvitor.groupmodel.ModelListener;
import com.telvitor.groupmodel.ModelObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class GroupModelValidator implements ModelListener {
    /**
     * Used only to resolve the string resources for error titles and texts.
     */
    private Context context;

    public GroupModelValidator(Context context) {
        this.context = context;
    }

    @Override
    public void onObjectsSaved(Group group, Class<? extends ModelObject> cls, List<? extends ModelObject> objects) {
        // Each saved person must pass validatePerson and must not share a name with another person
        // in the group. A person with the same global id counts as the same person, so re-saving
        // an existing person does not clash with itself.
        if (cls == Person.class) {
            List<? extends ModelObject> otherPersonModels = group.getObjects(Person.class);

            for (Object person : objects) {
                Person model = (Person)person;

                validatePerson(model);

                for (Object other : otherPersonModels) {
                    Person otherPerson = (Person) other;

                    if (!otherPerson.getGlobalId().equals(model.getGlobalId())) {
                        // Names are compared exactly and case-sensitively, so "Ann" and "ann" can
                        // coexist.
                        if (otherPerson.getName() != null) {
                            if (otherPerson.getName().equals(model.getName())) {
                                failWithTitleResource(R.string.ve_duplicate_person_title, R.string.ve_duplicate_person_text);
                            }
                        }
                    }
                }
            }
        } else if (cls == ExpenseEntry.class) {
            // Checks run in this order: payer present and known, currency, item amounts, per-item
            // portions, payment-only rules, then secondary payers.
            List<? extends ModelObject> personModels = group.getObjects(Person.class);

            for (Object expense : objects) {
                ExpenseEntry model = (ExpenseEntry)expense;

                boolean isPayment = model.getType() == ExpenseEntry.EntryType.Payment;

                // A null or empty payer id fails here, before the lookup below.
                if (model.getPrimaryPayer() == null || model.getPrimaryPayer().length() == 0) {
                    failWithResource(R.string.ve_no_payer);
                }

                if (!containsPerson(model.getPrimaryPayer(), personModels)) {
                    // Requests a sync of the Person class with a null callback; the save still
                    // fails on the next line.
                    group.syncClass(Person.class, null);

                    failWithTitleResource(R.string.ve_payer_unknown_title, R.string.ve_payer_unknown_text);
                }

                String currencyCode = model.getCurrencyCode();

                validateCurrency(currencyCode);

                // Sum of all item amounts, reused below as the upper bound for secondary payers.
                double totalAmount = 0;

                for (ExpenseEntry.ExpenseItem item : model.getItems()) {
                    double amount = item.getAmount();

                    totalAmount += amount;

                    // Each negative amount fails on its own item. For example, items 5 and -2 fail
                    // at the second item.
                    if (amount < 0) {
                        failWithResource(R.string.ve_negative_amount);
                    }
                }

                // Exact comparison with zero. An expense with no items, or with only zero amounts,
                // fails here.
                if (totalAmount == 0) {
                    failWithResource(R.string.ve_no_amount);
                }

                for (ExpenseEntry.ExpenseItem item : model.getItems()) {
                    ExpenseEntry.PayerPortions portions = item.getPortions();

                    // Each item needs a non-empty portions map. A null or empty map fails with the
                    // no-receiver text for payments and the invalid-benefitors text for expenses.
                    if (portions != null && portions.getPortions().size() != 0) {
                        if (portions.getPortionType() != ExpenseEntry.PayerPortions.PortionType.Fractions && portions.getPortionType() != ExpenseEntry.PayerPortions.PortionType.Shares) {
                            failWithMessage("Invalid portions type");
                        }

                        if (portions.getPortionType() == ExpenseEntry.PayerPortions.PortionType.Shares) {
                            for (Number share : portions.getAmounts().values()) {
                                // Shares must be whole numbers within 1e-4: 2.00005 passes and 2.5
                                // fails.
                                if (Math.abs(share.doubleValue() - Math.round(share.doubleValue())) > 1e-4) {
                                    failWithMessage("Shares contain non-integer value (" + share.doubleValue() + ")");
                                }
                            }
                        }

                        // Portion values must each lie in [0, 1] and sum to 1 within 1e-4. This
                        // also applies to Shares items. For example, 0.5, 0.25, 0.25 passes, and
                        // 0.5, 0.4 fails.
                        double sum = 0;

                        for (Map.Entry<String, Number> entry : portions.getPortions().entrySet()) {
                            // An unknown person id triggers the same person sync as an unknown
                            // payer. It then fails with receiver wording for payments and
                            // benefitor wording otherwise.
                            if (!containsPerson(entry.getKey(), personModels)) {
                                group.syncClass(Person.class, null);

                                if (isPayment) {
                                    failWithTitleResource(R.string.ve_unknown_receiver_title, R.string.ve_unknown_receiver_text);
                                } else {
                                    failWithTitleResource(R.string.ve_unknown_benefitor_title, R.string.ve_unknown_benefitor_text);
                                }
                            }

                            double value = entry.getValue().doubleValue();

                            sum += value;

                            if (value < 0 || value > 1) {
                                failWithMessage("Invalid benefitor value");
                            }
                        }

                        if (Math.abs(1 - sum) > 1e-4) {
                            failWithMessage("Invalid benefitor values");
                        }
                    } else {
                        if (isPayment) {
                            failWithResource(R.string.ve_no_receiver);
                        } else {
                            failWithTitleResource(R.string.ve_invalid_benefitors_title, R.string.ve_invalid_benefitors_text);
                        }
                    }
                }

                // Only the first item is checked here. The earlier checks already guarantee at
                // least one item with a non-empty portions map. That item must name exactly one
                // receiver, and the receiver must differ from the primary payer.
                if (isPayment) {
                    ExpenseEntry.PayerPortions portions = model.getItems().get(0).getPortions();

                    if (portions.getPortions().size() > 1) {
                        failWithMessage("Multiple payers");
                    }

                    if (portions.getPortions().keySet().contains(model.getPrimaryPayer())) {
                        failWithTitleResource(R.string.ve_payer_equals_receiver_title, R.string.ve_payer_equals_receiver_text);
                    }
                }

                String primaryPayer = model.getPrimaryPayer();
                Map<String, Number> secondaryPayers = model.getSecondaryPayers();

                // Secondary payers are optional. When present, each must be a known person other
                // than the primary payer, with a non-negative amount, and together they must pay
                // strictly less than the total.
                if (secondaryPayers != null) {
                    double sum = 0;

                    for (Map.Entry<String, Number> entry : secondaryPayers.entrySet()) {
                        double value = entry.getValue().doubleValue();

                        sum += value;

                        if (entry.getKey().equals(primaryPayer)) {
                            // The error names the duplicated person. The name is looked up by
                            // global id and falls back to "?" when no such person exists or the
                            // person has no name.
                            String personName = "?";

                            for (Object person : personModels) {
                                Person personModel = (Person)person;

                                if (personModel.getGlobalId().equals(primaryPayer)) {
                                    if (personModel.getName() != null) {
                                        personName = personModel.getName();
                                    }

                                    break;
                                }
                            }

                            failWithTitleMessage(context.getString(R.string.ve_duplicate_payer_title), context.getString(R.string.ve_duplicate_payer_text, personName));
                        }

                        if (!containsPerson(entry.getKey(), personModels)) {
                            failWithTitleResource(R.string.ve_unknown_secondary_payer_title, R.string.ve_unknown_secondary_payer_text);
                        }

                        if (value < 0) {
                            failWithResource(R.string.ve_negative_amount);
                        }
                    }

                    // Strict bound: with a total of 30, secondary amounts summing to 30 fail and
                    // 29.99 passes, so the primary payer always keeps a positive share.
                    if (sum >= totalAmount) {
                        failWithTitleResource(R.string.ve_secondary_payer_excess_title, R.string.ve_secondary_payer_excess_text);
                    }
                }
            }
        } else if (cls == GroupInfo.class) {
            // At most one group info object may be saved at a time. An empty list passes without
            // any checks.
            if (objects.size() > 1) {
                failWithMessage("Cannot save multiple group info objects");
            }

            if (objects.size() == 0) {
                return;
            }

            GroupInfo model = (GroupInfo)objects.get(0);

            validateCurrency(model.getDefaultCurrencyCode());

            if (model.getName() == null || model.getName().length() == 0) {
                failWithResource(R.string.ve_no_group_name);
            }

            // At least one currency rate is required.
            if (model.getCurrencyRates() == null || model.getCurrencyRates().isEmpty()) {
                failWithMessage("No currency rates");
            }

            // A new group info object is rejected when the group already has one.
            if (model.isNew()) {
                if (ModelUtilities.getGroupInfo(group) != null) {
                    failWithMessage("Multiple group info objects");
                }
            }

            // Runs last, once the object's own fields are valid.
            checkRemovedCategories(model);
        }
    }

    @Override
    public void onObjectsDeleted(Group group, Class<? extends ModelObject> cls, List<? extends ModelObject> objects) {
        // Group info can never be deleted.
        if (cls == GroupInfo.class) {
            failWithMessage("Cannot delete group info");
        } else if (cls == Person.class) {
            // A person cannot be deleted while any expense names them as primary payer, as a
            // secondary payer, or as a key in any item's amounts-by-payer map.
            for (Object person : objects) {
                Person model = (Person)person;
                String globalId = model.getGlobalId();

                for (ExpenseEntry expense : group.getObjects(ExpenseEntry.class)) {
                    if (expense.getPrimaryPayer() != null) {
                        if (expense.getPrimaryPayer().equals(globalId)) {
                            failPersonConnected();
                        }
                    }

                    if (expense.getSecondaryPayers() != null) {
                        if (expense.getSecondaryPayers().keySet().contains(globalId)) {
                            failPersonConnected();
                        }
                    }

                    for (ExpenseEntry.ExpenseItem item : expense.getItems()) {
                        if (item.getAmountsByPayer().keySet().contains(globalId)) {
                            failPersonConnected();
                        }
                    }
                }
            }
        }
    }

    /**
     * Requires a three-character code equal to its own upper-case form: "EUR" passes, while "eur"
     * and "EURO" fail. A null or empty code fails first, so the length check never sees null.
     */
    private void validateCurrency(String currencyCode) {
        if (currencyCode == null || currencyCode.length() == 0) {
            failWithTitleResource(R.string.ve_no_currency_title, R.string.ve_no_currency_text);
        }

        if (currencyCode.length() != 3 || !currencyCode.toUpperCase().equals(currencyCode)) {
            failWithTitleResource(R.string.ve_invalid_currency_title, R.string.ve_invalid_currency_text);
        }
    }

    /**
     * The name must be non-empty, and the initials must be non-empty and at most 3 characters
     * long. The null check throws first, so the length check never reads null initials.
     */
    public void validatePerson(Person person) {
        if (person.getName() == null || person.getName().length() == 0) {
            failWithResource(R.string.ve_no_person_name);
        }

        if (person.getInitials() == null || person.getInitials().length() == 0) {
            failWithMessage("No initials");
        }

        if (person.getInitials().length() > 3) {
            failWithMessage("Initials too long");
        }
    }

    /**
     * Finds custom categories that the group's current info has but the new info lacks, and fails
     * if any expense still uses one of them. Null lists count as empty; for example, old [Food,
     * Rent] with new [Food] leaves Rent as removed. With no current info, as on a first save,
     * nothing is checked.
     */
    private void checkRemovedCategories(GroupInfo model) {
        Group group = model.getGroup();
        GroupInfo oldModel = ModelUtilities.getGroupInfo(group);

        if (oldModel == null) {
            return;
        }

        List<String> oldList = oldModel.getCustomCategories() == null ? new ArrayList<String>() : oldModel.getCustomCategories();
        List<String> newList = model.getCustomCategories() == null ? new ArrayList<String>() : model.getCustomCategories();
        Set<String> set = new HashSet<>(oldList);

        set.removeAll(newList);

        // Names are wrapped as Category objects so the set lookup below matches expense categories
        // through Category's equals and hashCode.
        Set<ExpenseEntry.Category> categories = new HashSet<>();

        for (String catName : set) {
            categories.add(new ExpenseEntry.Category(catName));
        }

        if (categories.size() == 0) {
            return;
        }

        for (ExpenseEntry expense : group.getObjects(ExpenseEntry.class)) {
            // Expenses without a category are skipped.
            ExpenseEntry.Category category = expense.getCategory();

            if (category != null) {
                if (categories.contains(category)) {
                    failWithTitleResource(R.string.ve_category_in_use_title, R.string.ve_category_in_use_text);
                }
            }
        }
    }

    private void failWithMessage(String message) {
        // sneakyThrow throws the exception itself, so the outer throw is never reached and only
        // marks the path as ending.
        throw sneakyThrow(ModelException.internal(message));
    }

    /**
     * Title only; the message is null.
     */
    private void failWithResource(int title) {
        failWithTitleMessage(context.getString(title), null);
    }

    private void failWithTitleResource(int title, int message) {
        failWithTitleMessage(context.getString(title), context.getString(message));
    }

    private void failWithTitleMessage(String title, String message) {
        // Builds the exception through ExceptionMapper and throws it, so this method never
        // returns.
        throw sneakyThrow(ExceptionMapper.createModelException(title, message));
    }

    private void failPersonConnected() {
        failWithTitleResource(R.string.ve_person_connected_title, R.string.ve_person_connected_text);
    }

    /**
     * Linear scan that compares each person's global id with equals.
     */
    private boolean containsPerson(String globalId, List<? extends ModelObject> personModels) {
        for (Object person : personModels) {
            Person model = (Person)person;

            if (model.getGlobalId().equals(globalId)) {
                return true;
            }
        }

        return false;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException, so callers need no throws clause.
        // The cast is unchecked and erased, so the original exception, checked or not, is thrown
        // unchanged.
        throw (T) thrown;
    }
}
