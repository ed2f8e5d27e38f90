package com.calbenor.purplechat

// "yyyy-MM-dd HH:mm:ss" becomes "HH:mm"; a shorter text is kept as it is.
fun String.formatMessageTime(): String = if (length >= 16) substring(11, 16) else this
