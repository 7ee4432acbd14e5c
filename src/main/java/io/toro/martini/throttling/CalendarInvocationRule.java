/*
 * Holds a throttling rule whose limits are keyed by calendar ChronoUnit, turning each
 * unit-to-count entry into a ChronoRateUnit and validating them when built. The limits map is
 * copied into a new HashMap and wrapped unmodifiable, and equality and hashing depend only on that
 * map.
 */
package io.toro.martini.throttling;

import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public final class CalendarInvocationRule implements InvocationRule {

    private final Map<ChronoUnit, Long> invocationLimits;

    private final Set<ChronoRateUnit> units;

    public CalendarInvocationRule(Map<ChronoUnit, Long> invocationLimits) {
        // A null argument becomes an empty map, so units is empty as well and neither getter
        // returns null.
        this.invocationLimits = invocationLimits == null ?
                Collections.emptyMap() : Collections.unmodifiableMap(new HashMap<>(invocationLimits));
        // Each entry's count becomes the unit's capacity, so a count of zero or below makes
        // ChronoRateUnit construction throw.
        this.units = Collections.unmodifiableSet(this.invocationLimits.entrySet().stream()
                .map(entry -> ChronoRateUnit.create(entry.getKey(), entry.getValue()))
                .collect(Collectors.toSet()));
        // Runs only after both fields are set; any exception thrown here stops the rule from being
        // constructed.
        CalendarInvocationUtils.validate(CalendarInvocationUtils.reverse(units));
    }

    public Map<ChronoUnit, Long> getInvocationLimits() {
        return invocationLimits;
    }

    public Set<ChronoRateUnit> getUnits() {
        return units;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CalendarInvocationRule)) {
            return false;
        }
        CalendarInvocationRule that = (CalendarInvocationRule) o;
        // Comparing the map alone is enough because units is derived entirely from it.
        return invocationLimits.equals(that.invocationLimits);
    }

    @Override
    public int hashCode() {
        return Objects.hash(invocationLimits);
    }
}
