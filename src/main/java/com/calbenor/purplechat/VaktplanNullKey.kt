/*
 * A key function that ignores its item and always returns null.
 */
package com.calbenor.purplechat

object VaktplanNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
