// Stand-in for the maker's Git library, which no registry serves: only what the plugin calls.
package org.sytemex.gitUtils

object GitRemoteUrlParser {

    /**
     * Returns the path of a Git remote URL with a leading `/`: `https://host/a/b.git`,
     * `ssh://git@host:22/a/b.git`, `file:///a/b.git` and `git@host:a/b.git` all give `/a/b.git`.
     * A local path is returned as it is.
     */
    fun extractPath(url: String): String {
        val schemeEnd = url.indexOf("://")
        return when {
            schemeEnd >= 0 -> "/" + url.substring(schemeEnd + "://".length).substringAfter('/')
            url.startsWith("/") || ':' !in url -> url
            else -> "/" + url.substringAfter(':').removePrefix("/")
        }
    }
}
