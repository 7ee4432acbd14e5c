/*
 * Holds a non-null Period and Duration and folds them into one Duration on request.
 */
package io.toro.martini.throttling;

import java.time.Duration;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.util.Objects;

/**
 * A date-based period plus a time-based duration, such as "1 day 2 hours". Months and years count
 * at ChronoUnit's estimated length, as in ChronoRateUnit.
 */
public final class ChronoPeriodDuration {

    private final Period period;

    private final Duration duration;

    private ChronoPeriodDuration(Period period, Duration duration) {
        this.period = Objects.requireNonNull(period, "period is null");
        this.duration = Objects.requireNonNull(duration, "duration is null");
    }

    public static ChronoPeriodDuration of(Period period, Duration duration) {
        return new ChronoPeriodDuration(period, duration);
    }

    public Duration getTotalDuration() {
        // Each Period field is scaled on its own, without normalising: one month and one day plus
        // two hours gives 2629746 + 86400 + 7200 = 2723346 seconds, and an overflow throws
        // ArithmeticException.
        return ChronoUnit.YEARS.getDuration().multipliedBy(period.getYears())
                .plus(ChronoUnit.MONTHS.getDuration().multipliedBy(period.getMonths()))
                .plus(ChronoUnit.DAYS.getDuration().multipliedBy(period.getDays()))
                .plus(duration);
    }

    @Override
    public String toString() {
        // Joins the two ISO texts with nothing between them, so P1D and PT2H give P1DPT2H.
        return period + "" + duration;
    }
}
