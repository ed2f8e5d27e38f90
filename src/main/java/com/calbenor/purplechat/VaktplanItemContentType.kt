package com.calbenor.purplechat

class VaktplanItemContentType(
    val contentType: kotlin.jvm.functions.Function1<@kotlin.ParameterName(name = "T") kotlin.Any?, @kotlin.ParameterName(name = "R") kotlin.Any?>,
    val items: kotlin.collections.List<kotlin.Any?>,
) : kotlin.jvm.functions.Function1<kotlin.Int, kotlin.Any?> {
    /**
     * Applies contentType to the item at index. An index outside items throws.
     */
    override fun invoke(index: kotlin.Int) = contentType(items[index])
}
