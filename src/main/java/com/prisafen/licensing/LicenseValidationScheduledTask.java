/*
 * Periodically checks how long ago the callback handler last reported a successful callback, and
 * revokes the license through the repository once that moment is at least one scheduling interval
 * old. The base scheduler supplies the interval and delay and runs the runnable returned by
 * getRunnable. Nothing happens until the handler has recorded a first success.
 */
package com.prisafen.licensing;

import com.prisafen.licensing.repo.LicenseRepository;
import com.prisafen.licensing.scheduler.LicenseScheduledTask;

import java.time.Duration;
import java.time.Instant;
import java.util.Locale;
import java.util.Objects;

/**
 * <p>This task validates the last callback record from {@link LicenseCallbackHandler} and start revoking license
 * if last callback succeed more than specified interval.</p>
 */
final class LicenseValidationScheduledTask extends LicenseScheduledTask {

    private final LicenseCallbackHandler callbackHandler;
    private final LicenseRepository repo;
    /**
     * The same runnable instance is returned on every getRunnable call.
     */
    private final LicenseValidationRunnable task;

    LicenseValidationScheduledTask(
            LicenseCallbackHandler callbackHandler,
            LicenseRepository licenseRepository,
            Duration interval,
            Duration delay
    ) {
        super(interval, delay);
        this.callbackHandler = Objects.requireNonNull(callbackHandler, "Callback handler must not be null");
        this.repo = Objects.requireNonNull(licenseRepository, "licenseRepository must not be null");
        this.task = new LicenseValidationRunnable();
    }

    @Override
    protected Runnable getRunnable() {
        return task;
    }

    /**
     * Clock source for the staleness check, kept as a method so a test can replace it.
     */
    long getCurrentTime() {
        return System.currentTimeMillis();
    }

    class LicenseValidationRunnable implements Runnable {

        @Override
        public void run() {

            long lcb = callbackHandler.getLastSucessfulCallback();
            // -1 means no successful callback has been recorded yet, so a handler that has never
            // succeeded never triggers revocation here.
            if (lcb == -1) {
                return;
            }
            // ago is now minus the interval. A last success exactly on that boundary already
            // counts as stale.
            Instant ago = Instant.ofEpochMilli(getCurrentTime()).minusMillis(getInterval());
            Instant lscb = Instant.ofEpochMilli(lcb);
            if (lscb.isBefore(ago) || lscb.equals(ago)) {
                // Splits the configured interval, not the actual elapsed time, into parts for the
                // message; for example 90061000 ms gives 1 day 1 hour 1 minute 1 second.
                Duration durationInterval = Duration.ofMillis(getInterval());
                long days = durationInterval.toDays();
                durationInterval = durationInterval.minusDays(days);

                long hours = durationInterval.toHours();
                durationInterval = durationInterval.minusHours(hours);

                long minutes = durationInterval.toMinutes();
                durationInterval = durationInterval.minusMinutes(minutes);

                long seconds = durationInterval.getSeconds();

                LicenseManagerUtils.revokeLicense(repo, String.format(
                        Locale.ENGLISH,
                        "License revoked because license callback did not execute for %02d days %02d hours %02d minutes and %02d seconds",
                        days, hours, minutes, seconds
                ));
            }
        }
    }
}
