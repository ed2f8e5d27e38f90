/*
 * A content-type function that ignores its item and returns null.
 */
package com.calbenor.purplechat

private object DefaultContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? =
        null
}
