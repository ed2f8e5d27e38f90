/*
 * Lists the top-level screens the app can show, one value each.
 */
package com.calbenor.purplechat

enum class AppScreen {
    LOGIN, WELCOME, VEILEDER_CHAT, FELLES_CHAT, SENTRALBORD
}
