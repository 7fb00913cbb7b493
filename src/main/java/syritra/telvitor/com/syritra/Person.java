/*
 * Defines the Person model object, which has exactly two string fields, name and initials. Its
 * typed getters and setters read and write these fields through the generic ModelObject storage.
 */
package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.ModelObject;

import java.util.Arrays;
import java.util.List;

public class Person extends ModelObject {

    public Person() {}

    @Override
    public List<String> getDeclaredKeys() {
        // These keys must match the keys the getters and setters below use.
        return Arrays.asList(
                "name",
                "initials"
        );
    }

    @Override
    public String getTypeName() {
        return "Person";
    }

    public void setInitials(String initials) {
        set("initials", initials);
    }

    public void setName(String name) {
        set("name", name);
    }

    public String getInitials() {
        // The cast assumes the stored value is a String.
        return (String) get("initials");
    }

    public String getName() {
        return (String) get("name");
    }
}
