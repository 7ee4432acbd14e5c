/*
 * Base for package paths backed by a real java.nio Path, built through the nested Builder, which
 * collects the package name, file system, real path, optional relative path, event publisher and
 * attributes. Reads go straight to the real path, while write, delete and createAsDirectory run
 * the superclass operation first and then, when a publisher is set, publish a PackageFileEvent of
 * CREATE, MODIFY or DELETE for this path. Attributes are fixed at build time, except
 * BasicFileAttributes, which are read from disk on each request. Equality and hashing rest on the
 * package and the real path only.
 */
package io.toro.martini.ipackage.fs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileAttribute;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * T is the concrete subclass itself, returned through unchecked casts by write, delete and
 * createAsDirectory, so a subclass must name itself, as DefaultPackagePath extends
 * AbstractPackagePath<DefaultPackagePath> does.
 */
abstract class AbstractPackagePath<T extends PackagePath> extends PackagePath {

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    private final String relativePath;
    private final String packageName;
    private final Path realPath;
    private final PackageFileSystem packageFileSystem;

    /**
     * May be null; publish then sends nothing.
     */
    final PackageFileSystemPublisher eventPublisher;

    /**
     * Never null: an empty set when the builder had none, otherwise an unmodifiable view over the
     * builder's own set.
     */
    private final Set<PackagePathAttribute> attributes;

    protected AbstractPackagePath(AbstractPackagePath.Builder<?, ?> builder) {
        this.realPath = Objects.requireNonNull(builder.realPath, "realPath is null");
        if (builder.packageName == null || builder.packageName.length() == 0) {
            throw new IllegalArgumentException("Package name must not be null or empty");
        }
        this.packageFileSystem = builder.packageFileSystem;
        // an empty relative path is stored as null
        if (builder.relativePath == null || !builder.relativePath.equals("")) {
            this.relativePath = builder.relativePath;
        } else {
            this.relativePath = null;
        }
        this.packageName = builder.packageName;
        this.eventPublisher = builder.eventPublisher;
        this.attributes = builder.attributes == null ? Collections.emptySet()
                : Collections.unmodifiableSet(builder.attributes);
    }

    /**
     * Every event carries this path and the action.
     */
    private void publish(PackageFileEvent.Action event) {
        if (eventPublisher != null) {
            eventPublisher.publish(new PackageFileEvent(this, event));
        }
    }

    @Override
    public final PackageFileSystem getFileSystem() {
        return packageFileSystem;
    }

    @Override
    public Optional<String> getRelativePath() {
        return Optional.ofNullable(relativePath);
    }

    @Override
    public final String getPackageName() {
        return packageName;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T write(InputStream inputStream, PathOption... options) throws IOException {
        // Existence is checked before writing because afterwards the file exists either way; a
        // file that was present gives MODIFY, a new one CREATE.
        boolean alreadyExisting = exist();
        super.write(inputStream, options);
        publish(alreadyExisting ? PackageFileEvent.Action.MODIFY : PackageFileEvent.Action.CREATE);
        return (T) this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T delete(PathOption... options) throws IOException {
        // The DELETE event is sent only after super.delete returns; if it throws IOException, no
        // event is published.
        super.delete(options);
        publish(PackageFileEvent.Action.DELETE);
        return (T) this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T createAsDirectory(FileAttribute<?>... attrs) throws IOException {
        // Existence is only checked when a publisher will receive the event; without one the flag
        // stays false and is never used.
        boolean alreadyExisting = eventPublisher != null && exist();
        super.createAsDirectory(attrs);
        publish(alreadyExisting ? PackageFileEvent.Action.MODIFY : PackageFileEvent.Action.CREATE);
        return (T) this;
    }

    @Override
    public final InputStream getInputStream(OpenOption... openOptions) throws IOException {
        try {
            return Files.newInputStream(toPath(), openOptions);
        } catch (NoSuchFileException e) {
            throw redirectNoSuchFileException(this, e);
        }
    }

    @Override
    public Path toPath() {
        return realPath;
    }

    /**
     * Implementation of the
     * <code>{@linkplain PackagePath#getAttribute(Class)}</code> method
     * that supports getting the <code>{@linkplain BasicFileAttributes}</code> as
     * well. The way this is done is that <code>BasicFileAttributes</code> are
     * read on the fly when the attribute is requested. In addition to
     * <code>BasicFileAttributes</code>, it returns the first attribute whose
     * class is exactly the requested {@link PackagePathAttribute} subclass
     */
    @Override
    @SuppressWarnings("unchecked")
    public <A> Optional<A> getAttribute(Class<A> attribute) {
        // Read fresh on every call, so it reflects the current file; any IOException, such as a
        // missing file, gives an empty result instead of an exception.
        if (attribute == BasicFileAttributes.class) {
            try {
                return Optional.ofNullable(attribute.cast(Files.readAttributes(toPath(), BasicFileAttributes.class)));
            } catch (IOException e) {
                return Optional.empty();
            }
        }

        if (!PackagePathAttribute.class.isAssignableFrom(attribute)) {
            return Optional.empty();
        }

        // Matches the exact class only, so an attribute whose class is a subclass of the requested
        // type is not returned; if several share the class, which one comes first depends on the
        // set's iteration order.
        return getAttributes().stream().filter(a -> a.getClass().equals(attribute)).map(a -> (A) a).findFirst();
    }

    Set<PackagePathAttribute> getAttributes() {
        return attributes;
    }

    // ******************** Object Methods ********************/

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj instanceof PackagePath) {
            PackagePath objPath = (PackagePath) obj;
            // Relative path, attributes and publisher play no part; two paths are equal when
            // isSamePackage holds and their real paths are equal.
            return this.isSamePackage(objPath) && toPath().equals(objPath.toPath());
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Uses the real path and package name, leaving out the relative path and attributes just
        // as equals does.
        return Objects.hash(toPath(), packageName);
    }

    // ******************* Abstract Builder **********************/

    protected static abstract class Builder<T extends Builder<T, R>, R extends AbstractPackagePath<R>> {

        private final String packageName;
        private final Path realPath;
        private final PackageFileSystem packageFileSystem;
        private String relativePath;
        private PackageFileSystemPublisher eventPublisher;
        private Set<PackagePathAttribute> attributes;

        /**
         * The three arguments are required and fixed; relative path, publisher and attributes are
         * optional and stay null unless set.
         */
        public Builder(String packageName, PackageFileSystem packageFileSystem, Path realPath) {
            if (packageName == null || packageName.isEmpty()) {
                throw new IllegalArgumentException("Package name must not be null or empty");
            }
            this.packageName = packageName;
            this.realPath = Objects.requireNonNull(realPath, "null realPath");
            this.packageFileSystem = Objects.requireNonNull(packageFileSystem, "null packageFileSystem");
        }

        public final Builder<?, R> relativePath(String relativePath, String... morePath) {
            // Joins the parts with the real path's own file system, so the separator matches it,
            // e.g. ("a", "b") becomes "a/b" on a Unix file system; an empty result is later stored
            // as null.
            this.relativePath = realPath.getFileSystem().getPath(relativePath, morePath).toString();
            return this;
        }

        public Builder<?, R> eventPublisher(PackageFileSystemPublisher eventPublisher) {
            this.eventPublisher = eventPublisher;
            return this;
        }

        public final Builder<?, R> attributes(Set<PackagePathAttribute> attributes) {
            // The set is kept, not copied, so later changes to it show through the built path's
            // attributes.
            this.attributes = attributes;
            return this;
        }

        public final String packageName() {
            return packageName;
        }

        public abstract R build();
    }
}
