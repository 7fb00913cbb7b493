/*
 * Stores a group's name, default currency, currency rates, wallpaper, custom categories and
 * creator details as keyed values of a model object. Each accessor reads or writes one string key,
 * and getDeclaredKeys lists the seven keys these accessors use.
 */
package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.ModelObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupInfo extends ModelObject {

    public String getName() {
        return (String) this.get("name");
    }

    public void setName(String name) {
        this.set("name", name);
    }

    public String getDefaultCurrencyCode() {
        return (String) this.get("defaultCurrencyCode");
    }

    public void setDefaultCurrencyCode(String code) {
        this.set("defaultCurrencyCode", code);
    }

    public Map<String, ? extends Number> getCurrencyRates() {
        // Unchecked cast: the stored value must be a map of code to number, as setCurrencyRates
        // writes it.
        return (Map<String, ? extends Number>) this.get("currencyRates");
    }

    public void setCurrencyRates(Map<String, ? extends Number> rates) {
        // Stores a copy so later changes to the caller's map do not reach the model; null clears
        // the rates.
        this.set("currencyRates", rates != null ? new HashMap<>(rates) : null);
    }

    public String getWallpaperId() {
        return (String) this.get("wallpaperID");
    }

    public void setWallpaperId(String id) {
        this.set("wallpaperID", id);
    }

    public List<String> getCustomCategories() {
        return (List<String>) this.get("customCategories");
    }

    public void setCustomCategories(List<String> categories) {
        // Copies the list for the same reason as the rates; null clears the categories.
        this.set("customCategories", categories != null ? new ArrayList<>(categories) : null);
    }

    public Map<String, String> getCreatorExperiments() {
        return (Map<String, String>) this.get("creatorExperiments");
    }

    public String getCreatorInstallationId() {
        return (String) this.get("creatorInstallationID");
    }

    public void setCreatorInstallationId(String id) {
        this.set("creatorInstallationID", id);
    }

    @Override
    public String getTypeName() {
        return "GroupInfo";
    }

    @Override
    public List<String> getDeclaredKeys() {
        // These strings must match the keys used in the accessors, including spellings such as
        // "wallpaperID" that differ from the method names.
        return Arrays.asList(
            "name",
            "currencyRates",
            "defaultCurrencyCode",
            "wallpaperID",
            "customCategories",
            "creatorInstallationID",
            "creatorExperiments"
        );
    }
}
