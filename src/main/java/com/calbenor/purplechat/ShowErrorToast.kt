package com.calbenor.purplechat

import android.content.Context
import android.widget.Toast

/**
 * Top-level helper to show an error Toast with the "Feil fra server: $errorMsg" format.
 */
internal fun showErrorToast(context: Context, errorMsg: String) {
    // Toast needs a Looper thread; applyBusyState calls this on Dispatchers.Main.
    Toast.makeText(context, "Feil fra server: $errorMsg", Toast.LENGTH_LONG).show()
}
