/*
 * Forwards every Service call unchanged to a wrapped service, so subclasses override only the
 * calls they change, as InterceptedService does with execute.
 */
package io.toro.martini.invoker;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

public class DelegatingService implements Service {

    /**
     * Protected so subclasses can call the wrapped service directly, bypassing their own
     * overrides.
     */
    protected final Service delegate;

    public DelegatingService(Service delegate) {
        this.delegate = Objects.requireNonNull(delegate, "null delegate");
    }

    @Override
    public String name() {
        return delegate.name();
    }

    @Override
    public String description() {
        // Overridden so the delegate's description is returned instead of the interface default of
        // an empty string.
        return delegate.description();
    }

    @Override
    public Object execute(Map<String, Object> parameterMap) {
        return delegate.execute(parameterMap);
    }

    @Override
    public Collection<Parameter> parameters() {
        return delegate.parameters();
    }

    @Override
    public Parameter returnType() {
        return delegate.returnType();
    }

    @Override
    public boolean supports(Map<String, Class> types) {
        return delegate.supports(types);
    }

    @Override
    public boolean isAdvanced() {
        return delegate.isAdvanced();
    }
}
