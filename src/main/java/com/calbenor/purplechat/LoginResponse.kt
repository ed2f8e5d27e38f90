/*
 * Holds the login reply; name, role and all_roles may each be null.
 */
package com.calbenor.purplechat

data class LoginResponse(
    val success: Boolean,
    val user_id: Int,
    val name: String?,
    val role: String?,
    val all_roles: String?
)
