package com.calbenor.purplechat

/**
 * Item content type function that holds [items] and [contentType], calling
 * [contentType] with the item at the invoked index. Equivalent to
 * `i -> contentType.invoke(items.get(i))`.
 */
private class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    /**
     * Same index rule as the key lambda; contentType receives the item, not the index.
     */
    override fun invoke(index: Int): Any = contentType(items[index])
}
