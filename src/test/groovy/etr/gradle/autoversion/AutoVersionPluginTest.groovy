/*
 * Runs Debian's gradle on a copy of example/ in a tagged git repository, with the compiled plugin
 * on its buildscript classpath.
 */
package etr.gradle.autoversion

import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

import static org.junit.Assert.*

class AutoVersionPluginTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder()

    // Builds a throwaway project: copies example/ without build output, Gradle state, local
    // settings or an old history file, then commits everything once, so every given tag lands on
    // that one commit.
    private File project(String... tags) {
        def dir = temp.newFolder()
        new AntBuilder().copy(todir: dir) { fileset(dir: 'example', excludes: 'build/**,.gradle/**,local.properties,versions.json') }
        // Points sdk.dir at the stub SDK in the working tree, so the Android build resolves an SDK
        // without a real install.
        new File(dir, 'local.properties').text = "sdk.dir=${new File('stubs/android-sdk').absolutePath}\n"
        run(dir, [:], 'git', 'init', '-q')
        run(dir, [:], 'git', 'add', '.')
        // Sets the author identity for this command only, so the commit succeeds even where git
        // has no global user configured.
        run(dir, [:], 'git', '-c', 'user.name=t', '-c', 'user.email=t@t', 'commit', '-qm', 'app')
        tags.each { run(dir, [:], 'git', 'tag', it) }
        dir
    }

    // Merges stderr into stdout and returns the combined text; any nonzero exit fails the test,
    // with that text as the message.
    private static String run(File dir, Map env, String... command) {
        def builder = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
        // Removes any inherited BUILD_NUMBER first, so only the env map passed in can set it.
        builder.environment().remove('BUILD_NUMBER')
        builder.environment().putAll(env)
        def proc = builder.start()
        // Drains the whole output before waitFor, so a child that writes a lot cannot stall on a
        // full pipe.
        def output = proc.inputStream.text
        assertEquals(output, 0, proc.waitFor())
        output
    }

    private static String gradle(File dir, Map env, String... tasks) {
        // Hands the compiled plugin directory to the build as the autoversionPlugin property, and
        // runs without a daemon so each call is a fresh Gradle process.
        run(dir, env, *(['gradle', '--no-daemon', "-PautoversionPlugin=${new File('target/classes').absolutePath}"] + tasks.toList()))
    }

    private static List<String> manifest(File dir, String variant) {
        def text = new File(dir, "build/intermediates/manifests/full/${variant}/AndroidManifest.xml").text
        // Returns [versionCode, versionName], each taken from the first match of its attribute in
        // the merged manifest.
        [(text =~ /versionCode="([^"]*)"/)[0][1], (text =~ /versionName="([^"]*)"/)[0][1]]
    }

    @Test
    void versionsVariantsFromTags() {
        def dir = project('v1.0.0', 'v1.0.1-critical', 'v1.0.2')
        new File(dir, 'build.gradle') << "android.buildTypes { staging {} }\nautoVersion { codeAppendMode true }\n"
        // BUILD_NUMBER 7 should appear as a fourth name part on debug and release; release is also
        // bumped from 1.0.2 to 1.0.3, while staging keeps the manifest defaults.
        gradle(dir, [BUILD_NUMBER: '7'], 'processDebugManifest', 'processReleaseManifest', 'processStagingManifest')
        assertEquals(['1002', '1.0.2.7'], manifest(dir, 'debug'))
        assertEquals(['1003', '1.0.3.7'], manifest(dir, 'release'))
        assertEquals(['1000', '0.0.0'], manifest(dir, 'staging'))
    }

    @Test
    void versionsTwoPartTagWhenNoVariantIsBumped() {
        def dir = project('v1.0.0', 'v1.2')
        // An empty bump list means no variant is bumped, so the two-part tag 1.2 is used as it is,
        // although bumping would reject it.
        new File(dir, 'build.gradle') << "autoVersion.bumpMinorVersionFor = []\n"
        gradle(dir, [:], 'processDebugManifest')
        assertEquals(['2', '1.2'], manifest(dir, 'debug'))
    }

    @Test
    void writesVersionHistory() {
        def dir = project('v1.0.0', 'v1.0.1-critical', 'v1.0.2')
        gradle(dir, [:], 'processDebugManifest')
        assertEquals(['3', '1.0.2'], manifest(dir, 'debug'))
        // The history should hold one entry per tag, in order, with codes 1, 2, 3; the -critical
        // suffix is dropped from the name and kept as the critical flag.
        def history = new groovy.json.JsonSlurper().parse(new File(dir, 'versions.json'))
        assertEquals([[versionName: '1.0.0', versionCode: 1, critical: false],
                      [versionName: '1.0.1', versionCode: 2, critical: true],
                      [versionName: '1.0.2', versionCode: 3, critical: false]], history.appVersions)
    }

    @Test
    void warnsAndKeepsVersionsWithoutTags() {
        def dir = project()
        // With no tags, the plugin should warn, leave the manifest defaults and write no history
        // file.
        def output = gradle(dir, [:], 'processDebugManifest')
        assertTrue(output, output.contains('AutoVersionPlugin: tags not found'))
        assertEquals(['1000', '0.0.0'], manifest(dir, 'debug'))
        assertFalse(new File(dir, 'versions.json').exists())
    }
}
