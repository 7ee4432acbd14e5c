/*
 * Reloads on a timer instead of per read: register builds a PeriodicReloadingTrigger from the
 * controller, the value/unit period and the supplied executor, starts it, and returns the builder
 * unwrapped. The trigger is kept so task() can expose its scheduled task and close() can cancel
 * it.
 */
package io.toro.properties.reload;

import io.toro.properties.BuilderDelegatingToroProperties;
import io.toro.properties.ToroProperties;

import java.io.Closeable;
import java.util.Optional;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.configuration2.builder.ConfigurationBuilder;
import org.apache.commons.configuration2.reloading.ReloadingController;

public class ScheduledStrategy implements ReloadStrategy, Closeable {

  private final long value;
  private final TimeUnit unit;
  private final ScheduledExecutorService scheduledExecutorService;
  /**
   * Null until register runs; task() and close() read it.
   */
  private PeriodicReloadingTrigger trigger;

  ScheduledStrategy(long value, TimeUnit unit, ScheduledExecutorService scheduledExecutorService) {
    this.value = value;
    this.unit = unit;
    this.scheduledExecutorService = scheduledExecutorService;
  }

  public long value() {
    return value;
  }

  public TimeUnit unit() {
    return unit;
  }

  /**
   * Empty before register, or when the trigger reports no task.
   */
  public Optional<ScheduledFuture<?>> task() {
    if (trigger != null) {
      return Optional.ofNullable(trigger.getTriggerTask());
    }
    return Optional.empty();
  }

  public ScheduledExecutorService scheduledExecutorService() {
    return scheduledExecutorService;
  }

  @Override
  public ToroProperties register(ConfigurationBuilder<? extends ToroProperties> builder, ToroProperties properties, ReloadingController controller) {
    // The guard checks for a task, not a trigger, so a second register is allowed if the first
    // trigger produced no task.
    if (task().isPresent()) {
      throw new IllegalStateException("This strategy has already been registered");
    }

    trigger = new PeriodicReloadingTrigger(controller, null, value(), unit(), scheduledExecutorService());
    trigger.start();
    return new BuilderDelegatingToroProperties(builder, properties);
  }

  @Override
  public void close() {
    try {

      // cancel(true) may interrupt a check in progress; any throwable is swallowed so close never
      // throws.
      task().ifPresent(task -> task.cancel(true));
    } catch (Throwable ignore) {
    }
  }
}
