/*
 * Returns null for any item, ignoring what is passed in.
 */
package com.calbenor.purplechat

object NullItemLambda : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
