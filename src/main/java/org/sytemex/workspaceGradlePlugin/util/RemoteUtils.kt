/*
 * Normalizes a trailing ".git" suffix. Adding happens only when it is absent, and removing strips
 * one suffix only when present.
 */
package org.sytemex.workspaceGradlePlugin.util

internal object RemoteUtils {

    fun addDotGit(str: String): String {
        val dotGitExtensionStr = if (str.endsWith(".git")) {
            ""
        } else {
            ".git"
        }
        return str + dotGitExtensionStr
    }

    fun removeDotGit(str: String): String {
        return if (str.endsWith(".git")) {
            // For example, "repo.git" becomes "repo".
            str.substring(0, str.length - ".git".length)
        } else {
            str
        }
    }
}
