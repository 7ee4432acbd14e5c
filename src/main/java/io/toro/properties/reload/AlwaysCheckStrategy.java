/*
 * Makes every read of the configuration first ask the reloading controller to check for changes,
 * then fetch from the wrapped builder. register wraps the given builder this way and hands the
 * result, with the given properties, to BuilderDelegatingToroProperties. Listener registration
 * passes straight through to the wrapped builder, and the controller is exposed through
 * ReloadingControllerSupport.
 */
package io.toro.properties.reload;

import io.toro.properties.BuilderDelegatingToroProperties;
import io.toro.properties.ToroProperties;

import org.apache.commons.configuration2.builder.ConfigurationBuilder;
import org.apache.commons.configuration2.event.Event;
import org.apache.commons.configuration2.event.EventListener;
import org.apache.commons.configuration2.event.EventType;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.reloading.ReloadingController;
import org.apache.commons.configuration2.reloading.ReloadingControllerSupport;

public class AlwaysCheckStrategy implements ReloadStrategy {

  @Override
  public ToroProperties register(ConfigurationBuilder<? extends ToroProperties> builder, ToroProperties properties, ReloadingController controller) {

    return new BuilderDelegatingToroProperties(new ReloadingConfigurationBuilder<>(builder, controller), properties);
  }

  private static class ReloadingConfigurationBuilder<C extends ToroProperties> implements ConfigurationBuilder<C>, ReloadingControllerSupport {

    private final ConfigurationBuilder<C> delegate;
    private final ReloadingController controller;

    private ReloadingConfigurationBuilder(ConfigurationBuilder<C> delegate, ReloadingController controller) {
      this.delegate = delegate;
      this.controller = controller;
    }

    @Override
    public C getConfiguration() throws ConfigurationException {
      // The check runs on every call and before the delegate is asked, so a change the controller
      // detects is signalled before the configuration is fetched; no data object is passed with
      // it.
      controller.checkForReloading(null);
      return delegate.getConfiguration();
    }

    @Override
    public <T extends Event> void addEventListener(EventType<T> eventType, EventListener<? super T> listener) {
      delegate.addEventListener(eventType, listener);
    }

    @Override
    public <T extends Event> boolean removeEventListener(EventType<T> eventType, EventListener<? super T> listener) {
      return delegate.removeEventListener(eventType, listener);
    }

    @Override
    public ReloadingController getReloadingController() {
      // Returns the same controller that getConfiguration checks, so callers see the one driving
      // reloads.
      return controller;
    }


  }
}
