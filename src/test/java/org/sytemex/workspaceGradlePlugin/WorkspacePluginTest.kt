/*
 * Tests the plugin against real git. Each test creates bare repositories in a temporary root and
 * clones `workspace.git` as `ws`. It then applies the plugin through ProjectBuilder, declares
 * clients and runs the generated tasks' actions. Because the workspace remote lies in `root`,
 * clients resolve to the sibling bare repositories there.
 */
package org.sytemex.workspaceGradlePlugin

import org.gradle.api.Project
import org.gradle.testfixtures.ProjectBuilder
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import org.sytemex.processUtils.ProcessRunner
import org.sytemex.workspaceGradlePlugin.directory.DirectoryFactory
import org.sytemex.workspaceGradlePlugin.taskFactory.TaskFactory
import java.io.File

class WorkspacePluginTest {

    @TempDir
    lateinit var root: File

    /**
     * Passes an identity on every call, so commits succeed without any global git configuration.
     */
    private fun git(directory: File, vararg command: String): String =
        ProcessRunner.runProcess(directory, "git", "-c", "user.name=test", "-c", "user.email=test@test", *command)

    /** Makes a bare repository at `root/[postfix].git` whose one file, `name`, holds [postfix] */
    private fun bareRepository(postfix: String) {
        // A postfix such as `foo/bar` yields the bare repository `root/foo/bar.git`.
        val work = File(root, "work/$postfix").apply { mkdirs() }
        git(work, "init", "-q")
        File(work, "name").writeText(postfix)
        git(work, "add", "name")
        git(work, "commit", "-q", "-m", postfix)
        git(root, "clone", "-q", "--bare", work.path, "$postfix.git")
    }

    private fun workspace(): Pair<Project, WorkspacePluginExtension> {
        bareRepository("workspace")
        git(root, "clone", "-q", "workspace.git", "ws")
        val project = ProjectBuilder.builder().withProjectDir(File(root, "ws")).build()
        project.pluginManager.apply("org.sytemex.workspace")
        return project to project.extensions.getByType(WorkspacePluginExtension::class.java)
    }

    private fun runTask(project: Project, name: String) {
        val task = project.tasks.getByName(name)
        task.actions.forEach { it.execute(task) }
    }

    @Test
    fun `each way of declaring a client registers a clone task under cloneAll that clones it`() {
        listOf("foo/bar", "baz", "qux", "quux").forEach { bareRepository(it) }
        val (project, workspace) = workspace()
        // The mapping applies only where no directory is given, so only `foo/bar` and the URL
        // client `quux` gain `clients/`.
        workspace.directoryFactory.set(DirectoryFactory { "clients/$it" })
        workspace.clientWithPathPostfix("foo/bar")
        workspace.clientWithPathPostfix("baz", "custom/baz")
        workspace.clientWithPathPostfix("Named", "qux", "named-dir")
        workspace.client(File(root, "quux.git").path)

        // task name, directory, repository postfix
        val expected = listOf(
            Triple("cloneClientsFooBar", "clients/foo/bar", "foo/bar"),
            Triple("cloneCustomBaz", "custom/baz", "baz"),
            Triple("cloneNamed", "named-dir", "qux"),
            Triple("cloneClientsQuux", "clients/quux", "quux"),
        )
        // Task names camel-case the directory after `clone`, so `clients/foo/bar` gives
        // `cloneClientsFooBar`, unless a task name postfix such as `Named` is given.
        val cloneAll = project.tasks.getByName("cloneAll")
        assertEquals(
            expected.map { it.first }.toSet(),
            cloneAll.taskDependencies.getDependencies(cloneAll).map { it.name }.toSet()
        )
        expected.forEach { (task, directory, postfix) ->
            runTask(project, task)
            // Each `name` file holds its repository's postfix, which proves which remote was
            // cloned where.
            assertEquals(postfix, File(root, "ws/$directory/name").readText())
        }
    }

    @Test
    fun `a client URL outside the workspace root is rejected`() {
        val (_, workspace) = workspace()
        assertThrows<TaskFactory.BadPrefixException> { workspace.client("/elsewhere/foo.git") }
    }

    @Test
    fun `a workspace with two remotes is rejected when the first client is declared`() {
        val (project, workspace) = workspace()
        // This remote is never fetched, so its repository need not exist; only the count of
        // remotes matters.
        git(project.projectDir, "remote", "add", "other", File(root, "other.git").path)
        val error = assertThrows<IllegalStateException> { workspace.clientWithPathPostfix("foo") }
        assertTrue(error.message!!.contains("found 2"))
    }

    @Test
    fun `git utility credentials reach git`() {
        bareRepository("foo")
        val (project, workspace) = workspace()
        workspace.gitUtilityCredentials.set(listOf("-c", "clone.defaultRemoteName=upstream"))
        workspace.clientWithPathPostfix("foo")
        runTask(project, "cloneFoo")
        // The output reads `upstream` only if the `-c` option reached the clone.
        assertEquals("upstream", git(File(project.projectDir, "foo"), "remote"))
    }
}
