/*
 * Factory for service predicates. byParameterTypes accepts a service when its parameter count
 * equals the number of given types and each parameter's type is assignable to the type at that
 * parameter's index.
 */
package io.toro.martini.invoker;

import java.util.Collection;
import java.util.Objects;
import java.util.function.Predicate;

public final class ServicePredicates {

    public static Predicate<Service> byParameterTypes(Class<?> ... types) {
        return new ByParameterType(types);
    }

    private static class ByParameterType implements Predicate<Service> {

        private Class<?>[] types;

        private ByParameterType(Class<?>[] types) {
            this.types = Objects.requireNonNull(types);
        }

        @Override
        public boolean test(Service service) {
            Collection<Parameter> params = service.parameters();
            // A count mismatch fails before any index lookup is made.
            if (params.size() != this.types.length) {
                return false;
            }
            for (Parameter param : params) {
                // The type is looked up by the parameter's index, not by iteration order: the
                // types (Number, String) accept a service whose parameter 0 is an Integer and
                // whose parameter 1 is a String.
                Class<?> match = this.types[param.index()];
                if (!match.isAssignableFrom(param.type())){
                    return false;
                }
            }
            return true;
        }
    }
}
