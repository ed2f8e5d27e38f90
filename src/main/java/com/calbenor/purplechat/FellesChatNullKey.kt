/*
 * A key function that ignores its argument and always returns null.
 */
package com.calbenor.purplechat

private object FellesChatNullKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
