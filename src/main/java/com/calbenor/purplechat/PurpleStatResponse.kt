package com.calbenor.purplechat

// --- STATISTIKK ---
data class PurpleStatResponse(
    val name: String?,
    val rolle: String?,
    val week: Int,
    val month: Int
)
