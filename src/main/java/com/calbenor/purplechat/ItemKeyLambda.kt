package com.calbenor.purplechat

/**
 * Item key function that holds [items] and [key], calling [key] with the item
 * at the invoked index. Equivalent to `i -> key.invoke(items.get(i))`.
 */
private class ItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    /**
     * Index must lie in 0 until items.size, otherwise the list lookup throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
