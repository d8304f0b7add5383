package app.util

data class TaskBatch<T>(
    val items: List<T> = mutableListOf(),
    val extras: List<T> = mutableListOf(),
    val index: MutableMap<T, Int> = mutableMapOf(),
    val lookup: MutableMap<Int, T> = mutableMapOf()
) {

    /**
     * The total number of entries in both lists.
     */
    fun size(): Int {
        return items.size + extras.size
    }
}
