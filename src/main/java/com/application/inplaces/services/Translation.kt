/*
 * Looks up a string resource by its name at runtime and returns its text.
 */
package com.application.inplaces.services

import android.content.Context

object Translation {
    fun getStringResourceByName(name: String, context : Context): String {
        val packageName = context.packageName
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException.
        val resId = context.resources.getIdentifier(name, "string", packageName)
        return context.getString(resId)
    }
}
