/*
 * Turns a per-item key function into a key lookup by index over items.
 */
package com.calbenor.purplechat

private class ItemKeyAt<T>(
    private val key: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
