package etr.gradle.autoversion

/**
 * Version code, name, and criticality. Used to keep
 * information about application version
 */
public class AppVersion {
    /**
     * version name of application, like "1.0.0"
     */
    String versionName
    /**
     * version code of application, like "12"
     */
    int versionCode
    /**
     * critical version of application, or not
     */
    boolean critical
}
