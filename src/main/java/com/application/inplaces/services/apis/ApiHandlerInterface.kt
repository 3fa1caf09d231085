/*
 * Gets the fetched body; ApiHandler calls it only on success.
 */
package com.application.inplaces.services.apis

interface ApiHandlerInterface {
    fun onParsingDone(data: String)
}
