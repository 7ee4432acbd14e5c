/*
 * Adapts a license callback handler into a scheduled task: the interval and delay go to the
 * superclass, and getRunnable hands out one reusable Task that calls the handler's no-argument
 * callback. Any exception from a run is logged and swallowed.
 */
package com.prisafen.licensing;

import com.prisafen.licensing.scheduler.LicenseScheduledTask;

import java.time.Duration;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scheduled task that periodically calls {@link LicenseCallbackHandler#callback()}.
 */
final class CallbackScheduledTask extends LicenseScheduledTask {

    private static final Logger logger = LoggerFactory.getLogger(CallbackScheduledTask.class);

    private final LicenseCallbackHandler callbackHandler;

    /**
     * Created once in the constructor, so every getRunnable call returns the same instance.
     */
    private final Task task;

    CallbackScheduledTask(final LicenseCallbackHandler callbackHandler, final Duration interval, final Duration delay) {
        super(interval, delay);
        this.callbackHandler = Objects.requireNonNull(callbackHandler, "Callback handler must not be null");
        this.task = new Task();
    }

    @Override
    protected Runnable getRunnable() {
        return task;
    }

    private class Task implements Runnable {

        @Override
        public void run() {
            try {
                callbackHandler.callback();
            } catch (Exception e) {
                // Logs the stack trace only when DEBUG is enabled, otherwise a WARN line without
                // it; either way run returns normally.
                if (logger.isDebugEnabled()) {
                    logger.debug("There was a problem in initiating scheduled license callback", e);
                } else {
                    logger.warn("There was a problem in initiating  scheduled license callback. For more information set log level to DEBUG");
                }
            }
        }
    }
}
