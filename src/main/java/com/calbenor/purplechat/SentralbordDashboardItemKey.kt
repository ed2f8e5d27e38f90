/*
 * Maps a list index to the key of the item at that index.
 */
package com.calbenor.purplechat

class SentralbordDashboardItemKey(
    val key: (Any?) -> Any?,
    val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
