/*
 * Lets the user choose which group members share an expense amount and with what portions, then
 * returns them as result extras. onCreate loads the group's members and sets up two fragments from
 * the intent. The persons dock holds the selected member indices, and the portion values fragment
 * holds one value per selected member, in member order. Dock changes arrive through the
 * DockDelegate callbacks and are mapped to positions in the values list. Saving turns selection
 * and values into a map of person id to amount, written by putPortionsExtras and read back by
 * portionsFromIntent.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class PortionsActivity extends AppCompatActivity implements PersonsDockFragment.DockDelegate {

    private static final String TAG = "PortionsActivity";

    private static final int ANIMATION_DURATION = 250;

    /**
     * Intent extra keys shared by createIntent, putPortionsExtras and portionsFromIntent; the
     * portion type extra is a boolean that is true for Shares.
     */
    static final String ARG_GROUP = "PortionsActivity.group";
    static final String ARG_PORTION_IDS = "PortionsActivity.portion_ids";
    static final String ARG_PORTION_VALUES = "PortionsActivity.portion_values";
    static final String ARG_PORTION_TYPE = "PortionsActivity.portions_type";
    static final String ARG_AMOUNT = "PortionsActivity.amount";
    static final String ARG_EDITABLE = "PortionsActivity.editable";
    static final String ARG_CURRENCY_CODE = "PortionsActivity.currency_code";

    View personsDockView;
    private View portionValuesView;
    private View dimView;

    /**
     * Never null after onCreate; its order defines the person indices the dock selects and the
     * order of the portion values.
     */
    private List<Person> members;

    /**
     * Maps a member index to a position in the portion values list, which holds only selected
     * members in member order. Example: selected indices 0, 2 and 5 with toPersonIndex 5 count 0
     * and 2, giving position 2. Only indices below toPersonIndex are counted, so the result is the
     * same whether or not that member's own selection has already changed.
     */
    private int countSelectedBefore(int toPersonIndex) {
        final PersonsDockFragment personsDockFragment = getPersonsDock();
        final Set<Integer> selectedIndices = personsDockFragment.getSelectedIndices();
        int count = 0;
        for ( int i = 0; i < toPersonIndex; i++ ) {
            if ( selectedIndices.contains(i) ) {
                count++;
            }
        }
        return count;
    }

    private void finishAnimated() {
        // The FinishRunnable becomes the exit animation's end action, so it runs after the
        // fade-out rather than at once.
        animateExit(new FinishRunnable(this));
    }

    /**
     * Gets the PersonsDockFragment or null if it's not attached
     */
    @SuppressWarnings("ConstantConditions")
    private PersonsDockFragment getPersonsDock() {
        return (PersonsDockFragment) getSupportFragmentManager().findFragmentById(R.id.persons_dock_fragment);
    }

    private PortionValuesFragment getPortionValuesFragment() {
        return (PortionValuesFragment) getSupportFragmentManager().findFragmentById(R.id.portion_values_fragment);
    }

    /**
     * The dock starts one screen-bottom distance lower, just off screen, and slides back to its
     * laid-out place while the values and dim layers fade in. distanceToScreenBottom reads the
     * on-screen position, so this needs a laid-out view; a hidden dock is not moved.
     */
    final void animateEntrance() {
        if ( personsDockView.getVisibility() == View.VISIBLE ) {
            personsDockView.setTranslationY(distanceToScreenBottom(personsDockView));
            personsDockView.animate()
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setDuration(ANIMATION_DURATION)
                    .translationY(0)
                    .start();
        }
        portionValuesView.setAlpha(0);
        portionValuesView.animate()
                .setDuration(ANIMATION_DURATION)
                .alpha(1)
                .start();
        dimView.setAlpha(0);
        dimView.animate()
                .setDuration(ANIMATION_DURATION)
                .alpha(1)
                .start();
    }

    final void saveAndFinish() {
        // Clear focused view, probably a field where a value was entered but not saved,
        // to cause an update of all fields.
        final View focusedView = getPortionValuesFragment().getView();
        if ( focusedView != null ) {
            focusedView.clearFocus();
        }

        Set<Integer> selectedIndices = getPersonsDock().getSelectedIndices();

        List<Double> portionAmounts;
        List<String> portionPersonIds = new ArrayList<>();
        ExpenseEntry.PayerPortions.PortionType portionType;
        // An empty selection means every member shares equally. Example: with 4 members each gets
        // the fraction 0.25, in member order; with no members the map stays empty.
        if ( selectedIndices.size() == 0 ) {
            portionType = ExpenseEntry.PayerPortions.PortionType.Fractions;
            portionAmounts = new ArrayList<>();
            portionPersonIds = new ArrayList<>();
            for ( int i = 0; i < members.size(); i++ ) {
                portionAmounts.add(1.0 / members.size());
                portionPersonIds.add(members.get(i).getGlobalId());
            }
        } else {
            // Values come from the fragment in list order and ids from the selected members in
            // member order; the two lists are paired by position, relying on both using that
            // order.
            portionType = getPortionValuesFragment().getPortionsType();
            portionAmounts = new ArrayList<>();
            for ( Number value : getPortionValuesFragment().getPortionValues() ) {
                portionAmounts.add(value.doubleValue());
            }
            for ( int i = 0; i < members.size(); i++ ) {
                if ( selectedIndices.contains(i) ) {
                    portionPersonIds.add(members.get(i).getGlobalId());
                }
            }
        }

        Map<String, Number> map = new HashMap<>();
        // Iterates over the ids, so each id needs a value at the same position in portionAmounts.
        for ( int i = 0; i < portionPersonIds.size(); i++ ) {
            String id = portionPersonIds.get(i);
            Double value = portionAmounts.get(i);
            map.put(id, value);
        }

        Intent result = new Intent();
        putPortionsExtras(result, map, portionType);
        // RESULT_OK is set before the exit animation starts; the caller reads the extras with
        // portionsFromIntent.
        setResult(RESULT_OK, result);

        finishAnimated();
    }

    /**
     * Without portion extras, nothing is selected and Fractions is used. With extras, the
     * selection is also cleared when the values are empty, or when all values are equal and their
     * count equals the member count. It is also cleared when an id belongs to no member, in which
     * case an error dialog is shown as well. Otherwise the members named in the portions are
     * selected in member order, and their values and names are given to the values fragment.
     */
    private void populateFromIntent() {
        ExpenseEntry.PayerPortions portions = portionsFromIntent(getIntent());

        if ( portions == null ) {
            getPortionValuesFragment().setPortions(null, null, ExpenseEntry.PayerPortions.PortionType.Fractions);
            getPersonsDock().setSelectedIndices((Set<Integer>) null);
        } else {
            Map<String, Number> map = portions.getAmounts();
            final Set<String> usedIds = map.keySet();
            final Collection<Number> values = map.values();

            // Compute whether all values are equal and whether unknown persons are referenced.
            boolean allEqual = true;
            final LinkedHashSet<String> availablePersonIds = new LinkedHashSet<>();
            for ( Person person : members ) {
                availablePersonIds.add(person.getGlobalId());
            }
            final HashSet<String> unknowns = new HashSet<>(usedIds);
            unknowns.removeAll(availablePersonIds);
            final boolean unknownsFound = unknowns.size() > 0;
            if ( values.size() > 0 ) {
                // Values count as equal within 0.0001, so 0.3333 and 0.33334 match; the first
                // value is compared with itself first.
                double value = values.iterator().next().doubleValue();
                for ( Number item : values ) {
                    if ( Math.abs(item.doubleValue() - value) > 0.0001 ) {
                        allEqual = false;
                        break;
                    }
                }
            }

            if ( allEqual ) {
                Log.v(TAG, "All values equal");
            }
            if ( unknownsFound ) {
                Log.w(TAG, "Unknown persons found: " + unknowns.toString());
            }

            // Check whether to not select any members
            final boolean shouldClear = allEqual && values.size() == members.size() || values.size() == 0 || unknownsFound;

            if ( unknownsFound ) {
                AppException.withTitleAndMessage(getString(R.string.unknown_person_benefits_title),
                        getString(R.string.unknown_person_benefits_text))
                        .show(this);
            }

            ExpenseEntry.PayerPortions.PortionType type = portions.getPortionType();
            // Example: 3 members with values 1, 1 and 1 clear the selection, which saving turns
            // back into 1/3 each; values 1 and 2 for two of them keep those two selected.
            if ( shouldClear ) {
                getPortionValuesFragment().setPortions(null, null, type);
                getPersonsDock().setSelectedIndices((Set<Integer>) null);
            } else {
                // Keeps member order but drops members not named in the portions, so the values
                // list lines up with the dock selection as countSelectedBefore expects.
                final List<String> orderedPersonIds = new ArrayList<>(availablePersonIds);
                ListIterator<String> iterator = orderedPersonIds.listIterator();
                while ( iterator.hasNext() ) {
                    String personId = iterator.next();
                    if ( !usedIds.contains(personId) ) {
                        iterator.remove();
                    }
                }

                // Map sorted usedIds to sorted portion persons
                final List<String> orderedPersonNames = new ArrayList<>();
                final List<Double> portionValues = new ArrayList<>();
                final Set<Integer> personIndexes = new HashSet<>();
                for ( String personId : orderedPersonIds ) {
                    portionValues.add(map.get(personId).doubleValue());
                    // Never -1 here, since every id in orderedPersonIds comes from the members
                    // list.
                    final int personIndex = indexOfPerson(personId);
                    personIndexes.add(personIndex);
                    String name = members.get(personIndex).getName();
                    if ( name == null ) {
                        name = getString(R.string.unknown_person);
                    }
                    orderedPersonNames.add(name);
                }

                getPortionValuesFragment().setPortions(orderedPersonNames, portionValues, type);
                getPersonsDock().setPortionsType(type);
                getPersonsDock().setSelectedIndices(personIndexes);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Disables the system window transition; the exit is shown by this activity's own
        // animations.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Leaves without setting a result here, whereas the back key handled in onKeyDown saves
        // first.
        finishAnimated();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String groupId = getIntent().getStringExtra(ARG_GROUP);
        final com.telvitor.groupmodel.Group group = ModelUtilities.findGroupById(groupId);
        members = ModelUtilities.getPersons(group);
        // A missing person list becomes empty, so later size and index calls still work.
        if ( members == null ) {
            members = new ArrayList<>();
        }

        setContentView(R.layout.activity_portions);

        personsDockView = findViewById(R.id.persons_dock_fragment);
        portionValuesView = findViewById(R.id.portion_values_fragment);
        dimView = findViewById(R.id.portions_dim);

        PortionValuesFragment portionValuesFragment = getPortionValuesFragment();
        // Both fragments are retained across configuration changes.
        portionValuesFragment.setRetainInstance(true);

        final String currencyCode = getIntent().getStringExtra(ARG_CURRENCY_CODE);
        CurrencyCenter currencyCenter = CurrencyCenter.getInstance();
        portionValuesFragment.setCurrencyFormat(currencyCenter.getCurrency(currencyCode));
        double total = getIntent().getDoubleExtra(ARG_AMOUNT, 0);
        // The second argument is the equal share, e.g. 90 for 3 members gives 30; with no members
        // the double division gives Infinity, or NaN for a total of 0.
        portionValuesFragment.setTotal(total, total / members.size());
        PersonsDockFragment personsDockFragment = getPersonsDock();
        personsDockFragment.setRetainInstance(true);
        personsDockFragment.setPersons(members, null);

        portionValuesFragment.doneClickListener = new PortionsClickListener(this);

        // Runs after the dock has its members, since the selection it sets is by member index.
        populateFromIntent();

        boolean editable = getIntent().getBooleanExtra(ARG_EDITABLE, false);
        portionValuesFragment.setEditable(editable);

        if ( editable ) {
            personsDockView.setVisibility(View.VISIBLE);
        } else {
            personsDockView.setVisibility(View.GONE);
        }

        // The entrance animation is queued only on first creation, not when the activity is
        // recreated.
        if ( savedInstanceState == null ) {
            personsDockView.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            saveAndFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if ( id == android.R.id.home ) {
            saveAndFinish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates an Intent to start the portions editor.
     *
     * @param context context used to create the intent
     * @param editable whether the portions can be changed
     * @param group the group whose persons can get portions
     * @param portions existing portions
     * @param amount the total amount of the expense item
     * @param currencyCode currency code
     * @return the portions editor intent
     */
    public static Intent createIntent(Context context, boolean editable, com.telvitor.groupmodel.Group group, ExpenseEntry.PayerPortions portions, double amount, String currencyCode) {
        Intent intent = new Intent(context, PortionsActivity.class);
        intent.putExtra(PortionsActivity.ARG_GROUP, group.getGroupId());
        intent.putExtra(PortionsActivity.ARG_AMOUNT, amount);
        intent.putExtra(PortionsActivity.ARG_EDITABLE, editable);

        // Without portions no portion extras are added, and portionsFromIntent then returns null,
        // which opens the editor with nothing selected.
        if ( portions != null ) {
            putPortionsExtras(intent, portions.getAmounts(), portions.getPortionType());
        }
        if ( currencyCode != null ) {
            intent.putExtra(PortionsActivity.ARG_CURRENCY_CODE, currencyCode);
        }

        return intent;
    }

    @Override
    public void onPersonRemoved(int personIndex) {
        // Removes the values entry of the member at personIndex, found by its position among
        // selected members.
        final int portionIndex = countSelectedBefore(personIndex);
        final PortionValuesFragment valuesFragment = getPortionValuesFragment();
        valuesFragment.removePortion(portionIndex);
    }

    @Override
    public void onPersonAdded(int personIndex) {
        // Inserts a values entry at the added member's position among selected members, labelled
        // with that member's name.
        final int portionIndex = countSelectedBefore(personIndex);
        String name = members.get(personIndex).getName();
        final PortionValuesFragment valuesFragment = getPortionValuesFragment();
        valuesFragment.addPortion(portionIndex, name);
    }

    private void animateExit(Runnable endActions) {
        if ( personsDockView.getVisibility() == View.VISIBLE ) {
            // Moving the dock down by its distance to the screen bottom puts it out of view.
            final int offset = distanceToScreenBottom(personsDockView);
            personsDockView.animate()
                    .setDuration(ANIMATION_DURATION)
                    .translationY(offset)
                    .start();
        }
        portionValuesView.animate()
                .setDuration(ANIMATION_DURATION)
                .alpha(0)
                .start();
        // Only the dim fade carries the end action; all three animations share one duration.
        dimView.animate()
                .setDuration(ANIMATION_DURATION)
                .alpha(0)
                .withEndAction(endActions)
                .start();
    }

    /**
     * Ids and values are paired by index, so values must be at least as long as ids; the same id
     * twice keeps the last value. A missing type extra reads as false, i.e. Fractions.
     */
    public static ExpenseEntry.PayerPortions portionsFromIntent(Intent data) {
        String[] ids = data.getStringArrayExtra(PortionsActivity.ARG_PORTION_IDS);
        double[] values = data.getDoubleArrayExtra(PortionsActivity.ARG_PORTION_VALUES);
        if ( ids == null || values == null ) {
            return null;
        }
        Map<String, Number> map = new HashMap<>();
        for ( int i = 0; i < ids.length; i++ ) {
            String id = ids[i];
            double value = values[i];
            map.put(id, value);
        }

        boolean isShares = data.getBooleanExtra(PortionsActivity.ARG_PORTION_TYPE, false);
        ExpenseEntry.PayerPortions.PortionType type = isShares ? ExpenseEntry.PayerPortions.PortionType.Shares : ExpenseEntry.PayerPortions.PortionType.Fractions;

        return new ExpenseEntry.PayerPortions(type, map);
    }

    @Override
    public void onPortionsTypeChanged(ExpenseEntry.PayerPortions.PortionType type) {
        getPortionValuesFragment().setPortionsType(type);
    }

    /**
     * Example: a screen height of 1920 and a view top at 1400 give 520, enough to put the view's
     * top at the bottom edge.
     */
    private int distanceToScreenBottom(View v) {
        int[] pos = new int[2];
        v.getLocationOnScreen(pos);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y - pos[1];
    }

    /**
     * Stores the given portions as extras.
     */
    public static void putPortionsExtras(Intent intent, Map<String, Number> portions, ExpenseEntry.PayerPortions.PortionType type) {
        // Ids and values are written from one key list in the same order, so index i of both
        // arrays describes one person; every value must be non-null for doubleValue.
        final double[] data = new double[portions.size()];
        final String[] ids = new String[portions.size()];
        List<String> personIds = new ArrayList<>(portions.keySet());
        for ( int i = 0; i < data.length; i++ ) {
            String personId = personIds.get(i);
            Number item = portions.get(personId);
            ids[i] = personId;
            data[i] = item.doubleValue();
        }
        intent.putExtra(PortionsActivity.ARG_PORTION_VALUES, data);
        intent.putExtra(PortionsActivity.ARG_PORTION_IDS, ids);
        intent.putExtra(PortionsActivity.ARG_PORTION_TYPE, type == ExpenseEntry.PayerPortions.PortionType.Shares);
    }

    /**
     * Returns the first member with the id, or -1; every member needs a non-null global id for
     * equals.
     */
    private int indexOfPerson(String personId) {
        for ( int i = 0; i < members.size(); i++ ) {
            final Person person = members.get(i);
            if ( person.getGlobalId().equals(personId) ) {
                return i;
            }
        }
        return -1;
    }
}
