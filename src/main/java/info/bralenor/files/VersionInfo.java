package info.bralenor.files;

/**
 * Retrieves build version information from the package.
 */
public class VersionInfo {

    public static String getSpecificationVersion() {
        // This reads the package through WebDAVNav, while the method below uses VersionInfo. Both
        // classes sit in info.bralenor.files. The result is null when no Package is available or
        // when it carries no specification version.
        final Package p = WebDAVNav.class.getPackage();
        return (null == p) ? null : p.getSpecificationVersion();
    }

    public static String getImplementationVersion() {
        final Package p = VersionInfo.class.getPackage();
        return (null == p) ? null : p.getImplementationVersion();
    }

    /**
     * args is not read. A missing version prints as "null".
     */
    public static void printVersion(final String[] args) {
        System.out.println("Version: " + getSpecificationVersion());
        System.out.println("Implementation: " + getImplementationVersion());
    }
}
