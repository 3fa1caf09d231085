package com.application.inplaces.services

import android.content.Context

object Translation {
    fun getStringResourceByName(aString: String, context : Context): String {
        val packageName = context.packageName
        // getIdentifier returns 0 for an unknown name, and getString then throws.
        var resId = context.resources.getIdentifier(aString, "string", packageName)
        return context.getString(resId)
    }
}
