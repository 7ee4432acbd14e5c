/*
 * Rate unit tied to a single ChronoUnit, using that unit's estimated duration as the refill
 * interval. Units from seconds through years get an adverb-style name such as "hourly". Any other
 * unit passes a null name, so the parent builds one from the duration text instead.
 */
package io.toro.martini.throttling;

import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ChronoRateUnit extends DurationRateUnit {

    /**
     * Units that receive an adverb-style name; only membership matters, not order.
     */
    private static final List<ChronoUnit> supportedUnits;

    private final ChronoUnit unit;

    static {
        supportedUnits = new ArrayList<>();
        supportedUnits.add(ChronoUnit.SECONDS);
        supportedUnits.add(ChronoUnit.MINUTES);
        supportedUnits.add(ChronoUnit.HOURS);
        supportedUnits.add(ChronoUnit.DAYS);
        supportedUnits.add(ChronoUnit.WEEKS);
        supportedUnits.add(ChronoUnit.MONTHS);
        supportedUnits.add(ChronoUnit.YEARS);
    }

    private ChronoRateUnit(ChronoUnit unit, long capacity) {
        // For MONTHS and YEARS getDuration is an estimate (a year is 365.2425 days), so their
        // refill interval is an average, not a calendar boundary.
        super(unit.getDuration(), capacity, createName(unit));
        this.unit = Objects.requireNonNull(unit, "unit is null");
    }

    private static final String createName(ChronoUnit unit) {
        if (supportedUnits.contains(unit)) {
            return getName(unit);
        }

        return null;
    }

    public ChronoUnit getUnit() {
        return unit;
    }

    public static ChronoRateUnit create(ChronoUnit unit, long capacity) {
        return new ChronoRateUnit(unit, capacity);
    }

    @Override
    public String toString() {
        return "ChronoRateUnit{" +
                "refillInterval=" + getRefillInterval() +
                ", capacity=" + getCapacity() +
                ", unit=" + unit +
                '}';
    }

    /**
     * Traces: HOURS gives "hours", then "hour", then "hourly"; DAYS gives "days", then "day", then
     * "da" plus "i", then "daily"; SECONDS gives "secondly".
     */
    private static String getName(ChronoUnit unit) {
        String name = unit.toString().toLowerCase();

        if (name.endsWith("s")) {
            name = removeLastCharacter(name);
        }

        if (ChronoUnit.DAYS.equals(unit)) {
            name = removeLastCharacter(name).concat("i");
        }

        return name + "ly";
    }

    /**
     * Expects at least one character; an empty string would throw StringIndexOutOfBoundsException.
     */
    private static String removeLastCharacter(String string) {
        return string.substring(0, string.length() - 1);
    }
}
