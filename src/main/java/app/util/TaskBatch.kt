/*
 * Collects library names into aligned and unaligned lists, plus string-keyed failure and skip
 * reason maps.
 */
package app.util

data class TaskBatch(
    val alignedLibs: MutableList<String> = mutableListOf(),
    val unalignedLibs: MutableList<String> = mutableListOf(),
    val failureReasons: MutableMap<String, String> = mutableMapOf(),
    val skipReasons: MutableMap<String, String> = mutableMapOf()
) {

    /**
     * The total number of entries in both lists.
     */
    fun size(): Int {
        // The reason maps are not counted.
        return alignedLibs.size + unalignedLibs.size
    }
}
