package org.sytemex.workspaceGradlePlugin

import org.gradle.api.Plugin
import org.gradle.api.Project
import org.sytemex.workspaceGradlePlugin.directory.DirectoryFactory

class WorkspacePlugin : Plugin<Project> {

    override fun apply(project: Project) {
        val extension = project.extensions.create("workspace", WorkspacePluginExtension::class.java, project)
        // By default a client is cloned to the directory named by its repository path postfix
        extension.directoryFactory.convention(DirectoryFactory { it })
        // Has no actions of its own. Each declared client's clone task becomes one of its
        // dependencies.
        project.tasks.register("cloneAll") { it.group = "workspace" }
    }
}
