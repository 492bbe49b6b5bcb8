/*
 * Holds the autoVersion settings: history file path, variant name lists and code append mode.
 */
package etr.gradle.autoversion

/**
 * Extension of etr.gradle.autoversion plugin. Contains all the parameters
 * in form ready to use in build.gradle
 *
 */
class AutoVersionPluginExtension {
    String versionListFile
    String[] bumpMinorVersionFor
    String[] autoVersionFor
    boolean codeAppendMode
}
