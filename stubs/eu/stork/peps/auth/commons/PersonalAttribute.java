/*
 * Stand-in for the STORK SAML engine (no registry serves it): one attribute of the person, by its
 * short name (for example "eIdentifier"), with its values.
 */
package eu.stork.peps.auth.commons;

import java.util.List;

public class PersonalAttribute {

    private final String name;
    private final List<String> value;

    public PersonalAttribute(String name, List<String> value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public List<String> getValue() {
        return value;
    }

    public boolean isEmptyValue() {
        return value.isEmpty() || value.get(0) == null || value.get(0).isEmpty();
    }
}
