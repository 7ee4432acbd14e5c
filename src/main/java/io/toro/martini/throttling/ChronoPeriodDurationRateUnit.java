/*
 * Rate unit built from a ChronoPeriodDuration, whose total duration becomes the refill interval
 * while the period itself is kept for getUnit.
 */
package io.toro.martini.throttling;

import java.util.Objects;

public class ChronoPeriodDurationRateUnit extends DurationRateUnit {

    private final ChronoPeriodDuration unit;

    private ChronoPeriodDurationRateUnit(ChronoPeriodDuration unit, long capacity) {
        // The super call runs first, so a null unit fails on getTotalDuration before
        // requireNonNull is reached. No name is passed, so the parent derives one from the
        // duration.
        super(unit.getTotalDuration(), capacity);
        this.unit = Objects.requireNonNull(unit, "unit is null");
    }

    public ChronoPeriodDuration getUnit() {
        return unit;
    }

    public static ChronoPeriodDurationRateUnit create(ChronoPeriodDuration unit, long capacity) {
        return new ChronoPeriodDurationRateUnit(unit, capacity);
    }

    @Override
    public String toString() {
        return "ChronoPeriodDurationRateUnit{" +
                "refillInterval=" + getRefillInterval() +
                ", capacity=" + getCapacity() +
                ", unit=" + unit +
                '}';
    }
}
