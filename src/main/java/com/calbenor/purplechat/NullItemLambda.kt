package com.calbenor.purplechat

object NullItemLambda : (Any?) -> Void? {
    /**
     * Ignores the item and always returns null.
     */
    override fun invoke(item: Any?): Void? = null
}
