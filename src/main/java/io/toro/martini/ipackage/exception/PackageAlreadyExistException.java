package io.toro.martini.ipackage.exception;

/**
 * Thrown when a Martini Package already exists
 *
 */
public class PackageAlreadyExistException extends PackagePersistenceException {

    private final String packageName;

    /**
     * Constructor
     *
     * @param packageName The package that already exist
     */
    public PackageAlreadyExistException(String packageName) {
        // A null reason selects the default text "package already exists".
        this(packageName, null);
    }

    /**
     * Constructor
     *
     * @param packageName The package that already exist
     */
    public PackageAlreadyExistException(String packageName, String reason) {
        super(buildMessage(reason, packageName));
        this.packageName = packageName;
    }

    /**
     * Getter of the package that already exist
     *
     * @return The package that already exist
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * Example: "p" with no reason gives "Martini Package 'p' -> package already exists". Since the
     * text starts with a fixed prefix, trim() only strips trailing whitespace from the reason.
     */
    private static String buildMessage(String reason, String packageName) {
        StringBuilder sb = new StringBuilder();
        sb.append("Martini Package '");
        sb.append(packageName);
        sb.append("'");
        sb.append(" -> ");
        if (reason == null) {
            sb.append("package already exists");
        } else {
            sb.append(reason);
        }
        return sb.toString().trim();
    }

}
