/*
 * Wraps a per-item content-type function so callers can look up content types by list index.
 */
package com.calbenor.purplechat

class VaktplanItemContentType(
    val contentType: (Any?) -> Any?,
    val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Index must lie within items' bounds.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
