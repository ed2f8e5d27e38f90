package com.calbenor.purplechat

private object FellesChatNullKey : (Any?) -> Void? {
    /**
     * Gives the same null key for every item.
     */
    override fun invoke(it: Any?): Void? = null
}
