/*
 * Routes package path resolution and directory walks across PackagePathFactory instances. Each
 * factory is registered under a package-relative path prefix, and a default factory is used when
 * no prefix matches. resolvePath picks the factory whose key is the longest matching prefix and
 * hands it the whole normalized path. walk first walks each key's folder through that key's
 * factory. It then walks the requested path itself, skipping paths under any key already walked.
 * The key map is shared state that addPathFactory and removePathFactory may change while lookups
 * iterate it.
 */
package io.toro.martini.ipackage.fs;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DelegatingPackageFileSystem implements PackageFileSystem {

    /**
     * Keys are package-relative path prefixes, stored as given and normalized on every use; a
     * ConcurrentHashMap lets keys be added or removed while resolves and walks iterate it.
     */
    private final Map<String, PackagePathFactory> fileSystems;
    /**
     * Handles any path that no key is a prefix of; the constructors reject null.
     */
    private final PackagePathFactory defaultPackagePathFactory;
    /**
     * Used only to parse keys and requested paths; walked paths keep the file system of the real
     * path they came from.
     */
    private final FileSystem javaFileSystem;

    public DelegatingPackageFileSystem(PackagePathFactory defaultPackagePathFactory) {
        this(defaultPackagePathFactory, FileSystems.getDefault());
    }

    public DelegatingPackageFileSystem(PackagePathFactory defaultPackagePathFactory, FileSystem javaFileSystem) {
        this(null, defaultPackagePathFactory, javaFileSystem);
    }

    /**
     * A null map starts with no keys. A given map is copied, so later changes to it are not seen
     * here, and ConcurrentHashMap rejects null keys or values in it with a NullPointerException.
     */
    public DelegatingPackageFileSystem(Map<String, PackagePathFactory> fileSystems, PackagePathFactory defaultPackagePathFactory, FileSystem javaFileSystem) {
        if (fileSystems == null) {
            this.fileSystems =  new ConcurrentHashMap<>();
        } else {
            this.fileSystems = new ConcurrentHashMap<>(fileSystems);
        }
        this.javaFileSystem = Objects.requireNonNull(javaFileSystem, "fileSystem is null");
        this.defaultPackagePathFactory = Objects.requireNonNull(
                defaultPackagePathFactory, "Default package file system is null");
    }

    public DelegatingPackageFileSystem(Map<String, PackagePathFactory> fileSystems, PackagePathFactory defaultPackagePathFactory) {
        this(fileSystems, defaultPackagePathFactory, FileSystems.getDefault());
    }

    /**
     * Replaces any factory already under the same key; ConcurrentHashMap throws
     * NullPointerException for a null key or factory.
     */
    void addPathFactory(String key, PackagePathFactory factory) {
        this.fileSystems.put(key, factory);
    }

    /**
     * Removing an absent key does nothing.
     */
    void removePathFactory(String key) {
        this.fileSystems.remove(key);
    }

    /**
     * Picks the key with the most name elements among those the normalized path starts with, e.g.
     * keys a and a/b with path a/b/c select a/b. startsWith compares whole names, so key a does
     * not match ab/c. The chosen factory gets the full path, key included, split into a first name
     * and the rest.
     */
    @Override
    public PackagePath resolvePath(String packageName, String relativePath, String... more) {
        Map.Entry<String, PackagePathFactory> selected = null;
        Path relative = PathUtils.normalizeAsRelativePath(
                javaFileSystem.getPath(relativePath, more));
        for (Map.Entry<String, PackagePathFactory> entry : fileSystems.entrySet()) {
            Path entryKey =  PathUtils.normalizeAsRelativePath(
                    this.javaFileSystem.getPath(entry.getKey()));
            // On equal name counts the entry seen first stays, and ConcurrentHashMap iteration
            // order is not fixed.
            if (relative.startsWith(entry.getKey())
                &&
                (selected == null
                 ||
                 PathUtils.normalizeAsRelativePath(
                         javaFileSystem.getPath(selected.getKey())).getNameCount() < entryKey.getNameCount())) {
                selected = entry;
            }
        }
        if (selected != null) {
            PackagePathFactory fs = selected.getValue();
            List<String> paths = PathUtils.mapAsStringPaths(relative);
            String[] morePath = null;
            // An empty name list resolves the factory's package root through the two-argument
            // default.
            if (!paths.isEmpty()) {
                String first = paths.get(0);
                if (paths.size() > 1) {
                    morePath = paths.subList(1, paths.size())
                            .toArray(new String[0]);
                }
                // Factories always receive a non-null array, empty when the path has a single
                // name.
                if (morePath == null) {
                    morePath = new String[] {};
                }
                return fs.resolvePath(packageName, this, first, morePath);
            } else {
                return fs.resolvePath(packageName, this);

            }
        } else {
            // The default factory gets the caller's arguments unnormalized.
            return defaultPackagePathFactory.resolvePath(packageName, this, relativePath, more);
        }
    }

    /**
     * Results are gathered into a list before returning because each Files.walk stream is closed
     * by its try block. A maxDepth of 0 skips the keys and yields only the start path itself.
     */
    @Override
    public Stream<PackagePath> walk(
            PackagePath packagePath,
            int maxDepth,
            FileVisitOption... options) throws IOException {
        Path actualPath = packagePath.toPath();
        boolean actualPathExists = Files.exists(actualPath);
        // When absent, walked entries are taken relative to actualPath alone.
        Optional<String> relativePath = packagePath.getRelativePath();
        // All keys in normalized form, used to tell which walked entries belong to another key.
        Set<Path> mappedPaths = fileSystems.keySet().stream().map(
                s -> PathUtils.normalizeAsRelativePath(
                        javaFileSystem.getPath(s))).collect(Collectors.toSet());
        // Only keys whose folders were actually walked land here, so the final walk skips just
        // those.
        Set<Path> matchedMappedPaths = new HashSet<>();
        List<PackagePath> packagePaths = new LinkedList<>();
        FileSystem actualFs = actualPath.getFileSystem();

        if (maxDepth > 0) {
            for (Map.Entry<String, PackagePathFactory> entry : fileSystems.entrySet()) {
                Path mapped = PathUtils.normalizeAsRelativePath(
                        this.javaFileSystem.getPath(entry.getKey()));
                String mappedPath = mapped.toString();
                PackagePathFactory fs = entry.getValue();
                // A key n names deep from the package root leaves n fewer levels, e.g. key a/b
                // with maxDepth 3 leaves 1.
                int relativeMaxDepth = maxDepth - mapped.getNameCount();
                if (relativePath.isPresent()) {
                    Path relative = actualFs.getPath(relativePath.get());
                    // Only keys at or below the requested path are walked, with depth counted from
                    // the requested path, e.g. relative a, key a/b/c and maxDepth 5 give 5 - 2 =
                    // 3.
                    if (mapped.startsWith(relative.toString())) {
                        // When the requested path is the key's own existing folder, the final walk
                        // covers it and resolvePath still routes it to this key's factory.
                        if ( actualPathExists && relative.endsWith(mappedPath)) {
                            continue;
                        }
                        int minDepth = mapped.getNameCount() - relative.getNameCount();
                        relativeMaxDepth = maxDepth - minDepth;
                    } else {
                        continue;
                    }
                }
                if (relativeMaxDepth < 0) {
                    continue;
                }
                PackagePath mappedPackagePath = fs.resolvePath(packagePath.getPackageName(), this);
                Path mappedActualPath = mappedPackagePath.toPath();
                FileSystem mappedActualFs = mappedActualPath.getFileSystem();
                // The key's folder under the mapped root is walked, and paths are taken relative to it.
                Path mappedKeyPath = mappedActualPath.resolve(mappedPath);
                // A missing key folder on the same file system is skipped; on another file system
                // the walk is attempted anyway.
                if (actualFs.equals(mappedActualFs) && !Files.exists(mappedKeyPath)) {
                    continue;
                }

                try (Stream<Path> stream = Files.walk(mappedKeyPath, relativeMaxDepth, options)) {
                    // Paths that belong to another key are dropped here, compared package-relative.
                    stream.filter(p -> isAlreadyMapped(mapped.resolve(mappedKeyPath.relativize(p).toString()), mapped, mappedPaths) == false).forEach(
                            p -> {
                                // The relative part is re-parsed in the key's file system and
                                // resolved as key/relative through the key's factory. The key
                                // folder itself comes through with an empty relative part.
                                Path relativized = mappedKeyPath.relativize(p);
                                String relative = mappedActualFs.getPath(relativized.toString()).toString();
                                String packageName = mappedPackagePath.getPackageName();
                                PackagePath resolved = fs.resolvePath(
                                        packageName,
                                        this,
                                        mappedPath,
                                        relative);
                                packagePaths.add(resolved);
                            });
                }
                matchedMappedPaths.add(mapped);
            }
        }
        // The requested path is walked last with the full depth; entries under a walked key are
        // dropped, since that key's walk already produced them.
        try (Stream<Path> stream = Files.walk(actualPath, maxDepth, options)) {
            stream.forEach(p -> {
                // Rebuilds the package-relative path by prefixing the requested relative path,
                // e.g. relative a with entry x/y gives a/x/y.
                Path relative = relativePath.map(r -> actualFs.getPath(r).resolve(actualPath.relativize(p)))
                        .orElse(actualPath.relativize(p));
                if (isAlreadyMapped(relative, matchedMappedPaths)) {
                    return;
                }
                // Resolving through this class lets a key whose folder was not walked still claim
                // the entry.
                packagePaths.add(resolvePath(packagePath.getPackageName(), relative));
            });
        }
        return packagePaths.stream();
    }

    /**
     * True when the path begins, by whole names, with any of the given keys.
     */
    private boolean isAlreadyMapped(Path relative, Set<Path> mappedPaths) {
        for (Path mapped : mappedPaths) {
            if (relative.startsWith(mapped.toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Used while walking currentMapped's folder: drops an entry that is the tail of another key,
     * or that lies under another key with more names. With keys a and a/b, walking a drops a/b
     * because key a/b ends with it. It also drops a/b/c because that starts with the deeper key
     * a/b, leaving both to a/b's own walk.
     */
    private boolean isAlreadyMapped(Path relative, Path currentMapped, Set<Path> mappedPaths) {
        for (Path mapped : mappedPaths) {
            boolean currentMappedPath = mapped.equals(currentMapped);
            if (!currentMappedPath && safeEndsWith(mapped, relative)) {
                return true;
            }
            boolean isMappedParent = mapped.getNameCount() > currentMapped.getNameCount();
            if (!currentMappedPath && isMappedParent && relative.startsWith(mapped.toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * endsWith(String) parses the string in pathA's file system and can throw
     * InvalidPathException. For messages naming Jimfs the names are compared one by one instead,
     * and any other failure is rethrown.
     */
    private boolean safeEndsWith(Path pathA, Path pathB) {
        try {
            return pathA.endsWith(pathB.toString());
        } catch (InvalidPathException ex) {
            if (ex.getMessage().contains("Jimfs")) {
                // A longer suffix can never match, and an empty suffix matches only an empty path.
                if (pathB.getNameCount() > pathA.getNameCount()) {
                    return false;
                }
                if (pathB.getNameCount() == 0) {
                    if (pathA.getNameCount() == 0) {
                        return true;
                    } else {
                        return false;
                    }
                }
                // align the trailing names of both paths
                int offset = pathA.getNameCount() - pathB.getNameCount();
                for (int x = pathB.getNameCount()-1; x >= 0; x--) {
                    Path pathBFileName = PathUtils.removeTrailingSlash(pathB.getName(x));
                    Path pathAFileName = PathUtils.removeTrailingSlash(pathA.getName(x + offset));
                    if (!pathAFileName.toString().equals(pathBFileName.toString())) {
                        return false;
                    }
                }
                return true;
            } else {
                throw ex;
            }
        }
    }
}
