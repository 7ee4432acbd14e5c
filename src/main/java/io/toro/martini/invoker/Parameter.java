/*
 * Immutable description of one service parameter or return value: position, name, type, optional
 * flag and description. The shorter factory methods fill in a null description and a false
 * optional flag. Equality and hashing use index, name, type and optional, while ordering uses only
 * the index.
 */
package io.toro.martini.invoker;

import java.util.Objects;

public class Parameter implements Comparable<Parameter> {

        /**
         * -1 is allowed, as the default return type uses it; any other index must be zero or more.
         */
        private final int index;
        private final String name;
        private final String description;
        private final Class<?> type;
        private final boolean optional;

        /**
         * Package-private, so code outside the package goes through create.
         */
        Parameter(int index,
                  String name,
                  Class<?> type,
                  String description,
                  boolean optional) {
            this.name = Objects.requireNonNull(name, "null name");
            this.type = Objects.requireNonNull(type, "null type");
            // The null checks come first, so a null name is reported before a bad index.
            if (index < -1) {
                throw new IllegalArgumentException("Expecting index to be >= -1");
            }
            this.index = index;
            this.description = description;
            this.optional = optional;
        }

        public static Parameter create(int index,
                                       String name,
                                       Class<?> type) {
            // Equivalent to create(index, name, type, null, false).
            return create(index, name, type, null);
        }

        public static Parameter create(int index,
                                       String name,
                                       Class<?> type,
                                       String description) {
            return create(index, name, type, description, false);
        }

        public static Parameter create(int index,
                                       String name,
                                       Class<?> type,
                                       String description,
                                       boolean optional) {
            return new Parameter(
                    index,
                    name,
                    type,
                    description,
                    optional);
        }

        public int index() {
            return index;
        }

        public String name() {
            return name;
        }

        public String description() {
            // Callers never see null: a missing description reads as "".
            if (this.description != null) {
                return this.description;
            }
            return "";
        }

        public Class<?> type() {
            return type;
        }

        public boolean optional() {
            return optional;
        }

        public boolean isPrimitive() {
            // Decided by Utils.isPrimitiveOrWrapper on the declared type.
            return Utils.isPrimitiveOrWrapper(type());
        }

        public boolean isObject() {
            // A String parameter is not an object here because String is a CharSequence.
            return !isPrimitive() && !(CharSequence.class.isAssignableFrom(type()));
        }

        @Override
        public int compareTo(Parameter o) {
            // Sorts in ascending index order, so a return type at -1 comes before parameter 0. Two
            // parameters with the same index compare as 0 even when equals is false.
            return this.index - o.index;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            Parameter parameter = (Parameter) o;
            // The description is not part of equality, so parameters that differ only in
            // description are equal.
            return index == parameter.index &&
                    Objects.equals(name, parameter.name) &&
                    Objects.equals(type, parameter.type) &&
                    Objects.equals(optional, parameter.optional);
        }

        @Override
        public int hashCode() {
            return Objects.hash(index, name, type, optional);
        }

        @Override
        public String toString() {
            String questionMark = optional ? "?" : "";
            // An optional parameter "id" of type String prints as "id:java.lang.String?".
            return String.format("%s:%s%s", name, type.getCanonicalName(), questionMark);
        }
    }
