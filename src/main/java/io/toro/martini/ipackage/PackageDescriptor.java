/*
 * Identifies a package by a mandatory name plus an optional marketplace id and version. Instances
 * are built only through the nested Builder, because the constructor is private. The builder
 * collects the fields, its setters turn empty strings into null, and build() passes them to the
 * constructor, which checks the name against the pattern before storing it. Descriptors are
 * immutable after construction, and equality covers all three fields, so the same name with
 * different versions gives different descriptors.
 */
package io.toro.martini.ipackage;

import java.util.Objects;
import java.util.regex.Pattern;

public final class PackageDescriptor {
    // a regex pattern to validate a package name
    // allow only word chars (a-z, A-Z, 0-to-9 and underscore), hyphen and digits
    // with only a max of 50 lengths
    public static final Pattern VALID_PACKAGE_NAME_PATTERN = Pattern.compile("[\\w\\d_-]{1,50}");

    // mandatory
    private final String name;
    // optional
    private final String marketPlaceId;
    private final String version;

    /**
     * Lazily computed cache for hashCode; 0 means not yet computed.
     */
    private int hashCode;

    private PackageDescriptor(String name, String marketPlaceId, String version) {
        // The empty check runs first, so an empty name gets this clearer message rather than
        // failing the {1,50} pattern.
        if(name == null || name.length() == 0) {
            throw new IllegalArgumentException("Martini Package name must not be null or empty");
        }
        // validates the name
        if(!VALID_PACKAGE_NAME_PATTERN.matcher(name).matches()) {
            throw new IllegalArgumentException("Martini Package name '" + name + "' is invalid. " +
                    "A valid package name contain only characters, " +
                    "numbers, hyphens, and " +
                    "underscores, and less than 50 characters in length");
        }
        this.name = name;
        this.marketPlaceId = marketPlaceId;
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public String getMarketPlaceId() {
        return marketPlaceId;
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        // If the combined hash itself is 0, it is recomputed on every call, which yields the same
        // value each time.
        if(hashCode == 0) {
            hashCode = Objects.hash(name, marketPlaceId, version);
        }
        return hashCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PackageDescriptor that = (PackageDescriptor) o;
        return Objects.equals(name, that.name) &&
                Objects.equals(marketPlaceId, that.marketPlaceId) &&
                Objects.equals(version, that.version);
    }

    public static class Builder {
        private String name;
        private String marketPlaceId;
        private String version;

        public Builder(String name, String marketPlaceId) {
            this.name = name;
            this.marketPlaceId = marketPlaceId;
        }

        public Builder(String name) {
            this.name = name;
        }

        /**
         * Copies all three fields so a changed copy can be derived; for example, new
         * Builder(d).version("2").build() keeps the name and marketplace id of d.
         */
        public Builder(PackageDescriptor val) {
            this.name = val.name;
            this.marketPlaceId = val.marketPlaceId;
            this.version = val.version;
        }

        public Builder name(String name) {
            // An empty name is stored as null, so build() then throws the null-or-empty name
            // error.
            if(name == null || name.isEmpty()) {
                this.name = null;
            } else {
                this.name = name;
            }
            return this;
        }

        public Builder marketPlaceId(String marketPlaceId) {
            if(marketPlaceId == null || marketPlaceId.isEmpty()) {
                this.marketPlaceId = null;
            } else {
                this.marketPlaceId = marketPlaceId;
            }
            return this;
        }

        public Builder version(String version) {
            if(version == null || version.isEmpty()) {
                this.version = null;
            } else {
                this.version = version;
            }
            return this;
        }

        public PackageDescriptor build() {
            // All validation happens here, so an invalid name only surfaces when build() is
            // called.
            return new PackageDescriptor(name, marketPlaceId, version);
        }
    }

    @Override
    public String toString() {
        return "PackageDescriptor [name="+name+", marketPlaceId="+marketPlaceId+", version="+version+"]";
    }
}
