// Stand-in for the maker's process library, which no registry serves: only what the plugin calls.
package org.sytemex.processUtils

import java.io.File
import java.util.concurrent.CompletableFuture

object ProcessRunner {

    /**
     * Runs [command] in [directory] and returns its standard output, trimmed.
     * Throws when the command exits with a code other than 0.
     */
    fun runProcess(directory: File, vararg command: String): String {
        val process = ProcessBuilder(*command).directory(directory).start()
        // Read on another thread, so that neither stream can fill up and stall the process
        val error = CompletableFuture.supplyAsync { process.errorStream.bufferedReader().readText() }
        val output = process.inputStream.bufferedReader().readText()
        val exitCode = process.waitFor()
        if (exitCode != 0) {
            throw IllegalStateException(
                "`${command.joinToString(" ")}` exited with $exitCode: ${error.get().trim()}"
            )
        }
        return output.trim()
    }
}
