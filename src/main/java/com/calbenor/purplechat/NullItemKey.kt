package com.calbenor.purplechat

/**
 * Default content type function for LazyColumn items: always null.
 */
private object NullItemKey : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(it: Any?): Nothing? = null
}
