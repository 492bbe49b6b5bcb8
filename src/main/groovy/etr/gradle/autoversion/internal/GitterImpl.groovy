/*
 * Runs git commands in the JVM's working directory, first fetching every remote, then returning
 * version tags as text.
 */
package etr.gradle.autoversion.internal

class GitterImpl implements Gitter {

    // Fetches all remotes first, then lists the version tags
    @Override
    String tags() {
        fetch()
        return getTags()
    }

    private String getTags() {
        // The version:refname sort puts v1.10 after v1.9, not after v1.1.
        def command = "git for-each-ref --sort=version:refname --format '%(refname:short)' refs/tags/v[0-9]*"
        def proc = command.execute()
        def outputStream = new StringBuffer()
        // Blocks until git exits, collecting standard output while sending errors to the console.
        proc.waitForProcessOutput(outputStream, System.err)
        return outputStream.toString()
    }

    private def fetch() {
        def command = 'git fetch --all'
        def proc = command.execute()
        def outputStream = new StringBuffer()
        // Standard output is read only so the call returns once the fetch has finished.
        proc.waitForProcessOutput(outputStream, System.err)
    }

}
