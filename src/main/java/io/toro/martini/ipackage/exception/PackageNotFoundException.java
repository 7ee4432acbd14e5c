package io.toro.martini.ipackage.exception;

/**
 * Thrown when a Martini Package does not exist
 *
 */
public class PackageNotFoundException extends RuntimeException {

    private final String packageName;

    /**
     * Constructor
     *
     * @param packageName
     *            the package name
     */
    public PackageNotFoundException(String packageName) {
        // This default text follows the name in getMessage(), e.g. "Martini Package [p] -> Martini
        // Package does not exist".
        super("Martini Package does not exist");
        this.packageName = packageName;
    }

    /**
     * Constructor
     *
     * @param packageName
     *            the package name
     * @param reason
     *            The reason the package is not found
     */
    public PackageNotFoundException(String packageName, String reason) {
        // A null reason shows as "null" after the arrow in getMessage().
        super(reason);
        this.packageName = packageName;
    }

    /**
     * Getter of the package name
     *
     * @return The package name that is not found
     */
    public final String getPackageName() {
        return packageName;
    }

    @Override
    public String getMessage() {
        StringBuilder sb = new StringBuilder();
        sb.append("Martini Package [");
        sb.append(packageName);
        sb.append("] -> ");
        sb.append(super.getMessage());
        return sb.toString();
    }

}
