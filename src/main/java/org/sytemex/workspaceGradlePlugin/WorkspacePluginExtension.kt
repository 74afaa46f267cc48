/*
 * Holds the build script's workspace settings and turns each client declaration into a clone task
 * through a single TaskFactory that is built lazily. The factory receives the workspace remote URL
 * cut back to its last slash, once whole and once as a path, so clients resolve beside the
 * workspace repository.
 */
package org.sytemex.workspaceGradlePlugin

import org.gradle.api.Project
import org.gradle.api.provider.ListProperty
import org.gradle.api.provider.Property
import org.sytemex.gitUtils.GitRemoteUrlParser
import org.sytemex.workspaceGradlePlugin.directory.DirectoryFactory
import org.sytemex.workspaceGradlePlugin.taskFactory.ClonedRemoteUtils
import org.sytemex.workspaceGradlePlugin.taskFactory.TaskFactory
import org.sytemex.workspaceGradlePlugin.util.WorkspaceRemoteUtils

abstract class WorkspacePluginExtension(private val project: Project) {

    abstract val directoryFactory: Property<DirectoryFactory>

    /**
     * Options given to git before its `clone` subcommand, e.g. `-c`, `credential.helper=store`
     */
    abstract val gitUtilityCredentials: ListProperty<String>

    /**
     * Created when the first client is declared, so the build script has set the properties by then
     * and the workspace remote is read only when needed.
     */
    private val taskFactory: TaskFactory by lazy {
        // The remote is read here, on the first declaration. As the tests show, a workspace with
        // two remotes fails at that point.
        val workspaceRemoteUrl = WorkspaceRemoteUtils(project).workspaceRemoteUrl
        TaskFactory(
            project,
            this,
            gitUtilityCredentials.get().toTypedArray(),
            ClonedRemoteUtils(upToLastSlash(workspaceRemoteUrl)),
            upToLastSlash(GitRemoteUrlParser.extractPath(workspaceRemoteUrl)),
        )
    }

    /**
     * Keeps the trailing slash, so `/a/ws.git` gives `/a/`. A string with no slash gives an empty
     * string, since `lastIndexOf` returns -1.
     */
    private fun upToLastSlash(str: String): String = str.substring(0, str.lastIndexOf('/') + 1)

    fun clientWithPathPostfix(repositoryPostfix: String) =
        taskFactory.createWithPathPostfix(repositoryPostfix)

    fun clientWithPathPostfix(repositoryPostfix: String, directoryRelativePath: String) =
        taskFactory.createWithPathPostfix(repositoryPostfix, directoryRelativePath)

    fun clientWithPathPostfix(taskNamePostfix: String, repositoryPostfix: String, directoryRelativePath: String) =
        taskFactory.createWithPathPostfix(taskNamePostfix, repositoryPostfix, directoryRelativePath)

    fun client(clonedRemoteUrl: String) = taskFactory.create(clonedRemoteUrl)
}
