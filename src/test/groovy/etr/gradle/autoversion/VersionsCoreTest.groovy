/*
 * The rules the plugin rests on: tag cleaning, suffixes, build numbers, bumping and the history file.
 */
package etr.gradle.autoversion

import etr.gradle.autoversion.internal.Gitter

import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

import static org.junit.Assert.*

class VersionsCoreTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder()

    private static VersionsCore core(String tags) {
        // Coerces a closure to Gitter, so any call on it returns the given tag text and
        // VersionsCore runs without git.
        new VersionsCore({ tags } as Gitter)
    }

    @Test
    void cleansTagText() {
        // Quotes are stripped and one leading v is removed per line, so vv2.0 keeps a single v;
        // null and empty text both give an empty list.
        assertEquals(['1.0.0', 'v2.0-critical'], core("'v1.0.0'\n'vv2.0-critical'\n").tagList)
        assertEquals([], core(null).tagList)
        assertEquals([], core('').tagList)
    }

    @Test
    void dropsSuffix() {
        // Everything from the hyphen on is dropped, so 1.0.1-critical becomes 1.0.1.
        assertEquals(['1.0.1', '1.0.2'], core('').extractVersionList(['1.0.1-critical', '1.0.2']))
    }

    @Test
    void injectsBuildNumberWhenGiven() {
        assertEquals('1.0.2.7', core('').injectBuildNumber('1.0.2', '7'))
        // A null build number leaves the name unchanged instead of adding a part.
        assertEquals('1.0.2', core('').injectBuildNumber('1.0.2', null))
    }

    @Test
    void bumpsThirdPart() {
        // The third part is raised as a number, 9 to 10, and the fourth part is kept; fewer than
        // three parts or a non-numeric third part throws.
        assertEquals('1.2.10.7', core('').getBumpedMinorVersion('1.2.9.7'))
        shouldFail(IllegalArgumentException) { core('').getBumpedMinorVersion('1.2') }
        shouldFail(NumberFormatException) { core('').getBumpedMinorVersion('1.2.x') }
    }

    @Test
    void writesHistoryOnlyWithNameAndTags() {
        def file = new File(temp.root, 'versions.json')
        // A null file name and an empty tag list must both result in no file being written.
        core('').makeVersionHistoryFile(null, ['1.0.0'])
        core('').makeVersionHistoryFile(file.path, [])
        assertFalse(file.exists())
    }

    // Passes only if code throws an instance of type; the AssertionError from fail() is also
    // caught, but it fails the isInstance check for the types used here.
    private static void shouldFail(Class<? extends Throwable> type, Closure code) {
        try {
            code()
            fail("expected ${type.simpleName}")
        } catch (Throwable e) {
            assertTrue(e.toString(), type.isInstance(e))
        }
    }
}
