package org.sytemex.workspaceGradlePlugin.taskFactory

import org.gradle.api.Project
import org.gradle.api.tasks.TaskProvider
import org.sytemex.gitUtils.GitRemoteUrlParser
import org.sytemex.workspaceGradlePlugin.CloneAdjacentGitRepositoryTask
import org.sytemex.workspaceGradlePlugin.WorkspacePluginExtension
import org.sytemex.workspaceGradlePlugin.directory.DirectoryFactory
import org.sytemex.workspaceGradlePlugin.util.RemoteUtils

/**
 * Entry points accept either a repository path postfix or a full client URL; all of them end in
 * one private method that registers the task.
 */
class TaskFactory(
    private val project: Project,
    private val extension: WorkspacePluginExtension,
    private val gitUtilityCredentials: Array<String>,
    private val clonedRemoteUtils: ClonedRemoteUtils,
    private val workspaceRootPath: String,
) {

    fun createWithPathPostfix(repositoryPostfix: String) {
        val directoryRelativePath: String = urlPostfixToRelativePath(repositoryPostfix)
        createWithPathPostfix(repositoryPostfix, directoryRelativePath)
    }

    /**
     * @param directoryRelativePath path of the directory where the client repository will be cloned, relative to the current repository root
     */
    fun createWithPathPostfix(repositoryPostfix: String, directoryRelativePath: String) {
        val taskNamePostfix: String =
            clonedRemoteUtils.directoryRelativePathToPascalCase(directoryRelativePath)
        createWithPathPostfix(taskNamePostfix, repositoryPostfix, directoryRelativePath)
    }

    /**
     * Creates and registers the task that clones a client repository.
     * The client is defined by its repository postfix.
     * The directory where to clone the client is determined by the [extension]'s directory factory.
     *
     * @param taskNamePostfix   the task name is `clone{taskNamePostfix}`
     * @param adjacentRepositoryPathPostfix the repository path postfix, e.g. `foo/bar`
     * @param directoryRelativePath         the path of the directory where to clone the client repository, relative to the repository root
     */
    fun createWithPathPostfix(
        taskNamePostfix: String,
        adjacentRepositoryPathPostfix: String,
        directoryRelativePath: String
    ) {
        val clonedRemoteUrl: String = clonedRemoteUtils.getClonedRemoteUrl(adjacentRepositoryPathPostfix)
        create(taskNamePostfix, clonedRemoteUrl, directoryRelativePath)
    }

    /**
     * @param clonedRemoteUrl the URL of the remote repository to clone the client repo from
     */
    fun create(clonedRemoteUrl: String) {
        // The directory and task name are derived from the URL here, so the URL must start with
        // the workspace root path or a BadPrefixException is thrown.
        val directoryRelativePath: String = clonedRemoteUrlToRelativePath(clonedRemoteUrl)
        val taskNamePostfix: String =
            clonedRemoteUtils.directoryRelativePathToPascalCase(directoryRelativePath)
        create(taskNamePostfix, clonedRemoteUrl, directoryRelativePath)
    }

    private fun clonedRemoteUrlToRelativePath(clonedRemoteUrl: String): String {
        val clonedRemoteUrlPostfixDotGit: String = clonedRemoteUrlToPostfixDotGit(clonedRemoteUrl)
        return urlPostfixToRelativePath(clonedRemoteUrlPostfixDotGit)
    }

    private fun clonedRemoteUrlToPostfixDotGit(clonedRemoteUrl: String): String {
        val clonedRemoteUrlPathWithExtension: String = GitRemoteUrlParser.extractPath(clonedRemoteUrl)
        // The URL path must lie under the workspace root path; otherwise the postfix after it
        // would be meaningless, so the URL is rejected rather than cloned to a wrong directory.
        if (!clonedRemoteUrlPathWithExtension.startsWith(workspaceRootPath)) {
            throw BadPrefixException("The path of $clonedRemoteUrl was expected to start with $workspaceRootPath")
        }
        // Cuts off the root path and keeps the `.git` ending, e.g. root `/ws/` and path
        // `/ws/foo/bar.git` give `foo/bar.git`.
        return clonedRemoteUrlPathWithExtension.substring(workspaceRootPath.length)
    }

    private fun urlPostfixToRelativePath(urlPostfix: String): String {
        // The `.git` ending is removed before the directory factory sees the postfix, so
        // `foo/bar.git` and `foo/bar` map to the same directory.
        val clonedRemoteUrlPathPostfixWithoutExtension: String = RemoteUtils.removeDotGit(urlPostfix)
        val directoryFactory: DirectoryFactory = extension.directoryFactory.get()

        return directoryFactory.get(clonedRemoteUrlPathPostfixWithoutExtension)
    }


    /**
     * Creates and registers the task that clones a client repository.
     * The client is defined by its URL.
     *
     * @param taskNamePostfix  the task name is `clone{taskNamePostfix}`
     * @param clonedRemoteUrl the URL of the client repository to clone
     * @param directoryRelativePath path of the directory where to clone the client repository to, relative to the current repository root
     */
    private fun create(taskNamePostfix: String, clonedRemoteUrl: String, directoryRelativePath: String) {

        // Two clients whose directory paths convert to the same PascalCase postfix, e.g. `foo-bar`
        // and `foo/bar`, get the same task name and registration fails.
        val taskName = "clone$taskNamePostfix"
        val taskProvider: TaskProvider<CloneAdjacentGitRepositoryTask> = project.tasks.register(
            taskName,
            CloneAdjacentGitRepositoryTask::class.java
        ) {
            it.extension = extension
            it.clonedRemoteUrl = clonedRemoteUrl
            it.directoryRelativePath = directoryRelativePath
            it.gitUtilityCredentials = gitUtilityCredentials
        }

        // Add the task as a dependency of the `cloneAll` task
        project.tasks.named("cloneAll").configure {
            // Depending on the provider keeps the clone task lazy: it is configured only when
            // `cloneAll` or the task itself is needed.
            it.dependsOn(taskProvider)
        }
    }

    class BadPrefixException(message: String) : Exception(message)
}
