/*
 * Shows a grouped list of currencies to pick from: a section of recent currencies, then every
 * remaining known code in alphabetical order. buildSections builds the recent set from the
 * preselected code, the group's first 20 entries, the group's default currency and the device's
 * local currency. The options menu has two actions. One gives every created row its rate against
 * the group's default currency. The other fetches fresh rates through CurrencyCenter, with the
 * update item disabled until RatesRefreshCallback ends the refresh. onCreateOptionsMenu must run
 * before either action, since both use the menu items it stores.
 */
package syritra.telvitor.com.syritra;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.telvitor.groupmodel.Group;

import app.groupedlist.GroupedListFragment;
import app.groupedlist.SectionFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CurrencyFragment extends GroupedListFragment {

    /**
     * Resolved in onCreate from the group ID argument. It stays null when the arguments carry no
     * ID, and buildSections then uses no entries.
     */
    Group group;

    /**
     * Filled only by createRow. recalculateRates walks this list, so only rows made through
     * createRow receive a rate.
     */
    private List<CurrencyPickerRow> rows = new ArrayList<>();

    PickerListener listener = null;

    boolean calculated = false;

    private boolean refreshing = false;

    private MenuItem showRatesItem;

    private MenuItem updateRatesItem;

    /**
     * True only between onResume and onPause. showError uses it to drop errors while the fragment
     * is not in the foreground.
     */
    private boolean resumed = false;

    private void refreshRates() {
        // Repeated requests are ignored until setRefreshing(false) runs from RatesRefreshCallback.
        if (this.refreshing) {
            return;
        }
        // startTime and center go to RatesRefreshCallback. ErrorForwarder hands it whatever error
        // fetchRates reports, which may be null.
        Date startTime = new Date();
        setRefreshing(true);

        CurrencyCenter center = CurrencyCenter.getInstance();

        RatesRefreshCallback callback = new RatesRefreshCallback(this, startTime, center);

        center.fetchRates(new ErrorForwarder(this, callback));
    }

    /**
     * Sets the flag, then tells the listener: onDismiss when a refresh starts, onCancel when it
     * ends. The update item is disabled while refreshing, so updateRatesItem must already exist
     * from onCreateOptionsMenu.
     */
    final void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (this.listener != null) {
            if (this.refreshing) {
                this.listener.onDismiss();
            } else {
                this.listener.onCancel();
            }
        }
        this.updateRatesItem.setEnabled(!refreshing);
    }

    /**
     * Prefers the group's own default currency code. It falls back to the most recently used group
     * currency from GlobalPreferences when the group has no info or no code.
     */
    private String getDefaultCurrency() {
        GroupInfo info = ModelUtilities.getGroupInfo(this.group);
        if (info != null && info.getDefaultCurrencyCode() != null) {
            return info.getDefaultCurrencyCode();
        }
        return GlobalPreferences.getInstance().getMostRecentGroupCurrency();
    }

    final void recalculateRates() {
        this.calculated = true;
        // Once hidden, the show-rates item cannot be chosen again, so rates are calculated at most
        // once per menu.
        this.showRatesItem.setVisible(false);

        CurrencyCenter c = CurrencyCenter.getInstance();
        Map currencyRates;
        GroupInfo info = ModelUtilities.getGroupInfo(this.group);
        if (info != null) {
            currencyRates = info.getCurrencyRates();
        } else {
            currencyRates = null;
        }

        // The group's own rates win. The global rates from CurrencyCenter are used only when the
        // group has none.
        if (currencyRates == null) {
            currencyRates = c.getRates();
        }

        CurrencyConverter converter = new CurrencyConverter(currencyRates);

        String baseCurrencyCode = getDefaultCurrency();
        CurrencyInfo baseCurrency = c.getCurrency(baseCurrencyCode);

        for (CurrencyPickerRow row : this.rows) {
            String code = row.getCurrency().getCode();
            double rate = converter.convert(code, baseCurrencyCode, 1d);
            double logRate = Math.log10(rate);
            // The digit counts follow the size of the rate. For rate 250, log10 is about 2.4,
            // giving 4 integer digits and max(2, -2+1) = 2 decimals. For rate 0.004, log10 is
            // about -2.4, giving 2 integer digits and ceil(2.4)+1 = 4 decimals.
            int numIntegerDigits = Math.max(1, (int) Math.ceil(logRate)) + 1;
            int numFloatingDigits = Math.max(2, (int) Math.ceil(-logRate) + 1);
            // Each row gets a copy of the base currency's formatting info with these digit counts,
            // so small rates keep their significant decimals.
            row.setRate(rate, new CurrencyInfo(baseCurrency.getSide(), baseCurrency.getCode(), baseCurrency.getSymbol(), baseCurrency.getLabel(), numFloatingDigits, numIntegerDigits));
        }
    }

    @Override
    public void onPause() {
        this.resumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
    }

    CurrencyPickerRow createRow(String currencyCode) {
        CurrencyInfo currency = CurrencyCenter.getInstance().getCurrency(currencyCode);
        CurrencyCodeRow row = new CurrencyCodeRow(this, currency, currencyCode);
        this.rows.add(row);
        return row;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.group = ModelUtilities.findGroupById(args.getString("CurrencyFragment.group"));
        }
        setHasOptionsMenu(true);
    }

    /**
     * Null arguments are left out of the bundle, so onCreate and buildSections read them back as
     * null.
     */
    public static CurrencyFragment newInstance(String selectedCurrency, String groupId) {
        CurrencyFragment fragment = new CurrencyFragment();
        Bundle args = new Bundle();
        if (selectedCurrency != null) {
            args.putString("CurrencyFragment.selected_currency", selectedCurrency);
        }
        if (groupId != null) {
            args.putString("CurrencyFragment.group", groupId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(syritra.telvitor.com.syritra.R.menu.menu_currency, menu);
        this.showRatesItem = menu.findItem(syritra.telvitor.com.syritra.R.id.action_show_rates);
        this.updateRatesItem = menu.findItem(syritra.telvitor.com.syritra.R.id.action_update_rates);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == this.showRatesItem) {
            recalculateRates();
            return true;
        } else if (item == this.updateRatesItem) {
            refreshRates();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void showError(AppException error) {
        // Errors that arrive while the fragment is paused or has no view are dropped, not queued.
        if (this.resumed && getView() != null) {
            error.show(getActivity(), getView());
        }
    }

    public void setListener(PickerListener listener) {
        this.listener = listener;
    }

    @Override
    protected void buildSections(SectionFactory factory) {
        CurrencyCenter center = CurrencyCenter.getInstance();
        Set<String> currencyCodes = center.getCurrencyCodes();

        List<ExpenseEntry> entries;
        if (this.group != null) {
            entries = this.group.getObjects(ExpenseEntry.class);
            // Only the first 20 entries, in the order getObjects returns them, add recent
            // currencies.
            entries = entries.subList(0, Math.min(20, entries.size()));
        } else {
            entries = new ArrayList<>();
        }

        // The LinkedHashSet's insertion order sets the recent section's order: the preselected
        // code, then entry currencies, the group default, then the local currency. A code added
        // twice keeps its first position.
        Set<String> mostRecent = new LinkedHashSet<>();

        // if a currency was preselected, include it as well

        String defaultCurrencyCode = null;
        if (getArguments() != null) {
            defaultCurrencyCode = getArguments().getString("CurrencyFragment.selected_currency");
        }
        if (defaultCurrencyCode != null) {
            mostRecent.add(defaultCurrencyCode);
        }

        for (ExpenseEntry entry : entries) {
            String code = entry.getCurrencyCode();
            if (code != null) {
                mostRecent.add(code);
            }
        }

        GroupInfo info = ModelUtilities.getGroupInfo(this.group);
        if (info != null && info.getDefaultCurrencyCode() != null) {
            mostRecent.add(info.getDefaultCurrencyCode());
        }

        String localCurrencyCode = CurrencyCenter.getInstance().getLocalCurrencyCode();
        // The local currency is added only when CurrencyCenter knows its code. The other sources
        // are added without that check.
        if (localCurrencyCode != null && currencyCodes.contains(localCurrencyCode)) {
            mostRecent.add(localCurrencyCode);
        }

        // For example, with known codes {EUR, GBP, USD} and recent {USD}, the other section lists
        // EUR, then GBP.
        List<String> otherCurrencies = new ArrayList<>(currencyCodes);
        otherCurrencies.removeAll(mostRecent);
        Collections.sort(otherCurrencies);

        // The recent section is skipped when it is empty. The other section is always built, even
        // with no codes.
        if (mostRecent.size() > 0) {
            factory.build(new RecentCurrencyRows(this, mostRecent));
        }
        factory.build(new OtherCurrencyRows(this, otherCurrencies));
    }
}
