package app.util

data class TaskBatch(
    val items: MutableList<String> = mutableListOf(),
    val extras: MutableList<String> = mutableListOf(),
    val index: MutableMap<String, String> = mutableMapOf(),
    val lookup: MutableMap<String, String> = mutableMapOf()
) {

    /**
     * The total number of entries in both lists.
     */
    fun size(): Int {
        return items.size + extras.size
    }
}
