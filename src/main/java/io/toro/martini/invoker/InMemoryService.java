/*
 * Holds a service's metadata in memory, with settable parameters, return type and support flag,
 * and executes by returning its input map unchanged.
 */
package io.toro.martini.invoker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class InMemoryService implements Service {

        private final String name;
        private Collection<Parameter> parameters;
        private Parameter returnType;
        /**
         * supports returns this value for any type map until setSupports changes it.
         */
        private boolean supports = true;

        public InMemoryService(String name) {
            this.name = name;
            // The default return type uses index -1, the lowest index Parameter accepts, with an
            // empty name and type Object.
            this.returnType = Parameter.create(-1, "", Object.class);
            this.parameters = new ArrayList<>();
        }

        public void setParameters(Collection<Parameter> parameters) {
            // The collection is stored as given, so changes the caller makes to it still show
            // through parameters().
            this.parameters = parameters;
        }

        public void setReturnType(Parameter returnType) {
            this.returnType = returnType;
        }

        public void setSupports(boolean supports) {
            this.supports = supports;
        }

        @Override
        public String name() {
            return name;
        }

        @Override
        public String description() {
            return "";
        }

        @Override
        public Collection<Parameter> parameters() {
            // Read-only view: callers cannot add or remove parameters through it.
            return Collections.unmodifiableCollection(this.parameters);
        }

        @Override
        public Parameter returnType() {
            return returnType;
        }

        @Override
        public boolean supports(Map<String, Class> map) {
            return supports;
        }

        @Override
        public boolean isAdvanced() {
            return false;
        }

        @Override
        public Object execute(Map<String, Object> map) {
            // Returns the same map object it received.
            return map;
        }
    }
