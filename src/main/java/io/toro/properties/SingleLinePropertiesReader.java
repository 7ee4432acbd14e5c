/*
 * Properties reader that tracks property names as they are parsed and passes null instead of the
 * value for any name already seen, keeping the first occurrence.
 */
package io.toro.properties;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration2.PropertiesConfiguration;

final class SingleLinePropertiesReader extends PropertiesConfiguration.PropertiesReader {

    /**
     * Set when a name repeats and reset by the next value call, which relies on each name being
     * followed by its value.
     */
    boolean skip = false;
    /**
     * A list, so each new name is checked by scanning all earlier names.
     */
    private List<String> properties = new ArrayList<>();

    SingleLinePropertiesReader(Reader reader) {
        super(reader);
    }

    @Override
    protected void initPropertyName(String name) {
        // The repeated name is kept too, so its comment stays with it and not the previous key.
        super.initPropertyName(name);
        if (properties.contains(getPropertyName())) {
            skip = true;
        } else {
            properties.add(getPropertyName());
        }
    }

    @Override
    protected void initPropertyValue(String value) {

        if (skip) {
            super.initPropertyValue(null);
            skip = false;
        } else {
            super.initPropertyValue(value);
        }

    }
}
