/*
 * Static factories for the two reload strategies; each call builds a new strategy object from its
 * arguments.
 */
package io.toro.properties.reload;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class FileReloadStrategies {

  private FileReloadStrategies(){
    // Throwing keeps the class uninstantiable even through reflection.
    throw new AssertionError("Intentionally Unimplemented");
  }

  public static ScheduledStrategy scheduled(long value, TimeUnit unit, ScheduledExecutorService scheduledExecutorService) {
    return new ScheduledStrategy(value, unit, scheduledExecutorService);
  }

  public static AlwaysCheckStrategy alwaysCheck() {
    return new AlwaysCheckStrategy();
  }
}
