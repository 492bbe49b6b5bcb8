/*
 * Declares one operation that returns the repository's tags as a single string.
 */
package etr.gradle.autoversion.internal

interface Gitter {

    String tags()

}
