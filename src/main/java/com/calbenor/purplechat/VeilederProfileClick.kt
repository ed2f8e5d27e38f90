package com.calbenor.purplechat

import android.content.Context

import androidx.compose.runtime.MutableState

// Marks the profile's messages as read and selects the profile
class VeilederProfileClick(
    private val context: Context,
    private val profile: SentralbordProfile,
    private val selectedProfile: MutableState<SentralbordProfile?>
) : () -> Unit {
    override fun invoke() {
        // Unread state is cleared before the selection changes, so the selected profile is no
        // longer flagged as unread.
        removeUnreadId(context, profile.id)
        selectedProfile.value = profile
    }
}
