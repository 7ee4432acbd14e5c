/*
 * Reads build metadata once, when the class is first loaded, and exposes it through static
 * getters. Values come from a build-metadata.properties resource at the classpath root, and a
 * missing version falls back to the package manifest. Any value still absent gets a fixed default,
 * so only the timestamp getter can return null.
 */
package io.toro.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Properties;

public final class Build {

    private static final String VERSION;
    private static final LocalDateTime TIMESTAMP;
    private static final String NUMBER;
    private static final String NAME;

    static {
        String version = null;
        // Starts empty rather than null, so a missing resource and a missing timestamp key both
        // end as a null TIMESTAMP below.
        String timestamp = "";
        String buildNumber = null;
        String name = null;

        Properties properties = new Properties();

        InputStream is = Build.class.getResourceAsStream("/build-metadata.properties");

        if (is != null) {
            // The resource stream is closed by try-with-resources. If load throws, no property is
            // read, so all four values keep their initial values and the defaults below fill them
            // in.
            try (InputStream tmp = is) {
                properties.load(tmp);
                version = properties.getProperty("version");
                timestamp = properties.getProperty("timestamp");
                buildNumber = properties.getProperty("buildNumber");
                name = properties.getProperty("name");
            } catch (IOException ignored) {
            }
        }

        if (version == null) {
            // Falls back to the Implementation-Version, then the Specification-Version, of this
            // class's package. A null package skips both, leaving the "???" default.
            Package thePackage = Build.class.getPackage();

            if (thePackage != null) {
                version = thePackage.getImplementationVersion();

                if (version == null) {
                    version = thePackage.getSpecificationVersion();
                }
            }
        }

        if (version == null) {
            version = "???";
        }

        if (buildNumber == null){
            buildNumber ="0";
        }

        if (name == null) {
            name = "???";
        }

        VERSION = version;
        // The trailing Z is matched literally, so the value is read as a local date-time and no
        // zone offset is applied. Without a timestamp the getter returns null.
        TIMESTAMP = timestamp == null || timestamp.isEmpty() ? null : LocalDateTime.parse(timestamp, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'"));
        NUMBER = buildNumber;
        NAME = name;
    }

    private Build() {
        // Throws, so that even reflective instantiation fails. The class has only static members.
        throw new AssertionError("Not implemented");
    }

    @Deprecated
    public static String getServerDescription() {
        // With no resource and no manifest data, this yields "???/??? (build null)".
        return getName() + "/" + VERSION + " (build " + getTimestamp() + ")";
    }

    public static String getName() {
        return NAME;
    }

    public static String getVersion() {
        return VERSION;
    }

    public static LocalDateTime getTimestamp() {
        return TIMESTAMP;
    }

    public static String getNumber() {
        return NUMBER;
    }

}
