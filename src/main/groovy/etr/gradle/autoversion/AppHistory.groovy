/*
 * Holds the application's version history as an array of AppVersion records.
 */
package etr.gradle.autoversion

/**
 * Used to represent application history: the
 * list of application versions (appVersions)
 */
public class AppHistory {
    AppVersion[] appVersions
}
