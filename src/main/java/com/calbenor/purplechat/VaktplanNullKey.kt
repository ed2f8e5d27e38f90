package com.calbenor.purplechat

/**
 * Key function that returns null for every item, whatever its type.
 */
object VaktplanNullKey : kotlin.jvm.functions.Function1<kotlin.Any?, kotlin.Nothing?> {
    override fun invoke(item: kotlin.Any?) = null
}
