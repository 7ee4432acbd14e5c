/*
 * Base rate unit pairing a refill interval with a positive capacity and a display name. Instances
 * come from create or from subclasses, and a missing name is built from the interval by
 * DurationUtils.convert. Units order by interval length.
 */
package io.toro.martini.throttling;

import java.time.Duration;
import java.util.Objects;

public class DurationRateUnit implements Comparable<DurationRateUnit> {

    private final Duration refillInterval;

    private final long capacity;

    private final String name;

    protected DurationRateUnit(Duration refillInterval, long capacity) {
        this(refillInterval, capacity, null);
    }

    protected DurationRateUnit(Duration refillInterval, long capacity, String name) {
        this.refillInterval = Objects.requireNonNull(refillInterval, "refillInterval is null");

        // Capacity is therefore always at least 1 for every constructed unit.
        if (capacity <= 0) {
            throw new IllegalArgumentException("capacity should not be lesser or equal to 0");
        }

        this.capacity = capacity;

        // Blank names count as missing. Example: a 90-minute interval with no name becomes "1 hour
        // 30 minutes".
        if ((name == null || name.trim().length() == 0)) {
            this.name = DurationUtils.convert(refillInterval);
        }
        else {
            this.name = name;
        }
    }

    public static DurationRateUnit create(Duration refillInterval, long capacity) {
        return new DurationRateUnit(refillInterval, capacity);
    }

    public Duration getRefillInterval() {
        return refillInterval;
    }

    public long getCapacity() {
        return capacity;
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(DurationRateUnit o) {
        // Compares whole milliseconds, so intervals that differ only below one millisecond compare
        // as equal.
        return Long.compare(refillInterval.toMillis(), o.refillInterval.toMillis());
    }

    @Override
    public String toString() {
        return "DurationRateUnit{" +
                "refillInterval=" + refillInterval +
                ", capacity=" + capacity +
                '}';
    }
}
