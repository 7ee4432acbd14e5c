package io.toro.properties.reload;

import java.util.Objects;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.configuration2.reloading.ReloadingController;

/**
 * Asks the controller to check for reloading at a fixed period on the given executor, and keeps
 * the scheduled task so that it can be cancelled.
 */
public class PeriodicReloadingTrigger {

  private final ReloadingController controller;
  private final Object controllerParam;
  private final long period;
  private final TimeUnit unit;
  private final ScheduledExecutorService executorService;
  private ScheduledFuture<?> triggerTask;

  public PeriodicReloadingTrigger(ReloadingController controller, Object controllerParam, long period,
                                  TimeUnit unit, ScheduledExecutorService executorService) {
    this.controller = Objects.requireNonNull(controller, "null controller");
    this.controllerParam = controllerParam;
    this.period = period;
    this.unit = unit;
    this.executorService = Objects.requireNonNull(executorService, "null executorService");
  }

  /**
   * Schedules the periodic check once; later calls keep the task already scheduled.
   */
  public synchronized void start() {
    if (triggerTask == null) {
      triggerTask = executorService.scheduleAtFixedRate(
          () -> controller.checkForReloading(controllerParam), period, period, unit);
    }
  }

  public synchronized ScheduledFuture<?> getTriggerTask() {
    return triggerTask;
  }
}
