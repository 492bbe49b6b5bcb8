/*
 * Sets Android version names and codes for application variants from the project's tags, which
 * VersionsCore reads through GitterImpl. The name is the last extracted version with BUILD_NUMBER
 * injected, and the code is the number of versions. The autoVersion extension picks which variants
 * are versioned or minor-bumped and whether codes add to the flavor's code.
 */
package etr.gradle.autoversion

import com.android.build.gradle.AppExtension

import etr.gradle.autoversion.internal.GitterImpl

import org.gradle.api.Plugin
import org.gradle.api.Project

class AutoVersionPlugin implements Plugin<Project> {

    def ETR_PLUGIN_EXTENSION = 'autoVersion'
    @Override
    void apply(Project target) {

        def core = new VersionsCore(new GitterImpl())

        AutoVersionPluginExtension extension = target.extensions.create(ETR_PLUGIN_EXTENSION, AutoVersionPluginExtension)
        def tagList = core.getTagList()

        // With no tags, the plugin only logs a warning and changes neither the variants nor the
        // history file.
        if (tagList.isEmpty()) {
            target.logger.warn("AutoVersionPlugin: tags not found")
            return
        }

        def versionList = core.extractVersionList(tagList)

        def version = versionList.last()
        // The code is the count of extracted versions, so five versions give code 5.
        def versionCode = versionList.size()

        def buildNo = System.getenv("BUILD_NUMBER")
        version = core.injectBuildNumber(version, buildNo)

        def android = target.extensions.findByType(AppExtension.class)
        android.applicationVariants.all { variant ->
            def variantName = variant.name
            def flavor = variant.mergedFlavor
            variant.outputs.each { output ->
                // no autoVersionFor list means every variant is versioned
                if (extension.autoVersionFor == null || extension.autoVersionFor.contains(variantName)) {
                    def actualVersionCode = versionCode
                        if (extension.codeAppendMode) {
                            // Append mode offsets the flavor's own code, so flavor code 1000 with
                            // 5 versions gives 1004.
                            actualVersionCode = flavor.versionCode + versionCode - 1
                        }

                        if (extension.bumpMinorVersionFor != null &&
                            extension.bumpMinorVersionFor.contains(variantName)) {

                            output.setVersionNameOverride(core.getBumpedMinorVersion(version))
                            // A bumped variant gets the next code, so it ranks above the unbumped
                            // build of the same tags.
                            output.setVersionCodeOverride(actualVersionCode + 1)
                        } else {
                            output.setVersionNameOverride(version)
                            output.setVersionCodeOverride(actualVersionCode)
                        }
                }
            }
	}
        // Deferred until evaluation ends, so a versionListFile set in build.gradle has been read.
        target.afterEvaluate {
            if (extension.versionListFile != null) {
                core.makeVersionHistoryFile(extension.versionListFile, tagList)
            }
        }
    }
}
