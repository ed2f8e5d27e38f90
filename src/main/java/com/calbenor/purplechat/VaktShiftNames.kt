/*
 * Maps a shift to its display name, or empty when null.
 */
package com.calbenor.purplechat

object VaktShiftNames : (VaktShift) -> CharSequence {
    override fun invoke(it: VaktShift): CharSequence {
        return it.display_name ?: ""
    }
}
