/*
 * Wraps a per-item key function so callers can look up keys by list index.
 */
package com.calbenor.purplechat

class VaktplanItemKey(
    val key: (Any?) -> Any?,
    val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
