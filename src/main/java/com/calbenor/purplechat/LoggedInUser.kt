/*
 * Process-wide globals for the logged-in user's id, name and roles.
 */
package com.calbenor.purplechat

// The logged-in user, set by performLogin or from the saved login at start.
var loggedInUserId: Int = 0
var loggedInUserName: String = ""
var loggedInUserRole: String = ""
var loggedInAllRoles: String = ""
