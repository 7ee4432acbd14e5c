/*
 * Holds a rolling-window throttling rule keyed by ChronoPeriodDuration, turning each
 * period-to-count entry into a ChronoPeriodDurationRateUnit and validating them when built. The
 * limits map keeps the caller's insertion order, but the derived units set has no defined order.
 */
package io.toro.martini.throttling;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public final class RollingInvocationRule implements InvocationRule {

    private final Map<ChronoPeriodDuration, Long> invocationLimits;

    private final Set<DurationRateUnit> units;

    public RollingInvocationRule(Map<ChronoPeriodDuration, Long> invocationLimits) {
        // A null argument becomes an empty, unmodifiable map, which gives an empty units set.
        this.invocationLimits = invocationLimits == null ?
                Collections.emptyMap() : Collections.unmodifiableMap(new LinkedHashMap<>(invocationLimits));
        this.units = Collections.unmodifiableSet(this.invocationLimits.entrySet().stream()
                .map(entry -> ChronoPeriodDurationRateUnit.create(entry.getKey(), entry.getValue()))
                .collect(Collectors.toSet()));
        // Runs only after both fields are set; any exception thrown here stops the rule from being
        // constructed.
        RollingInvocationUtils.validate(RollingInvocationUtils.reverse(units));
    }

    public Map<ChronoPeriodDuration, Long> getInvocationLimits() {
        return invocationLimits;
    }

    public Set<DurationRateUnit> getUnits() {
        return units;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Unlike the calendar rule, this requires an exact class match. Equality rests on the
        // limits map alone, since units is derived from it.
        if (o == null || getClass() != o.getClass()) return false;
        RollingInvocationRule that = (RollingInvocationRule) o;
        return Objects.equals(invocationLimits, that.invocationLimits);
    }

    @Override
    public int hashCode() {
        return Objects.hash(invocationLimits);
    }
}
