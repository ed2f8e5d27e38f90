/*
 * Maps a list index to the content type of the item there; the index must be within items.
 */
package com.calbenor.purplechat

class SentralbordDashboardItemContentType(
    val contentType: (Any?) -> Any?,
    val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
