package org.sytemex.workspaceGradlePlugin.taskFactory

import org.apache.commons.lang3.StringUtils
import org.sytemex.workspaceGradlePlugin.util.RemoteUtils

/**
 * Methods related to client repository remote URLs
 */
class ClonedRemoteUtils(private val workspaceRootPrefix: String) {

    /**
     * Converts the path postfix of some _Git_ repository to the full client repo URL
     */
    fun getClonedRemoteUrl(adjacentRemoteUrlPathPostfix: String): String =
        workspaceRootPrefix + RemoteUtils.addDotGit(adjacentRemoteUrlPathPostfix)

    /**
     * Converts client directory path to PascalCase.
     * E.g. `foo/BAR/some.qux` -> `FooBarSomeQux`
     *
     * @return PascalCase-converted string
     */
    fun directoryRelativePathToPascalCase(directoryRelativePath: String) =
        directoryRelativePath
            .split(Regex("[^\\p{Alnum}]+"))
            .asSequence()
            .filter { StringUtils.isNotBlank(it) }
            .map { it.lowercase().replaceFirstChar { first -> first.titlecase() } }
            .joinToString(separator = "")
}
