/*
 * Immutable search criteria in which term and item type may be null and visibility starts as ALL,
 * so none() has only visibility set.
 */
package io.toro.marketplace.core.market;

import com.google.auto.value.AutoValue;

import java.util.Arrays;
import java.util.Objects;

import javax.annotation.Nullable;

@AutoValue
public abstract class Query {
    @Nullable
    public abstract String term();

    @Nullable
    public abstract MarketItem.Type itemType();

    public abstract Visibility visibility();

    public static Builder builder() {
        return new AutoValue_Query.Builder().visibility(Visibility.ALL);
    }

    public static Query none() {
        return builder().build();
    }

    public static enum Visibility {
        PUBLIC, PRIVATE, ALL;

        public static Visibility from(String name) {
            for (Visibility value : Visibility.values()) {
                // Compares against the lower-cased constant name exactly, so "public" gives
                // PUBLIC. "Public", "PUBLIC" or null throw IllegalArgumentException listing the
                // allowed values.
                if (Objects.equals(value.toString().toLowerCase(), name)) {
                    return value;
                }
            }

            throw new IllegalArgumentException("Expecting one of: " + Arrays.toString(Visibility.values()));
        }
    }

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder term(String term);

        public abstract Builder itemType(MarketItem.Type itemType);

        public abstract Builder visibility(Visibility visibility);

        public abstract Query build();

    }
}
