/*
 * Turns repository tag text from the injected Gitter into cleaned version strings and derives new
 * version names from them. Tags are trimmed, split into lines and stripped of quotes and a leading
 * 'v'; suffixes after the first '-' can then be dropped. A version can be extended with a build
 * number or have its third dot-separated part incremented. A tag list can also be written as a
 * pretty-printed JSON history file.
 */
package etr.gradle.autoversion

import com.google.gson.GsonBuilder

import etr.gradle.autoversion.internal.Gitter

class VersionsCore {
    private final Gitter gitter

    VersionsCore(Gitter gitter) {
        this.gitter = gitter
    }

    List<String> getTagList() {
        def tags = this.gitter.tags()
        // Null or empty tag text yields an empty list rather than one blank entry.
        if (!tags || tags.isEmpty()) {
            return Collections.emptyList()
        } else {
            tags = tags.trim()
            String[] split = tags.split('\n')
            return cleanTagList(split)
        }
    }

    List<String> extractVersionList(List<String> tags) {
        return tags.collect({
            // Keeps only the text before the first '-', e.g. "1.2.3-critical" becomes "1.2.3".
            it.split('-')[0]
        })
    }

    String injectBuildNumber(String version, String buildNo) {
        if (!buildNo || buildNo.isEmpty()) {
            return version
        }

        return "${version}.${buildNo}"
    }

    String getBumpedMinorVersion(String version) {
        def versionParts = version.split('\\.')
        if (versionParts.length < 3) {
            throw new IllegalArgumentException("There is no minor section: " + version)
        }

        // The third part is bumped, so "1.2.3" becomes "1.2.4"; a non-numeric part makes toInteger
        // throw.
        def minorPart = versionParts[2]
        def minorNumber = minorPart.toInteger()
        minorNumber++

        versionParts[2] = minorNumber.toString()

        return versionParts.join('.')
    }

    void makeVersionHistoryFile(String fileName, List<String> tagList) {
        // Missing name or tags skip writing silently.
        if (!fileName || fileName.empty) {
            return
        }

        if (!tagList || tagList.isEmpty()) {
            return
        }

        def history = getAppHistory(tagList)

        String json = new GsonBuilder().setPrettyPrinting().create().toJson(history)
        new File(fileName).withWriter { it << json }
    }

    private static AppHistory getAppHistory(List<String> tagList) {
        AppVersion[] versions = new AppVersion[tagList.size()]
        tagList.eachWithIndex { tag, i ->
            def parts = tag.split('-')

            AppVersion appVersion = new AppVersion()
            appVersion.versionName = parts[0]
            appVersion.critical = tag.contains('-critical')
            // Codes follow list order starting at 1, so callers must pass tags oldest first.
            appVersion.versionCode = i + 1

            versions[i] = appVersion
        }

        AppHistory appHistory = new AppHistory()
        appHistory.appVersions = versions
        appHistory
    }

    private static List<String> cleanTagList(String... tagList) {
        return tagList.collect {
            // E.g. "'v1.0'" becomes "1.0"; only one leading 'v' is removed.
            it = it.replaceAll("\'", "")
            if (it.startsWith("v")) {
                it = it.substring(1) //remove leading 'v' char
            }
            return it
        }
    }
}
