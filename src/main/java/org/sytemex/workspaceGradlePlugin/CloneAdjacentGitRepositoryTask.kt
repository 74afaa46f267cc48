/*
 * Runs `git clone` of one remote into a workspace directory, putting the configured git options
 * before the `clone` subcommand. Every lateinit property must be set before the action runs, or
 * reading it throws.
 */
package org.sytemex.workspaceGradlePlugin

import org.gradle.api.DefaultTask
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.Internal
import org.gradle.api.tasks.TaskAction
import org.sytemex.processUtils.ProcessRunner

/**
 * Clones one client repository into a directory of the workspace
 */
abstract class CloneAdjacentGitRepositoryTask : DefaultTask() {

    @get:Internal
    lateinit var extension: WorkspacePluginExtension

    @get:Input
    lateinit var clonedRemoteUrl: String

    /**
     * Relative to the workspace root
     */
    @get:Input
    lateinit var directoryRelativePath: String

    @get:Input
    lateinit var gitUtilityCredentials: Array<String>

    init {
        group = "workspace"
    }

    @TaskAction
    fun cloneRepository() {
        // Runs in the root directory, so the relative target path resolves there. A nonzero git
        // exit surfaces as an IllegalStateException.
        ProcessRunner.runProcess(
            project.rootDir,
            "git",
            *gitUtilityCredentials,
            "clone",
            clonedRemoteUrl,
            directoryRelativePath
        )
    }
}
