package com.calbenor.purplechat

// --- VAKTPLAN: the week's days (yyyy-MM-dd) and the shifts taken in them ---
data class VaktplanResponse(
    val days: List<String>,
    val shifts: List<VaktShift>
)
