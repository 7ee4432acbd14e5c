/*
 * Immutable description of one marketplace item, generated by AutoValue and read from JSON by
 * Jackson through its builder. Jackson calls Builder.create, which starts from builder() and its
 * defaults. It then applies each known JSON property through the matching setter and calls
 * build(), skipping unknown properties. Type maps item types to and from their wire keys and falls
 * back to UNRECOGNIZED, and Status parses list filters leniently.
 */
package io.toro.marketplace.core.market;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;
import com.google.common.base.Enums;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.io.Serializable;
import java.net.URI;
import java.util.Collection;
import java.util.Set;

import javax.annotation.Nullable;

@AutoValue
@JsonDeserialize(builder = MarketItem.Builder.class)
public abstract class MarketItem implements Serializable {
    private static final long serialVersionUID = -3089776161616356310L;

    /**
     * id, version, name and description have no default in builder(), so build() throws
     * IllegalStateException if any of them was never set, for example when the JSON lacks one.
     */
    @JsonProperty("id")
    public abstract String id();

    @JsonProperty("type")
    public abstract Type type();

    @JsonProperty("version")
    public abstract String version();

    @JsonProperty("name")
    public abstract String name();

    @JsonProperty("description")
    public abstract String description();

    @Nullable
    @JsonProperty("iconUrl")
    public abstract URI iconUrl();

    @JsonProperty("filename")
    public abstract String filename();

    @Nullable
    @JsonProperty("author")
    public abstract String author();

    @Nullable
    @JsonProperty("authorAvatar")
    public abstract URI authorAvatar();

    /**
     * Read from the JSON key publishedDate; stays null when that key is absent.
     */
    @Nullable
    @JsonProperty("publishedDate")
    public abstract Long publishDate();

    /**
     * Marked nullable, yet builder() starts it as an empty set, so it is null only when set that
     * way explicitly.
     */
    @Nullable
    @JsonProperty("products")
    public abstract Set<String> compatibleProducts();

    @JsonProperty("downloaded")
    public abstract boolean downloaded();

    @JsonProperty("downloadCount")
    public abstract int downloadCount();

    /**
     * Nested items built through this same builder, so each dependency must also carry the four
     * required fields.
     */
    @JsonProperty("dependencies")
    public abstract Collection<MarketItem> dependencies();

    @JsonProperty("tags")
    public abstract Collection<String> tags();

    @JsonProperty("availableVersions")
    public abstract Collection<String> availableVersions();

    @Nullable
    @JsonProperty("referencedApiVersion")
    public abstract String referencedApiVersion();

    /**
     * Nullable, but it defaults to an empty string rather than null when not set.
     */
    @Nullable
    @JsonProperty("categoryType")
    public abstract String categoryType();

    @Nullable
    @JsonProperty("resourceDocuUrl")
    public abstract URI documentUrl();

    @Nullable
    @JsonProperty("javaDocUrl")
    public abstract URI javaDocUrl();

    @Nullable
    @JsonProperty("marketplaceUrl")
    public abstract URI marketplaceUrl();

    @Nullable
    @JsonProperty("extensionDetailsUrl")
    public abstract URI extensionDetailsUrl();

    public Builder toBuilder() {
        // Copies every current value into a new builder, so a changed copy can be built without
        // touching this instance.
        return new AutoValue_MarketItem.Builder(this);
    }

    public static Builder builder() {
        // Sets defaults for every optional non-null property, plus explicit nulls for some
        // nullable URLs, so an item needs only the four required fields to build. For example, a
        // JSON object with just id, version, name and description yields type UNRECOGNIZED,
        // filename "", downloadCount 0 and empty collections.
        return new AutoValue_MarketItem.Builder()
                .compatibleProducts(ImmutableSet.of())
                .iconUrl(null)
                .filename("")
                .type(Type.UNRECOGNIZED)
                .downloaded(false)
                .downloadCount(0)
                .dependencies(ImmutableList.of())
                .tags(ImmutableList.of())
                .availableVersions(ImmutableList.of())
                .categoryType("")
                .javaDocUrl(null)
                .documentUrl(null)
                .marketplaceUrl(null)
                .extensionDetailsUrl(null)
                ;
    }

    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static abstract class Builder {
        @JsonCreator
        private static Builder create() {
            return builder();
        }

        @JsonProperty("id")
        public abstract Builder id(String marketItemId);

        @JsonProperty("type")
        public abstract Builder type(Type type);

        /**
         * Convenience overload for a wire key, resolved through Type.fromName. "schema" gives
         * API_SCHEMA, and an unknown or null key gives UNRECOGNIZED.
         */
        public Builder type(String type) {
            return type(Type.fromName(type));
        }

        @JsonProperty("version")
        public abstract Builder version(String version);

        @JsonProperty("name")
        public abstract Builder name(String name);

        @JsonProperty("description")
        public abstract Builder description(String description);

        @JsonProperty("iconUrl")
        public abstract Builder iconUrl(URI url);

        @JsonProperty("filename")
        public abstract Builder filename(String filename);

        @JsonProperty("author")
        public abstract Builder author(@Nullable String author);

        @JsonProperty("authorAvatar")
        public abstract Builder authorAvatar(@Nullable URI avatarUrl);

        @JsonProperty("publishedDate")
        public abstract Builder publishDate(@Nullable Long publishDate);

        @JsonProperty("products")
        public abstract Builder compatibleProducts(Set<String> compatibleProducts);

        @JsonProperty("downloaded")
        public abstract Builder downloaded(boolean downloaded);

        @JsonProperty("downloadCount")
        public abstract Builder downloadCount(int count);

        @JsonProperty("dependencies")
        public abstract Builder dependencies(Collection<MarketItem> dependencies);

        @JsonProperty("tags")
        public abstract Builder tags(Collection<String> tags);

        @JsonProperty("availableVersions")
        public abstract Builder availableVersions(Collection<String> availableVersions);

        @JsonProperty("referencedApiVersion")
        public abstract Builder referencedApiVersion(@Nullable String referencedApiVersion);

        @JsonProperty("categoryType")
        public abstract Builder categoryType(@Nullable String categoryType);

        @JsonProperty("resourceDocuUrl")
        public abstract Builder documentUrl(@Nullable URI apiDocumentUrl);

        @JsonProperty("javaDocUrl")
        public abstract Builder javaDocUrl(@Nullable URI javaDocUrl);

        @JsonProperty("marketplaceUrl")
        public abstract Builder marketplaceUrl(@Nullable URI marketplaceUrl);

        @JsonProperty("extensionDetailsUrl")
        public abstract Builder extensionDetailsUrl(@Nullable URI extensionDetailsUrl);

        public abstract MarketItem build();
    }

    public enum Status {
        ALL, INSTALLED, OUTSTANDING;

        public static Status fromValue(String val) {
            // Matches the upper-cased value against the constant names and falls back to ALL, so
            // "installed" gives INSTALLED and "foo" gives ALL. A null value throws
            // NullPointerException from toUpperCase.
            return Enums.getIfPresent(Status.class, val.toUpperCase()).or(Status.ALL);
        }
    }

    public enum Type {
        /**
         * Each constant has a wire key, used in JSON and in lookups, and a display name.
         */
        ACCELERATOR("accelerator", "Accelerator"),
        API_SCHEMA("schema", "API Schema"),
        MARTINI_PACKAGE("martini-package", "Martini Package"),
        PAGE("page", "Page"),
        SCRIPT("script", "Script"),
        TEMPLATE("template", "Template"),
        WIDGET("widget", "Widgets"),
        UNRECOGNIZED("unrecognized", "Unrecognized");

        private final String key;
        private final String friendlyName;

        Type(String name, String friendlyName) {
            this.key = name;
            this.friendlyName = friendlyName;
        }

        public static Type fromName(String name) {
            // The key match is exact and case-sensitive, so "Schema" or null falls through to
            // UNRECOGNIZED.
            for (Type type : values()) {
                if (type.key.equals(name)) {
                    return type;
                } // end if
            } // end for

            return UNRECOGNIZED;
        }

        public String getFriendlyName() {
            return friendlyName;
        }

        @JsonValue
        public String getKey() {
            return key;
        }
    }
}
