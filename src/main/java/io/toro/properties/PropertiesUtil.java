/*
 * Flattens and rebuilds ToroPropertiesChain structures. unchain walks a chain depth-first and
 * collects its leaf ToroProperties in order, skipping members that are not ToroProperties or that
 * the filter rejects. flatten rebuilds a one-level chain with the in-memory configuration first.
 */
package io.toro.properties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.apache.commons.configuration2.Configuration;

public final class PropertiesUtil {

    private PropertiesUtil() {
        throw new AssertionError("Cannot be instantiated");
    }

    public static List<ToroProperties> unchain(ToroPropertiesChain chain, Predicate<ToroProperties> filter) {
        if (chain == null) {
            // A null chain yields an empty immutable list.
            return Collections.emptyList();
        }

        List<ToroProperties> unchained = new ArrayList<>();
        int size = chain.getNumberOfConfigurations();
        for (int i = 0; i < size; i++) {
            Configuration config = chain.getConfiguration(i);
            if (config instanceof ToroProperties) {
                ToroProperties properties = (ToroProperties) config;
                // The filter is applied to nested chains before descending, so a rejected chain
                // drops every member inside it.
                if (filter.test(properties)) {
                    if (properties instanceof ToroPropertiesChain) {
                        unchained.addAll(unchain((ToroPropertiesChain) properties, filter));
                    } else {
                        unchained.add(properties);
                    }
                }
            }
        }

        return unchained;
    }

    public static List<ToroProperties> unchain(ToroPropertiesChain chain) {
        return unchain(chain, config -> true);
    }

    public static ToroPropertiesChainBuilder flatten(ToroPropertiesChain chain) {
        ToroProperties mutator = chain.getInMemoryConfiguration();
        // The in-memory configuration is excluded by identity so it appears only once, at the
        // head; for members A and a nested chain of B and C, the result is that configuration
        // followed by A, B, C.
        List<ToroProperties> unchained = unchain(chain, properties -> properties != mutator);
        return ToroPropertiesBuilders.chain(mutator).next(unchained);
    }
}
