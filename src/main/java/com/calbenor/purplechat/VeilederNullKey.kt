/*
 * A key function that ignores its argument and always returns null.
 */
package com.calbenor.purplechat

object VeilederNullKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
