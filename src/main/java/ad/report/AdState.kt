package ad.report

/** Load state of an ad loader. */
enum class AdState {
    IDLE, LOADING, LOADED, TIMEOUT
}
