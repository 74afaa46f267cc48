package org.sytemex.workspaceGradlePlugin.directory

/**
 * Maps a client repository path postfix, e.g. `foo/bar`, to the directory where the client is cloned,
 * relative to the workspace root
 */
fun interface DirectoryFactory {
    /**
     * Unless a task name postfix is given, the result also names the clone task: `custom/baz`
     * gives cloneCustomBaz.
     */
    fun get(repositoryPathPostfix: String): String
}
