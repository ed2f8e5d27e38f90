package com.calbenor.purplechat

/**
 * Default content type function for LazyColumn items: always null.
 */
private object NullItemKey : Function1<Any?, Void?> {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(it: Any?): Void? = null
}
