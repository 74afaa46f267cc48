// Stands in for the Gradle command line, which this machine lacks: `gradle <task>` in a workspace.
package org.sytemex.workspaceGradlePlugin.example

import org.gradle.api.Task
import org.gradle.testfixtures.ProjectBuilder
import java.io.File
import kotlin.system.exitProcess

/**
 * Evaluates the `build.gradle` of the workspace at `args[0]`, then runs the task `args[1]` (`cloneAll` by default):
 * first the actions of each task it depends on, then its own
 */
fun main(args: Array<String>) {
    val status = try {
        // A missing `args[0]` throws here and ends with status 1, like any other failure.
        val project = ProjectBuilder.builder().withProjectDir(File(args[0])).build()
        project.apply(mapOf("from" to "build.gradle"))
        val task = project.tasks.getByName(args.getOrElse(1) { "cloneAll" })
        (task.taskDependencies.getDependencies(task) + task).forEach { run(it) }
        0
    } catch (e: Exception) {
        // Prints the exception and then each of its causes, innermost last.
        generateSequence<Throwable>(e) { it.cause }.forEach { System.err.println(it) }
        1
    }
    // Gradle leaves non-daemon threads running
    exitProcess(status)
}

/**
 * Calls the actions directly, with no up-to-date check, so the task runs every time.
 */
private fun run(task: Task) {
    println("> Task :${task.name}")
    task.actions.forEach { it.execute(task) }
}
