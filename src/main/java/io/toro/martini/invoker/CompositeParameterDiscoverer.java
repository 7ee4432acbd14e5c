/*
 * Combines a list of parameter discoverers, handing each object to the first discoverer in list
 * order whose supports check accepts it. Both supports and getParameters run the same scan, so a
 * caller that checks supports before getParameters scans the list twice.
 */
package io.toro.martini.invoker;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public final class CompositeParameterDiscoverer implements ParameterDiscoverer {

        private final List<ParameterDiscoverer> discoverers;

        public CompositeParameterDiscoverer(List<ParameterDiscoverer> discoverers) {
            // The given list is stored as is, so later changes to it change which discoverers are
            // scanned.
            this.discoverers = Objects.requireNonNull(discoverers);
        }

        @Override
        public Collection<Parameter> getParameters(Object o) {
            // Returns an empty list rather than null when no discoverer supports the object.
            return this.findSupportingDiscoverer(o)
                    .map(d -> d.getParameters(o))
                    .orElse(Collections.emptyList());
        }

        @Override
        public boolean supports(Object o) {
            return this.findSupportingDiscoverer(o).isPresent();
        }

        private Optional<ParameterDiscoverer> findSupportingDiscoverer(Object o) {
            for (ParameterDiscoverer discoverer : discoverers) {
                if (discoverer.supports(o)) {
                    return Optional.of(discoverer);
                }
            }
            return Optional.empty();
        }
    }
