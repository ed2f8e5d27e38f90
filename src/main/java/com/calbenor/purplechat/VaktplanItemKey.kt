package com.calbenor.purplechat

class VaktplanItemKey(
    val key: kotlin.jvm.functions.Function1<@kotlin.ParameterName(name = "T") kotlin.Any?, @kotlin.ParameterName(name = "K") kotlin.Any?>,
    val items: kotlin.collections.List<kotlin.Any?>,
) : kotlin.jvm.functions.Function1<kotlin.Int, kotlin.Any?> {
    /**
     * Applies key to the item at index. An index outside items throws.
     */
    override fun invoke(index: kotlin.Int) = key(items[index])
}
