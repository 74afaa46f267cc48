/*
 * Finds the remote URL of the Gradle project's git repository by running git in the project
 * directory. Remote names are read from "git remote" output, exactly one is required, and its URL
 * comes from "git remote get-url".
 */
package org.sytemex.workspaceGradlePlugin.util

import org.gradle.api.Project
import org.sytemex.processUtils.ProcessRunner

internal class WorkspaceRemoteUtils(private val project: Project) {

    /**
     * Nothing is cached, so each read runs git twice.
     */
    val workspaceRemoteUrl: String
        get() = ProcessRunner.runProcess(
            project.projectDir,
            "git",
            "remote",
            "get-url",
            workspaceRemote
        )

    private val workspaceRemote: String
        get() {
            val workspaceRemotes = workspaceRemotes
            // Zero remotes or several remotes both throw, so the URL lookup never picks one.
            if (workspaceRemotes.size != 1) {
                throw IllegalStateException(
                    "There expected to be just one remote, but found ${workspaceRemotes.size}: ${
                        workspaceRemotes.joinToString(
                            ", "
                        )
                    }"
                )
            }
            return workspaceRemotes.single()
        }

    private val workspaceRemotes: List<String>
        get() = ProcessRunner
            .runProcess(project.projectDir, "git", "remote")
            .lines()
}
