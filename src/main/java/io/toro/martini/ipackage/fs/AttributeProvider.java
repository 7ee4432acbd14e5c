package io.toro.martini.ipackage.fs;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

/**
 * Function or mechanism on how to get the {@code Package} attributes. They
 * become part of the created <code>{@linkplain PackagePath}</code> which is
 * provided by the <code>{@linkplain PackagePathFactory}</code>.
 *
 */
@FunctionalInterface
interface AttributeProvider {

    /**
     * Get attributes specific to a {@code Package} using the <code>packageName,
     * targetPath, relativizedPath</code> the AttributeProvider will extract the
     * information it needs in order to be able to create an attribute (or
     * more).
     * @param packageName Package name
     * @param targetPath Target path
     * @param relativizedPath Relative path
     * @return the attributes found
     */
    Set<PackagePathAttribute> getAttribute(String packageName, Path targetPath, Path relativizedPath);

    /**
     * Returns a provider giving the union of both results in a new HashSet: equal attributes
     * collapse into one, and neither provider's set is modified. Both providers must return
     * non-null sets.
     */
    default AttributeProvider and(AttributeProvider attributeProvider) {
        return (packageName, targetPath, relativizedPath) -> {
            Set<PackagePathAttribute> attr = new HashSet<>();
            attr.addAll(attributeProvider.getAttribute(packageName, targetPath, relativizedPath));
            attr.addAll(getAttribute(packageName, targetPath, relativizedPath));
            return attr;
        };
    }

}
